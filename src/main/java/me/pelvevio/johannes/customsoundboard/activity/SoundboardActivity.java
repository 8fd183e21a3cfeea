package me.pelvevio.johannes.customsoundboard.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.NewBackupException;
import me.pelvevio.johannes.customsoundboard.exception.OldBackupException;
import me.pelvevio.johannes.customsoundboard.view.MasterVolumeView;

import base.BaseActivity;
import app.database.AdPersonalization;
import database.AppSettings;
import app.database.AppUtils;
import app.database.ExportProgressListener;
import app.database.SoundboardDatabaseHelper;
import app.util.StringUtils;
import app.audio.FadingMediaPlayer;
import app.audio.SoundPlayback;
import app.dialog.BulkEditDialog;
import app.dialog.EditSoundboardDialog;
import app.dialog.ProgressDialog;
import app.dialog.SoundEditDialog;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardBackup;
import app.soundboard.storage.SoundboardStorage;
import app.soundboard.ui.SoundAdapter;
import download.DownloadQueue;

public class SoundboardActivity extends BaseActivity
    implements
    FadingMediaPlayer.PositionListener,
    SoundPlayback.PlayStateListener,
    SoundPlayback.UiScheduler,
    SoundPlayback.SoundMissingListener,
    NavigationView.OnNavigationItemSelectedListener ,
    FadingMediaPlayer.PlayStateListener {
    private static final String AD_UNIT_BANNER = "YOUR_BANNER_AD_UNIT_ID";
    private static final String AD_UNIT_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public SoundEditDialog soundEditor, pendingSoundEditor;
    public BulkEditDialog soundImporter;

    private Random random;
    private Soundboard soundboard;
    private SoundAdapter soundboardAdapter;
    private SoundFileCopier soundFileExporter;
    private SoundPlayback soundPlayer;

    private RecyclerView soundList;
    private GridLayoutManager gridLayoutManager;
    private ItemTouchHelper itemTouchHelper;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView soundCountView, soundsPlayingView;

    private FloatingActionButton addSoundButton;

    private Toolbar toolbar;

    private FrameLayout adViewContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;

    private DownloadQueue soundDownloader;

    private Runnable permissionGrantedAction, permissionDeniedAction, permissionFinalAction;
    private int permissionRequestCode;

    private ProgressDialog progressDialog;

    private boolean playbackOutsideAppEnabled;
    private SharedPreferences preferences;
    private long startTime;

    private AppSettings appSettings;
    private AdPersonalization adConfig;

    private Insets lastSystemInsets;
    private Insets lastImeInsets;

    /**
     * Called from background threads only. The ZIP path queues its progress dialog on the UI
     * thread before any progress arrives. The XML path shows no dialog. The progress flag only
     * picks the dialog title, share or backup.
     */
    private void backupSoundboard(boolean zip, Uri location, boolean progress) throws IOException, TransformerException, ParserConfigurationException {
        if (zip) {
            // Show progress dialog
            runOnUiThread(() -> showBackupProgressDialog(progress));

            // Create backup
            SoundboardBackup backup = new SoundboardBackup(soundboard, SoundboardBackup.BackupType.ZIP, this);
            if (location != null)
                backup.setUri(location);
            backup.backup((percent, total, step, stepText) -> onBackupProgress(percent, total, step, stepText));
        } else {
            // Create backup
            SoundboardBackup backup = new SoundboardBackup(soundboard, SoundboardBackup.BackupType.XML, this);
            if (location != null)
                backup.setUri(location);
            backup.backup();
        }
    }

    /**
     * Sharing runs the backup and the chooser launch off the main thread, on a non-daemon thread.
     */
    private void shareSoundboardInBackground(boolean zip) {
        // Start thread, ensuring this update occurs in the background
        Thread thread = new Thread(() -> exportForSharing(zip));
        thread.setName("Custom Soundboard - Backup & share thread");
        thread.setDaemon(false);
        thread.start();
    }

    private int getSpanCount() {
        return AppUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT ?
            soundboard.getConfiguration().getPortraitConfig().getSoundsPerRow() :
            soundboard.getConfiguration().getLandscapeConfig().getSoundsPerRow();
    }

    private void showBackupProgressDialog(boolean share) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(share ? R.string.dialog_zip_backup_title_share : R.string.dialog_zip_backup_title_backup);
        progressDialog.show();
    }

    /**
     * Runs on the UI thread through onBackupProgress. runOnUiThread posts in order, and
     * showBackupProgressDialog was posted earlier from the same thread, so progressDialog already
     * exists here. The dialog closes once progress reaches 100.
     */
    private void updateBackupProgress(int progress, int total, int step, String stepText) {
        progressDialog.setProgressSteps(progress, total, step);
        progressDialog.setInfoText(stepText);

        if (progress == 100 && !isDestroyed()) {
            progressDialog.cancel();
        }
    }

    private void exportForSharing(boolean zip) {
        boolean cancel = false;
        // Don't continue if we can't write to external storage
        if (!SoundFileCopier.ensureExternalBackupDirectory(this))
            cancel = true;

        if (!cancel) {
            try {
                // Backup soundboard
                backupSoundboard(zip, null, true);

                // Create intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // Get uri of backup zip/xml file
                Uri uri = SoundFileCopier.getFileUri(this, zip ? soundFileExporter.getBackupZipFile() : soundFileExporter.getBackupXmlFile());

                // Add extra
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Without the read grant, the app picked in the chooser cannot open the URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Set type
                sendIntent.setType(zip ? "application/zip" : "text/xml");

                // Start activity
                startActivity(Intent.createChooser(sendIntent, getString(R.string.soundboard_share_title)));
            } catch (Exception e) {
                AppUtils.showToastResourceOnMainThread(this, R.string.soundboard_unable_to_export_for_sharing, Toast.LENGTH_LONG);
                FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
                firebase.log("Error while exporting soundboard for sharing");
                firebase.recordException(e);

                e.printStackTrace();

                // Dismiss progress dialog if it's still showing
                if (progressDialog != null) {
                    if (progressDialog.isShowing() && !isDestroyed())
                        progressDialog.cancel();
                }
            }
        } else {
            AppUtils.showToastResourceOnMainThread(this, R.string.soundboard_unable_to_export_for_sharing, Toast.LENGTH_LONG);
        }
    }

    private void createBackupInBackground(int requestCode, Intent data) {
        // The request code picks the format. 1347 is the code launchCreateDocument uses for ZIP in
        // onOptionsItemSelected, and 1346 is used for XML. Any other code takes the XML path, so
        // the two places must stay in step.
        boolean zip = requestCode == 1347;

        // Create backup
        try {
            // Backup soundboard
            backupSoundboard(zip, data.getData(), false);

            // Show message
            AppUtils.showToastResourceOnMainThread(this, R.string.menu_soundboard_create_backup_success, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();

            // Show error message
            AppUtils.showToastResourceOnMainThread(this, R.string.menu_soundboard_create_backup_error_other, Toast.LENGTH_LONG);

            // Report to Firebase
            FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
            firebase.log("Error while creating backup");
            firebase.recordException(e);

            // Dismiss progress dialog if it's still showing
            if (progressDialog != null) {
                if (progressDialog.isShowing() && !isDestroyed())
                    progressDialog.cancel();
            }
        }
    }

    private void showZipLoadDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.dialog_zip_backup_title_load);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null check covers progress that arrives before showZipLoadDialog has run or after the
     * activity is gone.
     */
    private void updateZipLoadProgress(int progress, int total, int step, String stepText) {
        if (progressDialog != null && !isDestroyed()) {
            // Update progress dialog
            progressDialog.setProgressSteps(progress, total, step);
            progressDialog.setInfoText(stepText);

            // Dismiss progress dialog if finished
            if (progress == 100 && !isDestroyed())
                progressDialog.cancel();
        }
    }

    /**
     * Top margin is the top inset plus the action bar height, which stays 0 when the top bar is
     * hidden. For example, a 63 px inset and a 147 px bar give 210 px. Bottom padding is twice the
     * sum of both bottom insets, so 63 + 0 gives 126 px. Returning CONSUMED stops these insets
     * reaching the list's children.
     */
    private WindowInsetsCompat applyListInsets(boolean hideTopBar, View v, WindowInsetsCompat insets) {
        // Apply the top inset as top margin
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

        // Get action bar height
        int actionBarHeight = 0;

        if (!hideTopBar) {
            TypedArray styledAttributes = obtainStyledAttributes(new int[]{ R.attr.actionBarSize });
            actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
            // A TypedArray must be recycled once read, and the pixel size is already copied out by
            // this point.
            styledAttributes.recycle();
        }

        // Get layout parameters
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        // Apply to top margin
        mlp.topMargin = systemBarInsets.top + actionBarHeight;

        // Apply to the bottom padding
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), (systemBarInsets.bottom + imeInsets.bottom) * 2);

        // Reassign layout parameters
        v.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    private void loadBannerAd() {
        // Get the ad view
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_BANNER);

        // Add ad view to ad view container
        adViewContainer.removeAllViews();
        // Any earlier ad view is cleared first, so calling this again leaves only one ad view in
        // the container.
        adViewContainer.addView(adView);

        // Determine the screen width to use for the ad width.
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        float density = metrics.density;

        // getWidth() is 0 until the container is laid out, which is why onCreate posts this method
        // onto the container.
        float adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = metrics.widthPixels;
        }

        // The ad size is given in dp, so the pixel width is divided by density. For example, 1080
        // px at density 2.625 is 411 dp, and the cast drops the fraction.
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);

        // Detect when the ad loads and fails to load, adjusting the margins of FAB
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Margins are recomputed 100 ms after loading ends, whether it succeeded or
                // failed. updateBottomMargins only adds the ad's height when getHeight() is
                // non-zero.
                new Handler().postDelayed(this::reloadBannerAfterLoad, 100);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                new Handler().postDelayed(this::reloadBannerAfterFailure, 100);
            }

            // Update the margins after the ad failed to load
            private void reloadBannerAfterFailure() {
                updateBottomMargins(null, null);
            }

            // Update the margins after the ad has loaded
            private void reloadBannerAfterLoad() {
                updateBottomMargins(null, null);
            }
        });

        // Start loading the ad in the background.
        adView.loadAd(AppUtils.buildAdRequest(adConfig));
    }

    /**
     * Runs on the UI thread after a background load has replaced the soundboard.
     */
    private void refreshSoundboardUi() {
        createSoundPlayer();
        soundboardAdapter.setSounds(soundboard.getSounds());
        soundboardAdapter.notifyDataSetChanged();
        getSupportActionBar().setTitle(soundboard.getName());
    }

    private void dismissBackupProgress() {
        // Dismiss progress dialog if it's still showing
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !isDestroyed())
                progressDialog.cancel();
        }
    }

    private void dismissProgressDialog() {
        // Dismiss progress dialog if it's still showing
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !isDestroyed())
                progressDialog.cancel();
        }
    }

    /**
     * Runs on the loader thread started in onCreate, so every dialog, toast and UI refresh goes
     * through runOnUiThread or the AppUtils main-thread helpers. The loop makes at most one extra
     * pass: an OldBackupException sets oldBackup, and the next pass uses the old XML or ZIP loader
     * for the same intent data. Any other exception ends the loop and finishes the activity.
     */
    private void loadSoundboardFromIntent() {
        // Store if we have retried loading the soundboard, to stop infinite loop
        boolean oldBackup = false;
        boolean successful = false;

        // Load soundboard from XML or ZIP, falling back to the old loaders for old backups
        while (!successful) {
            try {
                if ("text/xml".equalsIgnoreCase(getIntent().getType())) {
                    if (oldBackup) {
                        // This backup is an old backup, use old method
                        soundboard = Soundboard.importFromXml(getIntent().getData(), this);
                    } else {
                        // Load soundboard from xml
                        SoundboardBackup backup = new SoundboardBackup(getIntent().getData(), SoundboardBackup.BackupType.XML, this);
                        backup.restore();
                        soundboard = backup.getSoundboard();
                    }
                    successful = true;
                } else if ("application/zip".equalsIgnoreCase(getIntent().getType())) {
                    // Show progress dialog
                    runOnUiThread(this::showZipLoadDialog);

                    // Create progress callback
                    ExportProgressListener progressCallback = (progress, total, step, stepText) -> onLoadProgress(progress, total, step, stepText);

                    if (oldBackup) {
                        // This backup is an old backup, use old method
                        soundboard = Soundboard.importFromZip(getIntent().getData(), this, progressCallback);
                    } else {
                        // Load soundboard from zip
                        SoundboardBackup backup = new SoundboardBackup(getIntent().getData(), SoundboardBackup.BackupType.ZIP, this);
                        backup.restore(progressCallback);
                        soundboard = backup.getSoundboard();
                    }
                    successful = true;
                }

                // The UI refresh is queued before the storage save, so the list shows the loaded
                // sounds even if saving is still running or then throws.
                // Neither XML nor ZIP leaves successful false and is refused like a failed load.
                if (successful && soundboard != null) {
                    // Refresh ui
                    runOnUiThread(this::refreshSoundboardUi);

                    // Create new soundboard storage and add soundboard
                    SoundboardStorage storage = new SoundboardStorage(this);
                    // The imported soundboard takes the next free position, after all stored ones.
                    // With three soundboards already stored it gets position 3 and is listed last.
                    soundboard.setPosition(storage.getSoundboards().size());
                    storage.addSoundboard(soundboard);

                    // Save
                    storage.save();

                    // Display successful message
                    AppUtils.showToastTextOnMainThread(this,
                            getString(R.string.soundboard_import_successful).replace("*c*", soundboard.getName()),
                            Toast.LENGTH_SHORT);
                } else {
                    throw new Exception("Soundboard is still null, shouldn't be");
                }
            } catch (OldBackupException e) {
                // Dismiss progress dialog
                runOnUiThread(this::dismissBackupProgress);

                // This is an old backup, attempt to load it
                AppUtils.showToastResourceOnMainThread(this, R.string.soundboard_error_loading_soundboard_old_backup, Toast.LENGTH_LONG);
                // Only the old-backup path skips finish(), so the next loop pass retries the same
                // intent with the old loaders.
                oldBackup = true;
            } catch (Exception e) {
                e.printStackTrace();

                // Show error specific message
                AppUtils.showToastResourceOnMainThread(this,
                    e instanceof EmptyNameException ?
                        R.string.soundboard_import_error_name_empty :
                        e instanceof NewBackupException ?
                            R.string.soundboard_import_error_backup_too_new :
                            R.string.soundboard_error_loading_soundboard,
                    Toast.LENGTH_LONG);

                // Dismiss progress dialog
                runOnUiThread(this::dismissProgressDialog);

                // Assign empty soundboard, we will be exiting as it's not saved
                soundboard = new Soundboard();

                // Report to Firebase
                FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
                firebase.log("Error while loading soundboard from backup");
                // A FileNotFoundException is written only as a log line, not recorded as an
                // exception; every other load error is recorded.
                if (e instanceof FileNotFoundException)
                    firebase.log("FileNotFoundException, not logging to Firebase, e.toString()=" + e.toString() + ", e.getMessage()=" + e.getMessage());
                else
                    firebase.recordException(e);

                // Exit this activity, as we can't load a soundboard from the intent
                finish();

                successful = true;
            }
        }
    }

    private static WindowInsetsCompat applyTopInsets(View v, WindowInsetsCompat insets) {
        // Apply the top inset as top margin
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Get layout parameters
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        // Apply
        mlp.topMargin = systemBarInsets.top;

        // Reassign layout parameters
        v.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    private void onAddSoundClicked(View v) {
        soundEditor = new SoundEditDialog(this, true, soundboard, soundboardAdapter, 0);
        AppUtils.hideKeyboard(this);
        soundEditor.show();
    }

    private WindowInsetsCompat applyFabInsets(View v, WindowInsetsCompat insets) {
        // Move the FAB clear of the insets
        updateBottomMargins(v, insets);
        return WindowInsetsCompat.CONSUMED;
    }

    private void refreshTitleAndList() {
        toolbar.setTitle(soundboard.getName());
        gridLayoutManager.setSpanCount(getSpanCount());
        soundboardAdapter.setSounds(soundboard.getSounds());
        soundboardAdapter.notifyDataSetChanged();
    }

    /**
     * Position updates arrive through runOnUiThread and can land after the activity is closing, so
     * they are dropped then.
     */
    private void updateSoundItem(Sound sound, int position, int time) {
        if (!isDestroyed() && !isFinishing())
            soundboardAdapter.updateSoundTime(sound, position, time);
    }

    private void resumeSoundPlayback() {
        // Reset play states
        soundPlayer.createPlayer();
        soundPlayer.resetAll();
    }

    /**
     * Order: pause the players, clear the play markers in the list, unmute, release, then clear
     * the active list.
     */
    private void stopAllSoundsAndClear() {
        // Pause all
        soundPlayer.pauseAll();

        // Set playing state to false
        for (int i = 0; i < soundboardAdapter.getSounds().size(); i++) {
            soundboardAdapter.updatePlayStateAt(false, i);
        }

        // Disable muting
        soundPlayer.setMuted(false);

        // Release all
        soundPlayer.releaseAll();

        // Clear active players
        soundPlayer.getActivePlayers().clear();
    }

    /**
     * With v null this adjusts the add button. New insets are stored only when both v and insets
     * are given. A call with neither reuses the stored insets, or falls back to a 64 dp bottom
     * margin when none are stored yet.
     */
    private void updateBottomMargins(View v, WindowInsetsCompat insets) {
        // Get layout parameters
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) (v == null ? addSoundButton.getLayoutParams() : v.getLayoutParams());
        ViewGroup.MarginLayoutParams amlp = (ViewGroup.MarginLayoutParams) adViewContainer.getLayoutParams();

        // Get margin from dimens
        int margin = AppUtils.dpToPx(16, this);

        // Is our layout ready?
        if ((lastSystemInsets != null && lastImeInsets != null) || insets != null) {
            // If we have been called without insets, leave the insets as they were before
            if (v != null && insets != null) {
                lastSystemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                lastImeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            }

            // Apply insets to elements, compare with default margin
            amlp.bottomMargin = Math.max(lastSystemInsets.bottom, lastImeInsets.bottom);
            // Worked example at density 3, where margin is 48 px: a bottom inset of 63 and IME
            // inset 0 give the ad container 63 and the button 111.
            mlp.bottomMargin = Math.max(lastSystemInsets.bottom, lastImeInsets.bottom) + (margin);

            mlp.leftMargin = Math.max(lastSystemInsets.left, lastImeInsets.left);
            // A side margin falls back to the 16 dp margin only when both insets on that side are
            // 0.
            if (mlp.leftMargin == 0)
                mlp.leftMargin = margin;

            mlp.rightMargin = Math.max(lastSystemInsets.right, lastImeInsets.right);
            if (mlp.rightMargin == 0)
                mlp.rightMargin = margin;
        } else {
            // Use default margin, our layout isn't ready
            mlp.bottomMargin = AppUtils.dpToPx(64, this);
        }

        // Remove the padding in landscape on certain Android versions
        if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            // R is API 30. In landscape up to that level, inset-based bottom spacing is replaced
            // by a zero ad margin and a plain 16 dp button margin.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                amlp.bottomMargin = 0;
                mlp.bottomMargin = margin;
            }
        }

        // And add height of ad
        if (adView != null && adConfig.areAdsEnabled() && !isFinishing() && !isDestroyed() && adView.getHeight() != 0)
            mlp.bottomMargin += adView.getHeight();

        // Add additional margin when no ads are shown
        if (!adConfig.areAdsEnabled())
            mlp.bottomMargin += margin;

        // Reassign layout parameters
        if (v == null)
            addSoundButton.setLayoutParams(mlp);
        else
            v.setLayoutParams(mlp);

        adViewContainer.setLayoutParams(amlp);
    }

    /**
     * The queue is created on first use. The analytics event carries an empty bundle.
     */
    public void downloadSound(Sound sound) {
        if (soundDownloader == null) {
            soundDownloader = new DownloadQueue(this);
        }

        // Update analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("sound_download", bundle);

        // Queue file for download
        soundDownloader.enqueue(sound);
    }

    /**
     * The button is disabled at once, but becomes invisible only when the animation ends.
     * INVISIBLE keeps its layout space. This does nothing when the setting hides the button for
     * good.
     */
    public void hideAddButton() {
        if (appSettings.isAddButtonHidden())
            return;

        addSoundButton.setEnabled(false);

        // Load hide animation
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.scale_down);

        // Set animation listener
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide button
                addSoundButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }
        });

        // Start the animation
        addSoundButton.startAnimation(hide);
    }

    /**
     * Before any download has been requested there is no queue, so nothing counts as downloading.
     */
    public boolean isSoundDownloading(Sound sound) {
        if (soundDownloader == null)
            return false;
        else
            return soundDownloader.isQueued(sound);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.masterVolume:
                if (appSettings.isMasterVolumeHidden())
                    return false;

                // Close drawer
                drawerLayout.closeDrawer(GravityCompat.START);

                // Expand master volume item
                toolbar.getMenu().findItem(R.id.masterVolume).expandActionView();
                break;
            case R.id.resetAllSounds:
                // Reset all sounds
                soundPlayer.stopAll();
                for (int i = 0; i < soundboard.getSounds().size(); i++) {
                    setSoundPlaying(false, i);
                }
                break;
            case R.id.playRandomSound:
                // An empty list must return before nextInt, because Random.nextInt(0) throws
                // IllegalArgumentException.
                if (soundboard.getSounds().size() == 0)
                    return false;

                // Get random sound
                Sound sound = soundboard.getSounds().get(random.nextInt(soundboard.getSounds().size()));

                // Pause sound if it is playing
                if (sound.isPlaying())
                    soundPlayer.pauseSound(sound);

                // Play sound
                soundPlayer.playSound(sound);
                break;
            case R.id.openOptionsMenu:
                if (appSettings.isOptionsMenuHidden())
                    return false;

                // Close drawer
                drawerLayout.closeDrawer(GravityCompat.START);

                // Open options menu
                toolbar.showOverflowMenu();
                break;
            default:
                return false;
        }

        return false;
    }

    public void requestStoragePermission(String permission, int request, Runnable granted, Runnable denied, Runnable finished) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // No permission: ask for permission
            permissionRequestCode = request;
            permissionGrantedAction = granted;
            permissionDeniedAction = denied;
            permissionFinalAction = finished;
            ActivityCompat.requestPermissions(this,
                new String[]{permission}, request);
        } else {
            // Already have permission, continue
            if (granted != null)
                granted.run();
            if (finished != null)
                finished.run();

            permissionGrantedAction = null;
            permissionDeniedAction = null;
            permissionFinalAction = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1337 and 1339 go to the open sound editor, or to the pending editor when
        // none is open. Results other than RESULT_OK are dropped for every code.
        if (requestCode == 1337 && resultCode == RESULT_OK) {
            if (soundEditor == null) {
                if (pendingSoundEditor != null)
                    pendingSoundEditor.onActivityResult(requestCode, data);
            } else {
                soundEditor.onActivityResult(requestCode, data);
            }
        } else if (requestCode == 1338 && resultCode == RESULT_OK) {
            // Ensure intent is not null
            if (data == null)
                return;

            // Create uri list
            final ArrayList<Uri> uris = new ArrayList<>();

            // If ClipData is null, use data. If both are null, return
            if (data.getClipData() != null) {
                // Multiple selections arrive as ClipData and a single one as getData(). ClipData
                // is checked first.
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            } else {
                return;
            }

            // Ensure data isn't just meaningless
            if (uris.isEmpty())
                return;

            // Ensure soundboard and adapter are not null
            if (soundboard == null)
                return;
            if (soundboardAdapter == null)
                return;

            // Create database helper (used if app has not migrated)
            final SoundboardDatabaseHelper db = new SoundboardDatabaseHelper(this);

            // Create SoundboardStorage
            final SoundboardStorage storage = new SoundboardStorage(this);

            // Parse data to create a new sound
            for (Uri uri : uris) {
                if (uri == null)
                    continue;

                try {
                    // Persistable read and write grants are taken only when files are not copied
                    // into the app. The requested flags are masked down to the grants actually
                    // present on the result intent.
                    if (!SoundFileCopier.needsCopy(this)) {
                        // Update persistable uri permissions
                        int takeFlags = data.getFlags() & (
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    }
                } catch (RuntimeException rte) {
                    // Report to Firebase, continue as normal
                    FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
                    firebase.log("Error while taking persistable uri permissions, continuing as normal");
                    if (rte instanceof SecurityException)
                        firebase.log("SecurityException, not logging to Firebase, rte.toString()=" + rte.toString() + ", rte.getMessage()=" + rte.getMessage());
                    else
                        firebase.recordException(rte);
                }

                String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
                Cursor cursor;

                // Query for selected file
                try {
                    cursor = getContentResolver().query(uri, proj, null, null, null);
                } catch (IllegalArgumentException iae) {
                    FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
                    firebase.log("Error while querying selected file");
                    firebase.recordException(iae);
                    continue;
                }

                if (cursor != null && cursor.moveToFirst()) {
                    // Get name
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                    // Format name
                    if (name.contains(".") && name.substring(name.lastIndexOf('.')).length() <= 4 && name.lastIndexOf('.') + 1 < name.length() && name.charAt(name.lastIndexOf('.') + 1) != ' ')
                        name = name.substring(0, name.lastIndexOf('.'));

                    // Check if a sound with the name already exists
                    boolean alreadyExists = false;
                    // The duplicate check is exact and case-sensitive, and it skips null sounds
                    // and names. A duplicate skips only this file.
                    for (Sound sound : soundboard.getSounds()) {
                        if (sound != null && sound.getName() != null) {
                            if (sound.getName().equals(name)) {
                                alreadyExists = true;
                                break;
                            }
                        }
                    }

                    if (alreadyExists) {
                        Toast.makeText(this, R.string.new_sound_error_name_already_exists, Toast.LENGTH_LONG).show();
                        // This branch closes the cursor itself because continue skips the close at
                        // the end of the loop body.
                        cursor.close();
                        continue;
                    }

                    // Create sound
                    Sound newSound = new Sound(name, Sound.SourceType.FILE, uri.toString(), 1.0f, 0, 0, 0, soundboard.getSounds().size(), System.currentTimeMillis());
                    newSound.recalculateId();

                    if (SoundFileCopier.needsCopy(this)) {
                        // Copy sound to soundboard folder in the background
                        soundFileExporter.copySoundInBackground(newSound, storage);
                    }

                    try {
                        // Unmigrated installs still write to the legacy database. A failed write
                        // is logged, and the sound is still shown in the list.
                        if (AppUtils.hasMigratedStorage(this)) {
                            // Save to soundboard storage
                            storage.addSound(newSound, soundboard);
                        } else {
                            // Save to legacy db
                            db.insertSoundInBoard(newSound, soundboard, true);
                        }
                    } catch (Exception e) {
                        // Report to Firebase and continue
                        FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
                        firebase.log("Error while adding sound to database");
                        firebase.recordException(e);

                        e.printStackTrace();
                    }

                    // Update soundboard
                    soundboardAdapter.getSounds().add(newSound);

                    // Notify adapter and insert to ui
                    updateSoundCounts();
                    // The sound was appended just above, so the last index is its row.
                    soundboardAdapter.notifyItemInserted(soundboardAdapter.getSounds().size() - 1);
                }

                if (cursor != null) cursor.close();
            }

            // Close database helper
            db.close();

            // Save new soundboard
            try {
                storage.save();
            } catch (Exception e) {
                // Report to Firebase and continue
                FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
                firebase.log("Error while adding sound to xml file");
                firebase.recordException(e);

                e.printStackTrace();
            }
        } else if (requestCode == 1339 && resultCode == RESULT_OK) {
            // Pass result to sound image selector for editing sounds
            if (soundEditor == null) {
                if (pendingSoundEditor != null)
                    pendingSoundEditor.onActivityResult(requestCode, data);
            } else {
                soundEditor.onActivityResult(requestCode, data);
            }
        } else if (requestCode == 1345 && resultCode == RESULT_OK) {
            // Pass result to sound importer
            if (soundImporter != null)
                soundImporter.onActivityResult(requestCode, data);
        } else if ((requestCode == 1346 || requestCode == 1347) && resultCode == RESULT_OK) {
            // Export soundboard to zip/xml file in a thread, ensuring this update occurs in the background
            Thread thread = new Thread(() -> createBackupInBackground(requestCode, data));
            thread.setName("Custom Soundboard - Backup thread");
            thread.setDaemon(false);
            thread.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The soundboard comes from the saved-state bundle first. Next comes the intent extras when
     * the intent has no data URI. Otherwise it loads from the URI in the background, and an empty
     * placeholder is shown until refreshSoundboardUi replaces it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Manage time on screen
        startTime = System.currentTimeMillis();

        // Check preferences on audio playback
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        playbackOutsideAppEnabled = preferences.getBoolean(getString(R.string.pref_enable_playback_outside_app), true);
        boolean slidingMenuEnabled = preferences.getBoolean(getString(R.string.pref_enable_sliding_menu), true);
        String orientationLock = preferences.getString(getString(R.string.pref_soundboard_orientation_lock), "off");
        boolean hideTopBar = preferences.getBoolean(getString(R.string.pref_hide_top_bar), false);

        // Apply orientation lock
        AppUtils.applyOrientationName(this, orientationLock);

        // Set layout
        setContentView(R.layout.activity_soundboard);

        // Get soundboard
        if (savedInstanceState != null && savedInstanceState.getBundle("soundboard") != null) {
            // Load soundboard from instance state bundle
            soundboard = Soundboard.fromBundle(savedInstanceState.getBundle("soundboard"));
        } else if (getIntent().getData() == null) {
            // Load soundboard from intent extras
            soundboard = Soundboard.fromBundle(getIntent().getExtras());
        } else {
            // Temporarily set soundboard to new soundboard
            soundboard = new Soundboard();

            // Load soundboard from xml/zip
            Thread thread = new Thread(this::loadSoundboardFromIntent);
            thread.setDaemon(false);
            thread.setName("Custom Soundboard - Soundboard loader thread");
            thread.start();
        }

        // Create sound player
        createSoundPlayer();

        // Fall back to an empty soundboard if none could be loaded
        if (soundboard == null)
            soundboard = new Soundboard();

        // Create toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(soundboard.getName());
        setSupportActionBar(toolbar);

        // Create app settings
        appSettings = new AppSettings(this);

        // Create nav drawer
        drawerLayout = findViewById(R.id.drawerLayout);

        // The sliding-menu preference only chooses between the drawer toggle and an up button.
        // Only isDrawerDisabled() locks the drawer closed.
        if (slidingMenuEnabled && !appSettings.isDrawerDisabled()) {
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.soundboard_nav_drawer_open,
                R.string.soundboard_nav_drawer_close);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        } else {
            // Turn drawer into back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (appSettings.isDrawerDisabled()) {
            // Disable drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Create and initialize navigation view, applying window inset to top
        navigationView = findViewById(R.id.navigationView);
        ViewCompat.setOnApplyWindowInsetsListener(navigationView, SoundboardActivity::applyTopInsets);

        // Handle menu item clicks
        navigationView.setNavigationItemSelectedListener( this);

        // Get header
        View headerView = navigationView.getHeaderView(0);

        // Update soundboard name
        TextView soundboardNameView = headerView.findViewById(R.id.soundboardName);
        if (soundboardNameView != null) {
            // Names longer than 30 characters are truncated in the drawer header.
            soundboardNameView.setText(StringUtils.truncate(soundboard.getName(), 30));
        }

        // Update sound count
        soundCountView = headerView.findViewById(R.id.soundCount);
        soundsPlayingView = headerView.findViewById(R.id.soundsPlaying);
        updateSoundCounts();

        // New button actions
        addSoundButton = findViewById(R.id.addSound);
        addSoundButton.setOnClickListener(this::onAddSoundClicked);

        // Set soundboard list
        soundList = findViewById(R.id.soundList);

        // Hide the top bar
        if (hideTopBar) {
            getSupportActionBar().hide();

            // Adjust margins
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) soundList.getLayoutParams();
                marginLayoutParams.topMargin = 0;
                soundList.setLayoutParams(marginLayoutParams);
            }
        }

        // Set listeners and insets, applying window inset to bottom
        ViewCompat.setOnApplyWindowInsetsListener(addSoundButton, this::applyFabInsets);
        ViewCompat.setOnApplyWindowInsetsListener(soundList, (v, insets) -> applyListInsets(hideTopBar, v, insets));

        // Create sound adapter
        soundboardAdapter = new SoundAdapter(soundboard.getSounds(), this, soundList);

        // Create sound exporter
        soundFileExporter = new SoundFileCopier(soundboard, this);

        // Create the layout manager, for landscape and portrait
        gridLayoutManager = new GridLayoutManager(this, getSpanCount());

        // Create the recycler view to hold the sounds, and set an adapter for the it
        soundList.setLayoutManager(gridLayoutManager);
        soundList.setItemAnimator(new DefaultItemAnimator());
        soundList.setAdapter(soundboardAdapter);

        // Initialise itemTouchHelper
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Allow dragging in all directions, no swiping
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                soundboardAdapter.moveSound(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
                // Returning true tells ItemTouchHelper the move was applied, so dragging goes on
                // from the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Do nothing
            }
        });
        itemTouchHelper.attachToRecyclerView(soundList);

        // Get main view
        CoordinatorLayout mainView = findViewById(R.id.mainLayout);

        // Get ad configuration
        adConfig = AppUtils.getAdPersonalization(this);

        // Create new ad view if ads are enabled
        adViewContainer = findViewById(R.id.adViewContainer);
        // The banner load is posted so it runs after the container is laid out and has a width.
        if (adConfig.areAdsEnabled()) {
            // Request a new ad
            adViewContainer.post(() -> loadBannerAd());

            // Request a new interstitial ad
            InterstitialAd.load(this, AD_UNIT_INTERSTITIAL, AppUtils.buildAdRequest(adConfig), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }
            });
        } else {
            // Remove ad view container
            mainView.removeView(adViewContainer);

            // Update margins to accommodate for ad view being removed
            updateBottomMargins(null, null);

            // Clear adView (in case it wasn't already)
            adView = null;
        }

        // Create Random object
        random = new Random();

        // Update visibility of add button
        if (appSettings.isAddButtonHidden())
            addSoundButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When all three menu parts are hidden, nothing is inflated and the menu stays empty.
        if (appSettings.isOptionsMenuHidden() && appSettings.isMasterVolumeHidden() && appSettings.isSearchHidden())
            return true;

        // Inflate our menu and store our multiple sound items
        getMenuInflater().inflate(R.menu.menu_soundboard, menu);
        MenuItem masterVolumeItem = menu.findItem(R.id.masterVolume);
        MenuItem searchItem = menu.findItem(R.id.search);

        // Remove items not needed
        if (appSettings.isOptionsMenuHidden()) {
            // Allow only search and master volume, hide all other items within a list
            ArrayList<Integer> itemsToRemove = new ArrayList<>();
            // IDs are collected first and removed afterwards, because removing items inside the
            // loop would shift the indices being walked.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);

                if (!item.equals(masterVolumeItem) && !item.equals(searchItem))
                    itemsToRemove.add(item.getItemId());
            }

            // Remove all items
            for (Integer id : itemsToRemove) {
                menu.removeItem(id);
            }
        }

        // Master volume control
        if (!appSettings.isMasterVolumeHidden()) {
            // This listener and the search listener below collapse each other, so only one action
            // view is open at a time.
            MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Close the search view
                    if (searchItem.isActionViewExpanded())
                        searchItem.collapseActionView();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            };

            // Set expand listener
            masterVolumeItem.setOnActionExpandListener(expandListener);

            // Add callback to seek bar
            MasterVolumeView masterVolumeView = (MasterVolumeView) masterVolumeItem.getActionView();
            masterVolumeView.setOnMasterVolumeChangedListener(this::setMasterVolumeFromSlider);

            // Load current master volume
            masterVolumeView.setMasterVolume(preferences.getFloat(getString(R.string.pref_master_volume), 1.0f));
        } else {
            // Remove item
            menu.removeItem(masterVolumeItem.getItemId());
        }

        // Search soundboard
        if (!appSettings.isSearchHidden()) {
            MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Close the volume seek bar
                    if (masterVolumeItem.isActionViewExpanded())
                        masterVolumeItem.collapseActionView();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            };

            // Set expand listener
            searchItem.setOnActionExpandListener(expandListener);

            // Add listener to search view
            SearchView searchView = (SearchView) searchItem.getActionView();
            // Tinting the close button is optional. Any failure, such as a missing view, leaves
            // the default tint.
            try {
                ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
                int color = AppUtils.resolveThemeColor(R.attr.colorOnPrimary, R.color.colorOnPrimary, this);
                closeButton.setColorFilter(color);
            } catch (Exception ignored) { }

            searchView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                String lastQuery;
                int currentIndex;

                @Override
                public boolean onQueryTextChange(String query) {
                    return false;
                }

                // Entering the same query again moves to the next match and wraps to the first.
                // With 3 matches the index goes 0, 1, 2, 0. Matching is a case-insensitive
                // substring test. The count toast appears only for a new query.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    query = query.toLowerCase();

                    // Compare to old query
                    boolean newSearch = true;
                    if (query.equalsIgnoreCase(lastQuery)) {
                        // Same search term, find next sound
                        currentIndex++;
                        newSearch = false;
                    } else {
                        // Different search term, reset
                        currentIndex = 0;
                    }

                    // Search for sound
                    ArrayList<Sound> searchResults = new ArrayList<>();
                    for (Sound sound : soundboard.getSounds()) {
                        if (sound.getName().toLowerCase().contains(query)) {
                            searchResults.add(sound);
                        }
                    }

                    // New sound search, display amount of found sounds
                    if (newSearch) {
                        String text = searchResults.size() == 0 ?
                            getString(R.string.menu_soundboard_search_no_results) :
                            searchResults.size() == 1 ?
                                getString(R.string.menu_soundboard_search_sound_found) :
                                getString(R.string.menu_soundboard_search_sounds_found).replace("*c*", Integer.toString(searchResults.size()));

                        Toast.makeText(SoundboardActivity.this, text, Toast.LENGTH_SHORT).show();
                    }

                    // Check if there are any search results
                    if (searchResults.size() == 0)
                        return true;

                    // Reset index if it went too far
                    if (currentIndex >= searchResults.size())
                        currentIndex = 0;

                    // Assign old query
                    lastQuery = query;

                    // Select sound
                    Sound search = searchResults.get(currentIndex);

                    // Scroll to search result
                    int position = soundboardAdapter.getSounds().indexOf(search);
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(SoundboardActivity.this) {
                        // Snap the target to the start
                        @Override protected int getVerticalSnapPreference() {
                            return -1;
                        }
                    };
                    smoothScroller.setTargetPosition(position);

                    gridLayoutManager.startSmoothScroll(smoothScroller);

                    // Animate sound views
                    Thread thread = new Thread(() -> waitAndHighlight(smoothScroller, position));
                    thread.setName("Custom Soundboard - Search item highlighter thread");
                    // As a daemon thread, the highlighter never keeps the process alive.
                    thread.setDaemon(true);
                    thread.start();

                    return true;
                }

                /**
                 * Waits until the scrolling is done, then highlights the search result
                 * @param smoothScroller SmoothScroller currently scrolling
                 * @param position Position of the sound
                 */
                private void waitAndHighlight(LinearSmoothScroller smoothScroller, int position) {
                    // Wait until the smooth scroller isn't running anymore
                    int count = 0;
                    // This polls every 10 ms, at most 100 times, so about one second. If scrolling
                    // is still running after that, nothing is highlighted.
                    while (smoothScroller.isRunning() && count < 100) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) { }

                        count++;
                    }

                    // Highlight the current search result
                    if (!smoothScroller.isRunning()) {
                        // Wait a bit more for the scrolling of the layout manager, so the correct view is found
                        try {
                            Thread.sleep(80);
                        } catch (InterruptedException ignored) { }

                        // Run on ui thread
                        runOnUiThread(() -> selectAndHighlight(position));
                    }
                }

                private void selectAndHighlight(int position) {
                    // Select only the search result
                    for (int i = 0; i < soundboardAdapter.getItemCount(); i++) {
                        soundboardAdapter.setSelectedAt(i == position, i);
                    }

                    // Highlight current search result
                    soundboardAdapter.pulseItemAt(position);

                    // Deselect new sound view
                    new Handler().postDelayed(() -> clearSelection(position), 10);
                }

                private void clearSelection(int position) {
                    soundboardAdapter.setSelectedAt(false, position);
                }
            });
        } else {
            // Remove item
            menu.removeItem(searchItem.getItemId());
        }

        // Inflate the super menu
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop all sounds
        stopAllSoundsAndClear();

        // The download queue is released only when the activity is really finishing, not when it
        // is destroyed for recreation.
        if (soundDownloader != null && isFinishing())
            soundDownloader.release();

        // Destroy the AdView.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Sounds are stopped before finishing so nothing keeps playing after the up button.
            case android.R.id.home:
                // Stop all playing sounds
                stopAllSoundsAndClear();

                // Back button
                finish();
                return true;
            case R.id.selectMultipleSoundFiles:
                // Open dialog
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Select multiple files
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                // Filter to audio and video files that can be opened
                intent.setType("audio/*,video/*");
                // setType holds one value, so EXTRA_MIME_TYPES lists audio and video separately.
                // The result returns with request code 1338.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                // Open file chooser
                startActivityForResult(Intent.createChooser(intent, getString(R.string.sound_select_file)), 1338);
                return true;
            case R.id.editSoundboard:
                // Show dialog to edit the soundboard name and configuration
                EditSoundboardDialog dialog = new EditSoundboardDialog(this, soundboard);
                dialog.setOnSavedListener(this::refreshTitleAndList);
                dialog.show();
                return true;
            case R.id.rearrangeSoundsAtoZ:
            case R.id.rearrangeSoundsManually:
            case R.id.rearrangeSoundsZtoA:
                // If there are no sounds, return
                if (soundboardAdapter.getSounds().isEmpty()) {
                    Toast.makeText(this, R.string.action_mode_cant_rearrange_without_sounds, Toast.LENGTH_LONG).show();
                    return true;
                }

                // Rearrange sounds
                switch (item.getItemId()) {
                    case R.id.rearrangeSoundsAtoZ:
                        // Sort sounds by name, ascending order
                        soundboardAdapter.sortByNameAscending();
                        return true;
                    case R.id.rearrangeSoundsManually:
                        // Start rearrange mode and handle all future updates to recycler view
                        soundboardAdapter.startRearrangeMode(itemTouchHelper);
                        return true;
                    case R.id.rearrangeSoundsZtoA:
                        // Sort sounds by name, descending order
                        soundboardAdapter.sortByNameDescending();
                        return true;
                }

                break;
            case R.id.shareIndividualSounds:
                soundboardAdapter.startSelectionMode(0, null);
                return true;
            case R.id.createBackupXml:
            case R.id.createBackupZip:
                // ZIP uses request code 1347 and XML uses 1346. createBackupInBackground reads the
                // format back from that code. The suggested file name is the sanitized soundboard
                // name plus the matching extension.
                boolean zip = item.getItemId() == R.id.createBackupZip;

                // Open create document dialog
                SoundFileCopier.launchCreateDocument(this,
                    zip ? 1347 : 1346,
                    zip ? "application/zip" : "text/xml",
                    StringUtils.sanitizeFileName(soundboard.getName()) + (zip ? ".zip" : ".xml"));
                return true;
            case R.id.shareSoundboardXml:
            case R.id.shareSoundboardZip:
                // Sharing needs mounted external storage, and exportForSharing also checks the
                // backup directory.
                if (!AppUtils.isExternalStorageMounted()) {
                    Toast.makeText(this, R.string.soundboard_error_unable_to_access_storage, Toast.LENGTH_LONG).show();
                } else {
                    shareSoundboardInBackground(item.getItemId() == R.id.shareSoundboardZip);
                }
                return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop all sounds if playback outside the app is disabled
        if (!playbackOutsideAppEnabled)
            stopAllSoundsAndClear();

        // Pause the AdView.
        if (adView != null)
            adView.pause();

        // Show ad when closing activity
        if (isFinishing() && adConfig.areAdsEnabled()) {
            // Show only after at least 15s on screen
            if (System.currentTimeMillis() - startTime >= 15 * 1000) {
                if (interstitialAd != null)
                    interstitialAd.show(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            // The final action runs on any answer, granted or denied.
            if (permissions != null && grantResults.length > 0) {
                if (permissionFinalAction != null) {
                    permissionFinalAction.run();
                    permissionFinalAction = null;
                }
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionGrantedAction != null) {
                    permissionGrantedAction.run();
                    permissionGrantedAction = null;
                }
            } else {
                if (permissionDeniedAction != null) {
                    permissionDeniedAction.run();
                    permissionDeniedAction = null;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set volume control stream
        setVolumeControlStream(AppUtils.getVolumeStream(this));

        // Reset sound states
        if (!playbackOutsideAppEnabled)
            resumeSoundPlayback();

        // Resume the AdView.
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Set playing states to false, so on the next load it will not show as playing
        for (Sound sound : soundboard.getSounds()) {
            sound.setPlaying(false);
        }

        // Save soundboard
        outState.putBundle("soundboard", Soundboard.toBundle(soundboard));
    }

    /**
     * Unlike hiding, showing makes the button visible at once while the animation plays.
     */
    public void showAddButton() {
        if (appSettings.isAddButtonHidden())
            return;

        addSoundButton.setEnabled(true);

        // Load show animation
        Animation show = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        addSoundButton.startAnimation(show);

        // Show button
        addSoundButton.setVisibility(View.VISIBLE);
    }

    /**
     * The "*c*" placeholder in the resource strings is replaced by the counts. The null checks
     * cover calls made before the header views are looked up.
     */
    public void updateSoundCounts() {
        if (soundCountView != null)
            soundCountView.setText(getString(R.string.soundboard_nav_drawer_sounds).replace("*c*", Integer.toString(soundboard.getSounds().size())));
        if (soundsPlayingView != null) {
            int playing = 0;
            for (Sound s : soundboard.getSounds()) {
                if (s.isPlaying())
                    playing++;
            }

            soundsPlayingView.setText(getString(R.string.soundboard_nav_drawer_playing).replace("*c*", Integer.toString(playing)));
        }
    }

    /**
     * The activity serves as every listener and scheduler the player takes. refreshSoundboardUi
     * calls this again so the player uses the newly loaded soundboard instead of the placeholder.
     */
    private void createSoundPlayer() {
        // Create sound playback object
        soundPlayer = new SoundPlayback(this, soundboard, this, this, this, this, this);
    }

    //region Public Listeners
    @Override
    public void onPositionChanged(Sound sound, int position, int duration) {
        // Update position of sound
        runOnUiThread(() -> updateSoundItem(sound, position, duration));
    }

    @Override
    public void onSoundMissing(Sound sound) {
        downloadSound(sound);
    }

    @Override
    public void post(Runnable r) {
        runOnUiThread(r);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        runOnUiThread(this::updateSoundCounts);
    }

    @Override
    public void setSoundPlaying(boolean isPlaying, int pos) {
        soundboardAdapter.updatePlayStateAt(isPlaying, pos);
    }
    //endregion

    //region Private Responders
    private void onBackupProgress(int progress, int total, int step, String stepText) {
        runOnUiThread(() -> updateBackupProgress(progress, total, step, stepText));
    }

    private void onLoadProgress(int progress, int total, int step, String stepText) {
        runOnUiThread(() -> updateZipLoadProgress(progress, total, step, stepText));
    }

    private void setMasterVolumeFromSlider(float value) {
        // Change current master volume
        soundPlayer.setVolume(value);
    }
    //endregion

    //region Getters
    public AppSettings getAppSettings() {
        return appSettings;
    }

    public SoundPlayback getSoundPlayer() {
        return soundPlayer;
    }

    public SoundAdapter getSoundAdapter() {
        return soundboardAdapter;
    }

    public Soundboard getSoundboard() {
        return soundboard;
    }
    //endregion
}
