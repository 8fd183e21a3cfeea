/*
 * A master-volume slider with a percentage label. Every progress change updates the label and
 * passes progress / 100 to the listener. The value is written to the default shared preferences
 * only when a touch drag ends. setMasterVolume also goes through onProgressChanged when it changes
 * the value, so it updates the label and listener but does not persist anything.
 */
package me.pelvevio.johannes.customsoundboard.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import me.pelvevio.johannes.customsoundboard.R;

public class MasterVolumeView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    private SeekBar slider;
    private TextView volumeText;
    private SharedPreferences preferences;
    private OnMasterVolumeChangedListener volumeListener;

    public MasterVolumeView(Context context) {
        this(context, null);
    }

    public MasterVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MasterVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        LayoutInflater.from(context).inflate(R.layout.action_master_volume, this, true);

        slider = findViewById(R.id.masterVolumeSlider);
        slider.setOnSeekBarChangeListener(this);

        volumeText = findViewById(R.id.masterVolumeText);

        // No listener can be registered yet, so this first call only sets the label text.
        refreshVolume();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and setMasterVolume calls; fromUser is not checked.
        refreshVolume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the released position is stored, as a fraction: progress 75 is saved as 0.75f.
        preferences.edit().putFloat(context.getString(R.string.pref_master_volume),
                seekBar.getProgress() / 100f).apply();
    }

    public void setOnMasterVolumeChangedListener(OnMasterVolumeChangedListener listener) {
        volumeListener = listener;
    }

    public void setMasterVolume(float masterVolume) {
        // The cast truncates: 0.756f becomes 75. If that equals the current progress, no change
        // callback runs.
        slider.setProgress((int) (masterVolume * 100));
    }

    public void refreshVolume() {
        int progress = slider.getProgress();

        // Puts the integer percentage in place of the template's *c* placeholder.
        volumeText.setText(context.getString(R.string.menu_soundboard_master_volume_text)
                .replace("*c*", Integer.toString(progress)));

        if (volumeListener != null)
            volumeListener.onVolumeChanged(progress / 100f);
    }

    public interface OnMasterVolumeChangedListener {
        void onVolumeChanged(float volume);
    }
}
