/*
 * Runnable that delivers one AdEvent through the controller handler's dispatch, on whichever
 * thread runs it.
 */
package com.jalrorel.sdk.android;

class DispatchTask
    implements Runnable
{

    DispatchTask(MediationController controller, AdEvent event)
    {
        this.controller = controller;
        this.event = event;
    }

    @Override
    public void run()
    {
        controller.handler.dispatch(event);
    }

    final MediationController controller;
    final AdEvent event;
}
