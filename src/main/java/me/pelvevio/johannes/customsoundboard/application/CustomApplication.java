package me.pelvevio.johannes.customsoundboard.application;

import android.app.Activity;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;

import me.pelvevio.johannes.customsoundboard.R;

import android.app.Application;

import app.database.AppUtils;

public final class CustomApplication extends Application {

    /**
     * Evaluated for each activity as it is created. The preference defaults to true when never
     * set, so dynamic colors stay on unless turned off or the black theme is selected.
     */
    private static boolean shouldApplyDynamicColors(CustomApplication application, Activity activity, int theme) {
        boolean dynamicColorsEnabled = PreferenceManager.getDefaultSharedPreferences(application).getBoolean(application.getString(R.string.pref_apply_dynamic_colors), true);
        String selectedTheme = AppUtils.getThemePreference(application);
        String blackThemeValue = application.getString(R.string.pref_theme_black_value);

        // if the key is false or the selected theme is the black theme
        if (!dynamicColorsEnabled || blackThemeValue.equals(selectedTheme)) {
            return false;
        }

        // else, apply dynamic colors
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // change the theme when the app was launched
        AppUtils.applyThemeSetting(this);
        // setting material3 dynamic colors theming
        DynamicColorsOptions dynamicColorsOptions = new DynamicColorsOptions.Builder()
                .setPrecondition((activity, theme) -> shouldApplyDynamicColors(this, activity, theme)).build();
        // enabling material3 theming
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Dynamic colors are only requested on Android 12 (S) and later; older versions keep
            // the static theme.
            DynamicColors.applyToActivitiesIfAvailable(this, dynamicColorsOptions);
        }
    }
}
