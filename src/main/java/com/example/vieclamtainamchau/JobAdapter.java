/*
 * Binds job postings to item_job rows: title, city, salary, a days-left line, the employer's name
 * and round logo, and a hot badge. A tap is resolved to the posting at the row's current position
 * and passed to the listener set through setOnJobClickListener. updateJobs refills the
 * constructor's list in place, so the adapter and that caller share one list.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder> {
    private static final String TAG = "JobAdapter";
    private Context context;
    private List<JobPosting> jobList;
    private OnJobClickListener listener;

    public interface OnJobClickListener {
        void onJobClick(JobPosting job);
    }

    public JobAdapter(Context context, List<JobPosting> jobList) {
        this.context = context;
        this.jobList = jobList;
    }

    public void setOnJobClickListener(OnJobClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public JobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_job, parent, false);
        return new JobViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobViewHolder holder, int position) {
        JobPosting job = jobList.get(position);
        holder.bind(job);
    }

    @Override
    public int getItemCount() {
        return jobList.size();
    }

    class JobViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCompany, tvLocation, tvSalary, tvViews;
        ImageView ivHot, ivCompanyLogo;

        public JobViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvJobTitle);
            tvCompany = itemView.findViewById(R.id.tvCompanyName);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvSalary = itemView.findViewById(R.id.tvSalary);
            tvViews = itemView.findViewById(R.id.tvViews);
            ivHot = itemView.findViewById(R.id.ivHot);
            ivCompanyLogo = itemView.findViewById(R.id.ivCompanyLogo);

            // The listener is read at click time, so it may be set after the rows exist; while it
            // is null, taps do nothing.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    // NO_POSITION is reported while the item is being removed or a layout is
                    // pending, and using it as an index would throw.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onJobClick(jobList.get(position));
                    }
                }
            });
        }

        void bind(JobPosting job) {
            tvTitle.setText(job.getTitle());
            tvLocation.setText(job.getCity());
            tvSalary.setText(job.getSalary());
            
            // Set views text
            tvViews.setText("Còn " + job.getViews() + " ngày để ứng tuyển");

            // Set company name from employer data
            if (job.getEmployer() != null) {
                // The employer's name and logo are read only when an employer object is present;
                // without one the fallback text and default icon are used.
                tvCompany.setText(job.getEmployer().getName());
                
                // Load company logo from employer data
                String avatarPath = job.getEmployer().getAvatar();
                Log.d(TAG, "Avatar path: " + avatarPath);
                if (avatarPath != null && !avatarPath.isEmpty()) {
                    String fullAvatarUrl;
                    if (avatarPath.startsWith("http://") || avatarPath.startsWith("https://")) {
                        fullAvatarUrl = avatarPath;
                    } else {
                        fullAvatarUrl = ApiClient.getStorageBaseUrl() + avatarPath;
                    }
                    Log.d(TAG, "Loading image from: " + fullAvatarUrl);
                    
                    // Glide crops the image to a circle and shows the default company icon both
                    // while loading and if the load fails.
                    Glide.with(context)
                        .load(fullAvatarUrl)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.drawable.ic_company_default)
                        .error(R.drawable.ic_company_default)
                        .into(ivCompanyLogo);
                } else {
                    Log.d(TAG, "No avatar path, using default");
                    // An employer with no avatar path gets the default company icon without any
                    // network load.
                    ivCompanyLogo.setImageResource(R.drawable.ic_company_default);
                }
            } else {
                Log.d(TAG, "No employer info");
                // The fallback text means "unknown company".
                tvCompany.setText("Công ty không xác định");
                ivCompanyLogo.setImageResource(R.drawable.ic_company_default);
            }

            // Show/hide hot badge based on isHot field
            if ("1".equals(job.getIsHot())) {
                // The flag is compared with the string "1", so any other value, null included,
                // hides the badge; GONE also removes the badge's space from the row.
                ivHot.setVisibility(View.VISIBLE);
            } else {
                ivHot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the genre adapter: the constructor's list is mutated in place, and newJobs is
     * copied first, so it may be that same list.
     */
    public void updateJobs(List<JobPosting> newJobs) {
        List<JobPosting> jobs = new ArrayList<>(newJobs);
        jobList.clear();
        jobList.addAll(jobs);
        notifyDataSetChanged();
    }
}
