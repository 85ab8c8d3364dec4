/*
 * Robolectric tests, run without a manifest, that send objects through android.os.Parcel with the
 * PlayServicesExample helpers and check the fields that come back. Three more tests cover a
 * completion object's listeners, a bind call against two installed packages, and the measured
 * layout of three frames. Each test builds its own parcel or package state, so the tests do not
 * depend on one another's order.
 */
package com.google.android.gms;

import static com.google.android.gms.PlayServicesExample.adFrames;
import static com.google.android.gms.PlayServicesExample.connection;
import static com.google.android.gms.PlayServicesExample.install;
import static com.google.android.gms.PlayServicesExample.overrunParcel;
import static com.google.android.gms.PlayServicesExample.readBack;
import static com.google.android.gms.PlayServicesExample.roundTrip;
import static com.google.android.gms.PlayServicesExample.serviceIntent;
import static com.google.android.gms.PlayServicesExample.signInParcel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.google.android.gms.b.a_2;
import com.google.android.gms.b.h;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class PlayServicesTest {

    @Test
    public void signInResultIsWrittenBackAsRead() {
        Parcel written = signInParcel(12501, null);
        // The byte length is taken before reading so it can be compared with the re-written copy
        // at the end.
        int size = written.dataSize();
        com.google.android.gms.auth.api.signin.a.b result = readBack(written, com.google.android.gms.auth.api.signin.a.b.CREATOR);
        // A fresh Parcel takes the re-write, so its dataSize counts only what writeToParcel
        // produced.
        Parcel again = Parcel.obtain();
        result.writeToParcel(again, 0);
        assertEquals(12501, result.a);
        // Version, code and extras all written back: the same length as the parcel they were read from.
        assertEquals(size, again.dataSize());
    }

    @Test
    public void gmsParcelsReadBackThroughTheirCreators() {
        // 1L << 40 is 1099511627776, which is beyond the int range, so the round trip checks the
        // full long. The second element carries null for both its string and its byte array.
        h entries = roundTrip(new h(1L << 40, new a_2[] {new a_2("hello", new byte[] {1, 2}, 42), new a_2(null, null, 7)}), h.CREATOR);
        Bundle metadata = new Bundle();
        // The Bundle travels inside the DataHolder and is read back through named.b.b, where
        // "rows" is expected to be 3.
        metadata.putInt("rows", 3);
        com.google.android.gms.b.b named = roundTrip(new com.google.android.gms.b.b("scores", new DataHolder(5, metadata)),
                com.google.android.gms.b.b.CREATOR);
        assertEquals(1L << 40, entries.a);
        assertEquals("hello", entries.b[0].a);
        assertArrayEquals(new byte[] {1, 2}, entries.b[0].b);
        assertEquals(42, entries.b[0].c);
        assertNull(entries.b[1].a);
        assertEquals(7, entries.b[1].c);
        assertEquals("scores", named.a);
        assertEquals(5, named.b.a);
        assertEquals(3, named.b.b.getInt("rows"));
    }

    @Test
    public void taskCallsEachListenerOnceAndRefusesASecondCompletion() {
        com.google.android.gms.c.h<String> task = new com.google.android.gms.c.h<>();
        // Records, in order, the marker that the custom executor adds before it runs a listener,
        // and whatever each listener gets from done.b().
        List<Object> calls = new ArrayList<>();
        Exception failure = new IllegalStateException("no connection");
        // The executor appends "executor" and then runs the command on the same thread, so the
        // listener's entry lands straight after the marker.
        task.a(command -> {
            calls.add("executor");
            command.run();
        }, done -> calls.add(done.b()));
        // Only the first call with a failure is expected to return true. The later calls, with
        // another failure or with none, return false, and task.b() keeps the first failure.
        assertTrue(task.a(failure));
        // This listener is registered after completion with a direct executor, so it records the
        // failure with no "executor" marker before it.
        task.a(Runnable::run, done -> calls.add(done.b()));
        assertFalse(task.a(new IllegalStateException("late")));
        assertFalse(task.a());
        assertSame(failure, task.b());
        // The marker and the failure come from the first listener, then the failure again from the
        // late one. "late" never appears.
        assertEquals(List.of("executor", failure, failure), calls);
    }

    @Test
    public void bindIsRefusedWhenThePackageCheckAcceptsTheTarget() {
        Context context = RuntimeEnvironment.getApplication();
        // The two packages differ only in FLAG_STOPPED, so that flag alone separates the true and
        // false results below.
        install(context, "com.example.running", 0);
        install(context, "com.example.stopped", ApplicationInfo.FLAG_STOPPED);
        assertTrue(com.google.android.gms.common.a.a_2.a(context, serviceIntent("com.example.running"), connection));
        assertFalse(com.google.android.gms.common.a.a_2.a(context, serviceIntent("com.example.stopped"), connection));
    }

    @Test
    public void adFrameCentresItsChildAndReservesItsAdSizeWithoutOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The array is read by position: index 0 has a child, index 1 is empty and index 2 is the
        // sized frame.
        com.google.android.gms.ads.d.b[] frames = adFrames(context);
        View child = frames[0].getChildAt(0);
        com.google.android.gms.ads.d.b empty = frames[1];
        com.google.android.gms.ads.d.b sized = frames[2];
        assertEquals(25, child.getLeft());
        assertEquals(10, child.getTop());
        assertEquals(0, empty.getMeasuredWidth());
        assertEquals(0, empty.getMeasuredHeight());
        // The expected sizes are in dp, converted with the display density and rounded. At density
        // 1.0 that is 320 by 50 px, and at 2.0 it is 640 by 100.
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density), sized.getMeasuredWidth());
        assertEquals(Math.round(50 * density), sized.getMeasuredHeight());
    }

    @Test
    public void safeParcelReaderSkipsUnknownFieldsAndCatchesOverruns() {
        Parcel parcel = Parcel.obtain();
        int header = d.a(parcel, 20293);
        // Fields are written out of number order (2, 7, 9, 4). The read expects 2 and 4 in a and
        // c, while b stays null after fields 7 and 9.
        d.a(parcel, 2, "text");
        d.a(parcel, 7, new byte[] {9, 9, 9});
        d.a(parcel, 9, 5L);
        d.a(parcel, 4, 42);
        // The int kept in header is handed back once all four fields are written, so the fields
        // sit between the two calls.
        d.b(parcel, header);
        a_2 read = readBack(parcel, a_2.CREATOR);
        assertEquals("text", read.a);
        assertNull(read.b);
        assertEquals(42, read.c);
        // The bytes from overrunParcel are read with the sign-in creator, and that nested a_2
        // exception type is expected.
        assertThrows(com.google.android.gms.common.internal.safeparcel.b.a_2.class,
                () -> readBack(overrunParcel(), com.google.android.gms.auth.api.signin.a.b.CREATOR));
    }
}
