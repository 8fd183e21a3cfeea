/*
 * Runs the app without a device under Robolectric: the test sets the consent API URL, finds the
 * launcher activity through the package manager, follows each activity it starts, then prints the
 * last screen's text and draws it to a PNG. The server is built before the preference is written,
 * because its base URL is read from it. printText walks the view tree depth first, parents before
 * children.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import consentapi.ConsentApiServer;
import me.pelvevio.johannes.customsoundboard.R;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's launcher activity,
 * then each activity it starts, until one starts no other. Prints that screen's title and visible
 * text, and a dialog's if one shows, and writes a PNG of it to target/screen.png. The consent
 * API's stand-in (stubs/consentapi) is started first and the app pointed at it. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The consent API's stand-in, with this machine's address in the EEA; the app is pointed at it
        ConsentApiServer consentApi = new ConsentApiServer(0, "stubs/consentapi/ad_providers.json", Map.of("127.0.0.1", "de"));
        // commit writes the URL synchronously, before any activity is built that could read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_consent_api_url), consentApi.getBaseUrl()).commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken; with no launcher activity, get(0) throws.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Intent intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        Activity activity = null;
        while (intent != null) {
            // setup takes the activity through create, start, post-create, resume and visible; the
            // class comes from the intent's component, which setClassName and the started intents
            // supply.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // After each idle the started intent is taken; a screen that is not finishing ends the
            // wait after that one check, so it is followed only if it had already started another,
            // while a finishing screen gets up to 20 seconds, polled every 20 ms, to start its
            // successor.
            for (long end = System.currentTimeMillis() + 20000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (!activity.isFinishing()) break;
            }
        }
        // One more idle so work still posted for the final screen, such as showing a dialog, runs
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printText(root);
        // getLatestDialog returns the last dialog created during the run; isShowing leaves out one
        // that was already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printText(dialog.getWindow().getDecorView());
        }

        // Math.max(1, ...) because createBitmap rejects a zero width or height, which a view that
        // was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        consentApi.stop();
    }

    private static void printText(View view) {
        // An invisible or gone view is skipped together with all its children, so hidden text is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses are printed too; empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
