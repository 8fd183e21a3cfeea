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
 * with the dialog to BulkEditDialog.bindSaveAction. References are kept as given, including
 * soundList.
 */
public final class SoundboardShowListener implements DialogInterface.OnShowListener {
	public final BulkEditDialog owner;
	public final VolumeViewHolder state;
	public final FadeViewHolder presenter;
	public final TimeSettingViewHolder sounds;
	public final LoopCountViewHolder options;
	public final CheckBox consistentSizeCheck;
	public final ArrayList soundList;
	public final CheckBox showNamesCheck;
	public final CheckBox showIdsCheck;
	public final CheckBox hideNamesCheck;
	public final CheckBox hideIdsCheck;
	public final SoundColorViewHolder adapter;
	public final CheckBox soundNumbersCheck;
	public final SoundboardActivity activity;

	public SoundboardShowListener(final BulkEditDialog owner, final VolumeViewHolder state, final FadeViewHolder presenter, final TimeSettingViewHolder sounds, final LoopCountViewHolder options, final CheckBox consistentSizeCheck, final ArrayList soundList, final CheckBox showNamesCheck, final CheckBox showIdsCheck, final CheckBox hideNamesCheck, final CheckBox hideIdsCheck, final SoundColorViewHolder adapter, final CheckBox soundNumbersCheck, final SoundboardActivity activity) {
		this.owner = owner;
		this.state = state;
		this.presenter = presenter;
		this.sounds = sounds;
		this.options = options;
		this.consistentSizeCheck = consistentSizeCheck;
		this.soundList = soundList;
		this.showNamesCheck = showNamesCheck;
		this.showIdsCheck = showIdsCheck;
		this.hideNamesCheck = hideNamesCheck;
		this.hideIdsCheck = hideIdsCheck;
		this.adapter = adapter;
		this.soundNumbersCheck = soundNumbersCheck;
		this.activity = activity;
	}

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		// Argument order must match bindSaveButton exactly. Six arguments are CheckBoxes, so
		// swapping two of them still compiles and silently binds the wrong box.
		this.owner.bindSaveButton(this.state, this.presenter, this.sounds, this.options, this.consistentSizeCheck, this.soundList, this.showNamesCheck, this.showIdsCheck, this.hideNamesCheck, this.hideIdsCheck, this.adapter, this.soundNumbersCheck, this.activity, dialogInterface);
	}
}
