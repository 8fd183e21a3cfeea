/*
 * Shows a storage usage chart and two import entries on a preferences screen. The chart data is
 * computed on a daemon background thread. calculateStorageUsage walks each soundboard's sound
 * directories plus the external copies and backup folders, and sorts files into downloaded,
 * recorded, backup, imported and copy groups. It then builds one sized, coloured segment per
 * non-empty group, orders the segments by size and hands them to updateStorageChart on the UI
 * thread. The calculation runs at creation and on every resume except the first, guarded by
 * skipNextRefresh. The import entries launch document pickers whose results go to
 * SettingsActivity.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;
import me.pelvevio.johannes.customsoundboard.activity.StorageManagementActivity;
import me.pelvevio.johannes.customsoundboard.preference.StorageChartPreference;
import me.pelvevio.johannes.customsoundboard.view.StorageChartView.StorageChartSegment;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;

import app.database.AppUtils;

import app.util.FileUtils;

public class FilesAndBackupsFragment extends PreferenceFragmentCompat implements FragmentActionBarTitle {

    private SettingsActivity settingsActivity;
    /**
     * True between onCreatePreferences and the first onResume, so the calculation started at
     * creation is not run a second time straight away; onResume clears it.
     */
    private boolean skipNextRefresh;
    /**
     * Looked up once in onCreatePreferences; read by the background thread and changed only on the
     * UI thread through updateStorageChart.
     */
    private StorageChartPreference storageChartPreference;

    /**
     * Opens the management screen only once the chart holds at least one segment; before the first
     * calculation finishes, or when nothing uses space, the tap is consumed and ignored.
     */
    private boolean onManageStorageClicked(Preference preference) {
        if(storageChartPreference.getComponents() != null && !storageChartPreference.getComponents().isEmpty()) {
            Toast.makeText(settingsActivity, R.string.storage_management_loading, Toast.LENGTH_SHORT).show();

            final Intent intent = new Intent(getActivity(), StorageManagementActivity.class);
            intent.putExtra("components", storageChartPreference.getComponents());
            startActivity(intent);
        }
        return true;
    }

    /**
     * Launched on the host activity rather than on this fragment, so the picked XML document and
     * request code 1341 arrive in SettingsActivity's onActivityResult.
     */
    private boolean onImportSoundboardClicked(Preference preference) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // setting additional flags
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // defining the MIME type
        intent.setType("text/xml");
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // launching the file selector
        final Intent chooserIntent = Intent.createChooser(intent, settingsActivity.getString(R.string.soundboard_import_soundboard_title));
        settingsActivity.startActivityForResult(chooserIntent, 1341);

        return true;
    }

    /**
     * Same flow as onImportSoundboardClicked, but for ZIP archives and with request code 1342, so
     * the activity can tell the two results apart.
     */
    private boolean onImportSoundboardWithFilesClicked(Preference preference) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // setting additional flags
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // defining the MIME type
        intent.setType("application/zip");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // launching the file selector
        final Intent chooserIntent = Intent.createChooser(intent, settingsActivity.getString(R.string.soundboard_import_soundboard_title));
        settingsActivity.startActivityForResult(chooserIntent, 1342);

        return true;
    }

    /**
     * Runs on the UI thread; an empty list also hides the tap-to-manage hint, which matches the
     * emptiness check in onManageStorageClicked.
     */
    private void updateStorageChart(ArrayList<StorageChartSegment> components) {
        storageChartPreference.setComponents(components);
        storageChartPreference.setTapToManageVisible(!components.isEmpty());
    }

    /**
     * Runs on the thread started by startStorageCalculation and touches the UI only through
     * runOnUiThread at the end. An IllegalStateException, such as getString failing after the
     * fragment has detached, ends the whole calculation without updating the chart.
     */
    private void calculateStorageUsage() {
        try {
            final ArrayList<StorageChartSegment> components = new ArrayList<>();
            final ArrayList<File> downloaded = new ArrayList<>();
            final ArrayList<File> recorded = new ArrayList<>();
            final ArrayList<File> copies = new ArrayList<>();
            final ArrayList<File> imported = new ArrayList<>();

            // loading all soundboards
            final SoundboardStorage soundboardStorage = new SoundboardStorage(settingsActivity);
            // Every soundboard adds to the same five lists, so the chart shows totals across all
            // soundboards, not per board.
            final ArrayList<Soundboard> soundboards = soundboardStorage.getSoundboards();

            // collecting the directories that belong to existing soundboards
            final File[] files = settingsActivity.getFilesDir().listFiles();
            final ArrayList<File> deleteFiles = new ArrayList<>();
            for (File file : files) {
                // skip files and only deal with directories
                if (!file.isDirectory()) {
                    continue;
                }

                for (Soundboard soundboard : soundboards) {
                    SoundFileCopier copier = new SoundFileCopier(soundboard, settingsActivity);
                    // the directory belongs to a soundboard
                    if (file.getName().equalsIgnoreCase(copier.getSoundsDirectory().getName())) {
                        deleteFiles.add(file);
                        break;
                    }
                }
            }

            // iterating all existing soundboards
            for (Soundboard soundboard : soundboards) {
                // The four categorized subdirectories are listed recursively into their lists; the
                // loop below then classifies only the top-level entries of the sounds directory.
                final SoundFileCopier soundFileCopier = new SoundFileCopier(soundboard, settingsActivity);

                // adding downloaded files
                FileUtils.listFilesRecursive(soundFileCopier.getDownloadedDirectory(), downloaded);

                // adding recorded files
                FileUtils.listFilesRecursive(soundFileCopier.getRecordedDirectory(), recorded);

                // adding sound copies
                FileUtils.listFilesRecursive(soundFileCopier.getInternalCopiesDirectory(), copies);

                // adding imported files
                FileUtils.listFilesRecursive(soundFileCopier.getImportedDirectory(), imported);

                // finding all files that are relevant
                final File[] allFiles = soundFileCopier.getSoundsDirectory().listFiles();

                // skip, if there are no files
                if (allFiles == null) {
                    // listFiles returns null when the sounds directory does not exist or cannot be
                    // read, so such a board adds no top-level files.
                    continue;
                }

                for (File file : allFiles) {
                    // adding files that match the pattern to the recorded files
                    if (file.getName().matches(SoundFileCopier.getBackupNamePattern())) {
                        // The backup-name check comes first, so a matching entry counts as
                        // recorded even if it is a directory; only non-matching directories are
                        // skipped.
                        recorded.add(file);
                    }

                    // skipping, if the file is a directory
                    else if (file.isDirectory()) {
                        continue;
                    }

                    // adding downloaded files
                    else {
                        downloaded.add(file);
                    }
                }
            }

            // Every group follows the same rule: a segment is built only for a non-empty list and
            // added only if its summed length is above zero, so a group made only of empty files
            // is left out. The *c* placeholder in the label becomes the file count, e.g. 3 files
            // turn *c* into 3.
            if (downloaded.size() > 0) {
                // downloaded files
                final StorageChartSegment downloadedComponent = new StorageChartSegment();
                downloadedComponent.setName(getString(R.string.pref_storage_overview_component_downloaded).replace("*c*", Integer.toString(downloaded.size())));
                downloadedComponent.setColor(Color.parseColor("#2196F3"));
                downloadedComponent.setFiles(downloaded);

                // calculating the downloaded storage usage
                long downloadedSize = 0;
                for (File file : downloaded) {
                    // Summed in a long; File.length returns 0 for a file that vanished after it
                    // was listed, so such a file adds nothing.
                    downloadedSize += file.length();
                }

                // adding the downloaded component to the list
                downloadedComponent.setSize(downloadedSize);
                if (downloadedSize > 0) {
                    components.add(downloadedComponent);
                }
            }

            if (recorded.size() > 0) {
                // recorded files
                final StorageChartSegment recordedComponent = new StorageChartSegment();
                recordedComponent.setName(getString(R.string.pref_storage_overview_component_recorded_sounds).replace("*c*", Integer.toString(recorded.size())));
                recordedComponent.setColor(Color.parseColor("#F44336"));
                recordedComponent.setFiles(recorded);

                // calculating the recorded storage usage
                long recordedSize = 0;
                for (File file : recorded) {
                    recordedSize += file.length();
                }

                recordedComponent.setSize(recordedSize);
                if (recordedSize > 0) {
                    components.add(recordedComponent);
                }
            }

            // When external storage is not mounted, external copies and backups are not scanned:
            // the backup segment is absent and copies and imported hold only internal files.
            if(AppUtils.isExternalStorageMounted()) {
                // adding external files and backups to copies and imported lists
                if (SoundFileCopier.getExternalCopiesDirectory(settingsActivity).exists()) {
                    // Checked for existence first, unlike the backup folder below, whose missing
                    // case is covered by the null check on listFiles.
                    FileUtils.listFilesRecursive(SoundFileCopier.getExternalCopiesDirectory(settingsActivity), copies);
                }
                final ArrayList<File> backups = new ArrayList<>();
                final File[] allFiles = SoundFileCopier.getExternalBackupDirectory(settingsActivity).listFiles();
                // Before the first backup the folder is missing; it lists nothing and the other
                // segments are still drawn.
                for (File file : allFiles != null ? allFiles : new File[0]) {
                    // skip, if it is a directory
                    if (file.isDirectory()) {
                        continue;
                    }

                    // adding the backups
                    if (file.getName().contains(".xml") || file.getName().contains(".zip")) {
                        backups.add(file);
                    }

                    // skipping diagnostics files
                    else if (file.getName().equals("diagnostics.txt")) {
                        continue;
                    }

                    // adding imported files
                    else {
                        imported.add(file);
                    }
                }

                if (backups.size() > 0) {
                    // backup files
                    final StorageChartSegment externalBackupsComponent = new StorageChartSegment();
                    externalBackupsComponent.setName(getString(R.string.pref_storage_overview_component_backups).replace("*c*", Integer.toString(backups.size())));
                    externalBackupsComponent.setColor(Color.parseColor("#BDBDBD"));
                    externalBackupsComponent.setFiles(backups);

                    // calculating the backup storage usage
                    long externalBackupsSize = 0;
                    for (File file : backups) {
                        externalBackupsSize += file.length();
                    }

                    externalBackupsComponent.setSize(externalBackupsSize);
                    if (externalBackupsSize > 0) {
                        components.add(externalBackupsComponent);
                    }
                }
            }

            // Built only after the external scan because that scan appends to imported; the copies
            // segment below depends on it in the same way.
            if (imported.size() > 0) {
                // imported files
                final StorageChartSegment importedComponent = new StorageChartSegment();
                importedComponent.setName(getString(R.string.pref_storage_overview_component_imported_backups).replace("*c*", Integer.toString(imported.size())));
                importedComponent.setColor(Color.parseColor("#757575"));
                importedComponent.setFiles(imported);

                // calculating the imported storage usage
                long importedFilesSize = 0;
                for (File file : imported) {
                    importedFilesSize += file.length();
                }

                importedComponent.setSize(importedFilesSize);
                if (importedFilesSize > 0) {
                    components.add(importedComponent);
                }
            }

            if (copies.size() > 0) {
                // copied files
                final StorageChartSegment copiesComponent = new StorageChartSegment();
                copiesComponent.setName(getString(R.string.pref_storage_overview_component_copies).replace("*c*", Integer.toString(copies.size())));
                copiesComponent.setColor(Color.parseColor("#424242"));
                copiesComponent.setFiles(copies);

                // calculating the copies storage usage
                long copiesSize = 0;
                for (File file : copies) {
                    copiesSize += file.length();
                }

                // adding the copies component to the list
                copiesComponent.setSize(copiesSize);
                if (copiesSize > 0) {
                    components.add(copiesComponent);
                }
            }

            // sorting the list by usage in descending order
            Collections.sort(components, new Comparator<StorageChartSegment>() {
                @Override
                public int compare(StorageChartSegment first, StorageChartSegment second) {
                    // Orders by size, largest first: sizes 5, 20 and 10 end up as 20, 10, 5. Equal
                    // sizes return 0, and Collections.sort is stable, so ties keep the order in
                    // which segments were added.
                    if (first.getSize() < second.getSize()) {
                        return 1;
                    } else if (first.getSize() > second.getSize()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // drawing the storage usage chart
            settingsActivity.runOnUiThread(() -> updateStorageChart(components));
        } catch (IllegalStateException e) {
            // getString on a fragment that is no longer attached throws IllegalStateException; it
            // is reported to Crashlytics only while the fragment is still added, so a detach
            // during the calculation ends it quietly.
            if (isAdded()) {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("Error while updating storage chart, fragment is attached to activity");
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * A daemon thread, so a calculation still running does not keep the process alive. Each call
     * starts its own thread, and the last update posted to the UI thread sets the chart.
     */
    private void startStorageCalculation() {
        final Thread storageCalculationThread = new Thread(this::calculateStorageUsage);
        storageCalculationThread.setName("Custom Soundboard - Storage chart space calculator thread");
        storageCalculationThread.setDaemon(true);
        storageCalculationThread.start();
    }

    /**
     * Refreshes the chart on each return to this screen, e.g. after StorageManagementActivity
     * closes, but the first resume after creation only clears skipNextRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        // do not refresh the storage chart if the skipNextRefresh flag is set
        if(skipNextRefresh) {
            skipNextRefresh = false;
        }

        // else, refresh the storage chart
        else {
            startStorageCalculation();
        }
    }

    /**
     * settingsActivity and storageChartPreference must be assigned before startStorageCalculation,
     * because the background thread reads both. The cast requires the pref_storage_overview entry
     * in the XML to be a StorageChartPreference.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.preferences_files_and_backups);
        settingsActivity = (SettingsActivity) getActivity();
        storageChartPreference = (StorageChartPreference) findPreference(getString(R.string.pref_storage_overview));
        storageChartPreference.setOnPreferenceClickListener(this::onManageStorageClicked);
        startStorageCalculation();

        // do not refresh the storage chart with the next call of Q0() (storage chart was already refreshed)
        skipNextRefresh = true;

        findPreference(getString(R.string.pref_import_soundboard))
                .setOnPreferenceClickListener(this::onImportSoundboardClicked);
        findPreference(getString(R.string.pref_import_soundboard_with_files))
                .setOnPreferenceClickListener(this::onImportSoundboardWithFilesClicked);
    }

    @Override
    public String getTitle() {
        return getString(R.string.pref_files_and_backups_title);
    }
}
