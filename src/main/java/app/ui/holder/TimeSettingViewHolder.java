/*
 * Shows a start time and a stop time, each as minute, second and millisecond text fields with a
 * preview button. setStartTime and setStopTime split a millisecond count into zero-padded fields,
 * resetTimes writes zeros into all six, and setPreviewVisible shows or hides both buttons
 * together. Turning the field text back into a number is left to callers, who use the getters.
 */
package app.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import me.pelvevio.johannes.customsoundboard.R;

public class TimeSettingViewHolder extends BaseViewHolder {

    private TextInputEditText startMinuteInput;
    private TextInputEditText startSecondInput;
    private TextInputEditText startMillisecondInput;
    private Button startPreview;

    private TextInputEditText stopMinuteInput;
    private TextInputEditText stopSecondInput;
    private TextInputEditText stopMillisecondInput;
    private Button stopPreview;

    public TimeSettingViewHolder(View itemView) {
        super(itemView);

        this.startMinuteInput = itemView.findViewById(R.id.startTimeSettingMinuteInput);
        this.startSecondInput = itemView.findViewById(R.id.startTimeSettingSecondInput);
        this.startMillisecondInput = itemView.findViewById(R.id.startTimeSettingMillisecondInput);
        this.startPreview = itemView.findViewById(R.id.startTimeSettingPreview);

        this.stopMinuteInput = itemView.findViewById(R.id.stopTimeSettingMinuteInput);
        this.stopSecondInput = itemView.findViewById(R.id.stopTimeSettingSecondInput);
        this.stopMillisecondInput = itemView.findViewById(R.id.stopTimeSettingMillisecondInput);
        this.stopPreview = itemView.findViewById(R.id.stopTimeSettingPreview);
    }

    public void resetTimes() {
        // The padding matches the setters, with three digits for milliseconds and two for seconds
        // and minutes, so a reset shows 00 : 00 : 000.
        this.startMillisecondInput.setText(String.format("%03d", 0));
        this.startSecondInput.setText(String.format("%02d", 0));
        this.startMinuteInput.setText(String.format("%02d", 0));

        this.stopMillisecondInput.setText(String.format("%03d", 0));
        this.stopSecondInput.setText(String.format("%02d", 0));
        this.stopMinuteInput.setText(String.format("%02d", 0));
    }

    public void setPreviewVisible(boolean visible) {
        if (visible) {
            this.startPreview.setVisibility(View.VISIBLE);
            this.stopPreview.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so hidden buttons also give up their space in the
            // layout.
            this.startPreview.setVisibility(View.GONE);
            this.stopPreview.setVisibility(View.GONE);
        }
    }

    /**
     * value is in milliseconds, split into second-of-minute and minute-of-hour in any time zone:
     * 83450 shows 01 : 23 : 450, and values of an hour or more wrap around.
     */
    public void setStartTime(int value) {
        // Zero and negative values both show all zeros, so a negative count never reaches the
        // formatting below.
        if (value > 0) {
            // Example: 125999 gives 999 ms, 125999 / 1000 % 60 = 5 seconds and 125999 / 60000 % 60
            // = 2 minutes, shown as 02 : 05 : 999.
            int milliseconds = value % 1000;

            this.startMillisecondInput.setText(String.format("%03d", milliseconds));
            this.startSecondInput.setText(String.format("%02d", value / 1000 % 60));
            this.startMinuteInput.setText(String.format("%02d", value / 60000 % 60));
        } else {
            this.startMillisecondInput.setText(String.format("%03d", 0));
            this.startSecondInput.setText(String.format("%02d", 0));
            this.startMinuteInput.setText(String.format("%02d", 0));
        }
    }

    /**
     * Uses the same split, padding and non-positive case as setStartTime, applied to the stop
     * fields.
     */
    public void setStopTime(int value) {
        if (value > 0) {
            int milliseconds = value % 1000;

            this.stopMillisecondInput.setText(String.format("%03d", milliseconds));
            this.stopSecondInput.setText(String.format("%02d", value / 1000 % 60));
            this.stopMinuteInput.setText(String.format("%02d", value / 60000 % 60));
        } else {
            this.stopMillisecondInput.setText(String.format("%03d", 0));
            this.stopSecondInput.setText(String.format("%02d", 0));
            this.stopMinuteInput.setText(String.format("%02d", 0));
        }
    }

    /**
     * The getters return the widgets themselves, and no combined time value is stored, so a caller
     * reading a time back must parse the three fields.
     */
    public TextInputEditText getStartMillisecondInput() {
        return startMillisecondInput;
    }

    public TextInputEditText getStartMinuteInput() {
        return startMinuteInput;
    }

    public Button getStartPreview() {
        return startPreview;
    }

    public TextInputEditText getStartSecondInput() {
        return startSecondInput;
    }

    public TextInputEditText getStopMillisecondInput() {
        return stopMillisecondInput;
    }

    public TextInputEditText getStopMinuteInput() {
        return stopMinuteInput;
    }

    public Button getStopPreview() {
        return stopPreview;
    }

    public TextInputEditText getStopSecondInput() {
        return stopSecondInput;
    }

}
