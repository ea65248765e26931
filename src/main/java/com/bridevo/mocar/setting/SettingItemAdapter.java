/*
 * Renders MenuEntry items as setting rows, each showing a title and an optional separator.
 * updateItems replaces the contents but does not call notifyDataSetChanged, so callers fill it
 * before attaching it to a list. Each row's view type comes from its entry's ItemViewType value,
 * and the type count equals the number of enum constants.
 */
package com.bridevo.mocar.setting;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.model.data.MenuEntry;

import java.util.ArrayList;
import java.util.List;

public class SettingItemAdapter extends BaseAdapter {
    private List<MenuEntry> mSettingItemInfo = new ArrayList<>();
    private Context         mContext;

    public SettingItemAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null input is ignored and the current items stay; otherwise the list is cleared and refilled
     * from infos.
     */
    public void updateItems(List<MenuEntry> infos) {
        if (infos != null) {
            if (!mSettingItemInfo.isEmpty()) {
                mSettingItemInfo.clear();
            }
            mSettingItemInfo.addAll(infos);
        }
    }

    /**
     * ListView needs this value to lie between 0 and getViewTypeCount() - 1, so each ItemViewType
     * value must stay below the number of enum constants.
     */
    public int getItemViewType(int position) {
        return mSettingItemInfo.get(position).getType().value;
    }

    public int getViewTypeCount() {
        return MenuEntry.ItemViewType.values().length;
    }

    @Override
    public int getCount() {
        return mSettingItemInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettingItemInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a context no row can be inflated, so convertView is returned as it was passed
        // in, possibly null.
        if (mContext != null) {
            if (convertView == null) {
                // Passing parent with attachToRoot false lets the row's layout params come from
                // the parent while leaving attachment to the ListView.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.setting_item,
                        parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.setting_item_title);
                viewHolder.bound = convertView.findViewById(R.id.list_item_separator);
                convertView.setTag(viewHolder);
            }

            // The holder is read from the tag for both new and recycled rows.
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            MenuEntry entry = mSettingItemInfo.get(position);
            if (entry != null) {
                viewHolder.title.setText(entry.getTitle());
                // The separator is shown only for entries marked bound; otherwise it is GONE, so
                // it takes no space.
                viewHolder.bound.setVisibility(entry.isBound() ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }

    private class SwitchViewHolder extends ViewHolder {
        SwitchCompat switchCompat;
    }

    /**
     * Caches the title and separator views of one row.
     */
    private class ViewHolder {
        TextView title;
        View     bound;
    }
}
