package com.jalrorel.sdk.android;

/**
 * Owner of the web and task helpers (EventTask, WebViewLoader, ErrorWithCause, WrappedException): the tasks that
 * it runs are reported to its task listener.
 */
class Host {

    /** Told of each task that the host runs. */
    interface TaskListener {
        /**
         * Called once for each task that the host runs.
         */
        void onTask(Task task);
    }

    TaskListener taskListener;
}
