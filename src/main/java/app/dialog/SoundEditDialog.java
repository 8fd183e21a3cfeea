/*
 * Runs the dialog that adds a new sound to a soundboard or edits an existing one, from reading the
 * form through validation to saving. The constructor inflates the form, wires every widget to a
 * handler and builds the dialog; showing it runs populateFields, which fills the form and binds
 * the positive button to saveSound. buildSoundFromInput validates the form into the shared `sound`
 * field, which both saving and time previews use, and saveSound then writes it to storage or the
 * database and updates the adapter. File and thumbnail picks leave through the activity and return
 * through onActivityResult, which the activity has to forward. The recorder and preview player
 * live in fields that onDialogDismissed releases when the dialog closes.
 */
package app.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.audio.FadingMediaPlayer;
import app.database.AppUtils;
import app.database.SoundboardDatabaseHelper;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import app.soundboard.ui.SoundAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.holder.FadeViewHolder;
import app.ui.holder.LoopCountViewHolder;
import app.ui.holder.SoundColorViewHolder;
import app.ui.holder.ThumbnailViewHolder;
import app.ui.holder.TimeSettingViewHolder;
import app.ui.holder.VolumeViewHolder;
import app.util.StringUtils;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Sound.SourceType;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

public class SoundEditDialog {
    /**
     * Built once in the constructor; its positive button only exists after show, which is why
     * populateFields binds it there.
     */
    private AlertDialog dialog;

    private SoundboardActivity activity;
    /**
     * Chooses between add and update everywhere: duplicate-name rules, id, position, creation
     * time, persistence and which activity reference is cleared on dismiss.
     */
    private boolean isNewSound;
    /**
     * Replaced by every successful buildSoundFromInput, so a time preview and a save each
     * overwrite it; after a preview it holds the preview's altered start, stop and fade values
     * until the next build.
     */
    private Sound sound;
    /**
     * Null when adding; when editing, the adapter's entry at the given position, used to prefill
     * the form and to decide whether anything changed.
     */
    private Sound originalSound;
    /**
     * The soundboard whose sounds are scanned for a name clash.
     */
    private Soundboard soundStore;

    /**
     * Supplies the recording file, the local copy of picked files and the location of downloaded
     * URL sounds.
     */
    private SoundFileCopier soundFiles;

    private TextInputEditText nameInput;
    private TextInputLayout nameInputLayout;

    private Spinner typeSpinner;

    private TextInputEditText urlInput;
    private TextInputLayout urlInputLayout;

    private TextView selectedFileInfo;

    /**
     * URI string of the picked file, the recording or its local copy; empty means no file, which
     * blocks saving and previews. When editing it starts as the original path even for URL sounds.
     */
    private String selectedPath;
    /**
     * Display name of the picked or recorded file, cleared to empty whenever a lookup fails.
     */
    private String selectedFileName;

    /**
     * Stays set once a recording has started, and buildSoundFromInput then skips copying the file
     * locally.
     */
    private File recordFile;
    /**
     * A new recorder is made for each recording and released when it stops or fails;
     * onDialogDismissed releases it again if it is still set.
     */
    private MediaRecorder recorder;
    /**
     * True only between a successful prepare in startRecording and the next press of the record
     * button, which then stops instead of starting.
     */
    private boolean recording;
    /**
     * Set only when an edit is saved; onDialogDismissed then passes the saved sound to any player
     * still playing the original.
     */
    private boolean saved;

    /**
     * Created by the first preview and reused by later ones; released when the dialog closes.
     */
    private FadingMediaPlayer previewPlayer;

    private VolumeViewHolder volumeControl;

    private LoopCountViewHolder loopOptions;

    private FadeViewHolder fadeOptions;

    private TimeSettingViewHolder timeOptions;

    private ThumbnailViewHolder thumbnailOptions;

    private SoundColorViewHolder colorOptions;

