/*
 * Static helpers for the whole app: snackbars and toasts, main-thread posting, keyboard hiding, ad
 * setup and ad requests, and reading theme, volume-stream and orientation preferences from the
 * default SharedPreferences. They also lock orientation and look up boxed and primitive classes.
 * The only state is three type tables built once during class initialization; the box-to-primitive
 * map pairs the two lists by position. The value getAdPersonalization returns is the input
 * buildAdRequest takes.
 */
package app.database;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import me.pelvevio.johannes.customsoundboard.R;

import app.soundboard.storage.SoundboardStorage;
import pelsanex.PelsaNex;

public class AppUtils {
    private static final ArrayList<Class<?>> BOXED_TYPES = createBoxedTypes();

    private static final ArrayList<Class<?>> PRIMITIVE_TYPES = primitiveTypes();

    /**
     * Must stay declared after the two lists. Static fields initialize in text order, and
     * createBoxToPrimitiveMap reads BOXED_TYPES and PRIMITIVE_TYPES, which would still be null if
     * this line moved above them.
     */
    private static final HashMap<Class<?>, Class<?>> BOX_TO_PRIMITIVE = createBoxToPrimitiveMap();

    public static Snackbar createSnackbar(View view, String text, int length) {
        Snackbar snackbar = Snackbar.make(view, text, length);

        // On API 29 and lower the snackbar is lifted by a fixed offset: 8 dp on API 29, 56 dp
        // below it. The offset is negative because positive Y moves down, so at density 2.0, 56 dp
        // becomes 112 px up; API 30 and later are left as they are.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            int heightDp = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ? 8 : 56;
            int heightPx = dpToPx(heightDp, view.getContext());
            snackbar.getView().setTranslationY(-heightPx);
        }

        return snackbar;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts instead of running inline, so the runnable runs on a later loop pass even
        // when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void initMobileAds(Context context) {
        boolean notInitialized = false;

        // getInitializationStatus throws IllegalStateException before initialize has been called,
        // and that exception is the not-yet-initialized test. Once initialized, every later call
        // returns early without registering test devices or initializing again.
        try {
            MobileAds.getInitializationStatus();
        } catch (IllegalStateException ex) {
            notInitialized = true;
        }

        if (!notInitialized) {
            return;
        }

