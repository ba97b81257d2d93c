/*
 * A list adapter over SettingsExperiment rows, where each row shows the display name, the id and
 * the name of the selected variant. setData only swaps the list reference, so callers must call
 * notifyDataSetChanged. getData hands out the live list, so edits made by ExperimentsActivity
 * appear after that call. getExperiments turns the current selections into Experiment objects.
 */
package com.renlenex.analytics.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenex.analytics.Experiment;
import com.palabs.fonty.R;
import com.renlenex.analytics.ui.model.SettingsExperiment;

import java.util.ArrayList;
import java.util.List;

public class ExperimentsAdapter extends BaseAdapter {
    private List<SettingsExperiment> data;
    private LayoutInflater inflater;

    public ExperimentsAdapter(Context context) {
        // Starting with an empty list lets getCount return 0 before any data arrives.
        data = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<SettingsExperiment> getData() {
        return data;
    }

    public void setData(List<SettingsExperiment> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when no recycled view is offered.
            convertView = inflater.inflate(R.layout.experiment_item, parent, false);
        }
        ViewHolder holder = new ViewHolder();
        holder.setExperimentName((TextView) convertView.findViewById(R.id.experiment_name));
        holder.setExperimentVariant((TextView) convertView.findViewById(R.id.experiment_variant));
        holder.setExperimentId((TextView) convertView.findViewById(R.id.experiment_id));
        SettingsExperiment se = data.get(position);
        holder.getExperimentName().setText(se.getDisplayName());


        holder.getExperimentId().setText(se.getId());

        // The selected index must fall inside the variants list, or get throws.
        holder.getExperimentVariant().setText(se.getVariants().get(se.getSelectedVariantIndex()));
        return convertView;
    }

    public List<Experiment> getExperiments() {
        List<Experiment> experiments = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            SettingsExperiment settingsExperiment = data.get(i);
            // Rows set to "none" are skipped. For example, variants [none, A, B] with index 2 give
            // Experiment(id, "B"), and index 0 gives nothing.
            if (!"none".equals(settingsExperiment.getVariants().get(settingsExperiment.getSelectedVariantIndex())))
                experiments.add(new Experiment(settingsExperiment.getId(), settingsExperiment.getVariants().get(settingsExperiment.getSelectedVariantIndex())));
        }
        return experiments;
    }

    /**
     * Holds the three text views of one row.
     */
    class ViewHolder {
        public TextView getExperimentName() {
            return experimentName;
        }

        public void setExperimentName(TextView experimentName) {
            this.experimentName = experimentName;
        }

        public TextView getExperimentId() {
            return experimentId;
        }

        public void setExperimentId(TextView experimentId) {
            this.experimentId = experimentId;
        }

        public TextView getExperimentVariant() {
            return experimentVariant;
        }

        public void setExperimentVariant(TextView experimentVariant) {
            this.experimentVariant = experimentVariant;
        }

        private TextView experimentName;
        private TextView experimentId;
        private TextView experimentVariant;
    }
}
