/*
 * Shows a storage chart inside a settings row. setComponents keeps the segment list in a field and
 * passes it to the chart view if one is already bound. onBindViewHolder looks up the chart and the
 * tap-to-manage label in the bound row, then replays the stored list onto them. Before the first
 * bind the view fields are null, so setComponents only stores the list and setTapToManageVisible
 * does nothing.
 */
package me.pelvevio.johannes.customsoundboard.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.view.StorageChartView;

public class StorageChartPreference extends Preference {
    private ArrayList<StorageChartView.StorageChartSegment> components;
    private StorageChartView chartView;
    private TextView tapToManageText;

    public StorageChartPreference(Context context) {
        this(context, null);
    }

    public StorageChartPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayoutResource(R.layout.preference_storage_overview);
    }

    public StorageChartPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StorageChartPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setLayoutResource(R.layout.preference_storage_overview);
    }

    public ArrayList<StorageChartView.StorageChartSegment> getComponents() {
        return components;
    }

    /**
     * Before binding, only the field changes; the chart gets the list later in onBindViewHolder.
     */
    public void setComponents(ArrayList<StorageChartView.StorageChartSegment> components) {
        this.components = components;

        if (chartView != null)
            chartView.setComponents(components);
    }

    public void setTapToManageVisible(boolean visible) {
        if (tapToManageText != null)
            tapToManageText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The view references are looked up again on each bind, because the row's views can be
        // recycled and replaced.
        chartView = (StorageChartView) holder.itemView.findViewById(R.id.storageChart);
        tapToManageText = (TextView) holder.itemView.findViewById(R.id.tapToManage);

        // With no stored list, the chart is left empty and the label keeps the visibility from its
        // layout; a non-empty list shows the label and an empty one hides it.
        if (components != null) {
            chartView.setComponents(components);

            setTapToManageVisible(components != null && !components.isEmpty());
        }
    }
}
