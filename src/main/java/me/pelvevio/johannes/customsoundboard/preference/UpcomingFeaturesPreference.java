/*
 * Shows a short summary of upcoming features in a settings row. setUpcomingFeatures only stores
 * the data. onBindViewHolder captures the row's views and calls refreshFeatures, which rebuilds
 * the feature rows and the labels around them from that data. refreshFeatures returns early until
 * both the data and the list container exist. Data set before binding is drawn at bind time, but
 * data set after binding needs an explicit refreshFeatures call. setLastUpdateText also has no
 * effect until the row is bound.
 */
package me.pelvevio.johannes.customsoundboard.preference;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.features.FeatureItem;
import app.features.UpcomingFeatures;

import me.pelvevio.johannes.customsoundboard.R;

public class UpcomingFeaturesPreference extends Preference {
    private TextView lastUpdateText;
    private TextView newVersionText;
    private LinearLayout featuresList;
    private UpcomingFeatures upcomingFeatures;
    private TextView tapForDetailsText;

    public UpcomingFeaturesPreference(Context context) {
        super(context);
    }

    public UpcomingFeaturesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpcomingFeaturesPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLastUpdateText(String lastUpdateText) {
        if (this.lastUpdateText != null)
            this.lastUpdateText.setText(lastUpdateText);
    }

    public void setUpcomingFeatures(UpcomingFeatures upcomingFeatures) {
        this.upcomingFeatures = upcomingFeatures;
    }

    public void refreshFeatures() {
        if (upcomingFeatures == null || featuresList == null)
            return;

        // Clearing first stops each refresh, such as the one on every rebind, from adding the same
        // rows again.
        featuresList.removeAllViews();

        // At most three features get rows; with five features, rows 0 to 2 are inflated and the
        // others only count toward the tap-for-details number.
        int displayedFeatures = Math.min(upcomingFeatures.getFeatures().size(), 3);

        for (int i = 0; i < displayedFeatures; i++) {
            FeatureItem feature = upcomingFeatures.getFeatures().get(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.single_feature_view_settings, null);

            ((TextView) view.findViewById(R.id.featureName)).setText(feature.getName());
            ((ProgressBar) view.findViewById(R.id.featureProgress)).setProgress(feature.getProgress());

            // Priority picks the bar color: 1 gives medium, 0 gives low, and any other value, such
            // as 2 or -1, falls back to high.
            int progressColor = upcomingFeatures.getHighPriorityColor();

            if (feature.getPriority() == 1)
                progressColor = upcomingFeatures.getMediumPriorityColor();
            else if (feature.getPriority() == 0)
                progressColor = upcomingFeatures.getLowPriorityColor();

            ((ProgressBar) view.findViewById(R.id.featureProgress)).getProgressDrawable()
                    .setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

            featuresList.addView(view);
        }

        // An empty feature list hides the container completely, so the row has no blank gap.
        featuresList.setVisibility(displayedFeatures > 0 ? View.VISIBLE : View.GONE);

        // The *c* placeholder in the localized template is replaced with the data's last-update
        // value.
        setLastUpdateText(getContext().getString(R.string.pref_upcoming_features_last_update)
                .replace("*c*", upcomingFeatures.getLastUpdated()));

        if (tapForDetailsText != null) {
            tapForDetailsText.setVisibility(upcomingFeatures != null ? View.VISIBLE : View.GONE);

            if (upcomingFeatures != null) {
                // An empty list shows the no-features message; otherwise *c* becomes the full
                // feature count, not the at most three rows shown.
                if (upcomingFeatures.getFeatures().isEmpty())
                    tapForDetailsText.setText(getContext()
                            .getString(R.string.pref_upcoming_features_no_upcoming_features));
                else
                    tapForDetailsText.setText(getContext()
                            .getString(R.string.pref_upcoming_features_tap_for_details)
                            .replace("*c*", Integer.toString(upcomingFeatures.getFeatures().size())));
            }
        }

        UpcomingFeatures.VersionStatus versionStatus = upcomingFeatures.getVersionStatus();
        // The label is shown for any status except UNAVAILABLE; only BETA_AVAILABLE replaces the
        // text from the layout.
        if (newVersionText != null && versionStatus != UpcomingFeatures.VersionStatus.UNAVAILABLE) {
            newVersionText.setVisibility(View.VISIBLE);

            if (versionStatus == UpcomingFeatures.VersionStatus.BETA_AVAILABLE)
                newVersionText.setText(R.string.pref_upcoming_features_new_version_beta);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        lastUpdateText = (TextView) holder.itemView.findViewById(R.id.lastUpdate);
        newVersionText = (TextView) holder.itemView.findViewById(R.id.newVersionText);
        featuresList = (LinearLayout) holder.itemView.findViewById(R.id.upcomingFeaturesList);
        tapForDetailsText = (TextView) holder.itemView.findViewById(R.id.tapForDetails);

        // Refreshing on every bind brings newly bound views up to date with data stored earlier.
        refreshFeatures();
    }
}
