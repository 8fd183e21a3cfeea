/*
 * Edits one soundboard's name and its portrait and landscape layout settings in a dialog, then
 * stores them through SoundboardStorage. Each of the four sliders writes its value straight into
 * the soundboard's configuration on every change and then redraws its label. The two checkboxes
 * and the name are only read when save runs. The Save button's default listener does nothing; once
 * the dialog is shown, its click handler is replaced so that save can keep the dialog open on a
 * name error and dismiss it only after storing succeeds.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.InvalidIdException;
import me.pelvevio.johannes.customsoundboard.exception.NameAlreadyExistsException;

import app.soundboard.storage.SoundboardStorage;

public class EditSoundboardDialog {

	private AlertDialog dialog;
	private Context context;
	/**
	 * Edited in place: slider moves change this object at once, before any save, and Cancel does
	 * not restore earlier values here.
	 */
	private Soundboard soundboard;
	/**
	 * Optional. It runs only after a successful save, and null means no callback.
	 */
	private Runnable saveCallback;

	private TextInputLayout nameInputLayout;
	private TextInputEditText nameInput;
	private CheckBox portraitConsistentSizeCheck;
	private TextView portraitMaxNameLengthText;
	private SeekBar portraitMaxNameLengthSlider;
	private TextView portraitSoundsPerRowText;
	private SeekBar portraitSoundsPerRowSlider;
	private CheckBox landscapeConsistentSizeCheck;
	private TextView landscapeMaxNameLengthText;
	private SeekBar landscapeMaxNameLengthSlider;
	private TextView landscapeSoundsPerRowText;
	private SeekBar landscapeSoundsPerRowSlider;

	public EditSoundboardDialog(Context context, final Soundboard soundboard) {
		this.context = context;
		this.soundboard = soundboard;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_soundboard, null);

		this.dialog = new MaterialAlertDialogBuilder(context)
			.setView(view)
			.create();

		this.nameInputLayout = view.findViewById(R.id.soundboardNameInputLayout);
		this.nameInput = view.findViewById(R.id.soundboardNameInput);
		this.portraitConsistentSizeCheck = view.findViewById(R.id.portraitConsistentSoundSize);
		this.portraitMaxNameLengthText = view.findViewById(R.id.portraitMaxNameLengthText);
		this.portraitMaxNameLengthSlider = view.findViewById(R.id.portraitMaxNameLengthSlider);
		this.portraitSoundsPerRowText = view.findViewById(R.id.portraitSoundsPerRowText);
		this.portraitSoundsPerRowSlider = view.findViewById(R.id.portraitSoundsPerRowSlider);
		this.landscapeConsistentSizeCheck = view.findViewById(R.id.landscapeConsistentSoundSize);
		this.landscapeMaxNameLengthText = view.findViewById(R.id.landscapeMaxNameLengthText);
		this.landscapeMaxNameLengthSlider = view.findViewById(R.id.landscapeMaxNameLengthSlider);
		this.landscapeSoundsPerRowText = view.findViewById(R.id.landscapeSoundsPerRowText);
		this.landscapeSoundsPerRowSlider = view.findViewById(R.id.landscapeSoundsPerRowSlider);

		this.nameInput.setText(soundboard.getName());
		// The controls are filled before the slider listeners exist, so the setProgress calls here
		// do not write back into the configuration.
		this.refreshControls();

		this.portraitMaxNameLengthSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				soundboard.getConfiguration().getPortraitConfig().setMaximumNameLength(progress);
				// Redraws the label. Its setProgress repeats the value the slider already holds,
				// and setting the same value again fires no further change, so this does not loop.
				updatePortraitMaxNameLength();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		this.portraitSoundsPerRowSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				soundboard.getConfiguration().getPortraitConfig().setSoundsPerRow(progress);
				updatePortraitSoundsPerRow();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		this.landscapeMaxNameLengthSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				soundboard.getConfiguration().getLandscapeConfig().setMaximumNameLength(progress);
				updateLandscapeMaxNameLength();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		this.landscapeSoundsPerRowSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				soundboard.getConfiguration().getLandscapeConfig().setSoundsPerRow(progress);
				updateLandscapeSoundsPerRow();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		// The empty listener still creates the button. The real save handler is attached in
		// onDialogShown, because a listener set through setButton is followed by an automatic
		// dismiss, which would close the dialog even when the name is rejected.
		this.dialog.setButton(
			DialogInterface.BUTTON_POSITIVE,
			this.context.getString(R.string.dialog_edit_soundboard_save),
			EditSoundboardDialog::onSaveClicked
		);

		this.dialog.setButton(
			DialogInterface.BUTTON_NEGATIVE,
			context.getString(R.string.dialog_edit_soundboard_cancel),
			EditSoundboardDialog::onCancelClicked
		);

		// getButton returns the button only once the dialog has been shown, which is why the
		// rebinding waits for this callback.
		this.dialog.setOnShowListener(this::onDialogShown);

		this.dialog.setTitle(R.string.dialog_edit_soundboard_title);
		// Back presses and outside taps do not close the dialog, so it ends only through Save or
		// Cancel.
		this.dialog.setCancelable(false);
	}

	private static void onSaveClicked(DialogInterface dialog, int which) {}
	/**
	 * Cancel relies on the dialog's automatic dismiss after the listener runs; nothing is saved or
	 * reverted.
	 */
	private static void onCancelClicked(DialogInterface dialog, int which) {}

	/**
	 * The steps run in order: clear the old error, copy the checkbox states, rename, update, write
	 * to storage, log analytics, run the callback, dismiss. If a call in the try block throws one
	 * of the caught exceptions, the later steps are skipped, an error appears under the name field
	 * and the dialog stays open. By then the checkbox values have already been copied into the
	 * soundboard.
	 */
	private void save() {
		// Clearing first stops a message from an earlier failed attempt from lingering after a
		// retry.
		this.nameInputLayout.setError(null);
		this.soundboard.getConfiguration().getPortraitConfig().setConsistentSoundSize(this.portraitConsistentSizeCheck.isChecked());
		this.soundboard.getConfiguration().getLandscapeConfig().setConsistentSoundSize(this.landscapeConsistentSizeCheck.isChecked());

		final SoundboardStorage storage = new SoundboardStorage(context);

		try {
			storage.renameSoundboard(soundboard, nameInput.getText().toString());
			storage.updateSoundboard(soundboard);
			storage.trySave();

			Bundle bundle = new Bundle();
			bundle.putBoolean("consistentSizePortrait", soundboard.getConfiguration().getPortraitConfig().isConsistentSoundSize());
			bundle.putInt("maxNameLengthPortrait", soundboard.getConfiguration().getPortraitConfig().getMaximumNameLength());
			bundle.putInt("soundsPerRowPortrait", soundboard.getConfiguration().getPortraitConfig().getSoundsPerRow());
			bundle.putBoolean("consistentSizeLandscape", soundboard.getConfiguration().getLandscapeConfig().isConsistentSoundSize());
			bundle.putInt("maxNameLengthLandscape", soundboard.getConfiguration().getLandscapeConfig().getMaximumNameLength());
			bundle.putInt("soundsPerRowLandscape", soundboard.getConfiguration().getLandscapeConfig().getSoundsPerRow());
			FirebaseAnalytics.getInstance(context).logEvent("edit_soundboard", bundle);

			if (saveCallback != null)
				saveCallback.run();

			dialog.dismiss();
		} catch (EmptyNameException e) {
			nameInputLayout.setError(context.getString(R.string.dialog_edit_soundboard_error_empty_name));
		} catch (NameAlreadyExistsException | InvalidIdException e) {
			nameInputLayout.setError(context.getString(R.string.dialog_edit_soundboard_error_name_already_exists));
		}
	}

	/**
	 * Pushes the current configuration into all six controls; each update method sets both the
	 * label text and the slider position.
	 */
	private void refreshControls() {
		this.portraitConsistentSizeCheck.setChecked(this.soundboard.getConfiguration().getPortraitConfig().isConsistentSoundSize());
		this.updatePortraitMaxNameLength();
		this.updatePortraitSoundsPerRow();

		this.landscapeConsistentSizeCheck.setChecked(this.soundboard.getConfiguration().getLandscapeConfig().isConsistentSoundSize());
		this.updateLandscapeMaxNameLength();
		this.updateLandscapeSoundsPerRow();
	}

	private void updateLandscapeMaxNameLength() {
		// Each occurrence of *c* in the string resource becomes the number, so a maximum name
		// length of 12 puts 12 where *c* stood.
		this.landscapeMaxNameLengthText.setText(this.context.getString(R.string.dialog_edit_soundboard_max_name_length).replace("*c*", Integer.toString(this.soundboard.getConfiguration().getLandscapeConfig().getMaximumNameLength())));
		this.landscapeMaxNameLengthSlider.setProgress(this.soundboard.getConfiguration().getLandscapeConfig().getMaximumNameLength());
	}

	private void updateLandscapeSoundsPerRow() {
		this.landscapeSoundsPerRowText.setText(this.context.getString(R.string.dialog_edit_soundboard_sounds_per_row).replace("*c*", Integer.toString(this.soundboard.getConfiguration().getLandscapeConfig().getSoundsPerRow())));
		this.landscapeSoundsPerRowSlider.setProgress(this.soundboard.getConfiguration().getLandscapeConfig().getSoundsPerRow());
	}

	private void updatePortraitMaxNameLength() {
		this.portraitMaxNameLengthText.setText(this.context.getString(R.string.dialog_edit_soundboard_max_name_length).replace("*c*", Integer.toString(this.soundboard.getConfiguration().getPortraitConfig().getMaximumNameLength())));
		this.portraitMaxNameLengthSlider.setProgress(this.soundboard.getConfiguration().getPortraitConfig().getMaximumNameLength());
	}

	private void updatePortraitSoundsPerRow() {
		this.portraitSoundsPerRowText.setText(this.context.getString(R.string.dialog_edit_soundboard_sounds_per_row).replace("*c*", Integer.toString(this.soundboard.getConfiguration().getPortraitConfig().getSoundsPerRow())));
		this.portraitSoundsPerRowSlider.setProgress(this.soundboard.getConfiguration().getPortraitConfig().getSoundsPerRow());
	}

	/**
	 * The View parameter is ignored; it is there only to fit the View.OnClickListener signature.
	 */
	private void onSaveButtonClick(View view) {
		save();
	}

	private void onDialogShown(DialogInterface dialog) {
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onSaveButtonClick);
	}

	/**
	 * Holds a single callback, so a later call replaces the earlier one.
	 */
	public void setOnSavedListener(Runnable callback) {
		this.saveCallback = callback;
	}

	public void show() {
		this.dialog.show();
	}

}
