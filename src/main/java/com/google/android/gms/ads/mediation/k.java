/*
 * Gives callers an acc object through its one method, getVideoController.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.acc;

public interface k {
    acc getVideoController();
}