        /*
         * Registers the test devices before initializing.
         */
        ArrayList<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("F41F957368D0B41761D3362D09D17EFC");
        // The configuration is set before initialize, so the test device list is in place for the
        // first request.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        MobileAds.initialize(context);
    }

    /*
     * Applies the app theme setting.
     */
    public static void applyThemeSetting(Context context) {
        String appTheme = getThemePreference(context);
        int nightTheme;

        if (appTheme.equals(context.getString(R.string.pref_theme_system_default_value))) {
            nightTheme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else if (appTheme.equals(context.getString(R.string.pref_theme_light_value))) {
            nightTheme = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            // Any stored value other than the system-default and light values, including an
            // unrecognised one, selects dark mode.
            nightTheme = AppCompatDelegate.MODE_NIGHT_YES;
        }

        AppCompatDelegate.setDefaultNightMode(nightTheme);
    }

    /**
     * Parses stringValue according to a boxed class. Boolean gives true only for "true" in any
     * case, while the numeric parsers throw NumberFormatException on bad text: Integer.class with
     * "12" gives 12, but with "1.5" it throws. Character.class and primitive classes such as
     * int.class match no branch and return the type argument itself.
     */
    public static Object parseValue(Class<?> type, String stringValue) {
        if (Boolean.class == type) {
            return Boolean.parseBoolean(stringValue);
        } else if (Byte.class == type) {
            return Byte.parseByte(stringValue);
        } else if (Short.class == type) {
            return Short.parseShort(stringValue);
        } else if (Integer.class == type) {
            return Integer.parseInt(stringValue);
        } else if (Long.class == type) {
            return Long.parseLong(stringValue);
        } else if (Float.class == type) {
            return Float.parseFloat(stringValue);
        } else if (Double.class == type) {
            return Double.parseDouble(stringValue);
        } else {
            return type;
        }
    }

    /*
     * Returns the ad personalization for the user's ad settings
     */
    public static AdPersonalization getAdPersonalization(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.getBoolean(context.getString(R.string.pref_ads_removed), false)) {
            return AdPersonalization.REMOVED;
        }

        // Consent is loaded only when ads have not been removed.
        PelsaNex pelsaNex = new PelsaNex(context);
        PelsaNex.ConsentStatus consentStatus = pelsaNex.loadConsentStatus();

        // Any other consent status falls through to non-personalized ads.
        if (consentStatus == PelsaNex.ConsentStatus.FULL || consentStatus == PelsaNex.ConsentStatus.NOT_REQUIRED) {
            return AdPersonalization.PERSONALIZED;
        }

        return AdPersonalization.NON_PERSONALIZED;
    }

    public static int resolveThemeColor(int attributeId, int defaultColorRes, Context context) {
        final int[] idArray = new int[] { attributeId };
        TypedArray typedArray = context.obtainStyledAttributes(idArray);
        // Index 0 is the single requested attribute; if the theme does not define it, the
        // defaultColorRes color is used. The typed array is recycled only after the color has been
        // read.
        int color = typedArray.getColor(0, context.getResources().getColor(defaultColorRes));
        typedArray.recycle();
        return color;
    }

    public static String getThemePreference(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing theme preference counts as the system-default value, which applyThemeSetting
        // maps to following the system.
        return sharedPreferences.getString(context.getString(R.string.pref_theme), context.getString(R.string.pref_theme_system_default_value));
    }

    /**
     * Same order as createBoxedTypes, index for index. An entry added here needs its boxed class
     * at the same index there, or the map pairs the wrong classes.
     */
    public static ArrayList<Class<?>> primitiveTypes() {
        ArrayList<Class<?>> primitiveTypes = new ArrayList<>();

        primitiveTypes.add(boolean.class);
        primitiveTypes.add(char.class);
        primitiveTypes.add(byte.class);
        primitiveTypes.add(short.class);
        primitiveTypes.add(int.class);
        primitiveTypes.add(long.class);
        primitiveTypes.add(float.class);
        primitiveTypes.add(double.class);
        primitiveTypes.add(void.class);

        return primitiveTypes;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        // From API 28 the long version code is narrowed to int, which keeps only its low 32 bits;
        // older versions read the deprecated int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) packageInfo.getLongVersionCode();
        }

        return packageInfo.versionCode;
    }

    public static int getVolumeStream(Context context) {
        Resources resources = context.getResources();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference defaults to the music value.
        String streamName = sharedPreferences.getString(resources.getString(R.string.pref_volume_control_stream),
                resources.getString(R.string.pref_volume_control_stream_default_music_value));

        if (streamName.equals(resources.getString(R.string.pref_volume_control_stream_system_value))) {
            return AudioManager.STREAM_SYSTEM;
        } else if (streamName.equals(resources.getString(R.string.pref_volume_control_stream_notification_value))) {
            return AudioManager.STREAM_NOTIFICATION;
        } else if (streamName.equals(resources.getString(R.string.pref_volume_control_stream_ring_value))) {
            return AudioManager.STREAM_RING;
        } else if (streamName.equals(resources.getString(R.string.pref_volume_control_stream_alarm_value))) {
            return AudioManager.STREAM_ALARM;
        } else {
            // The music value and any unrecognised value both map to STREAM_MUSIC.
            return AudioManager.STREAM_MUSIC;
        }
    }

    public static HashMap<Class<?>, Class<?>> createBoxToPrimitiveMap() {
        HashMap<Class<?>, Class<?>> boxToPrimitive = new HashMap<>();

        // Runs during static initialization and pairs index i of BOXED_TYPES with index i of
        // PRIMITIVE_TYPES, so Integer.class at index 4 maps to int.class at index 4; both lists
        // hold nine entries.
        for (int i = 0; i < BOXED_TYPES.size(); i++) {
            boxToPrimitive.put(BOXED_TYPES.get(i), PRIMITIVE_TYPES.get(i));
        }

        return boxToPrimitive;
    }

    public static ArrayList<Class<?>> createBoxedTypes() {
        ArrayList<Class<?>> boxedTypes = new ArrayList<>();

        boxedTypes.add(Boolean.class);
        boxedTypes.add(Character.class);
        boxedTypes.add(Byte.class);
        boxedTypes.add(Short.class);
        boxedTypes.add(Integer.class);
        boxedTypes.add(Long.class);
        boxedTypes.add(Float.class);
        boxedTypes.add(Double.class);
        boxedTypes.add(Void.class);

        return boxedTypes;
    }

    /*
     * Checks whether the app has been updated to the new storage system. Without a record, an
     * existing soundboard file counts as updated.
     */
    public static boolean hasMigratedStorage(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SoundboardStorage soundboardStorage = new SoundboardStorage(context, false);

        String updatedPreference = context.getString(R.string.pref_updated_to_new_storage_system);

        // The fallback is evaluated eagerly, so the soundboard file is checked even when the
        // preference is stored. A stored false still wins over an existing file.
        return sharedPreferences.getBoolean(updatedPreference, soundboardStorage.soundboardFileExists());
    }

    public static void applyOrientation(Activity activity, int orientation) {
        // Maps a Surface rotation to a fixed requested orientation. ROTATION_180 and any other
        // value match no case and leave the requested orientation unchanged.
        switch (orientation) {
            case Surface.ROTATION_0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    public static void applyOrientationName(Activity activity, String orientationName) {
        int rotation = -1;

        // An unknown name leaves rotation at -1, which applyOrientation ignores; a null name
        // throws NullPointerException from the string switch.
        switch (orientationName) {
            case "portrait":
                rotation = Surface.ROTATION_0;
                break;
            case "landscape":
                rotation = Surface.ROTATION_90;
                break;
            case "reverseLandscape":
                rotation = Surface.ROTATION_270;
                break;
        }

        applyOrientation(activity, rotation);
    }

    public static AdRequest buildAdRequest(AdPersonalization adPersonalization) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // Only NON_PERSONALIZED adds the npa extra for the AdMob adapter; PERSONALIZED and REMOVED
        // both build a plain request.
        if (adPersonalization == AdPersonalization.NON_PERSONALIZED) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        return builder.build();
    }

    public static Snackbar createSnackbarFromResource(View view, int resource, int length) {
        String text = view.getContext().getString(resource);
        return createSnackbar(view, text, length);
    }

    public static boolean isOrientationLockOff(Context context) {
        String preference = context.getString(R.string.pref_soundboard_orientation_lock);
        String value = "off";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as "off", so the lock is off until a value is stored.
        return preferences.getString(preference, value).equals(value);
    }

    public static void showToastResourceOnMainThread(Context context, int resId, int length) {
        // The toast is made on the main thread, so both wrappers can be called from any thread; it
        // appears once the post runs.
        runOnMainThread(() -> showToastResource(context, resId, length));
    }

    public static void showToastTextOnMainThread(Context context, String text, int length) {
        runOnMainThread(() -> showToastText(context, text, length));
    }

    private static void showToastResource(Context context, int resId, int length) {
        Toast.makeText(context, resId, length).show();
    }

    private static void showToastText(Context context, String text, int length) {
        Toast.makeText(context, text, length).show();
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px. The cast truncates toward zero, so this rounding holds only for
        // non-negative results.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getOrientation(Context context) {
        // Returns a Configuration orientation constant, not a Surface rotation, so the result is
        // not an input for applyOrientation.
        return context.getResources().getConfiguration().orientation;
    }

    public static void applyDisplayRotation(Activity activity) {
        // Locks the activity to its current display rotation; a 180-degree rotation leaves the
        // request unchanged.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        applyOrientation(activity, rotation);
    }

    public static void unlockOrientation(Activity activity) {
        // Releases any lock set above and lets the system choose the orientation again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static boolean isSha256Hash(String hash) {
        // Checks the length only: 64 characters matches a hex-encoded SHA-256 digest, but the
        // characters themselves are not checked.
        return 64 == hash.length();
    }

    public static String getFileExtension(Uri uri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Returns null when the resolver's MIME type has no known extension.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();

        boolean installed;

        try {
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException exception) {
            // Only NameNotFoundException leads to false; any other exception from getPackageInfo
            // propagates.
            installed = false;
        }

        return installed;
    }

    public static boolean isExternalStorageMounted() {
        // Storage mounted read-only reports a different state and so returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isRtl(Context context) {
        int direction = context.getResources().getConfiguration().getLayoutDirection();
        return direction == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isBoxedType(Class<?> clazz) {
        // The list also holds Character and Void, which parseValue does not parse.
        return BOXED_TYPES.contains(clazz);
    }
}
