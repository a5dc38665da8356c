package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Iterator;

/**
 * Takes the current user's purchase updates off the callback thread. When they differ from the state kept for
 * the user, each receipt is queued as an update (request status 1, beside the purchase answers' 0), and the new
 * state and offset are kept.
 */
final class PurchaseUpdatesTask extends AsyncTask {
	private PurchaseObserver observer;

	PurchaseUpdatesTask(PurchaseObserver observer) {
		this.observer = observer;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// params[0] must be the PurchaseUpdatesResponse; any other argument throws here.
		PurchaseUpdatesResponse response = (PurchaseUpdatesResponse) params[0];
		// Held for the whole check and update, so user id, stored state and queue change together.
		synchronized (observer.lock) {
			// Taken only for a status that maps to 3, for the user still current, and with a state
			// not seen before; otherwise nothing changes.
			if (AmazonBilling.updatesStatusCode(response.getPurchaseUpdatesRequestStatus()) == 3
					&& observer.currentUserId.equals(response.getUserId())
					&& !PurchaseObserver.isSameState(observer, response)) {
				for (Iterator it = response.getReceipts().iterator(); it.hasNext();) {
					observer.store.enqueue(((Receipt) it.next()).getSku(), 1, 3);
				}
				// The new state is recorded and saved before the queued receipts are dispatched.
				observer.records.put(observer.currentUserId,
						new PurchaseState(observer, response.getOffset(), response));
				observer.save();
				observer.store.dispatchPending();
			}
		}
		return null;
	}
}
