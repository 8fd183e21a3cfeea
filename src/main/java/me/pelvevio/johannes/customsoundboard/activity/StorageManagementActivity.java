/*
 * Lists the stored sound files grouped under headers and lets the user select files to delete or
 * export. The groups come from the "components" intent extra; the adapter turns them into one flat
 * list of header rows (type 0) and file rows (type 1), and matches each file to a sound name by
 * scanning every soundboard. Selection is kept on each entry's selected flag. Picking a menu item
 * copies the selected file rows into selectedFiles, which the delete path and both export paths
 * use and then clear. One file is exported through a create-document picker (request 1350) and
 * several through a hint dialog and a folder picker (request 1349); both copies run on worker
 * threads, which post their UI updates to the main thread.
 */
package me.pelvevio.johannes.customsoundboard.activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.view.StorageChartView.StorageChartSegment;

import base.BaseActivity;

import app.dialog.ProgressDialog;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;

import app.database.AppUtils;

import app.util.FileUtils;
import app.util.StringUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class StorageManagementActivity extends BaseActivity {
    private StorageFileAdapter fileAdapter;
    /**
     * Filled in onOptionsItemSelected and kept across the picker round trip. It is cleared after
     * deleting, after either export finishes, and when a picker result has no intent or no data.
     */
    private ArrayList<StorageFileAdapter.FileEntry> selectedFiles;
    /**
     * Both menu items are assigned in onCreateOptionsMenu; updateMenuItems reads them and needs
     * the menu to exist first.
     */
    private MenuItem deleteMenuItem;
    private MenuItem exportMenuItem;
    /**
     * Taken from the intent. Deleting removes files from each segment's file list, so each
     * segment's size matches the files left when the header counts are rewritten.
     */
    private ArrayList<StorageChartSegment> chartEntries;

    /**
     * The export thread can finish after the activity has been destroyed or the dialog has closed;
     * this check stops it from touching the dialog then.
     */
    private void dismissProgressDialog(ProgressDialog progressDialog) {
        if (! isDestroyed() && progressDialog.isShowing()) progressDialog.cancel();
    }

    /**
     * Runs on the worker thread started for request 1349. For each selected file it reads the
     * audio codec, creates a document in the chosen folder with a MIME type taken from that codec
     * and a name without extension, then copies the bytes into it. Dialog updates are posted to
     * the main thread, and each post is checked again by the show and update helpers.
     */
    private void exportFiles(ProgressDialog progressDialog, DocumentFile exportDirectory) {
        // One retriever serves every file in the loop and is released once after it.
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        int count = selectedFiles.size();
        int progress = 0;

        for (StorageFileAdapter.FileEntry entry : selectedFiles) {
            File file = entry.file;
            AppUtils.runOnMainThread(() -> showPreparingFile(progressDialog, file));
            Uri fromUri = SoundFileCopier.getFileUri(this, file);
            String codec = extractAudioCodec(fromUri, mediaMetadataRetriever);
            DocumentFile exportedFile = exportDirectory.createFile(getMimeTypeFromExtension(codec), buildExportName(entry, false));
            // createFile returns null when the document can't be made; a toast names the file and
            // the loop moves on without raising the progress count.
            if (exportedFile == null) {
                AppUtils.showToastTextOnMainThread(this, getString(R.string.storage_management_export_error_while_exporting_file).replace("*c*", file.getName()), Toast.LENGTH_LONG);
                continue;
            }

            Uri toUri = exportedFile.getUri();

            AppUtils.runOnMainThread(() -> showExportingFile(progressDialog, file));

            try {
                // A failed copy only shows a toast; the file still counts toward progress below.
                copyStream(fromUri, toUri);
            } catch (IOException e) {
                AppUtils.showToastTextOnMainThread(this, getString(R.string.storage_management_export_error_while_exporting_file).replace("*c*", file.getName()), Toast.LENGTH_LONG);
            }

            progress++;
            // The lambda needs an effectively final copy of the counter; with 3 files, the second
            // pass posts setProgressFraction(2, 3).
            int finalProgress = progress;
            AppUtils.runOnMainThread(() -> updateExportProgress(progressDialog, finalProgress, count));
        }

        mediaMetadataRetriever.release();
        // Clears the selection so the next menu action collects it again from the adapter.
        selectedFiles.clear();
        AppUtils.runOnMainThread(() -> dismissProgressDialog(progressDialog));
        AppUtils.showToastResourceOnMainThread(this, R.string.storage_management_export_success, Toast.LENGTH_SHORT);
    }

    /**
     * Runs on a worker thread for request 1350. The intent's data is the document the user just
     * created, and the first selected file is copied into it. The finally block clears the
     * selection on success and on failure, and the success toast appears only when no IOException
     * was thrown.
     */
    private void exportSingleFile(Intent intent) {
        StorageFileAdapter.FileEntry fileEntry = selectedFiles.get(0);

        try {
            copyStream(SoundFileCopier.getFileUri(this, fileEntry.file), intent.getData());
        } catch (IOException e) {
            AppUtils.showToastTextOnMainThread(this, getString(R.string.storage_management_export_error_while_exporting_file).replace("*c*", fileEntry.file.getName()), Toast.LENGTH_LONG);
            return;
        } finally {
            selectedFiles.clear();
        }

        AppUtils.showToastResourceOnMainThread(this, R.string.storage_management_export_success, Toast.LENGTH_SHORT);
    }

    // Pads the bottom of the view by both bottom insets
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom + keyboard.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Positive-button callback of the export hint dialog; its parameters are not used. The request
     * code 1349 is the one onActivityResult checks for the folder export.
     */
    private void openDocumentTree(DialogInterface dialogInterface, int i) {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1349);
    }

    /**
     * Zero restores the screen title. One uses the singular string. Any other count fills *c*, so
     * 3 gives the plural string with "3".
     */
    private void updateTitle(int selectedCount) {
        if (selectedCount == 0) {
            setTitle(R.string.title_activity_storage_management);
        } else {
            setTitle(selectedCount == 1 ? getString(R.string.storage_management_file_selected) : getString(R.string.storage_management_files_selected).replace("*c*", Integer.toString(selectedCount)));
        }
    }

    /**
     * The delete and export actions are hidden and disabled together whenever nothing is selected.
     */
    private void updateMenuItems(int selectedCount) {
        deleteMenuItem.setVisible(selectedCount != 0);
        deleteMenuItem.setEnabled(selectedCount != 0);
        exportMenuItem.setVisible(selectedCount != 0);
        exportMenuItem.setEnabled(selectedCount != 0);
    }

    /**
     * try-with-resources closes both streams even when the read or the write throws. read returns
     * -1 at end of stream, and only length bytes are written because the last read can fill part
     * of the 4096-byte buffer.
     */
    private void copyStream(Uri fromUri, Uri toUri) throws IOException {
        try (InputStream inputStream = getContentResolver().openInputStream(fromUri);
             OutputStream outputStream = getContentResolver().openOutputStream(toUri)) {
            byte[] buffer = new byte[4096];
            int length;

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }
    }

    /**
     * Opens its own retriever for a single lookup and releases it; buildExportName uses it when it
     * needs an extension.
     */
    private String getAudioCodecFromUri(Uri uri) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        String audioCodec = extractAudioCodec(uri, retriever);
        retriever.release();

        return audioCodec;
    }

    /**
     * The codec name returned here is used by the callers as a file extension when looking up a
     * MIME type.
     */
    private String extractAudioCodec(Uri uri, FFmpegMediaMetadataRetriever retriever) {
        retriever.setDataSource(this, uri);
        return retriever.extractMetadata("audio_codec");
    }

    /**
     * A file with no sound keeps its own file name, with or without its extension. A file used by
     * a sound gets the sanitized sound name, and its extension is derived from codec to MIME type
     * to extension: codec "mp3" maps to "audio/mpeg" and back to "mp3", giving "<sanitized
     * name>.mp3".
     */
    private String buildExportName(StorageFileAdapter.FileEntry entry, boolean includeExtension) {
        if (entry.soundName == null) { // Assigned to no sound
            String fileName = entry.file.getName();

            return includeExtension ? fileName : FileUtils.removeExtension(fileName);
        }

        String processedName = StringUtils.sanitizeFileName(entry.soundName);

        if (includeExtension) {
            Uri fileUri = SoundFileCopier.getFileUri(this, entry.file);
            String audioCodec = getAudioCodecFromUri(fileUri);
            String mimeType = getMimeTypeFromExtension(audioCodec);
            String extension = getExtensionFromMimeType(mimeType);

            // A codec without a MIME type, such as pcm_s16le, gives no extension.
            return extension == null ? processedName : processedName + "." + extension;
        }

        return processedName;
    }

    /**
     * Called through posts from the export thread, so the destroyed and showing checks keep a late
     * post from touching a dialog that is gone; the two methods below do the same.
     */
    private void showPreparingFile(ProgressDialog progressDialog, File currentFile) {
        if (! isDestroyed() && progressDialog.isShowing())
            progressDialog.setInfoText(getString(R.string.storage_management_preparing_file).replace("*c*", currentFile.getName()));
    }

    private void showExportingFile(ProgressDialog progressDialog, File currentFile) {
        if (! isDestroyed() && progressDialog.isShowing())
            progressDialog.setInfoText(getString(R.string.storage_management_exporting_file).replace("*c*", currentFile.getName()));
    }

    private void updateExportProgress(ProgressDialog progressDialog, int finalProgress, int count) {
        if (! isDestroyed() && progressDialog.isShowing())
            progressDialog.setProgressFraction(finalProgress, count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The null-intent and null-data checks come before the request code is inspected, so they
        // apply to both pickers.
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker can return no intent; the pending selection is then dropped.
        if (intent == null) {
            selectedFiles.clear();
            return;
        }

        // An intent with no URI can't be exported. The selection is dropped and a generic error
        // toast appears.
        if (intent.getData() == null) {
            selectedFiles.clear();
            AppUtils.showToastResourceOnMainThread(this, R.string.storage_management_export_error, Toast.LENGTH_SHORT);
            return;
        }

        // Folder picker result: fromTreeUri returns null when the URI can't be used as a tree.
        if (requestCode == 1349 && resultCode == Activity.RESULT_OK) {
            DocumentFile exportDirectory = DocumentFile.fromTreeUri(this, intent.getData());

            if (exportDirectory == null) {
                AppUtils.showToastResourceOnMainThread(this, R.string.storage_management_export_error, Toast.LENGTH_SHORT);
                return;
            }

            // The dialog can't be dismissed by the user and stays indeterminate until the first
            // progress update. The export thread closes it when it ends.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.storage_management_exporting_files);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // Metadata probing and copying run off the main thread so the dialog keeps drawing
            // while they work.
            Thread exporterThread = new Thread(() -> exportFiles(progressDialog, exportDirectory));
            exporterThread.setName("Custom Soundboard - File exporter thread (multiple files)");
            exporterThread.setDaemon(false);
            exporterThread.start();
        } else if (requestCode == 1350 && resultCode == Activity.RESULT_OK) {
            // Single-file export result: the intent is captured so the thread can read the target
            // document URI.
            Thread exporterThread = new Thread(() -> exportSingleFile(intent));
            exporterThread.setName("Custom Soundboard - File exporter thread (multiple files)");
            exporterThread.setDaemon(false);
            exporterThread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be an ArrayList, and its elements are cast to StorageChartSegment without
        // a check. Any other value closes the screen before any view is set up.
        Object chartEntriesObject = getIntent().getSerializableExtra("components");

        if (chartEntriesObject instanceof ArrayList) {
            chartEntries = (ArrayList<StorageChartSegment>) chartEntriesObject;
        } else {
            finish();
            return;
        }

        RecyclerView fileList = findViewById(R.id.fileList);
        // Pads the list's bottom so rows can scroll clear of the system bars and the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(fileList, StorageManagementActivity::applyInsets);
        fileAdapter = new StorageFileAdapter(chartEntries);
        fileList.setAdapter(fileAdapter);
        fileList.setItemAnimator(new DefaultItemAnimator());
        fileList.setLayoutManager(new LinearLayoutManager(this));

        FirebaseAnalytics.getInstance(this).logEvent("start_storage_management", new Bundle());

        // Created only after a valid extra; on the early finish above it stays null.
        selectedFiles = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_storage_management, menu);
        this.deleteMenuItem = menu.findItem(R.id.deleteIcon);
        this.exportMenuItem = menu.findItem(R.id.exportIcon);

        // No rows are selected when the menu is first built, so delete and export start hidden.
        updateMenuItems(0);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each time a menu item is picked, the currently selected file rows are appended to
        // selectedFiles; header rows are never included.
        for (StorageFileAdapter.FileEntry fileEntry : fileAdapter.getItems()) {
            if (fileEntry.selected && fileEntry.type == 1)
                selectedFiles.add(fileEntry);
        }

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.deleteIcon) {
            int deletedFileCount = 0;

            if (selectedFiles.size() == 0) {
                Toast.makeText(this, R.string.storage_management_no_files_selected, Toast.LENGTH_SHORT).show();
                return true;
            }

            for (StorageFileAdapter.FileEntry fileEntry : selectedFiles) {
                // File.delete returns false on failure. The file's row is then kept, and a toast
                // names the file.
                if (fileEntry.file.delete()) {
                    deletedFileCount++;

                    if (!isDestroyed() && !isFinishing()) {
                        // The index is looked up before the entry is removed from the list, so the
                        // animation gets the row's old position.
                        this.fileAdapter.notifyItemRemoved(fileAdapter.getItems().indexOf(fileEntry)); // Remove the fileEntry from the RecyclerView
                        this.fileAdapter.getItems().remove(fileEntry);

                        for (StorageChartSegment chartSegment : chartEntries) {
                            // Removing the file from each segment's list lets the header counts
                            // below be recomputed from the segment sizes.
                            chartSegment.getFiles().remove(fileEntry.file);
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.storage_management_deletion_error).replace("*c*", fileEntry.file.getName()), Toast.LENGTH_SHORT).show();
                }
            }

            // Remove groups with no item remaining
            for (StorageChartSegment chartSegment : chartEntries) {
                // A header matches a segment when its label and the segment name agree, ignoring
                // case, after every run of digits is removed from both. The count inside the label
                // therefore doesn't affect the match.
                for (StorageFileAdapter.FileEntry fileEntry : fileAdapter.getItems()) {
                    if (fileEntry.type == 0 && fileEntry.label.replaceAll("(\\d+)", "").equalsIgnoreCase(chartSegment.getName().replaceAll("(\\d+)", ""))) {
                        // A group with no files left loses its header row. The break right after
                        // the removal leaves the inner for-each before it touches the modified
                        // list again.
                        if (chartSegment.getFiles().isEmpty()) {
                            fileAdapter.notifyItemRemoved(fileAdapter.getItems().indexOf(fileEntry)); // Remove the fileEntry from the RecyclerView
                            fileAdapter.getItems().remove(fileEntry);
                            break;
                        }

                        // Every digit run in the label becomes the new count, so "Sounds 5" with 2
                        // files left becomes "Sounds 2".
                        fileEntry.label = fileEntry.label.replaceAll("\\d+", Integer.toString(chartSegment.getFiles().size())); // Replace the old count with the new count
                        fileAdapter.notifyItemChanged(fileAdapter.getItems().indexOf(fileEntry));
                    }
                }
            }

            // Clears every row's selected flag after the delete.
            for (StorageFileAdapter.FileEntry fileEntry : fileAdapter.getItems()) {
                fileEntry.selected = false;
            }

            // Exactly one deletion uses the singular string. Any other count, including 0 when
            // every delete failed, fills the plural string.
            Toast.makeText(this, deletedFileCount == 1 ? getString(R.string.storage_management_file_deleted) : getString(R.string.storage_management_files_deleted).replace("*c*", Integer.toString(deletedFileCount)), Toast.LENGTH_SHORT).show();

            updateTitle(0);
            updateMenuItems(0);

            selectedFiles.clear();

            // With no rows left, the screen closes.
            if (fileAdapter.getItems().isEmpty())
                finish();

            return true;
        } else if (id == R.id.exportIcon) {
            // A single file goes straight to the create-document picker with a full suggested name
            // including its extension. Any other count first shows the hint dialog, whose button
            // opens the folder picker.
            if (selectedFiles.size() == 1) {
                SoundFileCopier.launchCreateDocument(this, 1350, "*/*", buildExportName(selectedFiles.get(0), true));
            } else {
                new MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.storage_management_export_hint)
                        .setCancelable(false)
                        .setPositiveButton(R.string.storage_management_export_hint_okay, this::openDocumentTree)
                        .show();
            }

            // The row flags and checkboxes are cleared here, but selectedFiles is kept so the
            // picker result can still use it.
            for (StorageFileAdapter.FileEntry fileEntry : fileAdapter.getItems()) {
                if (fileEntry.selected) {
                    fileEntry.selected = false;
                    fileAdapter.notifyItemChanged(fileAdapter.getItems().indexOf(fileEntry));
                }
            }

            updateTitle(0);
            updateMenuItems(0);

            return true;
        }

        return false;
    }

    private String getExtensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    private String getMimeTypeFromExtension(String codec) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(codec);
        return mimeType == null ? "*/*" : mimeType;
    }

    /**
     * items holds header and file entries in display order: each header is followed by the files
     * of its segment. The delete path in the activity changes the list through getItems.
     */
    public class StorageFileAdapter extends RecyclerView.Adapter<StorageFileAdapter.FileViewHolder> {
        private ArrayList<FileEntry> items = new ArrayList<>();
        private String noSoundText;

        public StorageFileAdapter(ArrayList<StorageChartSegment> chartSegments) {
            for (StorageChartSegment chartSegment : chartSegments) {
                // The header label is the segment name with *c* replaced by that segment's file
                // count.
                items.add(new FileEntry(null, null, chartSegment.getName().replace("*c*", Integer.toString((chartSegment.getFiles().size()))), 0));

                for (File file : chartSegment.getFiles()) {
                    String soundName = null;

                    // Look for a sound that uses this file
                    main: {
                        for (Soundboard soundboard : new SoundboardStorage(StorageManagementActivity.this).getSoundboards()) {
                            for (Sound sound : soundboard.getSounds()) {
                                if (sound.getPathOrUrl().equals(SoundFileCopier.getFileUri(StorageManagementActivity.this, file).toString())) {
                                    soundName = sound.getName();
                                    break main;
                                }

                                String decodedUri;

                                // If decoding throws, the raw path is used for the name check
                                // instead.
                                try {
                                    decodedUri = URLDecoder.decode(sound.getPathOrUrl(), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    decodedUri = sound.getPathOrUrl();
                                }

                                if (decodedUri.contains(file.getName())) {
                                    soundName = sound.getName();
                                    break main;
                                }
                            }
                        }
                    }

                    items.add(new FileEntry(file, soundName, null, 1));
                }
            }

            // Text shown in place of a sound name for files no sound uses.
            noSoundText = getString(R.string.storage_management_no_sound_attached);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            FileEntry entry = items.get(position);

            switch (getItemViewType(position)) {
                case 0: {
                    holder.itemView.setClickable(false);
                    holder.itemView.setFocusable(false);
                    holder.fileTypeHeaderView.setVisibility(View.VISIBLE);
                    holder.soundNameView.setVisibility(View.GONE);
                    holder.fileNameView.setVisibility(View.GONE);
                    holder.selectedCheckBox.setVisibility(View.GONE);
                    holder.fileTypeHeaderView.setText(entry.label);
                    break;
                }
                case 1: {
                    holder.itemView.setClickable(true);
                    holder.itemView.setFocusable(true);
                    holder.fileTypeHeaderView.setVisibility(View.GONE);
                    holder.soundNameView.setVisibility(View.VISIBLE);
                    holder.fileNameView.setVisibility(View.VISIBLE);
                    holder.selectedCheckBox.setVisibility(View.VISIBLE);
                    // Files with no matching sound show the no-sound text instead of a name.
                    holder.soundNameView.setText(entry.soundName == null ? noSoundText : entry.soundName);
                    holder.fileNameView.setText(entry.file.getName());
                    holder.selectedCheckBox.setChecked(entry.selected);
                    break;
                }
            }
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.single_file_view, null);

            return new FileViewHolder(view);
        }

        public ArrayList<FileEntry> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The entry's type field, 0 or 1, is used directly as the view type.
            return items.get(position).type;
        }

        /**
         * The checkbox and the whole row share this listener, so tapping either toggles the entry.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView fileTypeHeaderView;
            TextView soundNameView;
            TextView fileNameView;
            CheckBox selectedCheckBox;
            View itemView;

            public FileViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                fileTypeHeaderView = itemView.findViewById(R.id.fileTypeHeader);
                soundNameView = itemView.findViewById(R.id.soundName);
                fileNameView = itemView.findViewById(R.id.fileName);
                selectedCheckBox = itemView.findViewById(R.id.fileCheckBox);

                selectedCheckBox.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A checkbox click has already toggled the box, so its state is read. A row click
                // toggles the box by hand. Afterwards the selected file rows are counted again to
                // refresh the title and the menu.
                FileEntry fileEntry = items.get(getBindingAdapterPosition());
                int selectedCount = 0;

                if (v.getId() == R.id.fileCheckBox) {
                    fileEntry.selected = selectedCheckBox.isChecked();
                } else {
                    fileEntry.selected = !selectedCheckBox.isChecked();
                    selectedCheckBox.setChecked(fileEntry.selected);
                }

                for (FileEntry item : items) {
                    if (item.selected && item.type == 1)
                        selectedCount++;
                }

                updateTitle(selectedCount);
                updateMenuItems(selectedCount);
            }
        }

        /**
         * Header entries have a label but no file or sound name; file entries have a file, a sound
         * name that may be null, and no label. selected starts false.
         */
        public class FileEntry {
            File file;
            String soundName;
            String label;
            boolean selected;
            int type; // 0 -> Header label
            // 1 -> Regular item

            public FileEntry(File file, String soundName, String label, int type) {
                this.file = file;
                this.soundName = soundName;
                this.label = label;
                this.type = type;
            }
        }
    }
}
