/*
 * Relays ad events as UnlockRunnable modes on the UI thread: a() posts 3, c() logs the error text
 * then posts 0, and b() posts 2.
 */
package com.obdezo.clipboard;

import android.util.Log;

/**
 * Ad callback for {@link UnlockActivity}. Every event is forwarded to the
 * activity's UI thread.
 */
public final class UnlockAdCallback implements B2.c_2 {

  public final UnlockActivity activity;

  public UnlockAdCallback(UnlockActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a() {
    activity.runOnUiThread(new UnlockRunnable(this, 3));
  }

  @Override
  public void b() {
    // Mode 1 is posted before mode 2 only while no ad was shown and the activity is not finishing.
    // Both are checked at event time on the calling thread.
    if (!activity.adShown && !activity.isFinishing()) {
      activity.runOnUiThread(new UnlockRunnable(this, 1));
    }

    activity.runOnUiThread(new UnlockRunnable(this, 2));
  }

  @Override
  public void c(B2.p_2 error) {
    Log.w("UnlockActivity", "Ad failed to show: ".concat(error.d));

    activity.runOnUiThread(new UnlockRunnable(this, 0));
  }
}
