/*
 * Looks up the fade-in and fade-out widgets of one item view once and returns them through
 * getters, so callers read and change the checkboxes and time fields directly. The holder stores
 * no values of its own; all state lives in the widgets.
 */
package app.ui.holder;

import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputEditText;

import me.pelvevio.johannes.customsoundboard.R;

public class FadeViewHolder extends BaseViewHolder {

    private CheckBox fadeInCheckBox;
    private CheckBox fadeInOnPlayCheckBox;
    private TextInputEditText fadeInTimeInput;

    private CheckBox fadeOutCheckBox;
    private CheckBox fadeOutOnPauseCheckBox;
    private CheckBox fadeOutOnStopCheckBox;
    private TextInputEditText fadeOutTimeInput;

    public FadeViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null for an id that is not in itemView, so the view must contain
        // all seven ids or the getters return null.
        this.fadeInCheckBox = itemView.findViewById(R.id.fadeInCheckBox);
        this.fadeInOnPlayCheckBox = itemView.findViewById(R.id.fadeInOnPlayCheckBox);
        this.fadeInTimeInput = itemView.findViewById(R.id.fadeInTimeInput);

        this.fadeOutCheckBox = itemView.findViewById(R.id.fadeOutCheckBox);
        this.fadeOutOnPauseCheckBox = itemView.findViewById(R.id.fadeOutOnPauseCheckBox);
        this.fadeOutOnStopCheckBox = itemView.findViewById(R.id.fadeOutOnStopCheckBox);
        this.fadeOutTimeInput = itemView.findViewById(R.id.fadeOutTimeInput);
    }

    public void resetTimeInputs() {
        // Both time fields are set to the text "0" rather than cleared; the checkboxes keep their
        // state.
        this.fadeInTimeInput.setText(Integer.toString(0));
        this.fadeOutTimeInput.setText(Integer.toString(0));
    }

    public CheckBox getFadeInCheckBox() {
        return fadeInCheckBox;
    }

    public CheckBox getFadeInOnPlayCheckBox() {
        return fadeInOnPlayCheckBox;
    }

    public TextInputEditText getFadeInTimeInput() {
        return fadeInTimeInput;
    }

    public CheckBox getFadeOutCheckBox() {
        return fadeOutCheckBox;
    }

    public CheckBox getFadeOutOnPauseCheckBox() {
        return fadeOutOnPauseCheckBox;
    }

    public CheckBox getFadeOutOnStopCheckBox() {
        return fadeOutOnStopCheckBox;
    }

    public TextInputEditText getFadeOutTimeInput() {
        return fadeOutTimeInput;
    }

}
