// Stand-in for a thin download manager library's status listener.
package com.c.a;

public interface e {

    /** The download completed. */
    void a(c request);

    /** The download failed: errorCode is the HTTP status, 0 when no server answered. */
    void a(c request, int errorCode, String errorMessage);

    /** progress percent of totalBytes are downloaded. */
    void a(c request, long totalBytes, int progress);
}
