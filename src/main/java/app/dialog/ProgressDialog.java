/*
 * Wraps a non-cancelable Material alert dialog holding a progress bar, an info text and a step
 * text. setProgressFraction computes a percentage and passes it to setProgressSteps, which writes
 * a "step / max" label and calls setProgress; a negative progress turns the bar indeterminate. The
 * remaining methods pass straight through to the dialog or the views.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.pelvevio.johannes.customsoundboard.R;

public class ProgressDialog {
    /**
     * Context
     */
    protected Context context;

    /**
     * Dialog
     */
    protected AlertDialog dialog;

    /**
     * Progress bar
     */
    protected ProgressBar progressBar;

    /**
     * Info text
     */
    protected TextView infoText;

    /**
     * Step text view
     * */
    protected TextView stepText;

    public ProgressDialog(Context context) {
        this.context = context;

        // Inflate view
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_progress, null);

        progressBar = view.findViewById(R.id.progressBar);
        infoText = view.findViewById(R.id.progressInfoText);
        stepText = view.findViewById(R.id.progressStepText);

        // Build dialog
        dialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(false)
                .create();
    }

    /**
     * A negative value switches the bar to indeterminate mode; on API 24 and above the change is
     * animated.
     */
    public void setProgress(int progress) {
        // Determine whether a indeterminate progress bar must be shown
        setIndeterminate(progress < 0);

        // Set progress
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     * A negative max means the total is unknown and shows "?", so step 4 gives "4 / ?".
     */
    public void setProgressSteps(int progress, int step, int max) {
        // Set progress
        setProgress(progress);

        // Set steps
        if(max >= 0) {
            stepText.setText(String.format("%d / %d", step, max));
        } else {
            stepText.setText(String.format("%d / ?", step));
        }
    }

    public void cancel() {
        dialog.cancel();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    /**
     * The percentage is truncated: 3 of 8 gives 37.5, shown as 37 with "3 / 8". With a max of 0,
     * Java's cast turns a positive current into Integer.MAX_VALUE and a current of 0 into 0.
     */
    public void setProgressFraction(int current, int max) {
        setProgressSteps((int) ((double) current / max * 100.0), current, max);
    }

    public void setInfoText(String infoText) {
        this.infoText.setText(infoText);
    }

    public void setTitle(int title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
    }
}
