package com.example.vieclamtainamchau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter cho RecyclerView hiển thị danh sách tin tức
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private Context context;
    private List<News> newsList;
    private OnNewsClickListener listener;

    public interface OnNewsClickListener {
        void onNewsClick(News news);
    }

    /**
     * Keeps the caller's list by reference. updateNews changes that same list, so it must be
     * mutable.
     */
    public NewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    /**
     * The listener may stay null, in which case clicks are ignored.
     */
    public void setOnNewsClickListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        News news = newsList.get(position);
        holder.bind(news);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * ViewHolder cho từng item tin tức
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNewsImage;
        private TextView tvNewsTitle, tvNewsDescription, tvNewsDate;

        public NewsViewHolder(View itemView) {
            super(itemView);

            ivNewsImage = itemView.findViewById(R.id.ivNewsImage);
            tvNewsTitle = itemView.findViewById(R.id.tvNewsTitle);
            tvNewsDescription = itemView.findViewById(R.id.tvNewsDescription);
            tvNewsDate = itemView.findViewById(R.id.tvNewsDate);

            // Click listener cho toàn bộ item
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the item is being removed or a layout is pending.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onNewsClick(newsList.get(position));
                    }
                }
            });
        }

        /**
         * Bind dữ liệu tin tức vào các view
         */
        public void bind(News news) {
            // Hiển thị tiêu đề
            tvNewsTitle.setText(news.getTitle());

            // Hiển thị mô tả
            if (news.getDescription() != null && !news.getDescription().isEmpty()) {
                tvNewsDescription.setText(news.getDescription());
                tvNewsDescription.setVisibility(View.VISIBLE);
            } else {
                tvNewsDescription.setVisibility(View.GONE);
            }

            // Hiển thị ngày tạo
            if (news.getCreatedAt() != null) {
                tvNewsDate.setText(formatDate(news.getCreatedAt()));
                tvNewsDate.setVisibility(View.VISIBLE);
            } else {
                tvNewsDate.setVisibility(View.GONE);
            }

            // Load hình ảnh
            loadNewsImage(news.getImage());
        }

        /**
         * Load hình ảnh tin tức
         */
        private void loadNewsImage(String imagePath) {
            // A null or empty path skips Glide and shows the placeholder directly.
            if (imagePath != null && !imagePath.isEmpty()) {
                // Xây dựng URL hình ảnh đầy đủ
                String fullImageUrl = ApiClient.getStorageBaseUrl() + imagePath;

                Glide.with(context)
                        .load(fullImageUrl)
                        .placeholder(R.drawable.placeholder_news_combined)
                        .error(R.drawable.error_news_combined)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(ivNewsImage);
            } else {
                // Dùng ảnh placeholder có sẵn
                ivNewsImage.setImageResource(R.drawable.placeholder_news_combined);
            }
        }

        /**
         * Format ngày tạo tin tức thành dd/MM/yyyy
         * Hỗ trợ nhiều format datetime khác nhau; trả về string gốc nếu không parse được
         */
        private String formatDate(String dateString) {
            try {
                // parse() reads only a prefix, so the zoned formats come first: a zone-less one
                // would also match them and read UTC times as local ones.
                String[] possibleFormats = {
                        "yyyy-MM-dd'T'HH:mm:ss.SSSX", // ISO format with milliseconds and timezone
                        "yyyy-MM-dd'T'HH:mm:ssX",     // ISO format with timezone
                        "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd'T'HH:mm:ss",      // ISO format
                        "yyyy-MM-dd"                   // Just date
                };

                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                for (String format : possibleFormats) {
                    try {
                        SimpleDateFormat inputFormat = new SimpleDateFormat(format, Locale.getDefault());
                        java.util.Date date = inputFormat.parse(dateString);
                        return outputFormat.format(date);
                    } catch (ParseException e) {
                        // Thử format tiếp theo
                        continue;
                    }
                }
            } catch (Exception e) {
                // Bỏ qua, trả về string gốc
            }
            return dateString;
        }
    }

    /**
     * Cập nhật danh sách tin tức
     */
    public void updateNews(List<News> newNewsList) {
        // The argument is copied before clear(), so the adapter's own list may be passed. A null
        // argument throws from the copy.
        List<News> news = new ArrayList<>(newNewsList);
        this.newsList.clear();
        this.newsList.addAll(news);
        notifyDataSetChanged();
    }
}
