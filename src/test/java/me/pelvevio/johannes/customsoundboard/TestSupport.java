/*
 * Shared Robolectric helpers for the app's tests. They wait for background work by idling the main
 * looper, answer dialogs, and lay out a RecyclerView so its rows get views. They also clear static
 * caches of AppCompat and FileProvider that would otherwise carry over between tests. Several
 * helpers reach private framework fields by reflection, so they rely on those field names
 * existing.
 */
package me.pelvevio.johannes.customsoundboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Helpers for running the app's code under Robolectric.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds; the app does much of its work on threads.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass idles the main looper first, so results that background threads posted to
            // it get delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that holds on the last pass
            // still succeeds.
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Types into the latest dialog's text field and presses one of its buttons.
     */
    public static void answerLatestDialog(int inputId, String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An inputId of 0 skips typing, so the helper can also just press a button.
        if (inputId != 0) ((TextView) dialog.findViewById(inputId)).setText(text);
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out at phone size, so that its items have views.
     */
    public static View itemView(RecyclerView list, int position) {
        // Exact 1080x1920 specs force a full layout. A row that does not fit on that screen gets
        // no view holder, and reading its itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The manifest's android:localeConfig (API 33) is unknown to the API-29 framework that aapt2
     * links against, so the linked manifest lacks it; set it as Android would from the manifest.
     */
    public static void applyManifestLocaleConfig() throws Exception {
        Field localeConfig = ApplicationInfo.class.getDeclaredField("localeConfigRes");
        localeConfig.setAccessible(true);
        // Writes the resource id into the field Android fills from the manifest.
        localeConfig.setInt(RuntimeEnvironment.getApplication().getApplicationInfo(), R.xml.locales_config);
    }

    /** An installed app's activity that handles an intent. */
    public static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is always the package plus ".Main".
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /**
     * AppCompat keeps every activity's delegate in a static set, which outlives a test; a night
     * mode change would then also recreate the activities of earlier tests.
     */
    public static void forgetEarlierActivities() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Waits for the app's own background threads, so that none outlives its test. */
    public static void awaitAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by name prefix, and each gets up to 15 seconds. A thread still
            // running after that does not fail the test.
            if (thread.getName().startsWith("Custom Soundboard")) thread.join(15000);
        }
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, but each Robolectric test has its
     * own data directory.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
