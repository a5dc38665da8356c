/*
 * Handles one purchase response in the background, under the observer's lock. It finds the SKU
 * stored for the response's request id and queues a purchase event with the mapped status code. It
 * then dispatches the pending events.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchaseResponse;

final class PurchaseResponseTask extends AsyncTask {
	private PurchaseObserver observer;

	PurchaseResponseTask(PurchaseObserver observer) {
		this.observer = observer;
	}

	private Void processResponses(PurchaseResponse[] responses) {
		synchronized (this.observer.lock) {
			PurchaseResponse currentResponse = responses[0];
			int requestStatus = AmazonBilling.requestStatusCode(currentResponse
					.getPurchaseRequestStatus());
			// A response whose mapped code is 3 is handled only when its user id matches
			// currentUserId. Every other code is handled regardless of user.
			if (requestStatus != 3
					|| this.observer.currentUserId.equals(currentResponse
							.getUserId())) {
				// takeString uses the request id to get the SKU that requestPurchase stored.
				String sku = this.observer.store.takeString(currentResponse
						.getRequestId());
				this.observer.store.enqueue(sku, 0, requestStatus);
				this.observer.store.dispatchPending();
			}
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return processResponses(new PurchaseResponse[] { (PurchaseResponse) paramArrayOfObject[0] });
	}

}
