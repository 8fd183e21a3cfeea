/*
 * Activities built on this class apply the stored theme choice before any of their own setup.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppUtils;
import me.pelvevio.johannes.customsoundboard.R;

/**
 * The base of the app's activities: each applies the theme setting when it is created, so a
 * changed theme takes effect as soon as a screen is recreated.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both theme steps come before super.onCreate, because a theme set after the views are
        // built would not reach them.
        AppUtils.applyThemeSetting(this);
        // The black theme is chosen only when the stored preference equals the black value string;
        // any other value keeps the theme already in place.
        if (getString(R.string.pref_theme_black_value).equals(AppUtils.getThemePreference(this)))
            setTheme(R.style.AppTheme_Black);
        super.onCreate(savedInstanceState);
    }
}
