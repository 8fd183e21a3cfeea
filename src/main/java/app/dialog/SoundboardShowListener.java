/*
 * Defers the bulk edit dialog's save wiring until the dialog is visible. The constructor captures
 * fourteen references, and onShow passes thirteen of them plus the shown dialog to the owner.
 * Nothing is read, copied or checked here, so the checkboxes and holders carry whatever state they
 * hold when bindSaveButton uses them.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.ui.holder.FadeViewHolder;
import app.ui.holder.LoopCountViewHolder;
import app.ui.holder.SoundColorViewHolder;
import app.ui.holder.TimeSettingViewHolder;
import app.ui.holder.VolumeViewHolder;

import java.util.ArrayList;

import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

/**
 * Stores the controls gathered while building the dialog and, once the dialog is shown, hands them
 * with the dialog to BulkEditDialog.bindSaveButton. References are kept as given, including
 * sounds.
 */
public final class SoundboardShowListener implements DialogInterface.OnShowListener {
	/**
	 * Receiver of the forwarded call; it is not itself passed to bindSaveButton.
	 */
	public final BulkEditDialog owner;
	public final VolumeViewHolder volumeViewHolder;
	public final FadeViewHolder fadeViewHolder;
	public final TimeSettingViewHolder timeSettingViewHolder;
	public final LoopCountViewHolder loopCountViewHolder;
	public final CheckBox volumeSectionCheckBox;
	/**
	 * A raw ArrayList, so its element type is not checked at compile time.
	 */
	public final ArrayList sounds;
	public final CheckBox fadeSectionCheckBox;
	public final CheckBox startStopSectionCheckBox;
	public final CheckBox thumbnailSectionCheckBox;
	public final CheckBox colorSectionCheckBox;
	public final SoundColorViewHolder colorViewHolder;
	public final CheckBox loopSectionCheckBox;
	/**
	 * Forwarded as is, typed as SoundboardActivity rather than a plain Context.
	 */
	public final SoundboardActivity activity;

	/**
	 * There are no null checks; a null argument is simply forwarded on show.
	 */
	public SoundboardShowListener(final BulkEditDialog owner, final VolumeViewHolder volumeViewHolder, final FadeViewHolder fadeViewHolder, final TimeSettingViewHolder timeSettingViewHolder, final LoopCountViewHolder loopCountViewHolder, final CheckBox volumeSectionCheckBox, final ArrayList sounds, final CheckBox fadeSectionCheckBox, final CheckBox startStopSectionCheckBox, final CheckBox thumbnailSectionCheckBox, final CheckBox colorSectionCheckBox, final SoundColorViewHolder colorViewHolder, final CheckBox loopSectionCheckBox, final SoundboardActivity activity) {
		this.owner = owner;
		this.volumeViewHolder = volumeViewHolder;
		this.fadeViewHolder = fadeViewHolder;
		this.timeSettingViewHolder = timeSettingViewHolder;
		this.loopCountViewHolder = loopCountViewHolder;
		this.volumeSectionCheckBox = volumeSectionCheckBox;
		this.sounds = sounds;
		this.fadeSectionCheckBox = fadeSectionCheckBox;
		this.startStopSectionCheckBox = startStopSectionCheckBox;
		this.thumbnailSectionCheckBox = thumbnailSectionCheckBox;
		this.colorSectionCheckBox = colorSectionCheckBox;
		this.colorViewHolder = colorViewHolder;
		this.loopSectionCheckBox = loopSectionCheckBox;
		this.activity = activity;
	}

	/**
	 * Runs on every show, so showing the same dialog again calls bindSaveButton again with the
	 * same references.
	 */
	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		// Argument order must match bindSaveButton exactly. Six arguments are CheckBoxes, so
		// swapping two of them still compiles and silently binds the wrong box.
		this.owner.bindSaveButton(this.volumeViewHolder, this.fadeViewHolder, this.timeSettingViewHolder, this.loopCountViewHolder, this.volumeSectionCheckBox, this.sounds, this.fadeSectionCheckBox, this.startStopSectionCheckBox, this.thumbnailSectionCheckBox, this.colorSectionCheckBox, this.colorViewHolder, this.loopSectionCheckBox, this.activity, dialogInterface);
	}
}
