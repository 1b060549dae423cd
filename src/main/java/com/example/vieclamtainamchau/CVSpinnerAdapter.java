/*
 * Feeds a list of CVs to a Spinner, with one layout for the closed spinner and another for its
 * drop-down rows. getView and getDropDownView both go through createView. That method inflates a
 * row only when no view is offered for reuse, keeps its text views in a ViewHolder tag, and then
 * fills in the title, the type-and-size line and the primary badge. A null list counts as empty,
 * and a position past its end gives no CV.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Custom Adapter cho Spinner hiển thị thông tin CV đẹp hơn
 */
public class CVSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<CV> cvList;
    private LayoutInflater inflater;

    public CVSpinnerAdapter(Context context, List<CV> cvList) {
        this.context = context;
        this.cvList = cvList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cvList != null ? cvList.size() : 0;
    }

    @Override
    public CV getItem(int position) {
        return cvList != null && position < cvList.size() ? cvList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        CV cv = getItem(position);
        // Uses the CV's own id, so the spinner's selected id maps back to a CV; 0 stands for no
        // CV.
        return cv != null ? cv.getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, true);
    }

    private View createView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        ViewHolder holder;

        if (convertView == null) {
            // The layout is chosen only when a row is inflated; a reused view keeps the layout it
            // was created with.
            int layoutRes = isDropDown ? R.layout.spinner_cv_dropdown_item : R.layout.spinner_cv_item;
            convertView = inflater.inflate(layoutRes, parent, false);

            holder = new ViewHolder();
            holder.tvCvTitle = convertView.findViewById(R.id.tv_cv_title);
            holder.tvCvInfo = convertView.findViewById(R.id.tv_cv_info);
            holder.tvPrimaryBadge = convertView.findViewById(R.id.tv_primary_badge);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CV cv = getItem(position);
        // With no CV at this position, the row keeps whatever text it showed before.
        if (cv != null) {
            // Set title
            holder.tvCvTitle.setText(cv.getTitle());

            // Set info (file type và size)
            String info = cv.getFileType().toUpperCase() + " • " + cv.getFileSizeFormatted();
            holder.tvCvInfo.setText(info);

            // Show/hide primary badge
            if (holder.tvPrimaryBadge != null) {
                holder.tvPrimaryBadge.setVisibility(cv.isPrimary() ? View.VISIBLE : View.GONE);
            }
        }

        return convertView;
    }

    // ViewHolder pattern để tối ưu performance
    private static class ViewHolder {
        TextView tvCvTitle;
        TextView tvCvInfo;
        TextView tvPrimaryBadge;
    }
}
