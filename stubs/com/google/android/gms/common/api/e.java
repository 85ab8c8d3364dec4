// Stand-in for the Play-services API client's callback types: connection callbacks (b) and the
// connection-failure listener (c).
package com.google.android.gms.common.api;

public abstract class e {
    public interface b {
    }

    public interface c {
    }
}
