package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

/**
 * Takes the Amazon user id off the callback thread: the user becomes the owner of the observer's queue (which
 * loads the results kept for it), the observer is ready, and the user's purchase updates are asked for from the
 * last known offset. Without a user the observer goes back to idle.
 */
final class UserIdResponseTask extends AsyncTask {
	private PurchaseObserver observer;

	UserIdResponseTask(PurchaseObserver observer) {
		this.observer = observer;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The response arrives as the first task parameter; any other type there fails this cast.
		GetUserIdResponse response = (GetUserIdResponse) params[0];
		// The lock is held for the whole step, so status, user id, queue owner and the updates
		// request change together.
		synchronized (observer.lock) {
			if (response.getUserIdRequestStatus() != GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				// Status 0 is idle: no user is stored and no purchase updates are requested.
				observer.status = 0;
				return null;
			}
			observer.currentUserId = response.getUserId();
			// load() runs before the owner is set and before records is read below, so the offset
			// kept for this user is available.
			observer.load();
			observer.store.setOwnerId(observer.currentUserId);
			observer.status = 2;
			PurchaseState state = (PurchaseState) observer.records.get(observer.currentUserId);
			// With no record or no stored offset, the updates are asked for from Offset.BEGINNING.
			PurchasingManager.initiatePurchaseUpdatesRequest(state != null && state.offset != null
					? state.offset : Offset.BEGINNING);
		}
		return null;
	}
}
