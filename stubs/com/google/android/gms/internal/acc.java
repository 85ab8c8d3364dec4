// Stand-in for the Play-services video controller of a mediated ad; nothing calls it here.
package com.google.android.gms.internal;

public final class acc {
}
