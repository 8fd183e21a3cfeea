/*
 * Holds the color widgets of an item view together with the chosen color as a string, which
 * callers set and read. The holder attaches no listeners and never updates the info text itself.
 */
package app.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.pelvevio.johannes.customsoundboard.R;

public class SoundColorViewHolder extends BaseViewHolder {

    private Button selectColorButton;
    private Button removeColorButton;
    private TextView selectedColorInfo;
    private String selectedColor;

    public SoundColorViewHolder(View itemView) {
        super(itemView);

        selectColorButton = itemView.findViewById(R.id.selectColor);
        removeColorButton = itemView.findViewById(R.id.removeColor);
        selectedColorInfo = itemView.findViewById(R.id.selectedColorInfo);
        // Starts as the empty string, so getSelectedColor returns "" rather than null before any
        // setter call.
        selectedColor = "";
    }

    public Button getRemoveColorButton() {
        return removeColorButton;
    }

    public Button getSelectColorButton() {
        return selectColorButton;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public TextView getSelectedColorInfo() {
        return selectedColorInfo;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

}
