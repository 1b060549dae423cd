/*
 * Binds language training courses to item_language_training rows: name, a shortened description, a
 * date range, an open or closed status with its color, and an image. A tap is mapped to the course
 * at the row's current position and sent to the listener set through
 * setOnLanguageTrainingClickListener. Unlike the job adapter, updateLanguageTraining swaps in the
 * given list object instead of copying its items into the old one.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class LanguageTrainingAdapter extends RecyclerView.Adapter<LanguageTrainingAdapter.LanguageTrainingViewHolder> {
    private Context context;
    private List<LanguageTraining> languageTrainingList;
    private OnLanguageTrainingClickListener clickListener;

    public interface OnLanguageTrainingClickListener {
        void onLanguageTrainingClick(LanguageTraining languageTraining);
    }

    public LanguageTrainingAdapter(Context context, List<LanguageTraining> languageTrainingList) {
        this.context = context;
        this.languageTrainingList = languageTrainingList;
    }

    public void setOnLanguageTrainingClickListener(OnLanguageTrainingClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public LanguageTrainingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language_training, parent, false);
        return new LanguageTrainingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageTrainingViewHolder holder, int position) {
        LanguageTraining languageTraining = languageTrainingList.get(position);
        holder.bind(languageTraining);
    }

    @Override
    public int getItemCount() {
        return languageTrainingList.size();
    }

    class LanguageTrainingViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivLanguageTrainingImage;
        private TextView tvLanguageTrainingName;
        private TextView tvLanguageTrainingDescription;
        private TextView tvLanguageTrainingPeriod;
        private TextView tvLanguageTrainingStatus;

        public LanguageTrainingViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLanguageTrainingImage = itemView.findViewById(R.id.ivLanguageTrainingImage);
            tvLanguageTrainingName = itemView.findViewById(R.id.tvLanguageTrainingName);
            tvLanguageTrainingDescription = itemView.findViewById(R.id.tvLanguageTrainingDescription);
            tvLanguageTrainingPeriod = itemView.findViewById(R.id.tvLanguageTrainingPeriod);
            tvLanguageTrainingStatus = itemView.findViewById(R.id.tvLanguageTrainingStatus);

            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The list is read at click time, so after updateLanguageTraining a tap
                        // resolves against the new list.
                        clickListener.onLanguageTrainingClick(languageTrainingList.get(position));
                    }
                }
            });
        }

        public void bind(LanguageTraining languageTraining) {
            // Set name
            tvLanguageTrainingName.setText(languageTraining.getName());

            // Set description (truncated if too long)
            String description = languageTraining.getDescription();
            // Only text longer than 100 characters is cut: a 150-character description becomes its
            // first 100 characters plus "...", 103 in all, while one of exactly 100 is shown
            // whole; a null description skips the check.
            if (description != null && description.length() > 100) {
                description = description.substring(0, 100) + "...";
            }
            tvLanguageTrainingDescription.setText(description);

            // Set period
            String period = "";
            // With both dates the text is "start - end"; with only a start date it is "Từ" (from)
            // followed by the start; an end date alone or no dates leave the empty string, which
            // also clears text left on a recycled row.
            if (languageTraining.getStartDate() != null && languageTraining.getEndDate() != null) {
                period = languageTraining.getStartDate() + " - " + languageTraining.getEndDate();
            } else if (languageTraining.getStartDate() != null) {
                period = "Từ " + languageTraining.getStartDate();
            }
            tvLanguageTrainingPeriod.setText(period);

            // Set status
            String status = languageTraining.isStatus() ? "Đang mở" : "Đã đóng";
            // The status flag picks the label here, open or closed, and below it picks the color,
            // colorPrimary for open and gray for closed.
            tvLanguageTrainingStatus.setText(status);

            // Set status color
            int color = languageTraining.isStatus() ? R.color.colorPrimary : R.color.gray;
            tvLanguageTrainingStatus.setTextColor(context.getResources().getColor(color));

            // Load image
            if (languageTraining.getImage() != null && !languageTraining.getImage().isEmpty()) {
                // The image value is loaded exactly as given, with no storage base URL added, and
                // the placeholder covers both loading and failure.
                Glide.with(context)
                        .load(languageTraining.getImage())
                        .placeholder(R.drawable.ic_language_training_placeholder)
                        .error(R.drawable.ic_language_training_placeholder)
                        .into(ivLanguageTrainingImage);
            } else {
                ivLanguageTrainingImage.setImageResource(R.drawable.ic_language_training_placeholder);
            }
        }
    }

    public void updateLanguageTraining(List<LanguageTraining> newList) {
        // Keeps a reference to newList itself, so changes the caller later makes to that list
        // appear here after the next notify; the previous list is left untouched.
        this.languageTrainingList = newList;
        notifyDataSetChanged();
    }
}
