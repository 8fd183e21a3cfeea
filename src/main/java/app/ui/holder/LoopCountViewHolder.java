/*
 * Wraps the single loop-count field of an item view and provides a reset that writes the text "0"
 * into it.
 */
package app.ui.holder;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import me.pelvevio.johannes.customsoundboard.R;

public class LoopCountViewHolder extends BaseViewHolder {

	private TextInputEditText loopCountInput;

	public LoopCountViewHolder(View itemView) {
		super(itemView);

		this.loopCountInput = itemView.findViewById(R.id.loopCountInput);
	}

	public TextInputEditText getLoopCountInput() {
		return this.loopCountInput;
	}

	public void resetLoopCount() {
		this.loopCountInput.setText(Integer.toString(0));
	}

}
