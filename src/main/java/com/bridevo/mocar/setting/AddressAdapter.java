/*
 * Supplies a ListView with rows for saved common addresses, showing the first row as home and the
 * second as company. Callers replace the whole list through addData, which also triggers a redraw.
 * getView then binds each row through a ViewHolder cached on the row view. The icon and label come
 * from the row index, while the text and selected state come from the address itself.
 */
package com.bridevo.mocar.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.model.data.CommonlyAddress;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    /**
     * Backing list owned by the adapter; addData copies the caller's elements into it rather than
     * keeping the caller's list object.
     */
    private List<CommonlyAddress> mAddressList;

    private Context mCtx;

    public AddressAdapter(Context ctx) {
        mAddressList = new ArrayList<CommonlyAddress>();
        mCtx = ctx;
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    /**
     * Replaces rather than appends: existing entries are cleared, every element of mList is added,
     * and the list view is told to redraw.
     */
    public void addData(List<CommonlyAddress> mList){
        if(mAddressList.size()>0){
            mAddressList.clear();
        }
        mAddressList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public CommonlyAddress getItem(int position) {
        return mAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // Only a freshly inflated row gets a new ViewHolder stored as its tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_commonly_address_layout, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        CommonlyAddress commonlyAddress = mAddressList.get(position);
        // Only positions 0 and 1 set the icon and title; any later row would keep whatever icon
        // and title its recycled view last showed.
        if (position == 0) {
            mViewHolder.mStarView.setImageResource(R.drawable.address_home_selector);
            mViewHolder.mTitleView.setText(mCtx.getString(R.string.ridehailing_search_home));
        } else if (position == 1) {
            mViewHolder.mStarView.setImageResource(R.drawable.address_company_selector);
            mViewHolder.mTitleView.setText(mCtx.getString(R.string.ridehailing_search_job));
        }
        mViewHolder.mContentView.setText(commonlyAddress.title);
        // The star is selected when the address's position field is above zero (for example 1 or
        // 2) and cleared otherwise; both branches are needed because a recycled view keeps its old
        // selected state.
        if (commonlyAddress.position > 0) {
            mViewHolder.mStarView.setSelected(true);
        } else {
            mViewHolder.mStarView.setSelected(false);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        TextView mContentView;
        TextView mTitleView;
        ImageView mStarView;
        View mRootView;

        public ViewHolder(View rootView) {
            mRootView = rootView;
            mContentView = (TextView) rootView.findViewById(R.id.content);
            mTitleView = (TextView) rootView.findViewById(R.id.title);
            mStarView = (ImageView) rootView.findViewById(R.id.star);
        }
    }
}
