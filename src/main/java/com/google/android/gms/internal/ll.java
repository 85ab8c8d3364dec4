/*
 * Holds the kq delegate passed to its constructor and exposes nothing else.
 */
package com.google.android.gms.internal;

import android.annotation.TargetApi;

@aqk
@TargetApi(17)
public final class ll
{
  private final kq a;
  
  public ll(kq delegate)
  {
    a = delegate;
  }
}
