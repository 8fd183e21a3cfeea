/*
 * Robolectric tests that start the app at its splash screen and follow it into the main screen to
 * check what that screen shows. The shared helper builds the splash activity and pumps the main
 * looper until the splash fires an intent. Each test then builds the main activity from that
 * intent. One test starts with nothing stored and checks the empty state and the preferences
 * written on first launch. The other first saves two soundboards through SoundboardStorage and
 * checks that both are listed.
 */
package me.pelvevio.johannes.customsoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.soundboard.storage.SoundboardStorage;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;
import me.pelvevio.johannes.customsoundboard.activity.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Polls for up to 20 seconds, sleeping 20 ms and idling the main looper each round, so work
     * the splash screen posts or delays can run; on timeout next stays null and the assertion
     * fails.
     */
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

        // Builds the main activity from the intent the splash screen fired, so it starts as it
        // would after the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work the activity posted during setup before any view is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.noSoundboardsLayout).getVisibility());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The default of 0 means a stored value of 1 shows the first start was counted exactly
        // once.
        assertEquals(1, preferences.getInt(main.getString(R.string.pref_launch_count), 0));
        assertTrue(preferences.getBoolean(main.getString(R.string.pref_updated_to_new_storage_system), false));
        // PreferenceManager stores this flag in a separate preferences file named by the key
        // itself once default values have been set.
        assertTrue("the defaults of preferences_root were applied", main.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, 0)
                .getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false));
    }

    @Test
    public void startShowsTheStoredSoundboards() throws Exception {
        // The soundboards are saved before the splash screen is built, so they are already stored
        // when the app starts.
        SoundboardStorage storage = new SoundboardStorage(RuntimeEnvironment.getApplication());
        storage.addSoundboard(new Soundboard("Drums", new ArrayList<>(), 0, Soundboard.Configuration.createDefault(), 1));
        storage.addSoundboard(new Soundboard("Voices", new ArrayList<>(), 1, Soundboard.Configuration.createDefault(), 2));
        storage.save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, startToMainActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = main.findViewById(R.id.soundboardOverviewList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView has no child views, so getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Drums, added first, is expected as the first child and Voices as the second.
        assertEquals("Drums", ((TextView) list.getChildAt(0).findViewById(R.id.soundboardName)).getText().toString());
        assertEquals("Voices", ((TextView) list.getChildAt(1).findViewById(R.id.soundboardName)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.noSoundboardsLayout).getVisibility());
    }
}
