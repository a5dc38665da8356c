/*
 * Does two jobs. It opens app assets and can decode them byte by byte with a shared static cipher
 * and rolling key. It also turns Android multi-touch events into per-pointer down, move and up
 * callbacks for subclasses. Live pointers are kept in activePointers and matched by pointer id,
 * with coordinates shifted into game space by ScreenOffset. supportsMultiTouch must set
 * multiTouchSupported first, or every event goes to TouchBase. setCipher has to run before any
 * decoded open, because openAsset calls methods on cipher.
 */
package com.jalrorel.sdk.android;

import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class MultiTouchInput
  extends TouchBase
{
  /**
   * Shared key, replaced for each asset by cipher.keyFor and then changed after each decode.
   * Decoding therefore depends on the order of openAsset calls, and getKey exposes this same
   * array.
   */
  private static byte[] xorKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
  private static AssetCipher cipher = null;
  private boolean multiTouchSupported = false;
  private final Vector activePointers = new Vector(10);
  private int lastAction = 0;
  private int actionIndex = 0;
  private boolean handled = false;
  private TouchPointer currentPointer = null;
  private int pointerId = 0;
  private int pointerIndex = 0;
  private int pointerCount = 0;
  private int moveX = 0;
  private int moveY = 0;
  
  /**
   * With decoding on, the whole asset is read one byte at a time. Each byte goes through
   * cipher.decode with the key byte at a cycling index: with an 8-byte key, the ninth byte uses
   * index 0 again. The output is buffered in memory and then wrapped. If keyFor throws, the
   * previous key is reused.
   */
  static InputStream openAsset(String paramString, boolean paramBoolean)
    throws IOException
  {
    InputStream localInputStream = AppCtrl.context.getAssets().open(paramString);
    if (paramBoolean)
    {
      try
      {
        xorKey = cipher.keyFor(paramString);
      }
      catch (Exception localException) {}
      if (xorKey != null)
      {
        // available() only sets the starting buffer size; the loop reads until -1, so a low
        // estimate just makes the buffer grow.
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(localInputStream.available());
        int i = 0;
        for (;;)
        {
          int k = localInputStream.read();
          if (k == -1) {
            break;
          }
          localByteArrayOutputStream.write(cipher.decode((byte)k, xorKey[i]));
          if (i + 1 < xorKey.length) {
            i += 1;
          } else {
            i = 0;
          }
        }
        localInputStream.close();
        // moves key bytes 4..6 down to 3..5 after each decoded asset
        for (i = 3; i < 6; i++) {
          xorKey[i] = xorKey[(i + 1)];
        }
        return cipher.wrap(new ByteArrayInputStream(localByteArrayOutputStream.toByteArray()));
      }
      localInputStream = null;
    }
    return localInputStream;
  }
  
  public static Object setCipher(Object paramObject)
  {
    cipher = (AssetCipher)paramObject;
    return cipher;
  }
  
  /**
   * Linear search by id; returns null when no tracked pointer matches, and every caller checks for
   * that.
   */
  private final TouchPointer findPointer(int id)
  {
    int j = this.activePointers.size();
    int i = 0;
    for (;;)
    {
      if (i >= j) {
        return null;
      }
      TouchPointer pointer = (TouchPointer)this.activePointers.get(i);
      if (pointer.id == id) {
        return pointer;
      }
      i += 1;
    }
  }
  
  public static Object getKey()
  {
    return xorKey;
  }
  
  public static Object getCipher()
  {
    return cipher;
  }
  
  /**
   * Reports each tracked pointer through onPointerUp, then empties the list. The size is read
   * once, so onPointerUp must not add or remove pointers.
   */
  private final void releaseAllPointers()
  {
    int k = this.activePointers.size();
    for (int i = 0; i < k; i++) {
      onPointerUp((TouchPointer)this.activePointers.get(i));
    }
    this.activePointers.removeAllElements();
  }
  
  protected void onPointerDown(TouchPointer pointer) {}
  
  /**
   * Returns true only on API 7 or later with the multitouch feature present; any throwable is
   * printed and counts as unsupported.
   */
  protected boolean supportsMultiTouch()
  {
    boolean bool = true;
    try
    {
      if ((Build.VERSION.SDK_INT >= 7) && (AppCtrl.context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch")))
      {
        this.multiTouchSupported = true;
        return bool;
      }
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    this.multiTouchSupported = false;
    return false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int i = 0;
    this.handled = false;
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) && (this.multiTouchSupported))
    {
      this.lastAction = event.getAction();
      this.actionIndex = (this.lastAction & MotionEvent.ACTION_MASK);
      // Bits 8 to 15 of the action hold the index of the pointer that went down or up. For
      // example, 0x0105 gives action 5 (POINTER_DOWN) at index 1.
      this.pointerIndex = (this.lastAction >>> 8 & 0xFF);
      this.pointerCount = event.getPointerCount();
      switch (this.actionIndex)
      {
      case MotionEvent.ACTION_DOWN: 
        // Pointers left over from a gesture that never got UP or CANCEL are released before the
        // new gesture starts.
        if (this.activePointers.size() > 0) {
          releaseAllPointers();
        }
        // the first pointer is registered like any further one
      case MotionEvent.ACTION_POINTER_DOWN: 
        this.pointerId = event.getPointerId(this.pointerIndex);
        // Coordinates are shifted by ScreenOffset into game space; the new pointer is reported
        // through onPointerDown before it is added to the list.
        this.currentPointer = new TouchPointer(this.pointerId, (int)event.getX(this.pointerIndex) - ScreenOffset.offsetX, (int)event.getY(this.pointerIndex) - ScreenOffset.offsetY);
        onPointerDown(this.currentPointer);
        this.activePointers.add(this.currentPointer);
        this.handled = true;
        break;
      case MotionEvent.ACTION_UP: 
        this.pointerId = event.getPointerId(this.pointerIndex);
        this.currentPointer = findPointer(this.pointerId);
        if (this.currentPointer != null) {
          // The position is updated before release, so onPointerUp sees where the last finger
          // lifted.
          this.currentPointer.set(this.currentPointer.id, (int)event.getX(this.pointerIndex) - ScreenOffset.offsetX, (int)event.getY(this.pointerIndex) - ScreenOffset.offsetY);
        }
        releaseAllPointers();
        this.handled = true;
        break;
      case MotionEvent.ACTION_MOVE: 
        // A move event carries every pointer at indices 0 to pointerCount-1, so each one is
        // matched by id rather than by index.
        while (i < this.pointerCount)
        {
          this.currentPointer = findPointer(event.getPointerId(i));
          if (this.currentPointer != null)
          {
            this.moveX = ((int)event.getX(i) - ScreenOffset.offsetX);
            this.moveY = ((int)event.getY(i) - ScreenOffset.offsetY);
            // Only pointers whose position changed are reported, through onPointerMove.
            if ((Math.abs(this.currentPointer.x - this.moveX) > 0) || (Math.abs(this.currentPointer.y - this.moveY) > 0))
            {
              this.currentPointer.x = this.moveX;
              this.currentPointer.y = this.moveY;
              onPointerMove(this.currentPointer);
            }
          }
          i += 1;
        }
        this.handled = true;
        break;
      case MotionEvent.ACTION_CANCEL: 
        if (this.activePointers.size() > 0) {
          releaseAllPointers();
        }
        this.handled = true;
        break;
      case MotionEvent.ACTION_POINTER_UP: 
        this.pointerId = event.getPointerId(this.pointerIndex);
        this.currentPointer = findPointer(this.pointerId);
        if (this.currentPointer != null)
        {
          this.currentPointer.set(this.currentPointer.id, (int)event.getX(this.pointerIndex) - ScreenOffset.offsetX, (int)event.getY(this.pointerIndex) - ScreenOffset.offsetY);
          // Removed before the callback, so onPointerUp sees the list without this pointer.
          this.activePointers.remove(this.currentPointer);
          onPointerUp(this.currentPointer);
        }
        this.handled = true;
        break;
      default: 
        break;
      }
      // Every event on the multi-touch path pauses the calling thread for 10 ms.
      SystemClock.sleep(10L);
    }
    else
    {
      this.handled = super.onTouchEvent(event);
    }
    return this.handled;
  }
  
  protected void onPointerMove(TouchPointer pointer) {}
  
  protected void onPointerUp(TouchPointer pointer) {}
}
