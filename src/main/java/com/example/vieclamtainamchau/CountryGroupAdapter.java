/*
 * Lists job offers grouped by country, with each row showing a country name above its own nested
 * RecyclerView of jobs. Each holder builds one JobAdapter when it is created. On every bind it
 * puts in that group's jobs and the shared job click listener. updateCountryGroups replaces the
 * whole content and redraws all rows.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CountryGroupAdapter extends RecyclerView.Adapter<CountryGroupAdapter.CountryViewHolder> {

    private Context context;
    private List<CountryGroup> countryGroups;
    /**
     * Passed to each nested JobAdapter during bind, so setting it affects rows bound afterwards,
     * not rows already on screen.
     */
    private JobAdapter.OnJobClickListener jobClickListener;

    public CountryGroupAdapter(Context context, List<CountryGroup> countryGroups) {
        this.context = context;
        this.countryGroups = countryGroups;
    }

    public void setOnJobClickListener(JobAdapter.OnJobClickListener listener) {
        this.jobClickListener = listener;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_country_group, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        CountryGroup countryGroup = countryGroups.get(position);
        holder.bind(countryGroup);
    }

    @Override
    public int getItemCount() {
        return countryGroups.size();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCountryName;
        RecyclerView rvJobs;
        JobAdapter jobAdapter;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCountryName = itemView.findViewById(R.id.tvCountryName);
            rvJobs = itemView.findViewById(R.id.rvJobs);

            // Setup nested recycler view
            rvJobs.setLayoutManager(new LinearLayoutManager(context));
            // Created once per holder with an empty list and reused for every group this holder
            // shows later.
            jobAdapter = new JobAdapter(context, new ArrayList<>());
            rvJobs.setAdapter(jobAdapter);
        }

        void bind(CountryGroup countryGroup) {
            tvCountryName.setText(countryGroup.getCountryName());

            // Update jobs in nested adapter
            jobAdapter.updateJobs(countryGroup.getJobs());
            // Set on every bind, since a recycled holder may have been bound before the listener
            // was supplied.
            jobAdapter.setOnJobClickListener(jobClickListener);
        }
    }

    // Method to update data
    public void updateCountryGroups(List<CountryGroup> newGroups) {
        // Copied before clearing, so newGroups may be this same list.
        List<CountryGroup> groups = new ArrayList<>(newGroups);
        // Clears the list given to the constructor itself, so that list must be modifiable, and
        // the caller's list object changes along with it.
        this.countryGroups.clear();
        this.countryGroups.addAll(groups);
        notifyDataSetChanged();
    }
}
