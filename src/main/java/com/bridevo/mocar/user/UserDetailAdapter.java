/*
 * Binds a list of UserDetailItem rows to a ListView with the view holder pattern. getView inflates
 * item_user_detail only when no recycled view comes in, stores the three child views in the view's
 * tag, and rebinds title, content and arrow on every call. The list is kept by reference, so
 * changes the caller makes appear after notifyDataSetChanged. Item ids are positions, while
 * getItemByIndex looks rows up by their own index field.
 */
package com.bridevo.mocar.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.data.UserDetailItem;

import java.util.List;

/**
 * Rows of the profile list: title on the left, content on the right and an arrow on clickable
 * rows.
 */
public class UserDetailAdapter extends BaseAdapter {
    private final List<UserDetailItem> mItems;
    private final Context mContext;

    public UserDetailAdapter(List<UserDetailItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public UserDetailItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are inserted or removed.
        return position;
    }

    /**
     * The row whose index (not position) is the given one, or null.
     */
    public UserDetailItem getItemByIndex(int index) {
        // Linear scan; when index values repeat, the first match in list order wins.
        for (UserDetailItem item : mItems) {
            if (item.index == index) {
                return item;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_detail, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.user_detail_item_title);
            viewHolder.content = convertView.findViewById(R.id.user_detail_item_content);
            viewHolder.arrow = convertView.findViewById(R.id.user_detail_item_arrow);
            convertView.setTag(viewHolder);
        }
        // The tag is set only where the view is inflated above, so a recycled view always carries
        // its holder.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        UserDetailItem item = mItems.get(position);
        viewHolder.title.setText(item.title);
        viewHolder.content.setText(item.content);
        // INVISIBLE rather than GONE keeps the arrow's space on rows without it.
        viewHolder.arrow.setVisibility(item.clickable ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
        View arrow;
    }
}
