/*
 * Holds the thumbnail select and remove buttons, the info label, and the chosen thumbnail as a
 * string, which callers set and read. The holder attaches no listeners and never writes the info
 * label itself.
 */
package app.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.pelvevio.johannes.customsoundboard.R;

public class ThumbnailViewHolder extends BaseViewHolder {

    private Button selectThumbnailButton;
    private Button removeThumbnailButton;
    private TextView selectedThumbnailInfo;
    private String selectedThumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);

        selectThumbnailButton = itemView.findViewById(R.id.selectThumbnail);
        removeThumbnailButton = itemView.findViewById(R.id.removeThumbnail);
        selectedThumbnailInfo = itemView.findViewById(R.id.selectedThumbnailInfo);
        // Starts as the empty string, so getSelectedThumbnail returns "" rather than null until a
        // caller sets it.
        selectedThumbnail = "";
    }

    public Button getRemoveThumbnailButton() {
        return removeThumbnailButton;
    }

    public Button getSelectThumbnailButton() {
        return selectThumbnailButton;
    }

    public TextView getSelectedThumbnailInfo() {
        return selectedThumbnailInfo;
    }

    public String getSelectedThumbnail() {
        return selectedThumbnail;
    }

    public void setSelectedThumbnail(String selectedThumbnail) {
        this.selectedThumbnail = selectedThumbnail;
    }

}
