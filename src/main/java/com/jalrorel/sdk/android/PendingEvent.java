package com.jalrorel.sdk.android;

/**
 * One queued Amazon purchase result of a PersistentEventQueue: the sku, the Amazon user it belongs to, and its
 * statuses. Equal events are the same result.
 */
final class PendingEvent {
    String productId;
    String ownerId;
    int requestStatus;
    int responseCode;

    /**
     * Makes an empty event; its fields are assigned after construction.
     */
    PendingEvent(PersistentEventQueue queue) {
    }

    PendingEvent(PersistentEventQueue queue, String productId, String ownerId, int requestStatus, int responseCode) {
        this.productId = productId;
        this.ownerId = ownerId;
        this.requestStatus = requestStatus;
        this.responseCode = responseCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PendingEvent)) {
            return false;
        }
        PendingEvent other = (PendingEvent) obj;
        // A null field and the text "null" compare equal, since both go through String.valueOf.
        return requestStatus == other.requestStatus && responseCode == other.responseCode
                && String.valueOf(productId).equals(String.valueOf(other.productId))
                && String.valueOf(ownerId).equals(String.valueOf(other.ownerId));
    }

    @Override
    public int hashCode() {
        // ownerId is left out of the hash. That is allowed, because equal events still hash alike.
        return String.valueOf(productId).hashCode() * 31 + requestStatus * 7 + responseCode;
    }
}
