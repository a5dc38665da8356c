/*
 * Result callback that, when created, posts a timeout task on the host's handler to run after 10
 * seconds. cancelTimeout removes that task, and each result is reposted to the handler inside a
 * ConditionalCallback.
 */
package com.jalrorel.sdk.android;

final class TimeoutCallback
  extends TextResultCallback
{
  final TimeoutHost host;
  final ResultListener listener;
  Runnable timeoutTask;
  
  public TimeoutCallback(TimeoutHost host, ResultListener listener)
  {
    this.host = host;
    this.listener = listener;
    this.timeoutTask = new TimeoutTask(this, host);
    this.host.handler.postDelayed(this.timeoutTask, 10000L);
  }
  
  static void cancelTimeout(TimeoutCallback callback)
  {
    callback.host.handler.removeCallbacks(callback.timeoutTask);
  }
  
  @Override
  public final void onResult(int code, String s1, String s2)
  {
    this.host.handler.post(new ConditionalCallback(this, code, s1, s2));
  }
}
