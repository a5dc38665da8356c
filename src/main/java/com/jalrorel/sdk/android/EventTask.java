/*
 * Runnable that hands one task to its owner's task listener when run, for posting onto another
 * thread.
 */
package com.jalrorel.sdk.android;

class EventTask implements Runnable
{
    final Host owner;
    final Task task;
    
    EventTask(final Host owner, final Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    public void run() {
        this.owner.taskListener.onTask(this.task);
    }
}
