/*
 * Shows a list of StudyAbroad programs in a RecyclerView: each row shows the name, description and
 * short detail, and loads the image with Glide or falls back to a placeholder. The holder reads
 * the adapter's list and listener when a row is tapped, so both can change after rows exist.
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

/**
 * Study-abroad program row showing the name, description, short detail and an image.
 */
public class StudyAbroadAdapter extends RecyclerView.Adapter<StudyAbroadAdapter.StudyAbroadViewHolder> {
    /**
     * The context is used both to inflate rows and as the Glide context for every image load.
     */
    private Context context;
    private List<StudyAbroad> studyAbroadList;
    /**
     * May stay null, in which case row taps do nothing.
     */
    private OnStudyAbroadClickListener clickListener;

    public interface OnStudyAbroadClickListener {
        void onStudyAbroadClick(StudyAbroad studyAbroad);
    }

    public StudyAbroadAdapter(Context context, List<StudyAbroad> studyAbroadList) {
        this.context = context;
        this.studyAbroadList = studyAbroadList;
    }

    public void setOnStudyAbroadClickListener(OnStudyAbroadClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public StudyAbroadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_study_abroad, parent, false);
        return new StudyAbroadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudyAbroadViewHolder holder, int position) {
        StudyAbroad studyAbroad = studyAbroadList.get(position);
        holder.bind(studyAbroad);
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so a null list here or from updateStudyAbroad would throw.
        return studyAbroadList.size();
    }

    class StudyAbroadViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivStudyAbroadImage;
        private TextView tvStudyAbroadName;
        private TextView tvStudyAbroadDescription;
        private TextView tvStudyAbroadShortDetail;

        public StudyAbroadViewHolder(@NonNull View itemView) {
            super(itemView);
            ivStudyAbroadImage = itemView.findViewById(R.id.ivStudyAbroadImage);
            tvStudyAbroadName = itemView.findViewById(R.id.tvStudyAbroadName);
            tvStudyAbroadDescription = itemView.findViewById(R.id.tvStudyAbroadDescription);
            tvStudyAbroadShortDetail = itemView.findViewById(R.id.tvStudyAbroadShortDetail);

            // The listener is read at click time. NO_POSITION skips rows that were removed or are
            // waiting for a data change.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Looks up the item in the current list at tap time, so after a list swap
                        // the tap reports the new list's item at that position.
                        clickListener.onStudyAbroadClick(studyAbroadList.get(position));
                    }
                }
            });
        }

        public void bind(StudyAbroad studyAbroad) {
            // Set texts
            tvStudyAbroadName.setText(studyAbroad.getName());
            tvStudyAbroadDescription.setText(studyAbroad.getDescription());
            tvStudyAbroadShortDetail.setText(studyAbroad.getShortDetail());

            // Load image
            if (studyAbroad.getImage() != null && !studyAbroad.getImage().isEmpty()) {
                Glide.with(context)
                        .load(studyAbroad.getImage())
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)
                        .into(ivStudyAbroadImage);
            } else {
                // Set even when there is no URL, because a recycled holder may still show the
                // previous row's image.
                ivStudyAbroadImage.setImageResource(R.drawable.placeholder_image);
            }
        }
    }

    /**
     * This swaps in the caller's list reference rather than copying it, like
     * LanguageTrainingAdapter.updateLanguageTraining.
     */
    public void updateStudyAbroad(List<StudyAbroad> newList) {
        this.studyAbroadList = newList;
        // Rebinds every visible row, since the old and new lists are not compared.
        notifyDataSetChanged();
    }
}
