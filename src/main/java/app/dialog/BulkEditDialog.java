/*
 * Builds a non-cancelable dialog that applies one set of settings to a whole list of Sound
 * objects. Each section (volume, fade, start/stop time, thumbnail, color, loop count) has a
 * checkbox that shows its layout, and on save only the checked sections are written to every
 * sound. The constructor wires all listeners; once the dialog is shown, bindSaveButton resets the
 * inputs and takes over the save button, whose handler runs applyChanges to update the sounds,
 * persist them, refresh the activity's adapter and player, and dismiss. Thumbnail picking goes
 * through an external document picker whose result the owning activity must pass to
 * onActivityResult. Every dismissal, saved or cancelled, unlocks orientation, clears the
 * activity's soundImporter and runs the completion callback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import app.database.AppUtils;
import app.database.SoundboardDatabaseHelper;
import app.soundboard.storage.SoundboardStorage;
import app.ui.holder.FadeViewHolder;
import app.ui.holder.LoopCountViewHolder;
import app.ui.holder.SoundColorViewHolder;
import app.ui.holder.ThumbnailViewHolder;
import app.ui.holder.TimeSettingViewHolder;
import app.ui.holder.VolumeViewHolder;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

public class BulkEditDialog {
    /**
     * Kept as a field because onActivityResult runs later, outside the constructor, and needs the
     * activity's content resolver.
     */
    private SoundboardActivity activity;

    /**
     * Created in the constructor; its positive button can only be fetched once the dialog has been
     * shown, which is why bindSaveButton runs from the show listener.
     */
    private AlertDialog dialog;

    /**
     * The only view holder stored as a field, since the picker result arrives later through
     * onActivityResult and must update it; the other holders stay local and reach applyChanges
     * through the save button's closure.
     */
    private ThumbnailViewHolder thumbnailSection;

    /**
     * The sounds in the list are changed in place on save, and completeListener runs on every
     * dismissal, including cancel. The title uses the plural string only when more than one sound
     * is passed; one or zero sounds get the singular one.
     */
    public BulkEditDialog(
            SoundboardActivity activity,
            ArrayList<Sound> sounds,
            Runnable completeListener
    ) {
        this.activity = activity;

        // Inflate view
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_bulk_edit_sounds, null);

        // Bind dialog
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity)
                .setView(view)
                .setTitle(
                        sounds.size() > 1
                                ? R.string.dialog_bulk_edit_edit_multiple
                                : R.string.dialog_bulk_edit_edit_single
                )
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_bulk_edit_save), null)
                .setNegativeButton(activity.getString(R.string.dialog_bulk_edit_cancel), null);

        // The positive button is given a null listener so that it exists; its real handler is set
        // in bindSaveButton. Because the dialog is not cancelable, only the two buttons can close
        // it.
        dialog = dialogBuilder.create();

        // Bind view
        CheckBox volumeSectionCheckBox = view.findViewById(R.id.volumeCheckBox);
        View volumeSectionLayout = view.findViewById(R.id.volumeSectionLayout);
        VolumeViewHolder volumeViewHolder = new VolumeViewHolder(view);

        CheckBox fadeSectionCheckBox = view.findViewById(R.id.fadeOptionsCheckBox);
        View fadeSectionLayout = view.findViewById(R.id.fadeOptionsLayout);
        FadeViewHolder fadeViewHolder = new FadeViewHolder(view);

        CheckBox startStopSectionCheckBox = view.findViewById(R.id.startStopTimeSectionCheckBox);
        View startStopSectionLayout = view.findViewById(R.id.startStopTimeSectionLayout);
        TimeSettingViewHolder timeSettingViewHolder = new TimeSettingViewHolder(view);
        timeSettingViewHolder.setPreviewVisible(false);

        CheckBox thumbnailSectionCheckBox = view.findViewById(R.id.thumbnailSectionCheckBox);
        View thumbnailSectionLayout = view.findViewById(R.id.thumbnailSectionLayout);
        // Shares the inflated view with the other holders, each of which finds its own child views
        // in it.
        thumbnailSection = new ThumbnailViewHolder(view);

        CheckBox colorSectionCheckBox = view.findViewById(R.id.colorSectionCheckBox);
        View colorSectionLayout = view.findViewById(R.id.colorSectionLayout);
        SoundColorViewHolder colorViewHolder = new SoundColorViewHolder(view);

        CheckBox loopSectionCheckBox = view.findViewById(R.id.loopCountSectionCheckBox);
        View loopSectionLayout = view.findViewById(R.id.loopCountSectionLayout);
        LoopCountViewHolder loopCountViewHolder = new LoopCountViewHolder(view);

        // Listeners
        volumeSectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleVolumeSection(volumeSectionLayout, buttonView, isChecked));

        // Each section checkbox only shows or hides its layout; the state of the checkbox itself
        // is what applyChanges later reads to decide whether that section is applied.
        fadeSectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleFadeSection(fadeSectionLayout, fadeSectionCheckBox, buttonView, isChecked));

        startStopSectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleStartStopSection(startStopSectionLayout, startStopSectionCheckBox, buttonView, isChecked));

        thumbnailSectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleThumbnailSection(thumbnailSectionLayout, thumbnailSectionCheckBox, buttonView, isChecked));

        colorSectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleColorSection(colorSectionLayout, colorSectionCheckBox, buttonView, isChecked));

        loopSectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleLoopSection(loopSectionLayout, loopSectionCheckBox, buttonView, isChecked));

        // Selecting a thumbnail leaves this dialog for a system picker; removing one only resets
        // the local selection.
        thumbnailSection.getSelectThumbnailButton().setOnClickListener((button) -> openThumbnailPicker(activity, button));
        thumbnailSection.getRemoveThumbnailButton().setOnClickListener((button) -> clearThumbnail(button));

        // Color choice and removal work only on the holder's selected color string, which is read
        // again on save.
        colorViewHolder.getSelectColorButton().setOnClickListener((button) -> chooseColor(activity, colorViewHolder, button));
        colorViewHolder.getRemoveColorButton().setOnClickListener((button) -> clearColor(colorViewHolder, button));

        // Runs every time the dialog is shown, so the inputs are reset and the save handler is
        // rebound at each show.
        dialog.setOnShowListener((dialogInterface) -> bindSaveButton(
                volumeViewHolder,
                fadeViewHolder,
                timeSettingViewHolder,
                loopCountViewHolder,
                volumeSectionCheckBox,
                sounds,
                fadeSectionCheckBox,
                startStopSectionCheckBox,
                thumbnailSectionCheckBox,
                colorSectionCheckBox,
                colorViewHolder,
                loopSectionCheckBox,
                activity,
                dialogInterface
        ));

        // Fires for both save and cancel, since the save path ends by calling dismiss.
        dialog.setOnDismissListener((dialogInterface) -> onDismissed(activity, completeListener, dialogInterface));
    }

    /**
     * Show dialog
     */
    public void show() {
        this.dialog.show();
    }

    /**
     * Sections are handled independently: an unchecked section leaves those fields untouched on
     * every sound. Empty numeric fields count as 0, and all parsing runs before the persistence
     * step, so a parse exception skips saving and dismissal. The view argument is not read.
     */
    private void applyChanges(
            CheckBox volumeSectionCheckBox,
            VolumeViewHolder volumeViewHolder,
            ArrayList<Sound> sounds,
            CheckBox fadeSectionCheckBox,
            FadeViewHolder fadeViewHolder,
            CheckBox startStopSectionCheckBox,
            TimeSettingViewHolder timeSettingViewHolder,
            CheckBox thumbnailSectionCheckBox,
            CheckBox colorSectionCheckBox,
            SoundColorViewHolder colorViewHolder,
            CheckBox loopSectionCheckBox,
            LoopCountViewHolder loopCountViewHolder,
            SoundboardActivity activity,
            DialogInterface dialogInterface,
            View view
    ) {
        // Volume
        if(volumeSectionCheckBox.isChecked()) {
            // The holder's volume is divided by 100, so a value of 75 becomes 0.75f on each sound.
            float volume = volumeViewHolder.getVolume() / 100f;

            for(Sound sound : sounds) {
                sound.setVolume(volume);
            }
        }

        // Fade
        if(fadeSectionCheckBox.isChecked()) {
            boolean fadeIn = fadeViewHolder.getFadeInCheckBox().isChecked();
            boolean fadeInOnPlay = fadeViewHolder.getFadeInOnPlayCheckBox().isChecked();
            // An empty fade-in field gives 0 rather than a parse exception; the fade-out time
            // below follows the same rule.
            int fadeInTime = fadeViewHolder.getFadeInTimeInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(fadeViewHolder.getFadeInTimeInput().getText().toString());

            boolean fadeOut = fadeViewHolder.getFadeOutCheckBox().isChecked();
            boolean fadeOutOnPause = fadeViewHolder.getFadeOutOnPauseCheckBox().isChecked();
            boolean fadeOutOnStop = fadeViewHolder.getFadeOutOnStopCheckBox().isChecked();
            int fadeOutTime = fadeViewHolder.getFadeOutTimeInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(fadeViewHolder.getFadeOutTimeInput().getText().toString());

            // Every fade flag and both times are overwritten together, so a bulk edit replaces the
            // whole fade setup of each sound.
            for(Sound sound : sounds) {
                sound.setFadeIn(fadeIn);
                sound.setFadeInOnPlay(fadeInOnPlay);
                sound.setFadeInTime(fadeInTime);
                sound.setFadeOut(fadeOut);
                sound.setFadeOutOnPause(fadeOutOnPause);
                sound.setFadeOutOnStop(fadeOutOnStop);
                sound.setFadeOutTime(fadeOutTime);
            }
        }

        // Start and stop time
        if(startStopSectionCheckBox.isChecked()) {
            int startMinutes = timeSettingViewHolder.getStartMinuteInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(timeSettingViewHolder.getStartMinuteInput().getText().toString());
            int startSeconds = timeSettingViewHolder.getStartSecondInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(timeSettingViewHolder.getStartSecondInput().getText().toString());
            int startMilliseconds = timeSettingViewHolder.getStartMillisecondInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(timeSettingViewHolder.getStartMillisecondInput().getText().toString());
            // Converts to milliseconds: 1 minute, 30 seconds and 250 ms give 60000 + 30000 + 250 =
            // 90250.
            int startTime = (startMinutes*60*1000) + (startSeconds*1000) + (startMilliseconds);

            int stopMinutes = timeSettingViewHolder.getStopMinuteInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(timeSettingViewHolder.getStopMinuteInput().getText().toString());
            int stopSeconds = timeSettingViewHolder.getStopSecondInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(timeSettingViewHolder.getStopSecondInput().getText().toString());
            int stopMilliseconds = timeSettingViewHolder.getStopMillisecondInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(timeSettingViewHolder.getStopMillisecondInput().getText().toString());
            // Stop time uses the same formula as start time and is computed independently of it.
            int stopTime = (stopMinutes*60*1000) + (stopSeconds*1000) + (stopMilliseconds);

            for(Sound sound : sounds) {
                sound.setStartTime(startTime);
                sound.setStopTime(stopTime);
            }
        }

        // Thumbnail
        if(thumbnailSectionCheckBox.isChecked()) {
            // An unset thumbnail is turned into an empty string, so checking the section without
            // picking an image writes "" to every sound, just as removing one does.
            if(thumbnailSection.getSelectedThumbnail() == null) thumbnailSection.setSelectedThumbnail("");
            String thumbnail = thumbnailSection.getSelectedThumbnail();

            for(Sound sound : sounds) {
                sound.setThumbnailPath(thumbnail);
            }
        }

        // Color
        if(colorSectionCheckBox.isChecked()) {
            // Written as held by the color holder: a hex string such as "#3366CC" after picking,
            // or "" after removal.
            String color = colorViewHolder.getSelectedColor();

            for(Sound sound : sounds) {
                sound.setColorCode(color);
            }
        }

        // Loop
        if(loopSectionCheckBox.isChecked()) {
            // An empty loop field gives a loop count of 0 for every sound.
            int loopCount = loopCountViewHolder.getLoopCountInput().getText().toString().isEmpty() ? 0 : Integer.parseInt(loopCountViewHolder.getLoopCountInput().getText().toString());

            for(Sound sound : sounds) {
                sound.setLoopCount(loopCount);
            }
        }

        // Save to database and storage wrapper
        SoundboardDatabaseHelper db = new SoundboardDatabaseHelper(activity);
        SoundboardStorage storage = new SoundboardStorage(activity);

        // The migration flag picks where each sound is saved: the storage wrapper if storage has
        // been migrated, otherwise the database.
        if(AppUtils.hasMigratedStorage(activity)) {
            for(Sound sound : sounds) {
                storage.updateSound(sound, activity.getSoundboard());
            }
        } else {
            for(Sound sound : sounds) {
                db.updateSoundInBoard(sound, activity.getSoundboard());
            }
        }

        // Both helpers are created and finished in either branch: the database is closed and the
        // storage is asked to save.
        db.close();
        storage.trySave();

        // Reload sounds
        activity.getSoundAdapter().notifyDataSetChanged();
        // The adapter redraws with the new values, and the player's current and active players are
        // cleared so none from before the edit are kept.
        activity.getSoundPlayer().setCurrentPlayer(null);
        activity.getSoundPlayer().getActivePlayers().clear();

        // Dismiss dialog
        dialogInterface.dismiss();
    }

    /**
     * Resets the volume, fade time, start/stop time and loop inputs, then replaces the positive
     * button's click handler. Setting the handler directly on the button means Android no longer
     * closes the dialog on that click, so it only closes when applyChanges reaches its dismiss
     * call.
     */
    void bindSaveButton(
            VolumeViewHolder volumeViewHolder, FadeViewHolder fadeViewHolder, TimeSettingViewHolder timeSettingViewHolder, LoopCountViewHolder loopCountViewHolder, CheckBox volumeSectionCheckBox,
            ArrayList<Sound> sounds, CheckBox fadeSectionCheckBox, CheckBox startStopSectionCheckBox, CheckBox thumbnailSectionCheckBox, CheckBox colorSectionCheckBox,
            SoundColorViewHolder colorViewHolder, CheckBox loopSectionCheckBox, SoundboardActivity activity, DialogInterface dialogInterface
    ) {
        // Reset view holders
        volumeViewHolder.resetVolume();
        fadeViewHolder.resetTimeInputs();
        timeSettingViewHolder.resetTimes();
        loopCountViewHolder.resetLoopCount();

        // Set save button listener; a number too large for an int keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view) -> {
            try {
                applyChanges(volumeSectionCheckBox, volumeViewHolder, sounds, fadeSectionCheckBox, fadeViewHolder, startStopSectionCheckBox, timeSettingViewHolder, thumbnailSectionCheckBox, colorSectionCheckBox, colorViewHolder, loopSectionCheckBox, loopCountViewHolder, activity, dialogInterface, view);
            } catch (NumberFormatException ignored) {}
        });
    }

    /**
     * Orientation is unlocked only when AppUtils reports the orientation lock setting as off.
     */
    private static void onDismissed(SoundboardActivity activity, Runnable onCompleteListener, DialogInterface dialog) {
        if(AppUtils.isOrientationLockOff(activity)) AppUtils.unlockOrientation(activity);
        activity.soundImporter = null;

        onCompleteListener.run();
    }

    /**
     * Uses the listener's isChecked value, while the other toggle methods read the checkbox
     * itself; both give the new state because the listener runs after the change.
     */
    private static void toggleVolumeSection(View section, CompoundButton buttonView, boolean isChecked) {
        section.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private static void toggleFadeSection(View section, CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        section.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private static void toggleStartStopSection(View section, CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        section.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private static void toggleThumbnailSection(View section, CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        section.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private static void toggleColorSection(View section, CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        section.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private static void toggleLoopSection(View section, CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        section.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests an openable image through ACTION_OPEN_DOCUMENT with read and write grant flags,
     * wrapped in a chooser titled with the thumbnail prompt.
     */
    private static void openThumbnailPicker(SoundboardActivity activity, View view) {
        Intent sendIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sendIntent.setType("image/*");
        sendIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // 1345: thumbnail selection request
        Intent shareIntent = Intent.createChooser(sendIntent, activity.getString(R.string.new_sound_select_thumbnail));
        // The result is delivered to the activity, not to this dialog, so the activity must
        // forward it to onActivityResult with the same request code.
        activity.startActivityForResult(shareIntent, 1345);
    }

    /**
     * Resets the selection to an empty string and hides the remove button; it is saved to the
     * sounds only if the thumbnail section is checked.
     */
    private void clearThumbnail(View view) {
        thumbnailSection.getRemoveThumbnailButton().setVisibility(View.GONE);
        thumbnailSection.setSelectedThumbnail("");
        thumbnailSection.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_no_thumbnail_selected);
    }

    /**
     * Ignores a null result or a result without a URI, so a cancelled picker leaves the current
     * selection as it was. Only request code 1345 updates the thumbnail section.
     */
    public void onActivityResult(int requestCode, Intent resultData) {
        if (resultData != null) {
            Uri uri = resultData.getData();

            if(uri != null) {
                try {
                    // Keeps only the read/write grant flags actually present on the result and
                    // takes a persistable permission for them, so the URI can still be opened
                    // after the app restarts.
                    int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);

                    String[] fileInformation = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
                    // Both DATA and DISPLAY_NAME are requested, but only DISPLAY_NAME is read
                    // below.
                    Cursor cursor = activity.getContentResolver().query(uri, fileInformation, null, null, null);

                    switch (requestCode) {
                        case 1345:
                            try {
                                // An empty or null cursor counts as not found and leaves the
                                // previous selection in place.
                                if (cursor != null && cursor.moveToFirst()) {
                                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                                    // The content URI string, not a file path, becomes the
                                    // selected thumbnail and is what applyChanges writes to each
                                    // sound.
                                    thumbnailSection.setSelectedThumbnail(uri.toString());
                                    // The "*c*" placeholder in the string resource is replaced by
                                    // the file's display name.
                                    thumbnailSection.getSelectedThumbnailInfo().setText(activity.getString(R.string.new_sound_selected_thumbnail).replace("*c*", displayName));
                                    thumbnailSection.getRemoveThumbnailButton().setVisibility(View.VISIBLE);
                                } else {
                                    thumbnailSection.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                                }
                            } catch (Exception e) {
                                // Any failure while reading the name shows the not-found text and
                                // is logged and recorded in Crashlytics.
                                thumbnailSection.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);

                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log("Error while getting display name of thumbnail");
                                crashlytics.recordException(e);
                            } finally {
                                // Closed in finally so the cursor is released whether or not
                                // reading succeeded.
                                if (cursor != null) cursor.close();
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Reached when taking the permission or running the query fails; the failure
                    // is printed and recorded, and the not-found text is shown only for the
                    // thumbnail request.
                    e.printStackTrace();

                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log("Error while getting thumbnail");
                    crashlytics.recordException(e);

                    if(requestCode == 1345){
                        thumbnailSection.getSelectedThumbnailInfo().setText(R.string.new_sound_thumbnail_not_found);
                    }
                }
            }
        }
    }

    /**
     * Opens a circular color wheel with a lightness slider and no alpha slider; only the positive
     * button changes the holder's color, label and remove button.
     */
    private void chooseColor(
            SoundboardActivity activity,
            SoundColorViewHolder colorViewHolder,
            View view
    ) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(activity);
        builder
                .setTitle(R.string.new_sound_color_select_color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .showAlphaSlider(false)
                .showLightnessSlider(true)
                .density(10)
                .setPositiveButton(R.string.new_sound_color_select_color_choose, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Masking with 0xFFFFFF drops the alpha byte, so a picked 0xFF3366CC
                        // becomes "#3366CC".
                        colorViewHolder.setSelectedColor(String.format("#%06X", 0xFFFFFF & selectedColor).toUpperCase());
                        colorViewHolder.getSelectedColorInfo().setText(activity.getString(R.string.new_sound_selected_color).replace("*c*", colorViewHolder.getSelectedColor()));
                        colorViewHolder.getRemoveColorButton().setVisibility(View.VISIBLE);
                    }
                }).setNegativeButton(R.string.new_sound_color_select_color_cancel, null);

        // The wheel starts at the current color only when it is non-null, non-empty and not the
        // literal text "null", since anything else would not be passed to Color.parseColor.
        if(colorViewHolder.getSelectedColor() != null && !colorViewHolder.getSelectedColor().isEmpty() && !colorViewHolder.getSelectedColor().equals("null")) {
            builder.initialColor(Color.parseColor(colorViewHolder.getSelectedColor()));
        }

        builder.build().show();
    }

    /**
     * Sets the color to an empty string, which is written to every sound on save if the color
     * section is checked.
     */
    private static void clearColor(SoundColorViewHolder colorViewHolder, View view) {
        colorViewHolder.getRemoveColorButton().setVisibility(View.GONE);
        colorViewHolder.setSelectedColor("");
        colorViewHolder.getSelectedColorInfo().setText(R.string.new_sound_color_no_color_selected);
    }
}
