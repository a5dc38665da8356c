/*
 * Copies a loaded account into the active slot's account when the result arrives. It takes four
 * shared locks in a fixed order and proceeds only if the app cache is started, the user is signed
 * in, sync mode is not 2, nothing is busy, and the target has no load, pending task or sync
 * request. A loaded source replaces the target's fields and data and marks it synced. Otherwise
 * the target gets the error state with the first constructor parameter. The source is released
 * whenever both accounts exist.
 */
package com.jalrorel.sdk.android;

final class GameSyncCallback implements ResultCallback {
    private String[] params = null;

    @Override
    public final void onResult(Object resource) {
        Account source = (Account) resource;
        Account owner = SlotManager.getActive();
        if (source != null && owner != null) {
            // Order: Account.syncLock, ScoredSlot.lock, SlotManager.slots, ScoredSlot.updateLock.
            // Code taking several of these should keep this order to avoid deadlock.
            synchronized (Account.syncLock) {
                synchronized (ScoredSlot.lock) {
                    synchronized (SlotManager.slots) {
                        synchronized (ScoredSlot.updateLock) {
                            if (AppCache.isStarted() &&
                                    Account.isSignedIn() && Account.getSyncMode() != 2 &&
                                    !Account.isBusy() && !owner.isLoaded() &&
                                    owner.getPendingTask() == null && owner.getSyncRequest() == null) {
                                synchronized (owner.getLock()) {
                                    if (source.isLoaded()) {
                                        owner.copyFrom((ScoredSlot) source);
                                        owner.setData(source.getData());
                                        owner.markSynced();
                                        // A source that is not up to date also makes the target
                                        // changed and saved.
                                        if (!source.upToDate) {
                                            owner.markChanged();
                                            owner.save();
                                        }
                                        owner.notifyChanged();
                                    } else {
                                        owner.setState(Account.errorState, params[0], false);
                                        owner.save();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            source.release();
        }
    }

    GameSyncCallback(String[] params) {
        this.params = params;
    }
}
