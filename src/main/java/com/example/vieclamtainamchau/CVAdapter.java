/*
 * Shows each CV of a list as a card in a RecyclerView and passes taps to one listener.
 * onCreateViewHolder inflates item_cv, and the holder looks up its views once. onBindViewHolder
 * hands the CV at that position to CVViewHolder.bind, which fills in the title, size, date, icon
 * and primary styling. Taps on the card or the view button call onViewClick, the delete button
 * calls onDeleteClick and the set-primary button calls onSetPrimaryClick, each only when a
 * listener is set.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CVAdapter extends RecyclerView.Adapter<CVAdapter.CVViewHolder> {

    private Context context;
    /**
     * The caller's list is kept as is, not copied, so changes to it show only after the caller
     * notifies this adapter.
     */
    private List<CV> cvList;
    /**
     * May stay null; each click handler reads it at tap time, so a listener set after rows are
     * bound still gets their clicks.
     */
    private OnCVClickListener listener;

    public interface OnCVClickListener {
        void onViewClick(CV cv);
        void onDeleteClick(CV cv);
        void onSetPrimaryClick(CV cv);
    }

    public CVAdapter(Context context, List<CV> cvList) {
        this.context = context;
        this.cvList = cvList;
    }

    public void setOnCVClickListener(OnCVClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cv, parent, false);
        return new CVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CVViewHolder holder, int position) {
        CV cv = cvList.get(position);
        holder.bind(cv);
    }

    @Override
    public int getItemCount() {
        return cvList.size();
    }

    public class CVViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView ivCVIcon;
        private TextView tvCVTitle;
        private TextView tvCVSize;
        private TextView tvCVDate;
        private TextView tvPrimaryBadge;
        private Button btnView;
        private Button btnDelete;
        private Button btnSetPrimary;

        public CVViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            ivCVIcon = itemView.findViewById(R.id.ivCVIcon);
            tvCVTitle = itemView.findViewById(R.id.tvCVTitle);
            tvCVSize = itemView.findViewById(R.id.tvCVSize);
            tvCVDate = itemView.findViewById(R.id.tvCVDate);
            tvPrimaryBadge = itemView.findViewById(R.id.tvPrimaryBadge);
            btnView = itemView.findViewById(R.id.btnView);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            btnSetPrimary = itemView.findViewById(R.id.btnSetPrimary);
        }

        /**
         * Each view state is set in both branches because holders are recycled; leaving one out
         * would let a card keep the badge, colour or icon of the CV it showed before.
         */
        public void bind(CV cv) {
            tvCVTitle.setText(cv.getTitle());
            tvCVSize.setText(cv.getFileSizeFormatted());
            tvCVDate.setText(formatDate(cv.getCreatedAt()));

            // Set primary CV badge and background
            if (cv.isPrimary()) {
                tvPrimaryBadge.setVisibility(View.VISIBLE);
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.primary_cv_background));
            } else {
                tvPrimaryBadge.setVisibility(View.GONE);
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Set icon based on file type
            if (cv.getFileType().toLowerCase().contains("pdf")) {
                ivCVIcon.setImageResource(R.drawable.ic_pdf);
            } else {
                ivCVIcon.setImageResource(R.drawable.ic_document);
            }

            // Hide set primary button if already primary
            btnSetPrimary.setVisibility(cv.isPrimary() ? View.GONE : View.VISIBLE);
            // For a primary CV the button is hidden by the line above, so this label is only seen
            // on non-primary CVs.
            btnSetPrimary.setText(cv.isPrimary() ? "CV Chính" : "Đặt làm CV chính");

            // Click listeners
            btnView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onViewClick(cv);
                }
            });

            btnDelete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(cv);
                }
            });

            btnSetPrimary.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSetPrimaryClick(cv);
                }
            });

            // A tap anywhere on the card acts like the view button.
            cardView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onViewClick(cv);
                }
            });
        }

        /**
         * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM/yyyy" and drops the time. Any parse
         * failure, including a null or differently formatted input, returns the input unchanged.
         */
        private String formatDate(String dateString) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date date = inputFormat.parse(dateString);
                return outputFormat.format(date);
            } catch (Exception e) {
                return dateString;
            }
        }
    }
}
