// Stand-in for the Play-services delegate type that ll holds; nothing calls it here.
package com.google.android.gms.internal;

public interface kq {
}