    /**
     * Wires the form and builds the dialog but fills nothing; values come in populateFields once
     * show() is called, and `position` is the sound's index in the adapter, read only when
     * editing.
     */
    public SoundEditDialog(final SoundboardActivity activity, final boolean isNewSound, Soundboard soundboard, SoundAdapter adapter, int position) {
        this.activity = activity;
        this.isNewSound = isNewSound;
        this.soundStore = soundboard;
        this.soundFiles = new SoundFileCopier(soundboard, activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_or_edit_sound, null);

        this.nameInput = view.findViewById(R.id.soundNameInput);
        this.nameInputLayout = view.findViewById(R.id.soundNameInputLayout);

        this.typeSpinner = view.findViewById(R.id.soundTypeSpinner);

        this.urlInput = view.findViewById(R.id.soundUrlInput);
        this.urlInputLayout = view.findViewById(R.id.soundUrlInputLayout);

        final Button selectFileButton = view.findViewById(R.id.selectSoundFile);
        this.selectedFileInfo = view.findViewById(R.id.selectedFileInfo);

        this.selectedPath = "";
        this.selectedFileName = "";

        final Button recordButton = view.findViewById(R.id.recordAudio);
        this.volumeControl = new VolumeViewHolder(view);

        final CheckBox fadeOptionsCheckBox = view.findViewById(R.id.fadeOptionsCheckBox);
        final LinearLayout fadeOptionsLayout = view.findViewById(R.id.fadeOptionsLayout);
        this.fadeOptions = new FadeViewHolder(fadeOptionsLayout);

        final CheckBox advancedOptionsCheckBox = view.findViewById(R.id.advancedOptionsCheckBox);
        final LinearLayout advancedOptionsLayout = view.findViewById(R.id.advancedOptionsLayout);
        this.timeOptions = new TimeSettingViewHolder(view);

        this.thumbnailOptions = new ThumbnailViewHolder(view);

        this.colorOptions = new SoundColorViewHolder(view);

        this.loopOptions = new LoopCountViewHolder(view);

        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(activity, R.array.sound_types, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(typeAdapter);
        // The form opens on the file type; when editing, populateFields switches it to the sound's
        // own type.
        this.typeSpinner.setSelection(Sound.getNumberForType(SourceType.FILE));

        // Change visible fields based on the selected sound type
        this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 shows the file controls and index 1 the URL field, matching
                // buildSoundFromInput, which treats 0 as a file and any other index as a URL.
                if (position == 0) {
                    // File
                    urlInputLayout.setVisibility(View.GONE);
                    selectFileButton.setVisibility(View.VISIBLE);
                    selectedFileInfo.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    // URL
                    urlInputLayout.setVisibility(View.VISIBLE);
                    selectFileButton.setVisibility(View.GONE);
                    selectedFileInfo.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Whenever someone clicks on select file, prompt the user for a file
        selectFileButton.setOnClickListener((unused) -> {
            pickSoundFile(activity, unused);
        });

        // When the record audio button gets clicked, start/stop recording
        recordButton.setOnClickListener((unused) -> {
            toggleRecording(recordButton, activity, unused);
        });

        fadeOptionsCheckBox.setOnCheckedChangeListener((unused, isChecked) -> {
            setFadeLayoutVisible(fadeOptionsLayout, unused, isChecked);
        });

        advancedOptionsCheckBox.setOnCheckedChangeListener((unused, isChecked) -> {
            setAdvancedLayoutVisible(advancedOptionsLayout, unused, isChecked);
        });

        this.timeOptions.getStartPreview().setOnClickListener((unused) -> { onStartTimePreviewClick(unused); });
        this.timeOptions.getStopPreview().setOnClickListener((unused) -> { onStopTimePreviewClick(unused); });

        this.thumbnailOptions.getSelectThumbnailButton().setOnClickListener((unused) -> {
            pickThumbnail(activity, unused);
        });

        this.thumbnailOptions.getRemoveThumbnailButton().setOnClickListener((unused) -> {
            clearThumbnail(unused);
        });

        this.colorOptions.getSelectColorButton().setOnClickListener((unused) -> {
            showColorPicker(activity, unused);
        });

        this.colorOptions.getRemoveColorButton().setOnClickListener((unused) -> {
            clearColor(unused);
        });

        // The positive button gets a null listener here because the default listener would close
        // the dialog even on invalid input; populateFields replaces it after show. Not cancelable,
        // so the dialog only closes through its buttons or saveSound.
        this.dialog = new MaterialAlertDialogBuilder(activity)
            .setView(view)
            .setTitle(isNewSound ? R.string.new_sound_title : R.string.sound_edit)
            .setPositiveButton(activity.getString(isNewSound ? R.string.new_sound_add : R.string.sound_edit_save), null)
            .setNegativeButton(activity.getString(R.string.new_sound_cancel), null)
            .setCancelable(false)
            .create();

        if (isNewSound) {
            this.originalSound = null;
        } else {
            // Taken from the adapter list by index, so `position` has to match the sound being
            // edited.
            this.originalSound = adapter.getSounds().get(position);
        }

        // Runs every time the dialog is shown, after its buttons exist.
        this.dialog.setOnShowListener((unused) -> {
            populateFields(isNewSound, activity, soundboard, adapter, position, unused);
        });

        // Cleanup runs on every close, whether it came from a save or from cancel.
        this.dialog.setOnDismissListener((unused) -> {
            onDialogDismissed(activity, isNewSound, unused);
        });
    }

    /**
     * Sums the three start fields into milliseconds, counting an empty field as zero; for example
     * 1 minute, 2 seconds and 300 ms give 300 + 2000 + 60000 = 62300. Text that is not a valid int
     * throws NumberFormatException, which saveSound and previewSound catch around
     * buildSoundFromInput.
     */
    private int readStartTimeMillis() {
        int startMillis = timeOptions.getStartMillisecondInput().getText().toString().isEmpty()
                ? 0
                : Integer.parseInt(timeOptions.getStartMillisecondInput().getText().toString());
        int startSeconds = timeOptions.getStartSecondInput().getText().toString().isEmpty()
                ? 0
                : Integer.parseInt(timeOptions.getStartSecondInput().getText().toString());
        int startMinutes = timeOptions.getStartMinuteInput().getText().toString().isEmpty()
                ? 0
                : Integer.parseInt(timeOptions.getStartMinuteInput().getText().toString());
        return startMillis + startSeconds * 1000 + startMinutes * 60 * 1000;
    }

    /**
     * Same sum for the stop fields; with every field empty the result is 0, which a stop-time
     * preview rejects because 0 - 2000 is negative.
     */
    private int readStopTimeMillis() {
        int stopMillis = timeOptions.getStopMillisecondInput().getText().toString().isEmpty()
                ? 0
                : Integer.parseInt(timeOptions.getStopMillisecondInput().getText().toString());
        int stopSeconds = timeOptions.getStopSecondInput().getText().toString().isEmpty()
                ? 0
                : Integer.parseInt(timeOptions.getStopSecondInput().getText().toString());
        int stopMinutes = timeOptions.getStopMinuteInput().getText().toString().isEmpty()
                ? 0
                : Integer.parseInt(timeOptions.getStopMinuteInput().getText().toString());
        return stopMillis + stopSeconds * 1000 + stopMinutes * 60 * 1000;
    }

    /**
     * Opens the system document picker limited to audio and video. The result reaches the activity
     * under request code 1337, which onActivityResult handles as a sound file, so the activity has
     * to forward it.
     */
    private static void pickSoundFile(SoundboardActivity activity, View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("audio/*,video/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Request code for a chosen sound file
        activity.startActivityForResult(
            Intent.createChooser(intent,
                    activity.getString(R.string.sound_select_file)),
                1337
        );
    }

    /**
     * MediaRecorder needs this order: source, format and encoder before the output file, then
     * prepare, then start. The output goes to a new file from soundFiles, and recordFile keeps
     * that file for toggleRecording and buildSoundFromInput.
     */
    private void startRecording(SoundboardActivity activity, Button recordButton) {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(128000);
        recorder.setAudioSamplingRate(96000);

        recordFile = soundFiles.createRecordingFile();

        recorder.setOutputFile(recordFile.getPath());
        try {
            // If prepare fails the recorder is released and `recording` stays false, so the next
            // press tries to record again.
            recorder.prepare();
        } catch (IOException e) {
            Toast.makeText(
                    activity,
                    R.string.new_sound_record_audio_error_while_recording,
                    Toast.LENGTH_SHORT
            ).show();
            FirebaseCrashlytics.getInstance().recordException(e);
            recorder.release();
            return;
        }
        recordButton.setText(R.string.new_sound_record_audio_stop_recording);
        // Set before start(); if start throws, the catch below sets it back to false so the button
        // does not try to stop a recorder that never ran.
        recording = true;

        try {
            recorder.start();
        } catch (final Exception e) {
            Toast.makeText(
                    activity,
                    R.string.new_sound_record_audio_error_while_recording,
                    Toast.LENGTH_SHORT
            ).show();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log("Error while starting media player");
            firebaseCrashlytics.recordException(e);
            recording = false;
            recorder.release();
        }
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so an ARGB value of 0xFF3366CC is stored as
     * "#3366CC". The stored string replaces the *c* placeholder in the info text, and the remove
     * button becomes visible.
     */
    private void onColorPicked(SoundboardActivity activity, final DialogInterface dialog, final int lastSelectedColor, final Integer[] allColors) {
        colorOptions.setSelectedColor(String.format("#%06X", (0xFFFFFF & lastSelectedColor)).toUpperCase());
        colorOptions.getSelectedColorInfo().setText(activity.getString(R.string.new_sound_selected_color)
                .replace("*c*", colorOptions.getSelectedColor()));
        colorOptions.getRemoveColorButton().setVisibility(View.VISIBLE);
    }

    /**
     * Opens a circular color wheel with lightness but no alpha; choosing a color calls
     * onColorPicked, and cancel leaves the current color unchanged.
     */
    private void showColorPicker(SoundboardActivity activity, final View v) {
        ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(activity);
        colorPickerDialogBuilder.setTitle(R.string.new_sound_color_select_color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .showAlphaSlider(false)
                .showLightnessSlider(true)
                .density(10)
                .setPositiveButton(R.string.new_sound_color_select_color_choose, (dialog, lastSelectedColor, allColors) -> {
                    onColorPicked(activity, dialog, lastSelectedColor, allColors);
                })
                .setNegativeButton(R.string.new_sound_color_select_color_cancel, null);
        // Starts the wheel at the current color only when it is a real value, because
        // Color.parseColor throws on null, on empty text and on the literal text "null".
        if (colorOptions.getSelectedColor() != null
                && !colorOptions.getSelectedColor().isEmpty()
                && !colorOptions.getSelectedColor().equals("null")) {
            colorPickerDialogBuilder.initialColor(Color.parseColor(colorOptions.getSelectedColor()));
        }
        colorPickerDialogBuilder.build().show();
    }

    /**
     * An empty string marks "no color"; buildSoundFromInput passes it through to setColorCode and
     * populateFields shows the no-color text for it.
     */
    private void clearColor(final View v) {
        colorOptions.getRemoveColorButton().setVisibility(View.GONE);
        colorOptions.setSelectedColor("");
        colorOptions.getSelectedColorInfo().setText(R.string.new_sound_color_no_color_selected);
    }

    // Save the new or edited sound
    private void saveSound(boolean isNewSound, SoundboardActivity activity, Soundboard soundboard, SoundAdapter adapter, int position, View unused) {
        // buildSoundFromInput assigns `sound` and shows its own error message when it returns
        // false. A number too large for an int keeps the dialog open.
        boolean built;
        try {
            built = buildSoundFromInput();
        } catch (NumberFormatException ignored) {
            return;
        }
        if (!built || sound == null) {
            return;
        }
        // A new sound gets its own id before persistence; edits instead copy the original id
        // further down.
        if (isNewSound) {
            sound.recalculateId();

            // Add this new sound to the storage
            if (AppUtils.hasMigratedStorage(activity)) {
                SoundboardStorage storage = new SoundboardStorage(activity);
                storage.addSound(sound, soundboard);
                try {
                    // A failed save is only logged; the sound is still added to the adapter and
                    // the dialog still closes.
                    storage.save();
                } catch (Exception e1) {
                    FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                    firebaseCrashlytics.log("Error while adding sound to xml file #2");
                    firebaseCrashlytics.recordException(e1);
                    e1.printStackTrace();
                }
            } else {
                SoundboardDatabaseHelper dbHelper = new SoundboardDatabaseHelper(activity);
                try {
                    dbHelper.insertSoundInBoard(sound, soundboard, true);
                } catch (Exception e) {
                    FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                    firebaseCrashlytics.log("Error while adding sound to database");
                    firebaseCrashlytics.recordException(e);
                    e.printStackTrace();
                }
                // Closed after the insert, whether or not it succeeded.
                dbHelper.close();
            }

            // Add this new sound to the adapter
            adapter.getSounds().add(sound);
            // The sound was appended, so its index is the new list size minus one.
            adapter.notifyItemInserted(adapter.getSounds().size() - 1);

            // Update sound counts in the data
            activity.updateSoundCounts();

            // Download the sound if it is a URL that needs to be downloaded
            if (sound.getType() == SourceType.URL && !soundFiles.getDownloadFile(sound, false).exists()) {
                activity.downloadSound(sound);
            }

            // Close the dialog
            this.dialog.dismiss();
        } else {
            // Compares field by field instead of relying on Sound equality. Color counts as
            // changed when one side has a code and the other does not, or when both have codes
            // that differ. Volume is compared as an exact float.
            boolean changed = !sound.getName().equals(originalSound.getName())
                    || sound.getType() != originalSound.getType()
                    || !sound.getPathOrUrl().equals(originalSound.getPathOrUrl())
                    || sound.getVolume() != originalSound.getVolume()
                    || sound.getStartTime() != originalSound.getStartTime()
                    || sound.getStopTime() != originalSound.getStopTime()
                    || !sound.getThumbnailPath().equals(originalSound.getThumbnailPath())
                    || (sound.hasColorCode() != originalSound.hasColorCode()
                        || (sound.hasColorCode() && originalSound.hasColorCode() && !sound.getColorCode().equals(originalSound.getColorCode())))
                    || sound.getLoopCount() != originalSound.getLoopCount()
                    || sound.isFadeIn() != originalSound.isFadeIn()
                    || sound.isFadeInOnPlay() != originalSound.isFadeInOnPlay()
                    || sound.getFadeInTime() != originalSound.getFadeInTime()
                    || sound.isFadeOut() != originalSound.isFadeOut()
                    || sound.isFadeOutOnPause() != originalSound.isFadeOutOnPause()
                    || sound.isFadeOutOnStop() != originalSound.isFadeOutOnStop()
                    || sound.getFadeOutTime() != originalSound.getFadeOutTime();

            if (changed) {
                // Reusing the original id makes storage and the database update the existing
                // record instead of adding a new one.
                sound.setId(originalSound.getId());
                if (AppUtils.hasMigratedStorage(activity)) {
                    SoundboardStorage storage = new SoundboardStorage(activity);
                    try {
                        storage.updateSound(sound, soundboard);
                        storage.save();
                    } catch (Exception e) {
                        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                        firebaseCrashlytics.log("Error while editing sound in storage");
                        firebaseCrashlytics.recordException(e);
                    }
                } else {
                    SoundboardDatabaseHelper dbHelper = new SoundboardDatabaseHelper(activity);
                    try {
                        dbHelper.updateSoundInBoard(sound, soundboard);
                    } catch (Exception e) {
                        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                        firebaseCrashlytics.log("Error while editing sound in database");
                        firebaseCrashlytics.recordException(e);
                    }
                    dbHelper.close();
                }
                // The edited sound replaces the old entry at the same adapter index.
                adapter.getSounds().set(position, sound);
                adapter.notifyItemChanged(position);
            }

            // Download the sound if it was not a URL before, if there is no download yet,
            // or if the URL has changed and the old download was deleted
            if (sound.getType() == SourceType.URL) {
                // A sound that was a file before has never been downloaded, so it always
                // downloads.
                boolean wasNotUrl = originalSound.getType() != SourceType.URL;
                File downloadFile = soundFiles.getDownloadFile(sound, false);
                // With the same URL, an existing download is kept. With a changed URL, the old
                // file is deleted: if the delete succeeds the sound downloads again, and if it
                // fails the old file is kept. If no file exists, keepDownload is false and a
                // download starts.
                boolean keepDownload = downloadFile.exists()
                        && (sound.getPathOrUrl().equals(originalSound.getPathOrUrl()) || !downloadFile.delete());

                if (!keepDownload || wasNotUrl) {
                    activity.downloadSound(sound);
                }
            }

            // Set even when nothing changed, so onDialogDismissed still hands the rebuilt sound to
            // a running player.
            saved = true;
            this.dialog.dismiss();
        }
    }

    /**
     * Fills the form from originalSound when editing, or resets every field holder when adding,
     * then binds the positive button to saveSound.
     */
    private void populateFields(boolean isNewSound, SoundboardActivity activity, Soundboard soundboard, SoundAdapter adapter, int position, DialogInterface unused) {
        // If we are editing a sound, fill in the current values
        if (!isNewSound) {
            // Set for URL sounds as well, which keeps the non-empty check in previewSound passing
            // for them.
            selectedPath = originalSound.getPathOrUrl();
            thumbnailOptions.setSelectedThumbnail(originalSound.getThumbnailPath());
            // An empty string stands for "no color" in colorOptions, the same value clearColor
            // uses.
            colorOptions.setSelectedColor(originalSound.hasColorCode() ? originalSound.getColorCode() : "");

            nameInput.setText(originalSound.getName());
            typeSpinner.setSelection(Sound.getNumberForType(originalSound.getType()));

            if (originalSound.getType() == SourceType.URL) {
                urlInput.setText(originalSound.getPathOrUrl());
            } else {
                // The stored path is a content URI; the resolver query only gets its display name
                // for the info text, and a missing row or an exception shows "file not found".
                Uri originalFileUri = Uri.parse(originalSound.getPathOrUrl());

                Cursor fileCursor = null;
                try {
                    fileCursor = activity.getContentResolver().query(originalFileUri, null, null, null, null);
                    if (fileCursor != null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        selectedFileInfo.setText(activity.getString(R.string.sound_selected_file)
                                .replace("*c*", displayName));
                        selectedFileName = displayName;
                    } else {
                        selectedFileInfo.setText(R.string.sound_edit_file_not_found);
                        selectedFileName = "";
                    }
                } catch (final Exception e) {
                    selectedFileInfo.setText(R.string.sound_edit_file_not_found);
                    selectedFileName = "";
                    FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                    firebaseCrashlytics.log("Error while getting display name of sound (1)");
                    // SecurityException is only logged as text, not recorded as an exception; any
                    // other failure is recorded.
                    if (e instanceof SecurityException) {
                        firebaseCrashlytics.log("SecurityException, not logging to Firebase");
                    } else {
                        firebaseCrashlytics.recordException(e);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            }

            // The stored volume is a fraction that the form shows as a percent, for example 0.75
            // becomes 75; buildSoundFromInput divides by 100 again.
            volumeControl.setVolume((int) (originalSound.getVolume() * 100f));

            timeOptions.setStartTime(originalSound.getStartTime());
            timeOptions.setStopTime(originalSound.getStopTime());

            Cursor thumbnailCursor = null;
            try {
                // Only a non-empty thumbnail path is looked up; with none, the info text says that
                // no thumbnail is selected.
                if (originalSound.getThumbnailPath() != null && !originalSound.getThumbnailPath().isEmpty()) {
                    thumbnailOptions.getRemoveThumbnailButton().setVisibility(View.VISIBLE);
                    Uri originalThumbnailUri = Uri.parse(originalSound.getThumbnailPath());
                    thumbnailCursor = activity.getContentResolver().query(originalThumbnailUri, null, null, null, null);
                    if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                        String displayName = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        thumbnailOptions.setSelectedThumbnail(originalThumbnailUri.toString());
                        thumbnailOptions.getSelectedThumbnailInfo().setText(activity.getString(R.string.new_sound_selected_thumbnail)
                                .replace("*c*", displayName));
                    } else {
                        thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                    }
                } else {
                    thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_no_thumbnail_selected);
                }
            } catch (final Exception e) {
                thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                firebaseCrashlytics.log("Error while getting display name of thumbnail");
                if (e instanceof SecurityException) {
                    firebaseCrashlytics.log("SecurityException, not logging to Firebase, e.toString()=" + e.toString() + ", e.getMessage()=" + e.getMessage());
                } else {
                    firebaseCrashlytics.recordException(e);
                }
            } finally {
                if (thumbnailCursor != null) {
                    thumbnailCursor.close();
                }
            }

            // Loop counts of zero or below are shown as 0.
            if (originalSound.getLoopCount() > 0) {
                loopOptions.getLoopCountInput().setText(Integer.toString(originalSound.getLoopCount()));
            } else {
                loopOptions.getLoopCountInput().setText(Integer.toString(0));
            }

            fadeOptions.getFadeInCheckBox().setChecked(originalSound.isFadeIn());
            fadeOptions.getFadeInOnPlayCheckBox().setChecked(originalSound.isFadeInOnPlay());
            // Fade times of zero or below are shown as 0, as with the loop count.
            fadeOptions.getFadeInTimeInput().setText(originalSound.getFadeInTime() > 0 ? Integer.toString(originalSound.getFadeInTime()) : Integer.toString(0));

            fadeOptions.getFadeOutCheckBox().setChecked(originalSound.isFadeOut());
            fadeOptions.getFadeOutOnPauseCheckBox().setChecked(originalSound.isFadeOutOnPause());
            fadeOptions.getFadeOutOnStopCheckBox().setChecked(originalSound.isFadeOutOnStop());
            fadeOptions.getFadeOutTimeInput().setText(originalSound.getFadeOutTime() > 0 ? Integer.toString(originalSound.getFadeOutTime()) : Integer.toString(0));
        } else {
            // A new sound starts from the holders' default volume, fade times, start and stop
            // times and loop count.
            volumeControl.resetVolume();
            fadeOptions.resetTimeInputs();
            timeOptions.resetTimes();
            loopOptions.resetLoopCount();
        }

        // Runs for both modes: when editing it shows the original color, and when adding it shows
        // whatever colorOptions holds.
        if (colorOptions.getSelectedColor() != null
                && !colorOptions.getSelectedColor().isEmpty()) {
            colorOptions.getSelectedColorInfo().setText(activity.getString(R.string.new_sound_selected_color)
                    .replace("*c*", colorOptions.getSelectedColor()));
            colorOptions.getRemoveColorButton().setVisibility(View.VISIBLE);
        } else {
            colorOptions.getSelectedColorInfo().setText(R.string.new_sound_color_no_color_selected);
        }

        // Handle the positive button manually so that invalid input keeps the dialog open
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((positiveButton) -> {
            saveSound(isNewSound, activity, soundboard, adapter, position, positiveButton);
        });
    }

    /**
     * Cleanup when the dialog closes. It releases the recorder, hands a saved edit to a player that
     * is already running the original, releases the preview, unlocks the orientation and clears
     * the activity's reference to this editor.
     */
    private void onDialogDismissed(SoundboardActivity activity, boolean isNewSound, DialogInterface unused) {
        // Release recorder
        if (recorder != null) {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            // A release failure is recorded and cleanup goes on, so the player, orientation and
            // activity steps below still run.
            try {
                firebaseCrashlytics.log("Trying to release recorder");
                recorder.release();
            } catch (final Exception e) {
                firebaseCrashlytics.recordException(e);
            }
        }
        if (originalSound != null) {
            // The activity's player is looked up by the original sound, since that is what it was
            // started with.
            FadingMediaPlayer currentMediaPlayer = activity.getSoundPlayer().findPlayer(originalSound);
            // A cancelled editor leaves the player its original sound, not the preview's or none.
            if (currentMediaPlayer != null && saved) {
                currentMediaPlayer.setSound(sound);
            }
        }
        if (previewPlayer != null) {
            // Stopping an unprepared or idle player is skipped; release runs in every case.
            if (previewPlayer.isPrepared() && previewPlayer.isPlaying())
                previewPlayer.stop();
            previewPlayer.release();
        }
        // Orientation is unlocked only when the app's orientation lock setting is off.
        if (AppUtils.isOrientationLockOff(activity)) {
            AppUtils.unlockOrientation(activity);
        }
        // The activity keeps new-sound and edit dialogs in separate fields; clearing the right one
        // lets it open another.
        if (isNewSound) {
            activity.soundEditor = null;
        } else {
            activity.pendingSoundEditor = null;
        }
    }

    /**
     * Shared by both states of the record button: a press while recording stops and keeps the
     * take, otherwise it asks for microphone permission and starts recording.
     */
    private void toggleRecording(Button recordButton, SoundboardActivity activity, View v) {
        if (recording) {
            recordButton.setText(R.string.new_sound_record_audio);
            recording = false;
            try {
                recorder.stop();
                if (nameInput.getText().toString().isEmpty()) {
                    // Fills an empty name from the file name cut at its first dot, so "clip.m4a"
                    // gives "clip" and "a.b.m4a" gives "a".
                    nameInput.setText(recordFile.getName().replaceAll("\\..*", ""));
                }
                // The recording becomes the selected file through a URI for the local file,
                // replacing any earlier pick.
                selectedPath = SoundFileCopier.getFileUri(activity, recordFile).toString();
                selectedFileInfo.setText(activity.getString(R.string.sound_selected_file)
                        .replace("*c*", recordFile.getName()));
                selectedFileName = recordFile.getName();
            } catch (final RuntimeException e) {
                Toast.makeText(
                        activity,
                        R.string.new_sound_record_audio_error_while_recording,
                        Toast.LENGTH_SHORT
                ).show();
                if (recordFile.exists()) {
                    recordFile.delete();
                }
            } finally {
                // Released on both paths; the field still points at the released recorder, which
                // onDialogDismissed releases again.
                recorder.release();
            }
        } else {
            // Request code for the audio recording permission
            activity.requestStoragePermission(
                    Manifest.permission.RECORD_AUDIO,
                    1343,
                    () -> { startRecording(activity, recordButton); },
                    () -> { showNoPermissionToast(activity); },
                    null
            );
        }
    }

    /**
     * Opens the document picker for images under request code 1339; onActivityResult always takes
     * persistent access for that code, because thumbnails are never copied.
     */
    private static void pickThumbnail(SoundboardActivity activity, View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Request code for a chosen thumbnail
        activity.startActivityForResult(
            Intent.createChooser(intent,
                    activity.getString(R.string.new_sound_select_thumbnail)),
                1339
        );
    }

    /**
     * The empty string also reaches the saved sound, since buildSoundFromInput copies the selected
     * thumbnail unchanged.
     */
    private void clearThumbnail(View v) {
        thumbnailOptions.getRemoveThumbnailButton().setVisibility(View.GONE);
        thumbnailOptions.setSelectedThumbnail("");
        thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_no_thumbnail_selected);
    }

    /**
     * Runs as the preview player's prepared callback: it marks the player prepared, seeks to the
     * sound's start time and starts a 5 ms polling timer before playback begins.
     */
    private void startPreviewPlayback(MediaPlayer mediaPlayer) {
        previewPlayer.setStarted(false);
        previewPlayer.setPrepared(true);
        previewPlayer.seekTo(sound.getStartTime());
        new Timer().scheduleAtFixedRate(new TimerTask() {
            // Counts milliseconds since the timer was scheduled: the first run comes after 100 ms
            // with 100, and each later run adds 5, so it reaches 2000 at about 2 s.
            int time = 100;

            @Override
            public void run() {
                // Playback stops at whichever comes first: 2000 ms since scheduling, or the player
                // passing the sound's stop time.
                boolean stop = time >= 2000;
                if (!stop && previewPlayer.isPrepared() && previewPlayer.getCurrentPosition() >= sound.getStopTime()) {
                    stop = true;
                }
                if (stop) {
                    // stop() runs on the UI thread and is skipped once the player was released,
                    // for example after the dialog closed; the timer cancels itself either way.
                    if (!previewPlayer.isReleased()) {
                        activity.runOnUiThread(() -> stopPlayback());
                    }
                    cancel();
                }
                time += 5;
            }

            private void stopPlayback() {
                previewPlayer.stop();
            }
        }, 100, 5);
        previewPlayer.start();
    }

    /**
     * Plays a 2-second sample around the start time (true) or before the stop time (false) with
     * the current form values; a second press while the sample plays stops it.
     */
    private void previewSound(boolean startTime) {
        // Checks selectedPath whatever the type, so a new URL sound with no picked file shows the
        // no-file toast.
        if (selectedPath == null || selectedPath.isEmpty()) {
            Toast.makeText(
                    activity,
                    R.string.new_sound_time_preview_no_file_selected,
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Temporary sound for the preview; a number too large for an int plays nothing
        boolean built;
        try {
            // The same build as saving, so invalid input shows the same errors, and a picked file
            // may already be copied locally here.
            built = buildSoundFromInput();
        } catch (NumberFormatException ignored) {
            return;
        }
        if (!built || sound == null) {
            return;
        }
        // Fades are turned off so the sample plays at full volume from its first to its last
        // millisecond.
        sound.setFadeIn(false);
        sound.setFadeOut(false);
        if (startTime) {
            // Play 2 seconds from the start time
            int fileStartTime = readStartTimeMillis();
            // For example a start of 62300 plays 62300 to 64300 ms.
            sound.setStartTime(fileStartTime);
            sound.setStopTime(sound.getStartTime() + 2000);
        } else {
            // Play the 2 seconds before the stop time
            int fileStopTime = readStopTimeMillis();
            // For example a stop of 5000 plays 3000 to 5000 ms; a stop under 2000 ms, including
            // empty stop fields, gives a negative start and shows the invalid-time toast.
            int fileStartTime = fileStopTime - 2000;
            if (fileStartTime < 0) {
                Toast.makeText(
                        activity,
                        R.string.new_sound_time_preview_error_invalid_time,
                        Toast.LENGTH_LONG
                ).show();
                return;
            }
            sound.setStartTime(fileStartTime);
            sound.setStopTime(fileStopTime);
        }

        if (previewPlayer == null) {
            previewPlayer = new FadingMediaPlayer(sound);
        } else {
            previewPlayer.setSound(sound);
        }
        // Scales the preview by the app player's volume, so it plays as loud as the board would.
        previewPlayer.setVolumeScale(activity.getSoundPlayer().getVolume());

        // Affect the correct button whenever playback starts or stops
        if (startTime) {
            // Only the button that started this preview changes its label while it plays.
            previewPlayer.setPlayStateListener((unused) -> { updateStartPreviewButton(unused); });
        } else {
            previewPlayer.setPlayStateListener((unused) -> { updateStopPreviewButton(unused); });
        }

        // When a preview is already playing, this press only stops it.
        if (previewPlayer.isPrepared() && previewPlayer.isPlaying()) {
            previewPlayer.stop();
        } else {
            try {
                // The URI comes from the app's sound player, so a URL sound previews from the same
                // source the board would use.
                previewPlayer.setDataSource(activity, activity.getSoundPlayer().getSoundUri(sound));
                previewPlayer.setOnPreparedListener((unused) -> { startPreviewPlayback(unused); });
                previewPlayer.setStarted(true);
                previewPlayer.prepareAsync();
            } catch (Exception e) {
                Toast.makeText(
                        activity,
                        R.string.new_sound_time_preview_error,
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    // Returns false if the input is invalid and no sound was built
    private boolean buildSoundFromInput() {
        // Check if the name is valid
        nameInputLayout.setError(null);
        // Double quotes are stripped from the name before any check.
        String name = nameInput.getText().toString().replaceAll("\"", "");
        name = StringUtils.truncate(name, name.length());
        // Names that are empty or contain only whitespace are rejected.
        if (name.isEmpty() || name.replaceAll("\\s", "").isEmpty()) {
            nameInputLayout.setError(activity.getString(R.string.new_sound_error_empty_name));
            return false;
        }
        // Names starting with a dot, or equal to "imported" in any letter case, are rejected.
        if (name.startsWith(".") || name.equalsIgnoreCase("imported")) {
            nameInputLayout.setError(activity.getString(R.string.new_sound_error_invalid_name));
            return false;
        }

        boolean nameExists = false;
        // Case-sensitive exact match against every sound on this board.
        for (Sound checkSound : soundStore.getSounds()) {
            if (checkSound.getName().equals(name)) {
                nameExists = true;
                break;
            }
        }

        // && binds tighter than ||: a new sound fails on any match, while an edit fails only when
        // the match is another sound, not when it keeps its own name.
        if (isNewSound && nameExists || !isNewSound && nameExists && !originalSound.getName().equals(name)) {
            nameInputLayout.setError(activity.getString(R.string.new_sound_error_name_already_exists));
            return false;
        }

        // Read all input fields
        float volume = volumeControl.getVolume() / 100f;
        int startTime = readStartTimeMillis();
        int stopTime = readStopTimeMillis();
        // Null becomes empty so that saveSound can compare thumbnail paths with equals and the
        // sound never stores null.
        if (thumbnailOptions.getSelectedThumbnail() == null) {
            thumbnailOptions.setSelectedThumbnail("");
        }

        // Unlike the fade times, an invalid loop count is not caught here, so its
        // NumberFormatException reaches the caller and the dialog stays open.
        int loopCount = !loopOptions.getLoopCountInput().getText().toString().isEmpty()
                ? Integer.parseInt(loopOptions.getLoopCountInput().getText().toString())
                : 0;

        // A new sound goes at the end of the activity's current board, so with 4 sounds it gets
        // position 4; edits keep their position.
        int sounds = activity.getSoundboard().getSounds().size();
        int position = isNewSound ? sounds : originalSound.getPosition();
        long currentTimeInMillis = System.currentTimeMillis();
        // Edits keep the original creation time; new sounds use the current clock.
        long creationTime = isNewSound ? currentTimeInMillis : originalSound.getCreationTimeMillis();

        if (typeSpinner.getSelectedItemPosition() == 0) {
            if (selectedPath.isEmpty()) {
                // No file was selected to play
                Toast.makeText(
                        activity,
                        R.string.new_sound_error_no_file_selected,
                        Toast.LENGTH_LONG
                ).show();
                return false;
            }
            sound = new Sound(
                    name,
                    SourceType.FILE,
                    selectedPath,
                    volume,
                    startTime,
                    stopTime,
                    loopCount,
                    position,
                    creationTime
            );

            // If we are using storage access, copy the file to the local storage
            if (SoundFileCopier.needsCopy(activity) && recordFile == null && (isNewSound || !selectedPath.equals(originalSound.getPathOrUrl()))) {
                soundFiles.copySound(sound);
                // selectedPath is switched to the copy too, so later builds and the info in this
                // dialog refer to the local file.
                selectedPath = SoundFileCopier.getFileUri(activity, soundFiles.getCopyFile(sound)).toString();
                // The sound plays its copy: no lasting permission was taken for the picked file.
                sound.setPathOrUrl(selectedPath);
            }
        } else {
            urlInputLayout.setError(null);
            // Only quotes are removed from the URL; any other text is accepted as long as it is
            // not empty.
            String url = urlInput.getText().toString().replaceAll("\"", "");
            if (url.isEmpty()) {
                // No URL to play
                urlInputLayout.setError(activity.getString(R.string.new_sound_error_no_url));
                return false;
            }
            sound = new Sound(
                    name,
                    SourceType.URL,
                    url,
                    volume,
                    startTime,
                    stopTime,
                    loopCount,
                    position,
                    creationTime
            );
        }

        sound.setThumbnailPath(thumbnailOptions.getSelectedThumbnail());

        // Stored as held in colorOptions, an empty string when no color is chosen.
        sound.setColorCode(colorOptions.getSelectedColor());

        sound.setFadeIn(fadeOptions.getFadeInCheckBox().isChecked());
        sound.setFadeInOnPlay(fadeOptions.getFadeInOnPlayCheckBox().isChecked());
        sound.setFadeOut(fadeOptions.getFadeOutCheckBox().isChecked());
        sound.setFadeOutOnPause(fadeOptions.getFadeOutOnPauseCheckBox().isChecked());
        sound.setFadeOutOnStop(fadeOptions.getFadeOutOnStopCheckBox().isChecked());

        // An empty or invalid fade time leaves the value the Sound already had, instead of failing
        // the build.
        if (!fadeOptions.getFadeInTimeInput().getText().toString().isEmpty()) {
            try {
                int fadeInTime = Integer.parseInt(fadeOptions.getFadeInTimeInput().getText().toString());
                sound.setFadeInTime(fadeInTime);
            } catch (NumberFormatException e) {
                // Invalid numbers are ignored
            }
        }
        if (!fadeOptions.getFadeOutTimeInput().getText().toString().isEmpty()) {
            try {
                int fadeOutTime = Integer.parseInt(fadeOptions.getFadeOutTimeInput().getText().toString());
                sound.setFadeOutTime(fadeOutTime);
            } catch (NumberFormatException e) {
                // Invalid numbers are ignored
            }
        }
        return true;
    }

    /**
     * Runs when the record permission is not granted.
     */
    private static void showNoPermissionToast(SoundboardActivity activity) {
        Toast.makeText(
                activity,
                R.string.new_sound_record_audio_error_no_permission,
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * The fade fields are hidden, not cleared, so their values still reach buildSoundFromInput
     * while unchecked.
     */
    private static void setFadeLayoutVisible(LinearLayout fadeOptionsLayout, CompoundButton unused, boolean isChecked) {
        fadeOptionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * The advanced fields are hidden the same way, and their values still count when saving.
     */
    private static void setAdvancedLayoutVisible(LinearLayout advancedOptionsLayout, CompoundButton unused, boolean isChecked) {
        advancedOptionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void onStartTimePreviewClick(View unused) {
        previewSound(true);
    }

    private void onStopTimePreviewClick(View unused) {
        previewSound(false);
    }

    /**
     * True while the preview plays, showing the stop label; false restores the preview label.
     */
    private void updateStartPreviewButton(boolean unused) {
        timeOptions.getStartPreview().setText(unused ? R.string.new_sound_time_start_time_preview_stop : R.string.new_sound_time_start_time_preview);
    }

    /**
     * Same labels as the start button, driven by the stop-time preview.
     */
    private void updateStopPreviewButton(boolean unused) {
        timeOptions.getStopPreview().setText(unused ? R.string.new_sound_time_start_time_preview_stop : R.string.new_sound_time_start_time_preview);
    }

    /**
     * The activity has to forward picker results here: 1337 for a sound file and 1339 for a
     * thumbnail. A cancelled pick (no intent or no URI) changes nothing, and any other code only
     * takes permission and queries.
     */
    public void onActivityResult(int requestCode, Intent returnedIntent) {
        if (returnedIntent != null) {
            Uri returnedUri = returnedIntent.getData();
            if (returnedUri != null) {
                try {
                    // Keep access to the file if it will not be copied locally, or if it is a thumbnail
                    if (!SoundFileCopier.needsCopy(activity) || requestCode == 1339) {
                        // Only the read and write grant bits from the result can be made
                        // persistent; any other flags are masked out.
                        int takeFlags = returnedIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.getContentResolver().takePersistableUriPermission(returnedUri, takeFlags);
                    }

                    // Try to extract the name of the file from the URI
                    String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
                    Cursor cursor = activity.getContentResolver().query(returnedUri, projection, null, null, null);
                    switch (requestCode) {
                        case 1337: // Sound file
                            try {
                                if (cursor != null && cursor.moveToFirst()) {
                                    String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                                    // Store the display name together with the detected file extension
                                    selectedFileName = displayName + "." + AppUtils.getFileExtension(returnedUri, activity);

                                    // Remove the file extension if there is one
                                    String name = displayName;
                                    // Strips an extension only when the text from the last dot is
                                    // at most 4 characters, has something after the dot and does
                                    // not start with a space: "song.mp3" gives "song", while
                                    // "song.flac", "end." and "vol. 2" stay whole.
                                    if (name.contains(".") && (name.substring(name.lastIndexOf('.'))).length() <= 4 && name.lastIndexOf('.') + 1 < name.length() && name.charAt(name.lastIndexOf('.') + 1) != ' ') {
                                        name = displayName.substring(0, displayName.lastIndexOf('.'));
                                    }

                                    // If no name was typed already, apply name
                                    if (nameInput.getText().toString().isEmpty()) {
                                        nameInput.setText(name);
                                    }

                                    // Save file path, and update info text
                                    selectedPath = returnedUri.toString();
                                    selectedFileInfo.setText(activity.getString(R.string.sound_selected_file)
                                            .replace("*c*", displayName));
                                } else {
                                    selectedFileInfo.setText(R.string.sound_edit_file_not_found);
                                    selectedFileName = "";
                                }
                            } catch (final Exception e) {
                                selectedFileInfo.setText(R.string.sound_edit_file_not_found);
                                selectedFileName = "";
                                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                                firebaseCrashlytics.log("Error while getting display name of sound (2)");
                                firebaseCrashlytics.recordException(e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            break;
                        case 1339: // Thumbnail
                            try {
                                if (cursor != null && cursor.moveToFirst()) {
                                    String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                    thumbnailOptions.setSelectedThumbnail(returnedUri.toString());
                                    thumbnailOptions.getSelectedThumbnailInfo().setText(activity.getString(R.string.new_sound_selected_thumbnail)
                                            .replace("*c*", displayName));
                                    thumbnailOptions.getRemoveThumbnailButton().setVisibility(View.VISIBLE);
                                } else {
                                    thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                                }
                            } catch (final Exception e) {
                                thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                                firebaseCrashlytics.log("Error while getting display name of thumbnail");
                                firebaseCrashlytics.recordException(e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            break;
                    }
                } catch (final Exception e) {
                    FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                    firebaseCrashlytics.log("Error in onActivityResult()");
                    firebaseCrashlytics.recordException(e);
                    // Update info
                    switch (requestCode) {
                        case 1337:
                            selectedFileInfo.setText(R.string.sound_edit_file_not_found);
                            selectedFileName = "";
                            break;
                        case 1339:
                            thumbnailOptions.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Showing triggers populateFields through the show listener, so the constructor alone leaves
     * the form empty.
     */
    public void show() {
        this.dialog.show();
    }
}
