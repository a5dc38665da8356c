/*
 * Receives in-app purchasing callbacks and keeps per-user purchase state. register sets status to
 * pending (1), and waitForStatus polls until status leaves 1. requestPurchase maps each request id
 * to its SKU in the event queue, under lock. PurchaseResponseTask later takes that SKU under the
 * same lock. Each response is passed to its own AsyncTask, so handling runs off the callback
 * thread. records maps user ids to PurchaseState; save and load store it as one record.
 */
package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

/**
 * Local Purchase observer implementation.
 *
 */
public class PurchaseObserver extends BasePurchasingObserver {

	/**
	 * Shared with PurchaseResponseTask, so a response cannot be handled before its request-id
	 * mapping is stored.
	 */
	final Object lock = new Object();

	PersistentEventQueue store;

	/**
	 * 0 after reset, 1 after register; waitForStatus treats 2 as success.
	 */
	int status = 0;

	/**
	 * Set by showDialog and cleared by clearInProgress; showDialog blocks on it.
	 */
	static boolean inProgress = false;

	String currentUserId = "";
	final Hashtable records;

	public PurchaseObserver(Context context) {
		super(context);
		records = new Hashtable();
		store = new PersistentEventQueue();
	}

	/**
	 * Shows a dialog on the UI thread and waits until it is done.
	 */
	static Dialog showDialog(PurchaseObserver observer, int dialogId, Object[] args) {
		// A one-element array lets the UI-thread task hand the created dialog back to this thread.
		Dialog[] dialogs = new Dialog[1];
		inProgress = true;
		AppCtrl.context.runOnUiThread(new ShowDialogTask(observer, 0, args, dialogs));
		Thread.yield();
		// This busy-waits in 15 ms steps until clearInProgress runs, so it must not be called on
		// the UI thread.
		while (inProgress) {
			Assets.sleep(15L);
		}
		return dialogs[0];
	}

	/**
	 * Writes a count and then each string as UTF; readStrings reads the same layout back.
	 */
	static void writeStrings(DataOutputStream dos, String[] strings)
			throws IOException {
		final int l = strings.length;
		dos.writeInt(l);
		for (int i = 0; i < l; i++) {
			dos.writeUTF(strings[i]);
		}
	}

	/**
	 * Tests whether the saved state of the current user equals the state in
	 * the response.
	 */
	static boolean isSameState(PurchaseObserver observer, PurchaseUpdatesResponse response) {
		PurchaseState saved = (PurchaseState) observer.records.get(observer.currentUserId);
		PurchaseState received = new PurchaseState(observer, null, response);
		// The received state has a null offset, and equals ignores offsets. The result is false
		// when no state is saved for the current user.
		return saved != null && saved.equals(received);
	}

	/**
	 * The argument is ignored; the result is always false.
	 */
	static boolean clearInProgress(boolean value) {
		inProgress = false;
		return false;
	}

	static String[] readStrings(DataInputStream dis) throws IOException {
		String[] strings = new String[dis.readInt()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = dis.readUTF();
		}
		return strings;
	}

	/**
	 * Registers observer in Amazon manager in order to listen to all in-app
	 * billing events related to this application.
	 */
	public void register() {
		status = 1;
		PurchasingManager.registerObserver(this);
	}

	public void handleEvent(PurchaseResultListener listener) {
		store.setListener(listener);
	}

	/**
	 * @param sku sku to purchase
	 */
	public void requestPurchase(String sku) {
		synchronized (this.lock) {
			// The mapping is stored while the lock is held, so the response task sees the SKU for
			// this request id.
			String requestId = PurchasingManager.initiatePurchaseRequest(sku);
			this.store.putString(requestId, sku);
			return;
		}
	}

	/**
	 * Waits up to 10 seconds while the status is pending.
	 *
	 * @return true if initialized properly.
	 */
	public boolean waitForStatus() {
		long usta_mille = System.currentTimeMillis();
		// The absolute difference keeps the wait bounded to about 10 seconds even if the system
		// clock is set back.
		while (this.status == 1
				&& Math.abs(System.currentTimeMillis() - usta_mille) < 10000) {
			Assets.sleep(20L);
		}
		return this.status == 2;
	}

	/**
	 * Resets the status and saves the pending data.
	 */
	public void reset() {
		status = 0;
		store.save();
		save();
	}

	/**
	 * Saves {@link #records} in persistent storage
	 **/
	public void save() {
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		PersistentStore ps = null;
		try {
			
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(this.records.size());
			// Format: entry count, then for each entry the user id as UTF followed by the
			// PurchaseState fields; load reads the same order.
			for (String key : (Set<String>) this.records.keySet()) {
				dos.writeUTF(key);
				((PurchaseState) this.records.get(key)).writeState(dos);
			}
			ps = PersistentStore.open("j681nfnl", true);
			byte[] data = baos.toByteArray();
			// Only record 1 is used: it is overwritten if the store holds any record, otherwise it
			// is added.
			if (ps.getNumRecords() != 0) {
				ps.setRecord(1, data, 0, data.length);
			} else {
				ps.addRecord(data, 0, data.length);
			}
		} catch (Exception inside_exc_1) {
		} finally {
			// Each close has its own try, so one failure or a null stream does not skip closing
			// the rest.
			try {
				dos.close();
			} catch (Exception inside_exc_2) {
			}
			try {
				baos.close();
			} catch (Exception inside_exc_3) {
			}
			try {
				ps.close();
			} catch (Exception inside_exc_4) {
			}
		}
	}

	public void load() {
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		PersistentStore ps = null;
		try {
			ps = PersistentStore.open("j681nfnl", true);
			bais = new ByteArrayInputStream(ps.getRecord(1));
			dis = new DataInputStream(bais);
			int size = dis.readInt();
			// If reading fails partway, the entries read before the error stay in records.
			for (int i = 0; i < size; i++) {
				String key = dis.readUTF();
				PurchaseState state = new PurchaseState(this);
				state.readState(dis);
				this.records.put(key, state);
			}
		} catch (Exception inside_exc_1) {
		} finally {
			try {
				dis.close();
			} catch (Exception inside_exc_2) {
			}

			try {
				bais.close();
			} catch (Exception inside_exc_2) {
			}

			try {
				ps.close();
			} catch (Exception inside_exc_3) {
			}
		}
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		new UserIdResponseTask(this).execute(response);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		new PurchaseResponseTask(this).execute(response);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		new PurchaseUpdatesTask(this).execute(response);

	}

	@Override
	public void onSdkAvailable(boolean status) {
		// The availability flag is ignored; a user-id request is always sent.
		PurchasingManager.initiateGetUserIdRequest();

	}

}
