/*
 * Shows one row per genre, each with its name and a nested vertical list of country groups. Every
 * row holder owns its own CountryGroupAdapter, built once with an empty list and refilled with the
 * bound genre's countries each time the row is bound or recycled. The job click listener is stored
 * here and handed to each country adapter during bind, so it should be set before the list is
 * displayed.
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

public class GenreSectionAdapter extends RecyclerView.Adapter<GenreSectionAdapter.GenreViewHolder> {
    private Context context;
    private List<GenreGroup> genreGroups;
    private JobAdapter.OnJobClickListener jobClickListener;

    public interface OnJobClickListener {
        void onJobClick(JobPosting job);
    }

    public GenreSectionAdapter(Context context, List<GenreGroup> genreGroups) {
        this.context = context;
        this.genreGroups = genreGroups;
    }

    /**
     * Only stores the listener; rows already bound keep the one they were given until they are
     * bound again, for example after updateGenreGroups.
     */
    public void setOnJobClickListener(JobAdapter.OnJobClickListener listener) {
        this.jobClickListener = listener;
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_genre_section, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {
        GenreGroup genreGroup = genreGroups.get(position);
        holder.bind(genreGroup);
    }

    @Override
    public int getItemCount() {
        return genreGroups.size();
    }

    class GenreViewHolder extends RecyclerView.ViewHolder {
        TextView tvGenreName;
        RecyclerView rvCountries;
        CountryGroupAdapter countryAdapter;

        public GenreViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGenreName = itemView.findViewById(R.id.tvGenreName);
            rvCountries = itemView.findViewById(R.id.rvCountries);
            
            // Setup nested RecyclerView for countries
            rvCountries.setLayoutManager(new LinearLayoutManager(context));
            // Created once per holder, not per bind, so a recycled row reuses this adapter and
            // only its data is swapped.
            countryAdapter = new CountryGroupAdapter(context, new ArrayList<>());
            rvCountries.setAdapter(countryAdapter);
        }

        void bind(GenreGroup genreGroup) {
            tvGenreName.setText(genreGroup.getGenreName());
            // The nested adapter is refilled from the bound genre, so a recycled row shows the new
            // genre's countries and none of the old ones.
            countryAdapter.updateCountryGroups(genreGroup.getCountries());
            // Passed again on every bind so that a recycled row picks up whichever listener is
            // current.
            countryAdapter.setOnJobClickListener(jobClickListener);
        }
    }

    /**
     * This clears and refills the list given to the constructor, so the caller's list changes too.
     * The argument is copied first, so it may be that same list.
     */
    public void updateGenreGroups(List<GenreGroup> newGenreGroups) {
        List<GenreGroup> groups = new ArrayList<>(newGenreGroups);
        genreGroups.clear();
        genreGroups.addAll(groups);
        notifyDataSetChanged();
    }
}
