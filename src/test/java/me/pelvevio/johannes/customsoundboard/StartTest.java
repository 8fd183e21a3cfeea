package me.pelvevio.johannes.customsoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pelvevio.johannes.customsoundboard.activity.MainActivity;
import me.pelvevio.johannes.customsoundboard.activity.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Intent startToMainActivity() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the splash screen starts the main screen", next);
        return next;
    }

    @Test
    public void firstStartShowsTheEmptyMainScreen() throws Exception {
        Intent next = startToMainActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.noSoundboardsLayout).getVisibility());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(main.getString(R.string.pref_launch_count), 0));
    }
}
