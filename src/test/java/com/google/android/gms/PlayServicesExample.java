/*
 * Runs a set of Play-services classes under Robolectric with no manifest and prints what they
 * produce instead of asserting it, so the test fails only if an exception escapes. The parcel
 * helpers build raw bytes with d's writers, then rewind and decode them through each type's
 * CREATOR; roundTrip reuses readBack after writeToParcel. The test then checks four things: the
 * order in which a task's listeners run around completion, a service bind against two fake
 * installed packages, and how three ad frames measure and lay out.
 */
package com.google.android.gms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** Runs the public calls of the Play-services fragment and prints what they compute. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class PlayServicesExample {

    /**
     * Writing leaves the position at the end, so it is reset to 0 before decoding. The finally
     * block recycles the parcel even when the creator throws, so the parcel must not be used again
     * afterwards.
     */
    static <T> T readBack(Parcel parcel, Parcelable.Creator<T> creator) {
        parcel.setDataPosition(0);
        try {
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A flags value of 0 asks for a plain write with no return-value handling.
     */
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        return readBack(parcel, creator);
    }

    /** A sign-in result (version 1, code, an extras bundle), with field 9 holding unknownField unless null. */
    static Parcel signInParcel(int code, String unknownField) {
        Parcel parcel = Parcel.obtain();
        // The value returned here goes back to d.b after the last field is written, which closes
        // the object around the fields.
        int header = d.a(parcel, 20293);
        d.a(parcel, 1, 1);
        d.a(parcel, 2, code);
        // Field 9 is written between fields 2 and 3, so a reader that skips unknown ids still has
        // to reach field 3 after it.
        d.a(parcel, 9, unknownField);
        Bundle extras = new Bundle();
        extras.putString("scope", "profile");
        d.a(parcel, 3, extras);
        d.b(parcel, header);
        return parcel;
    }

    /** An object whose declared length ends after field 1's header, before its value. */
    static Parcel overrunParcel() {
        Parcel parcel = Parcel.obtain();
        int header = d.a(parcel, 20293);
        // 4 << 16 | 1 is 262145, with 1 in the low 16 bits and 4 in the high 16 bits. This header
        // int is the object's only content before it is closed.
        parcel.writeInt(4 << 16 | 1);
        d.b(parcel, header);
        // This int is written after d.b, so it lies outside the length the object declares.
        parcel.writeInt(1);
        return parcel;
    }

    /**
     * The flags go on applicationInfo; ApplicationInfo.FLAG_STOPPED is what sets the two test
     * packages apart.
     */
    static void install(Context context, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    static Intent serviceIntent(String packageName) {
        // The component is the package name plus ".SyncService", for example
        // com.example.running.SyncService.
        return new Intent().setComponent(new ComponentName(packageName, packageName + ".SyncService"));
    }

    /** A connection that does nothing with the service it is given. */
    static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * With EXACTLY mode, exactly(101) forces a measured size of 101.
     */
    static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Three measured ad frames: 101x41 holding a 50x20 child, then two with no child, the first
     * with no ad size and the second with 320x50.
     */
    static com.google.android.gms.ads.d.b[] adFrames(Context context) {
        com.google.android.gms.ads.d.b frame = new com.google.android.gms.ads.d.b(context);
        frame.addView(new View(context), new ViewGroup.LayoutParams(50, 20));
        frame.measure(exactly(101), exactly(41));
        frame.layout(0, 0, 101, 41);
        com.google.android.gms.ads.d.b empty = new com.google.android.gms.ads.d.b(context);
        // A spec of 0 is UNSPECIFIED with size 0, so the frame picks its own size.
        empty.measure(0, 0);
        com.google.android.gms.ads.d.b sized = new com.google.android.gms.ads.d.b(context);
        sized.setAdSize(new com.google.android.gms.ads.d_2(320, 50));
        sized.measure(0, 0);
        return new com.google.android.gms.ads.d.b[] {frame, empty, sized};
    }

    @Test
    public void example() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        com.google.android.gms.auth.api.signin.a.b result =
                readBack(signInParcel(12501, "from a newer writer"), com.google.android.gms.auth.api.signin.a.b.CREATOR);
        System.out.println("sign-in result read past unknown field 9: code " + result.a
                + "; written and read back: code " + roundTrip(result, com.google.android.gms.auth.api.signin.a.b.CREATOR).a);
        // Nothing is printed if the read does not throw.
        try {
            readBack(overrunParcel(), com.google.android.gms.auth.api.signin.a.b.CREATOR);
        } catch (com.google.android.gms.common.internal.safeparcel.b.a_2 e) {
            System.out.println("overrun caught: " + e.getMessage());
        }

        a_2 entry = roundTrip(new a_2("hello", new byte[] {1, 2, 3}, 42), a_2.CREATOR);
        System.out.println("a_2 via g: text " + entry.a + ", bytes " + Arrays.toString(entry.b) + ", int " + entry.c);
        // The second entry has null bytes, to show how a null array comes back after the round
        // trip.
        h entries = roundTrip(new h(1234567890123L, new a_2[] {entry, new a_2("world", null, 7)}), h.CREATOR);
        System.out.println("h via i: long " + entries.a + ", entries " + entries.b[0].a + "/" + entries.b[1].a
                + " (bytes " + entries.b[1].b + ", int " + entries.b[1].c + ")");
        Bundle metadata = new Bundle();
        metadata.putString("next_page", "2");
        com.google.android.gms.b.b named = roundTrip(new com.google.android.gms.b.b("scores", new DataHolder(5, metadata)),
                com.google.android.gms.b.b.CREATOR);
        System.out.println("b via l: name " + named.a + ", holder status " + named.b.a + ", next_page " + named.b.b.getString("next_page"));
        // setAccessible lets the no-argument constructor be called even if it is not public. Four
        // of the build call's arguments are null.
        java.lang.reflect.Constructor<?> builder = Class.forName("com.google.android.gms.b.m").getDeclaredConstructor();
        builder.setAccessible(true);
        System.out.println("m builds: " + ((com.google.android.gms.common.api.a_2.b) builder.newInstance()).a(
                RuntimeEnvironment.getApplication(), android.os.Looper.getMainLooper(), null, null, null, null).getClass().getName());

        com.google.android.gms.c.h<String> task = new com.google.android.gms.c.h<>();
        List<String> calls = new ArrayList<>();
        // The executor records "executor" before running each command, so the calls list shows
        // whether each listener went through it.
        Executor executor = command -> {
            calls.add("executor");
            command.run();
        };
        // This listener is added before completion and the next one after it. Comparing their
        // calls entries shows whether each ran and in what order.
        task.a(executor, done -> calls.add("listener added before saw " + done.b().getMessage()));
        boolean completed = task.a(new IllegalStateException("no connection"));
        task.a(executor, done -> calls.add("listener added after saw " + done.b().getMessage()));
        // The second failure tests whether a completed task accepts another result. The kept
        // failure's message, "no connection" or "late", shows which one stayed.
        boolean again = task.a(new IllegalStateException("late"));
        System.out.println("task completed with a failure: " + completed + ", successful " + task.a() + ", kept failure "
                + task.b().getMessage() + ", calls " + calls + ", second completion accepted: " + again);

        install(context, "com.example.running", 0);
        install(context, "com.example.stopped", ApplicationInfo.FLAG_STOPPED);
        // The same bind call is made for both packages; the only difference between them is
        // FLAG_STOPPED.
        System.out.println("bind to com.example.running: " + com.google.android.gms.common.a.a_2.a(context,
                serviceIntent("com.example.running"), connection) + "; to com.example.stopped (package check): "
                + com.google.android.gms.common.a.a_2.a(context, serviceIntent("com.example.stopped"), connection));

        com.google.android.gms.ads.d.b[] frames = adFrames(context);
        View child = frames[0].getChildAt(0);
        com.google.android.gms.ads.d.b empty = frames[1];
        com.google.android.gms.ads.d.b sized = frames[2];
        // The child's left and top show where a 50x20 child lands inside the 101x41 frame.
        System.out.println("ad frame 101x41 puts its 50x20 child at (" + child.getLeft() + ", " + child.getTop()
                + "); with no child and no ad size it measures " + empty.getMeasuredWidth() + "x" + empty.getMeasuredHeight()
                + "; with a 320x50 ad size " + sized.getMeasuredWidth() + "x" + sized.getMeasuredHeight() + " px");
    }
}
