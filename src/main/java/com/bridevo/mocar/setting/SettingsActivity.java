/*
 * Settings screen that shows four menu entries and a logout button. Tapping an entry starts its
 * intent, except for the entry carrying the checkupdate action, which opens the app's store page
 * instead. Logout first asks for confirmation. It then calls the logout API behind a blocking
 * progress dialog, and on success clears the stored account and closes the screen.
 */
package com.bridevo.mocar.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.app.XinteActivity;
import com.bridevo.mocar.app.XinteActivityKt;
import com.bridevo.mocar.model.data.MenuEntry;
import com.bridevo.mocar.ui.ApiErrorCommonUiKt;
import com.bridevo.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends XinteActivity {
  private SettingItemAdapter mSettingAdapter;
  private Button             mLogoutBtn;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    ListView mSettingList = (ListView) findViewById(R.id.settings_listview);

    mSettingAdapter = new SettingItemAdapter(this);
    // Items are filled before setAdapter because updateItems does not notify the list.
    mSettingAdapter.updateItems(itemList());
    mSettingList.setAdapter(mSettingAdapter);
    mSettingList.setOnItemClickListener((parent, view, position, id) -> {
      // getItem returns Object, so the result is cast back to MenuEntry; an entry with no intent
      // does nothing when tapped.
      MenuEntry info = (MenuEntry) mSettingAdapter.getItem(position);
      Intent intent = info.getIntent();
      if (intent != null) {
        if ("com.bridevo.mocar.action.checkupdate".equals(intent.getAction())) {
          try {
            Uri uri = Uri.parse("market://details?id=com.bridevo.mocar");
            Intent myAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            myAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myAppIntent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          startActivity(intent);
        }
      }
    });
    mLogoutBtn = (Button) findViewById(R.id.logout_button);
    mLogoutBtn.setOnClickListener((v) -> {
      buildLogoutDialog();
    });
    // Must come after mLogoutBtn is looked up, since updateLoginState dereferences it.
    updateLoginState();
  }

    private void buildLogoutDialog(){
        new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.logout)
                .setMessage(R.string.zallerex_confirm_logout_message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    // The logout request is wrapped so that a modal progress dialog blocks the UI
                    // until it finishes. On success the dialog is dismissed, the account is
                    // cleared and the screen finishes. On failure the error goes to the silent
                    // logger and the account is left as it was.
                    XinteActivityKt.blockByProgressDialog(ApiKt.getApi().login.logout(), getModalUiProvider(), getBlockingProgressDialogDefaultText())
                            .subscribe(() -> {
                                dialogInterface.dismiss();
                                AccountManager.getInstance().clear();
                                updateLoginState();
                                finish();
                            }, e -> ApiErrorCommonUiKt.getLogApiErrorSilently().invoke(e));
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).show();
    }

  /**
   * Always shows the button, whatever the account state.
   */
  private void updateLoginState() {
    mLogoutBtn.setVisibility(View.VISIBLE);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebuilds the four entries with this context so their contents are recreated under the new
    // configuration.
    mSettingAdapter.updateItems(itemList());
  }

  /**
   * The order here is the on-screen order; contactUs is the only entry built with bound(), so only
   * its row shows the separator.
   */
  private List<MenuEntry> itemList() {
    List<MenuEntry> list = new ArrayList<>();
    list.add(UserMenuSet.commonlyAddress(this));
    list.add(UserMenuSet.checkVersionUpdate(this));
    list.add(UserMenuSet.contactUs(this));
    list.add(UserMenuSet.disclaimerInstruction(this));
    return list;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
