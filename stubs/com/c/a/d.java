// Stand-in for a thin download manager library's queue: worker threads take the requests, highest
// priority first, and download each over HTTP into its destination file.
package com.c.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class d {
    /** Requests waiting or running. */
    public Set<c> a = new HashSet<>();
    /** Requests waiting. */
    public PriorityBlockingQueue<c> b = new PriorityBlockingQueue<>();
    /** The workers. */
    public Thread[] c;
    private final AtomicInteger ids = new AtomicInteger();

    d(int threads) {
        Set<c> current = a;
        BlockingQueue<c> waiting = b;
        c = new Thread[Math.max(1, threads)];
        for (int i = 0; i < c.length; i++) {
            c[i] = new Thread(() -> work(current, waiting));
            c[i].setDaemon(true);
            c[i].start();
        }
    }

    /** Queues a request and returns its id. */
    public int a(c request) {
        request.b = ids.incrementAndGet();
        request.a = 1;
        synchronized (a) {
            a.add(request);
        }
        b.add(request);
        return request.b;
    }

    /** Status of the request with this id: 1 waiting, 8 running, 64 when none is waiting or running. */
    public int a(int id) {
        synchronized (a) {
            for (c request : a) {
                if (request.b == id) {
                    return request.a;
                }
            }
        }
        return 64;
    }

    /** Stops the workers; a download under way stops at its next read. */
    public void b() {
        for (Thread worker : c) {
            worker.interrupt();
        }
    }

    private static void work(Set<c> current, BlockingQueue<c> waiting) {
        while (true) {
            c request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            // The request goes straight to running (8); the library also reports the started and
            // connecting states before this.
            request.a = 8;
            File file = new File(request.d.getPath());
            int code = 0;
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.c.toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                code = connection.getResponseCode();
                // Any answer other than 200 fails the request at once with the raw HTTP status;
                // the library follows redirect answers itself and retries under its retry policy.
                if (code != HttpURLConnection.HTTP_OK) {
                    error = "HTTP " + code + " " + connection.getResponseMessage();
                } else {
                    long total = connection.getContentLengthLong();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int percent = -1;
                        int n;
                        while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                request.e.a(request, total, percent);
                            }
                        }
                    }
                }
                connection.disconnect();
            } catch (IOException e) {
                error = e.toString();
            }
            synchronized (current) {
                current.remove(request);
            }
            if (Thread.currentThread().isInterrupted()) {
                file.delete();
                return;
            }
            if (error == null) {
                request.e.a(request);
            } else {
                file.delete();
                request.e.a(request, code, error);
            }
        }
    }
}
