/*
 * Hosts the settings screens: a root preference fragment sits under the toolbar, nested preference
 * screens are swapped in through the fragment back stack, and the toolbar title follows whichever
 * fragment is on top. Results from other activities either pass a picked document on to
 * SoundboardActivity with a MIME type, or start a background thread that writes a plain-text
 * diagnostics report into a chosen document. An UpcomingFeatures object is created on first
 * launch, carried across recreation in the saved-instance Bundle, and handed out through a getter.
 */
package me.pelvevio.johannes.customsoundboard.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import base.BaseActivity;
import app.database.AppUtils;
import app.database.SoundboardDatabaseHelper;
import pelsanex.PelsaNex;
import app.features.UpcomingFeatures;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import com.google.android.material.transition.MaterialFadeThrough;
import app.util.FileUtils;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.fragment.FragmentActionBarTitle;
import me.pelvevio.johannes.customsoundboard.fragment.SettingsFragment;

/**
 * Registered as the preference-start callback, so nested screens opened from any preference
 * fragment are routed through onPreferenceStartFragment here.
 */
public class SettingsActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
	private Toolbar toolbar;
	/**
	 * Created fresh on first launch and restored from the Bundle on recreation;
	 * getUpcomingFeatures hands out this same instance.
	 */
	private UpcomingFeatures upcomingFeatures;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		SettingsFragment mainFragment;
		// Only a fresh start adds the root fragment, because after recreation the fragment manager
		// restores it by itself and adding it again would stack a second copy. The "mainSettings"
		// tag is how getCurrentFragment finds it later.
		if(savedInstanceState == null){
			mainFragment = new SettingsFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.prefFragmentContainer, mainFragment, "mainSettings")
					.commit();

			upcomingFeatures = new UpcomingFeatures();
		}else{
			mainFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("mainSettings");

			// After recreation the back stack may still hold a nested screen, so the title is
			// recomputed from the top fragment rather than left at the default.
			updateTitle();
			upcomingFeatures = (UpcomingFeatures) savedInstanceState.getSerializable("upcomingFeatures");
		}

		// Transitions are set on both paths, so the root fragment fades the same way after
		// recreation.
		setFragmentTransitions(mainFragment);

		FrameLayout prefFragmentContainer = findViewById(R.id.prefFragmentContainer);
		// Keeps the settings content between the toolbar and the system bars
		ViewCompat.setOnApplyWindowInsetsListener(prefFragmentContainer, (view, windowInsets) -> {
			androidx.core.graphics.Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			// Reads the theme's action bar height in pixels, with -1 as the fallback. Example: a
			// 24 px status bar and a 56 px action bar give a top margin of 80 px.
			TypedArray styledAttributes = obtainStyledAttributes(
					new int[]{R.attr.actionBarSize});
			float size = styledAttributes.getDimensionPixelSize(0, -1);
			// A TypedArray has to be recycled after use so the pooled instance can be reused.
			styledAttributes.recycle();

			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			marginLayoutParams.topMargin = systemBars.top + (int) size;
			marginLayoutParams.bottomMargin = systemBars.bottom;
			view.setLayoutParams(marginLayoutParams);

			// Returning CONSUMED stops these insets from being dispatched to child views, so the
			// margins set here are not applied a second time inside.
			return WindowInsetsCompat.CONSUMED;
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes send the picked document to SoundboardActivity: 1341 tags it as
		// text/xml and 1342 as application/zip. The MIME type is the only thing in the Intent that
		// tells the two apart.
		if(requestCode == 1341 || requestCode == 1342){
			// A picker that returns no Intent or no Uri starts nothing.
			if(data == null || data.getData() == null) return;

			SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, SoundboardActivity.class)
					.setDataAndType(data.getData(),
							requestCode == 1341 ? "text/xml" : "application/zip"));
		} else if (requestCode == 1348 && resultCode == RESULT_OK) {
			// Only an OK result starts the report writer, and the returned Uri is the document the
			// report is written into.
			createDiagnosticsFile(data.getData());
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The title is refreshed after super has popped the back stack, so getCurrentFragment sees
		// the screen being returned to.
		updateTitle();
	}

	/**
	 * Builds the whole report in memory on a separate thread, then writes it as UTF-8 to the given
	 * Uri in a single write. Any exception from the preference reads, soundboard loading, file
	 * listing or the write ends in the error toast and a Crashlytics record. A failure before the
	 * write leaves the document untouched.
	 */
	private void createDiagnosticsFile(Uri diagnosticsFileUri) {
		Thread t = new Thread(() -> {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("----- General info -----\n");
				sb.append("android=").append(Build.VERSION.SDK_INT).append(", ").append(Build.VERSION.RELEASE).append("\n");

				// A missing package entry only drops the two version lines; the rest of the report
				// is still built.
				try {
					PackageManager packageManager = getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
					sb.append("versionName=").append(packageInfo.versionName).append("\n");
					sb.append("versionCode=").append(packageInfo.versionCode).append("\n");
				}catch(PackageManager.NameNotFoundException ignored){}

				sb.append("\n----- Preferences -----\n");
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				// Each line prints the stored value or the default passed here, so an unset key
				// shows up as that default, for example launchCount=-1 or theme=null.
				sb.append("launchCount=").append(sharedPreferences.getInt(getString(R.string.pref_launch_count), -1)).append("\n");
				sb.append("theme=").append(sharedPreferences.getString(getString(R.string.pref_theme), null)).append("\n");
				sb.append("language=").append(sharedPreferences.getString(getString(R.string.pref_language), null)).append("\n");
				sb.append("updatedToNewStorageSystem=").append(sharedPreferences.getBoolean(getString(R.string.pref_updated_to_new_storage_system), false)).append("\n");
				sb.append("adsRemoved=").append(sharedPreferences.getBoolean(getString(R.string.pref_ads_removed), false)).append("\n");
				sb.append("cachedConsentStatus=").append(new PelsaNex(this).loadConsentStatus()).append("\n");
				sb.append("adStatus=").append(AppUtils.getAdPersonalization(this)).append("\n");
				sb.append("enableSimultaneousPlayback=").append(sharedPreferences.getBoolean(getString(R.string.pref_enable_simultaneous_playback), false)).append("\n");
				sb.append("enablePlaybackOutsideApp=").append(sharedPreferences.getBoolean(getString(R.string.pref_enable_playback_outside_app), true)).append("\n");
				sb.append("createCopyOfSoundFilesWhenAdding=").append(sharedPreferences.getBoolean(getString(R.string.pref_create_copy_of_sound_files_when_adding), false)).append("\n");
				sb.append("enablePlayPauseButton=").append(sharedPreferences.getBoolean(getString(R.string.pref_enable_play_pause_button), true)).append("\n");
				sb.append("enableStopButton=").append(sharedPreferences.getBoolean(getString(R.string.pref_enable_stop_button), false)).append("\n");
				sb.append("enablePlayStopButton=").append(sharedPreferences.getBoolean(getString(R.string.pref_enable_play_stop_button), false)).append("\n");
				sb.append("resetAfterStopTime=").append(sharedPreferences.getBoolean(getString(R.string.pref_reset_after_end), false)).append("\n");
				sb.append("showSoundTime=").append(sharedPreferences.getBoolean(getString(R.string.pref_show_sound_time), false)).append("\n");
				sb.append("orientationLock=").append(sharedPreferences.getString(getString(R.string.pref_soundboard_orientation_lock), null)).append("\n");
				sb.append("hideTopBar=").append(sharedPreferences.getBoolean(getString(R.string.pref_hide_top_bar), false)).append("\n");
				sb.append("masterVolume=").append(sharedPreferences.getFloat(getString(R.string.pref_master_volume), 1F)).append("\n");
				sb.append("upcomingFeaturesUrl=").append(sharedPreferences.getString(getString(R.string.pref_upcoming_features_url), null)).append("\n");
				sb.append("lockdownModeMaster=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_master), false)).append("\n");
				sb.append("disableSoundboardEditing=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_soundboard_editing), true)).append("\n");
				sb.append("disableSoundSelection=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_sound_selection), true)).append("\n");
				sb.append("disableTopRightMenu=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_top_right_menu), true)).append("\n");
				sb.append("disableSearch=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_search), true)).append("\n");
				sb.append("disableMasterVolume=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_master_volume), false)).append("\n");
				sb.append("disableSideMenu=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_side_menu), true)).append("\n");
				sb.append("disableSoundAdding=").append(sharedPreferences.getBoolean(getString(R.string.pref_lockdown_mode_disable_sound_adding), true)).append("\n");
				sb.append("volumeControlStream=").append(sharedPreferences.getString(getString(R.string.pref_volume_control_stream), null)).append("\n");
				sb.append("showSoundTimeCountdown=").append(sharedPreferences.getBoolean(getString(R.string.pref_show_sound_time_countdown), false)).append("\n");
				sb.append("showFadeIndicators=").append(sharedPreferences.getBoolean(getString(R.string.pref_show_fade_indicators), false)).append("\n");

				sb.append("\n----- Soundboards -----\n");
				// Soundboards are read from SoundboardStorage once the migration flag is set, and
				// from the database helper otherwise, so the report lists the store that matches
				// the flag.
				List<Soundboard> soundboards = AppUtils.hasMigratedStorage(SettingsActivity.this) ?
						new SoundboardStorage(this).getSoundboards() :
						new SoundboardDatabaseHelper(this).getSoundboards();
				for(Soundboard soundboard : soundboards) {
					// Each board is written through describe(false), and each sound through its
					// string form, tab-indented inside braces, with a blank line after every
					// board.
					sb.append("soundboard=").append(soundboard.describe(false)).append("\n");
					sb.append("sounds={\n");
					for(Sound sound : soundboard.getSounds()) {
						sb.append('\t').append(sound).append("\n");
					}
					sb.append("}\n\n");
				}

				sb.append("----- Files -----\n");
				sb.append("Persisted Uri permissions (")
						.append(getContentResolver().getPersistedUriPermissions().size())
						.append("):\n");
				// Only the Uri of each persisted grant is listed, not its read or write flags.
				for(UriPermission perm : getContentResolver().getPersistedUriPermissions()) {
					sb.append("uri=").append(perm.getUri()).append("\n");
				}
				sb.append("\nFiles dir (").append(getFilesDir()).append("):\n");
				for(File file : FileUtils.listFiles(getFilesDir())) {
					sb.append("file=").append(file).append("\n");
				}

				sb.append("\nExternal storage r/w? ").append(AppUtils.isExternalStorageMounted()).append("\n");

				sb.append("\nBackup dir (").append(SoundFileCopier.getExternalBackupDirectory(this)).append("):\n");
				for(File file : FileUtils.listFiles(SoundFileCopier.getExternalBackupDirectory(this))) {
					sb.append("file=").append(file).append("\n");
				}

				// The text is fully built and encoded before the document is opened, so the stream
				// is opened only once the content exists.
				byte[] output = sb.toString().getBytes(StandardCharsets.UTF_8);

				try(OutputStream outputStream = getContentResolver().openOutputStream(diagnosticsFileUri)) {
					// openOutputStream may return null; turning that into an exception lets the
					// catch block report it like any other failure.
					if(outputStream == null) {
						throw new RuntimeException("OutputStream is null");
					}

					outputStream.write(output);
				}

				FirebaseAnalytics.getInstance(this).logEvent("create_diagnostics_file_success", new Bundle());
				// Toasts have to be shown from the UI thread, so this worker posts the result
				// there.
				runOnUiThread(this::showDiagnosticsSuccess);
			}catch(Exception e) {
				FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
				crashlytics.log("Error while creating diagnostics file");
				crashlytics.recordException(e);
				FirebaseAnalytics.getInstance(this).logEvent("create_diagnostics_file_error", new Bundle());
				e.printStackTrace();
				runOnUiThread(this::showDiagnosticsError);
			}
		});
		t.setName("Custom Soundboard - Diagnostics file creator thread");
		// As a daemon thread it does not keep the process alive, and the report may be left
		// unwritten if the process ends first.
		t.setDaemon(true);
		t.start();
	}

	private void showDiagnosticsSuccess() {
		Toast.makeText(this, R.string.pref_create_diagnostics_file_success, Toast.LENGTH_SHORT).show();
	}

	private void showDiagnosticsError() {
		Toast.makeText(this, R.string.pref_create_diagnostics_file_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The toolbar's up arrow acts like back, which also refreshes the title; any other item is
		// reported as unhandled.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The listener is cleared before the object goes into the Bundle, so the saved copy
		// carries no listener and has to be given one again after restore.
		upcomingFeatures.setListener(null);
		outState.putSerializable("upcomingFeatures", upcomingFeatures);
	}

	private void setFragmentTransitions(Fragment fragment){
		// Fade-through is used for all four directions. Allowing overlap lets the outgoing and
		// incoming screens cross-fade instead of playing one after the other.
		fragment.setEnterTransition(new MaterialFadeThrough());
		fragment.setExitTransition(new MaterialFadeThrough());
		fragment.setReenterTransition(new MaterialFadeThrough());
		fragment.setReturnTransition(new MaterialFadeThrough());
		fragment.setAllowEnterTransitionOverlap(true);
		fragment.setAllowReturnTransitionOverlap(true);
	}
	
	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref){
		// The preference's extras become the new fragment's arguments, and its fragment class name
		// is instantiated through the manager's fragment factory.
		Bundle args = pref.getExtras();
		Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(),
				pref.getFragment());
		fragment.setArguments(args);
		// The calling preference fragment is set as the target, so the nested screen can reach it.
		fragment.setTargetFragment(caller, 0);

		setFragmentTransitions(fragment);
		
		// The title is set straight from the preference here, while updateTitle later reads it
		// from the fragment through FragmentActionBarTitle.
		toolbar.setTitle(pref.getTitle());

		// The preference key serves as both the fragment tag and the back stack entry name. That
		// is how getCurrentFragment maps the top entry back to its fragment.
		String title = pref.getKey();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.prefFragmentContainer, fragment, title)
				.addToBackStack(title) // Needed for getting the title
				.commit();

		return true;
	}

	private void updateTitle(){
		Fragment currentFragment = getCurrentFragment();
		// Falls back to the activity title when the top fragment does not implement
		// FragmentActionBarTitle.
		String title = currentFragment instanceof FragmentActionBarTitle ?
				((FragmentActionBarTitle) currentFragment).getTitle() :
				getString(R.string.title_activity_settings);

		// The toolbar is updated through the main-thread helper.
		AppUtils.runOnMainThread(() -> toolbar.setTitle(title));
	}

	private Fragment getCurrentFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With an empty back stack the root fragment is current; otherwise the top entry's name,
		// which equals its tag, finds it. Example: after opening one nested screen with key "x",
		// the count is 1, entry 0 is named "x", and the fragment tagged "x" is returned.
		return fragmentManager.getBackStackEntryCount() == 0 ?
				fragmentManager.findFragmentByTag("mainSettings") :
				fragmentManager
						.findFragmentByTag(fragmentManager
								.getBackStackEntryAt(fragmentManager
										.getBackStackEntryCount() - 1)
								.getName());
	}

	/**
	 * Returns the instance held by this activity; it is null until onCreate has run.
	 */
	public UpcomingFeatures getUpcomingFeatures(){
		return upcomingFeatures;
	}
}
