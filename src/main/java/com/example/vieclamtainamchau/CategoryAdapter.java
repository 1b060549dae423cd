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

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of job categories, each showing its image and name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    private List<Category> categoryList;

    /**
     * Keeps the caller's list by reference. updateCategories changes that same list, so it must be
     * mutable.
     */
    public CategoryAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categoryList.get(position);
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCategoryImage;
        private TextView tvCategoryName;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCategoryImage = itemView.findViewById(R.id.ivCategoryImage);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }

        public void bind(Category category) {
            // Set name
            tvCategoryName.setText(category.getName());

            // Load image
            String image = category.getImage();
            // A null or empty path skips Glide and shows the placeholder directly, which also
            // clears a recycled row.
            if (image != null && !image.isEmpty()) {
                Glide.with(context)
                        .load(ApiClient.getStorageBaseUrl() + image)
                        .placeholder(R.drawable.ic_placeholder_category)
                        .error(R.drawable.ic_placeholder_category)
                        .into(ivCategoryImage);
            } else {
                ivCategoryImage.setImageResource(R.drawable.ic_placeholder_category);
            }
        }
    }

    /**
     * Cập nhật danh sách danh mục
     */
    public void updateCategories(List<Category> newCategoryList) {
        // Clears and refills the same list in place, like NewsAdapter.updateNews. A null argument
        // throws from the copy.
        List<Category> categories = new ArrayList<>(newCategoryList);
        this.categoryList.clear();
        this.categoryList.addAll(categories);
        notifyDataSetChanged();
    }
}
