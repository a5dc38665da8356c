/*
 * Runnable that hands a new network adapter and its view to the controller's handler when run,
 * unless the controller first reports that it has stopped.
 */
package com.jalrorel.sdk.android;

import android.view.View;

class AmbassadorSwitchTask
    implements Runnable
{

    AmbassadorSwitchTask(MediationController controller, NetworkAdapter adapter, View view, AdCompletionListener listener)
    {
        this.controller = controller;
        this.adapter = adapter;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // If destroyIfStopped returns true, only a log line is written; otherwise the handler
        // switches with the last flag false.
        if (controller.destroyIfStopped(adapter))
            SdkLog.log("Trying to switch GWAdNetworkAmbassadors, but GWController().destroy() has been called. Destroying the new ambassador and terminating mediation.");
        else
            controller.handler.switchAdapter(view, adapter, listener, false);
    }

    final MediationController controller;
    final NetworkAdapter adapter;
    final View view;
    final AdCompletionListener listener;
}
