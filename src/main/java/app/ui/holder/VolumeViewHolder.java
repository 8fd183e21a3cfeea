/*
 * Links a volume seek bar to a label. Each progress change, whether from the user or from
 * setVolume and resetVolume, rewrites the label by putting the current progress in place of "*c*"
 * in the template string. The seek bar holds the only copy of the value.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import me.pelvevio.johannes.customsoundboard.R;

public class VolumeViewHolder extends BaseViewHolder {

    private TextView volumeText;
    private SeekBar volumeSeekBar;

    public VolumeViewHolder(View itemView) {
        super(itemView);

        this.volumeText = itemView.findViewById(R.id.volumeText);
        this.volumeSeekBar = itemView.findViewById(R.id.volumeSeekBar);
        this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User changes are clamped to the range 0..100
                int normalizedProgress = fromUser ? Math.min(Math.max(progress, 0), 100) : progress;
                // Writes the clamped value back before updating the label, so the getVolume call
                // in updateVolumeText reads the clamped value.
                volumeSeekBar.setProgress(normalizedProgress);

                updateVolumeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing to do here
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to do here
            }
        });

        // Fills the label once for the initial progress, because no change event has fired yet.
        updateVolumeText();
    }

    private void updateVolumeText() {
        Context context = this.itemView.getContext();
        String textTemplate = context.getString(R.string.new_sound_volume);
        this.volumeText.setText(textTemplate.replace("*c*", Integer.toString(this.getVolume())));
    }

    public int getVolume() {
        return this.volumeSeekBar.getProgress();
    }

    public void resetVolume() {
        // The reset goes to 100, the top of the range that user changes are clamped to.
        this.volumeSeekBar.setProgress(100);
    }

    public void setVolume(int value) {
        this.volumeSeekBar.setProgress(value);
    }

}
