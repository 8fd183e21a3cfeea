/*
 * Shows a list of planned features handed over in intent extras, opened by an info row with the
 * last-update text and extra notes. Every extra is required: the feature list, a non-empty
 * last-update string, the extra notes and the three priority colors; if any is missing the screen
 * closes at once. The adapter treats position 0 as the info row and every later position as a
 * feature, tinting each progress bar with the color for its priority.
 */
package me.pelvevio.johannes.customsoundboard.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import me.pelvevio.johannes.customsoundboard.R;

import base.BaseActivity;

import app.features.FeatureItem;

public class UpcomingFeaturesActivity extends BaseActivity {
    /**
     * The list taken from the intent, with the info placeholder inserted at index 0 when needed.
     */
    private ArrayList<FeatureItem> features;
    /**
     * ARGB colors read from the intent; the adapter picks one per row by priority.
     */
    private int highPriorityColor;
    private int mediumPriorityColor;
    private int lowPriorityColor;

    // Pads the bottom of the view by both bottom insets
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom + keyboard.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_features);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Object featureList = getIntent().getSerializableExtra("features");
        String lastUpdated = getIntent().getStringExtra("lastUpdate");
        String additionalInfo = getIntent().getStringExtra("additionalInfo");
        // -1 is the default that marks a color as missing. A real color whose int value is -1,
        // which is opaque white in ARGB, counts as missing too.
        highPriorityColor = getIntent().getIntExtra("highPriorityColor", -1);
        mediumPriorityColor = getIntent().getIntExtra("mediumPriorityColor", -1);
        lowPriorityColor = getIntent().getIntExtra("lowPriorityColor", -1);

        // The notes may be an empty string, but the last-update text may not.
        if (lastUpdated == null || lastUpdated.isEmpty() || additionalInfo == null || !(featureList instanceof ArrayList) || highPriorityColor == -1 || mediumPriorityColor == -1 || lowPriorityColor == -1) {
            finish();
            return;
        }

        features = (ArrayList<FeatureItem>) featureList;
        FeatureItem lastUpdateFeaturePlaceholder = new FeatureItem();

        // The placeholder's name holds the filled-in last-update line, a blank line and the notes.
        // Row 0 shows it as the description.
        lastUpdateFeaturePlaceholder.setName(getString(R.string.pref_upcoming_features_last_update).replace("*c*", lastUpdated) + "\n\n" + additionalInfo);

        // The placeholder is not added to an empty list, or when the first item's name already
        // contains the last-update text.
        if (!features.isEmpty() && !features.get(0).getName().contains(lastUpdated))
            features.add(0, lastUpdateFeaturePlaceholder);

        RecyclerView featureListView = findViewById(R.id.featureList);
        ViewCompat.setOnApplyWindowInsetsListener(featureListView, UpcomingFeaturesActivity::applyInsets);
        featureListView.setAdapter(new FeatureAdapter(features));
        featureListView.setItemAnimator(new DefaultItemAnimator());
        featureListView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration featuresItemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        Drawable listItemDivider = ResourcesCompat.getDrawable(getResources(), R.drawable.list_divider, getTheme());
        // If the divider drawable can't be loaded, the decoration's default divider is kept.
        if (listItemDivider != null) featuresItemDecoration.setDrawable(listItemDivider);
        featureListView.addItemDecoration(featuresItemDecoration);

        FirebaseAnalytics.getInstance(this).logEvent("show_upcoming_features", new Bundle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    private class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {
        private ArrayList<FeatureItem> features;

        public FeatureAdapter(ArrayList<FeatureItem> features) {
            this.features = features;
        }

        @Override
        public void onBindViewHolder(FeatureViewHolder holder, int position) {
            // Row 0 shows a fixed title with the placeholder text as its description. Other rows
            // show name, description, done text and progress. A progress of -1 hides the bar,
            // which is what row 0 keeps.
            FeatureItem feature = features.get(position);
            String name = null;
            String description = null;
            String done = null;
            int progress = - 1;

            switch (getItemViewType(position)) {
                case 0:
                    name = getString(R.string.pref_upcoming_features_only_available_in_english);
                    description = feature.getName();
                    break;
                case 1:
                    name = feature.getName();
                    description = feature.getDescription();

                    // A done value that is null or the literal text "null" is treated as missing,
                    // and the done line stays hidden.
                    if (feature.getDone() != null && !feature.getDone().equals("null"))
                        done = getString(R.string.pref_upcoming_features_done).replace("*c*", feature.getDone());

                    progress = feature.getProgress();
                    break;
            }

            holder.featureNameView.setVisibility(name == null ? View.GONE : View.VISIBLE);
            holder.featureNameView.setText(name);

            holder.descriptionView.setVisibility(description == null ? View.GONE : View.VISIBLE);
            holder.descriptionView.setText(description);

            holder.doneView.setVisibility(done == null || done.isEmpty() || done.equals("null") ? View.GONE : View.VISIBLE);
            holder.doneView.setText(done);

            holder.suggestedByView.setVisibility(feature.getUserSuggestion() ? View.VISIBLE : View.GONE);
            holder.progressView.setVisibility(progress == - 1 ? View.GONE : View.VISIBLE);
            holder.progressView.setProgress(progress);

            // Priority 1 picks the medium color, 0 the low color, and every other value the high
            // color; priority 2 therefore tints the bar in the high color.
            int feature_priority_color = highPriorityColor;

            if (feature.getPriority() == 1) {
                feature_priority_color = mediumPriorityColor;
            } else if (feature.getPriority() == 0) {
                feature_priority_color = lowPriorityColor;
            }

            // SRC_IN tints the progress drawable with the chosen priority color.
            holder.progressView.getProgressDrawable().setColorFilter(feature_priority_color, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public FeatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.single_feature_view_activity, viewGroup, false);
            return new FeatureViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return features.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first position is the info row; every other position is a feature row.
            return position == 0 ? 0 : 1;
        }

        private class FeatureViewHolder extends RecyclerView.ViewHolder {
            TextView featureNameView;
            TextView descriptionView;
            TextView doneView;
            TextView suggestedByView;
            ProgressBar progressView;

            public FeatureViewHolder(View view) {
                super(view);
                featureNameView = view.findViewById(R.id.featureName);
                descriptionView = view.findViewById(R.id.featureDescription);
                doneView = view.findViewById(R.id.featureDone);
                suggestedByView = view.findViewById(R.id.featureSuggestedByUser);
                progressView = view.findViewById(R.id.featureProgress);
            }
        }
    }
}
