/*
 * Binder interface with one call that passes a request Bundle and returns a reply Bundle.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface BundleService
  extends IInterface
{
  public abstract Bundle sendRequest(Bundle request)
    throws RemoteException;
}
