package com.jalrorel.sdk.android;

/**
 * Wraps a ResultListener with a 10-second timeout posted on the host handler; results are also
 * delivered through that handler.
 */
final class TimeoutCallback
  extends TouchResultCallback
{
  final GameActivity host;
  final ResultListener listener;
  Runnable timeoutTask;
  
  public TimeoutCallback(GameActivity paramGameActivity, ResultListener paramResultListener)
  {
    this.host = paramGameActivity;
    this.listener = paramResultListener;
    this.timeoutTask = new DeferredCallback(this, paramGameActivity);
    this.host.handler.postDelayed(this.timeoutTask, 10000L);
  }
  
  /**
   * Removes the pending timeout task so it cannot run after a result arrived.
   */
  static void access$1400(TimeoutCallback paramTimeoutCallback)
  {
    paramTimeoutCallback.host.handler.removeCallbacks(paramTimeoutCallback.timeoutTask);
  }
  
  @Override
  public final void onResult(int paramInt, String paramString1, String paramString2)
  {
    this.host.handler.post(new ConditionalCallback(this, paramInt, paramString1, paramString2));
  }
}
