// Stand-in for the Play-services marker annotation on its ad classes; it carries nothing.
package com.google.android.gms.internal;

public @interface aqk {
}
