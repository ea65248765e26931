/*
 * An ArrayAdapter for search-suggestion rows that keeps its rows in its own list, mItems, instead
 * of the superclass's storage. getCount and getItem read mItems, so the list view sees whatever
 * setItems, the add methods and clearItems leave there. mItems is created only by setItems, so
 * setItems must run before getCount or any add method. setItems and the add methods do not notify
 * the view, so callers refresh it with notifyDataSetChanged. clearItems does notify. getView
 * inflates each row once and reuses it through a ViewHolder tag.
 */
package com.bridevo.mocar.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.data.PoiSearchSugItem;
import com.bridevo.mocar.util.LatLng;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PoiSearchSugAdapter extends ArrayAdapter<PoiSearchSugItem> {
    
    private Context context;
    
    /**
     * Rows shown by the list; stays null until the first setItems, after which the same instance
     * is cleared and refilled.
     */
    private List<PoiSearchSugItem> mItems;
    
    private View mRootView;
    
    /**
     * Resource id 0 is passed because getView inflates its own layout, so the superclass never
     * uses a resource or item list.
     */
    public PoiSearchSugAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }
    
    public void setRootView(View view) {
        this.mRootView = view;
    }
    
    /**
     * Keeps the list instance and refreshes the view; this also works before setItems has ever
     * run.
     */
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Reuses the existing list so other add calls keep appending to the same instance; the rows
     * copied in replace all previous rows.
     */
    public void setItems(List<PoiSearchSugItem> items) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        
        mItems.addAll(items);
    }
    
    /**
     * Adds a LOCATION-type row with no position.
     */
    public void addPoiSugItem(String keyword, String district) {
        mItems.add(new PoiSearchSugItem(PoiSearchSugItem.SugItemType.LOCATION, keyword, district));
    }
    
    /**
     * This overload and the next build the same item; only the argument order differs.
     */
    public void addPoiSugItem(LatLng position, String keyword, String district) {
        mItems.add(new PoiSearchSugItem(position, keyword, district));
    }
    
    public void addPoiSugItem(String keyword, String district, LatLng location) {
        mItems.add(new PoiSearchSugItem(location, keyword, district));
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }
    
    @Override
    public PoiSearchSugItem getItem(int position) {
        return mItems.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups run only for a fresh row; recycled rows carry their
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.poi_search_sug_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.icon = convertView.findViewById(R.id.poi_search_type_icon);
            vh.keyword = convertView.findViewById(R.id.poi_search_keyword_text);
            vh.district = convertView.findViewById(R.id.poi_search_district);
            vh.divider = convertView.findViewById(R.id.poi_search_listview_divider);
            convertView.setTag(vh);
        }
        
        PoiSearchSugItem info = getItem(position);
        if (info != null) {
            ViewHolder vh = (ViewHolder) convertView.getTag();
            // HISTORY rows get the history icon; LOCATION and every other type get the location
            // icon.
            switch (info.type) {
                case HISTORY:
                    vh.icon.setImageResource(R.drawable.poi_search_type_history);
                    break;
                case LOCATION:
                    vh.icon.setImageResource(R.drawable.poi_search_type_location);
                    break;
                default:
                    vh.icon.setImageResource(R.drawable.poi_search_type_location);
                    break;
            }
            
            vh.keyword.setText(info.keyword);
            vh.district.setText(info.address);
            // A null or empty address hides the district line, so a keyword-only row collapses to
            // one line.
            vh.district.setVisibility(TextUtils.isEmpty(info.address) ? View.GONE : View.VISIBLE);
            // The last row has no divider
            vh.divider.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * Caches the child views of one row so that recycling skips findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView keyword;
        TextView district;
        View divider;
    }
    
}
