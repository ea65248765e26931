/*
 * Screen that lists the two common addresses (home and company) taken from PreferencesManager,
 * each of which can be tapped to open an editor. The list is built when the screen is created. It
 * is rebuilt whenever the editor returns RESULT_OK, so changes saved there show up here.
 */
package com.bridevo.mocar.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.app.XinteActivity;
import com.bridevo.mocar.model.data.CommonlyAddress;
import com.bridevo.mocar.search.activity.CommonlyAddressSettingActivity;
import com.bridevo.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SettingAddressActivity extends XinteActivity {

    private ListView addresslist;
    protected AddressAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_address);
        initView();
    }

    private void initView(){
        mAdapter = new AddressAdapter(this);
        addresslist = (ListView) findViewById(R.id.address_list);
        // The row index 0 or 1 is shifted to 1 or 2 and sent both as the "position" extra and as
        // the request code, so tapping home sends 1 and tapping company sends 2.
        addresslist.setOnItemClickListener((parent, view, position, id) -> {
            Intent mIntent = new Intent(view.getContext(), CommonlyAddressSettingActivity.class);
            mIntent.putExtra("position", position+1);
            startActivityForResult(mIntent, position+1);
        });
        addresslist.setAdapter(mAdapter);
        resetAdapterData();
    }

    /**
     * Always yields exactly two entries, first then second. A missing saved address is replaced by
     * a placeholder whose two fields both hold the "set" prompt string. This keeps the adapter's
     * index-based home and company labels aligned.
     */
    protected void resetAdapterData() {
        List<CommonlyAddress> commonlyAddresses = new ArrayList<CommonlyAddress>();
        CommonlyAddress mFirstAdd = PreferencesManager.getInstance().getFirstAddress();
        if (mFirstAdd == null) {
            mFirstAdd = new CommonlyAddress(getString(R.string.ridehailing_search_set), getString(R.string.ridehailing_search_set));
        }
        commonlyAddresses.add(mFirstAdd);
        CommonlyAddress mSecondAdd = PreferencesManager.getInstance().getSecondAddress();
        if (mSecondAdd == null) {
            mSecondAdd = new CommonlyAddress(getString(R.string.ridehailing_search_set), getString(R.string.ridehailing_search_set));
        }
        commonlyAddresses.add(mSecondAdd);
        mAdapter.addData(commonlyAddresses);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result reloads both entries whatever the request code; all other results are
        // passed to the base class.
        if(resultCode == RESULT_OK){
            resetAdapterData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
