/*
 * Static factories, each building one MenuEntry with MenuEntry.Builder from a title resource and
 * the intent to fire when the row is tapped. Some intents name an activity class, some come from
 * web activity helpers, and one carries only a custom action string. Nothing is cached, so each
 * call creates a new intent and a new entry.
 */
package com.bridevo.mocar.setting;

import android.content.Context;
import android.content.Intent;

import com.bridevo.mocar.R;
import com.bridevo.mocar.model.data.MenuEntry;
import com.bridevo.mocar.user.UserDetailActivity;
import com.bridevo.mocar.web.AndroidWebActivity;
import com.bridevo.mocar.web.MyCouponsWebActivity;
import com.bridevo.mocar.web.MyTripsWebActivity;
import com.bridevo.mocar.web.WebPage;
import com.bridevo.mocar.web.WebViewIntent;

public class UserMenuSet {

  /**
   * Leads to SettingAddressActivity, the home and company address list.
   */
  public static MenuEntry commonlyAddress(Context context) {
    Intent intent = new Intent(context, SettingAddressActivity.class);
    return new MenuEntry.Builder().
            title(R.string.zallerex_commonly_address).
            intent(intent).
            build();
  }

  public static MenuEntry checkVersionUpdate(Context context) {
    // No component is set; SettingsActivity compares this exact action string to swap in a store
    // link, so both strings must match.
    Intent intent = new Intent("com.bridevo.mocar.action.checkupdate");
    return new MenuEntry.Builder().
            title(R.string.zallerex_check_version_update).
            intent(intent).
            build();
  }

  public static MenuEntry userDetail(Context context) {
    Intent intent = new Intent(context, UserDetailActivity.class);
    return new MenuEntry.Builder().
            title(R.string.zallerex_edit_userinfo_title).
            intent(intent).
            build();
  }

  /**
   * The same string resource serves as the web page heading and as the row title. bound() marks
   * this entry so that SettingItemAdapter shows a separator under its row.
   */
  public static MenuEntry contactUs(Context context) {
    Intent intent = AndroidWebActivity.Companion.newIntent(
        context.getString(R.string.zallerex_about_us),
        WebPage.INSTANCE.aboutUs());
    return new MenuEntry.Builder().
        title(R.string.zallerex_about_us).
        intent(intent).
        bound().
        build();
  }

  /** 免责说明 */
  public static MenuEntry disclaimerInstruction(Context context) {
    // The page address comes from WebPage.userTermsNew and opens in AndroidWebActivity.
    Intent intent = AndroidWebActivity.Companion.newIntent(
        "", WebPage.INSTANCE.userTermsNew());
    return new MenuEntry.Builder().
        title(R.string.zallerex_disclaimer_setting).
        intent(intent).
        build();
  }

  public static MenuEntry myH5Trips(Context context, String tab) {
    // Both context and tab are passed through unchanged to MyTripsWebActivity's intent factory.
    Intent intent = MyTripsWebActivity.Companion.newIntent(context, tab);
    return new MenuEntry.Builder().
            title(R.string.zallerex_my_trips_title).
            intent(intent).
            build();
  }

  public static MenuEntry myCoupon(Context context) {
    return new MenuEntry.Builder().
            title(R.string.zallerex_my_coupon_title).
            intent(new Intent(context, MyCouponsWebActivity.class)).
            build();
  }

  public static MenuEntry settings(Context context) {
    return new MenuEntry.Builder().
            title(R.string.zallerex_settings_title).
            intent(new Intent(context, SettingsActivity.class)).
            build();
  }

  public static MenuEntry mcFapiao(Context context) {
    // The web intent is set up through a builder with no title bar, a close icon and interception
    // turned on, then turned into an intent by build.
    Intent intent = WebViewIntent.Companion.fromBuilder(WebPage.INSTANCE.createMCFapiao())
        .disableTitle()
        .closeIcon()
        .needIntercept()
        .build();
    return new MenuEntry.Builder().
            title(R.string.zallerex_disclaimer_setting).
            intent(intent).
            build();
  }
}
