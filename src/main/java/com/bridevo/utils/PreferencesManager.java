/*
 * Stores and reads app settings, balances, account flags and two saved addresses through the typed
 * get and put methods inherited from AbsPreference, under the store name "defaultPrefer". One
 * instance is created eagerly and shared through getInstance(). Each getter supplies its own
 * default for an absent key, and each saver chains apply() on the object the put call returns.
 * Addresses go through ObjectSerializer: a CommonlyAddress is serialized to a string on save and
 * deserialized on read, and its position field picks the first or second slot. Many of the public
 * key constants have no accessor in this class.
 */
package com.bridevo.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.model.data.CommonlyAddress;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Marked deprecated but still the holder of all these keys; because the constructor is private,
 * other classes reach it only through getInstance().
 */
@Deprecated
public class PreferencesManager extends AbsPreference {

	/**
	 * Built when the class is first initialized, using the application object from
	 * getAndroidApp(), so that object must already exist before any code touches this class.
	 */
	private static PreferencesManager instance = new PreferencesManager(AndroidApplicationKt.getAndroidApp());
	public static final String KEY_NICKNAME = "nickName";

	public static final String KEY_REQUESTED_DEPOSIT = "requested_deposit";
	public static final String KEY_DEPOSIT_VALUE = "deposit";
	public static final String KEY_BALANCE_VALUE = "balance";
	public static final String KEY_THIRD_ACCOUNT_BALANCE_VALUE = "third_account_balance";
	public static final String KEY_THIRD_ACCOUNT_BALANCE_CREATED = "third_account_created";
	public static final String KEY_THIRD_ACCOUNT_BALANCE_AVAILABLE = "third_account_available";
	public static final String KEY_TENCENT_CREDIT = "tencent_credit";//信用分
	public static final String KEY_SHAREVALUE = "value";//红包
	public static final String KEY_TENCENT_USER_PREROGATIVE_URL = "tencent_user_prerogative_url";//“腾讯用户权益”链接
	public static final String KEY_TENCENT_CREDIT_NAME = "TENCENT_CREDIT_NAME";//腾讯联合授权的用户名
	public static final String KEY_TENCENT_CREDIT_ID_CARD = "TENCENT_CREDIT_ID_CARD";//腾讯联合授权的身份证号码，用于credit

	public static final String KEY_RED_PACKET_TOTAL = "com.zallerex.pref.red_packet_total";
    public static final String KEY_LAST_VISIT_COUNTRY = "com.zallerex.pref.login.lastvisit";

	/**
	 * Mo Car Wallet, MoCar deposit related fields
	 */
	public static final String KEY_MOCAR_WALLET_DEPOSIT_ENABLED = "MOCAR_WALLET_DEPOSIT_ENABLED";

	public static final String KEY_MOCAR_WALLET_DEPOSIT_BALANCE = "MOCAR_WALLET_DEPOSIT_BALANCE";

	public static final String KEY_MOCAR_WALLET_DEPOSIT_STATUS = "MOCAR_WALLET_DEPOSIT_STATUS";

	/**
	 * Private so the static instance stays the only one; every method reads and writes the store
	 * named by the string passed to the base constructor.
	 */
	private PreferencesManager(Context context) {
		super("defaultPrefer", context);
	}

	public static PreferencesManager getInstance() {
		return instance;
	}

	public String getNickName() {
		return getString(KEY_NICKNAME, "");
	}

	/**
	 * Boxes the int from getInt into an Integer; returns 29900 when nothing is saved under the
	 * key.
	 */
	public Integer getRequestedDeposit() {
		return getInt(KEY_REQUESTED_DEPOSIT, 29900);
	}

	public void saveDeposit(int balance) {
		putInt(KEY_DEPOSIT_VALUE, balance).apply();
	}

	/**
	 * Reads the value written by saveDeposit, or 0 when it is unset.
	 */
	public int getDeposit() {
		return getInt(KEY_DEPOSIT_VALUE, 0);
	}

	public int getBalance() {
		return getInt(KEY_BALANCE_VALUE, 0);
	}

	public int getThirdAccountBalance() {
		return getInt(KEY_THIRD_ACCOUNT_BALANCE_VALUE, 0);
	}

	/**
	 * Both third-account flags default to false, so an unset key reads as not created and not
	 * available.
	 */
	public boolean isThirdAccountCreated() {
		return getBoolean(KEY_THIRD_ACCOUNT_BALANCE_CREATED, false);
	}

	public boolean isThirdAccountAvailable() {
		return getBoolean(KEY_THIRD_ACCOUNT_BALANCE_AVAILABLE, false);
	}

	public void saveBalance(int balance) {
		putInt(KEY_BALANCE_VALUE, balance).apply();
	}

	public void saveThirdAccountBalance(int balance) {
		putInt(KEY_THIRD_ACCOUNT_BALANCE_VALUE, balance).apply();
	}

	public void saveThirdAccountCreated(boolean created) {
		putBoolean(KEY_THIRD_ACCOUNT_BALANCE_CREATED, created).apply();
	}

	public void saveThirdAccountAvailable(boolean available) {
		putBoolean(KEY_THIRD_ACCOUNT_BALANCE_AVAILABLE, available).apply();
	}

	/**
	 * Reads look up exactly these strings, so changing either one would leave addresses already
	 * stored under the old key unreadable.
	 */
	private static final String KEY_ADDRESS_FIRST = "ADDRESS_FIRST";
	private static final String KEY_ADDRESS_SECOND = "ADDRESS_SENCOND";
	/**
	 * Public, unlike the two slot keys; in this class only getFailedAddressCode reads it.
	 */
	public static final String KEY_ADDRESS_FAILED = "ADDRESS_FAILED";

	/**
	 * If serialization throws an IOException, the trace is printed and nothing is written, so the
	 * slot keeps its previous value.
	 */
	private void setFirstAddress(CommonlyAddress mAddr) {
		try {
			String address = ObjectSerializer.serialize(mAddr);
			saveCommonlyAddress(KEY_ADDRESS_FIRST, address);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as setFirstAddress, but writes to the second slot.
	 */
	private void setSecondAddress(CommonlyAddress mAddr) {
		try {
			String address = ObjectSerializer.serialize(mAddr);
			saveCommonlyAddress(KEY_ADDRESS_SECOND, address);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveCommonlyAddress(String key, String address) {
		putString(key, address).apply();
	}

	/**
	 * Returns null when the slot is empty or when deserialization throws an IOException; otherwise
	 * the stored string is deserialized and cast to CommonlyAddress.
	 */
	public CommonlyAddress getFirstAddress() {
		CommonlyAddress address = null;
		String mFirstAdd = getString(KEY_ADDRESS_FIRST, "");
		if (!TextUtils.isEmpty(mFirstAdd)) {
			try {
				address = (CommonlyAddress) ObjectSerializer.deserialize(mFirstAdd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return address;
	}

	/**
	 * Passes null as the default, so callers must handle a null set when nothing has been stored.
	 */
	public Set<String> getFailedAddressCode() {
		return getStringSet(KEY_ADDRESS_FAILED, null);
	}

	/**
	 * Mirrors getFirstAddress for the second slot, with the same null results.
	 */
	public CommonlyAddress getSecondAddress() {
		CommonlyAddress address = null;
		String mSecondAdd = getString(KEY_ADDRESS_SECOND, "");
		if (!TextUtils.isEmpty(mSecondAdd)) {
			try {
				address = (CommonlyAddress) ObjectSerializer.deserialize(mSecondAdd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return address;
	}

	/**
	 * Routes each address by its position: 1 goes to the first slot and 2 to the second, while
	 * null entries and other positions are skipped. When entries share a position the later one
	 * wins; for example, positions [1, 1, 2] leave the second 1 in slot one. An empty list changes
	 * nothing, while a null list passes null to both setters.
	 */
	public void saveAddressList(List<CommonlyAddress> mAddress) {
		if (mAddress != null && !mAddress.isEmpty()) {
			for (CommonlyAddress add : mAddress) {
				if(add == null){
					continue;
				}
				switch (add.position) {
					case 1:
						setFirstAddress(add);
						break;
					case 2:
						setSecondAddress(add);
						break;
				}
			}
		} else if (mAddress == null) {
			setFirstAddress(null);
			setSecondAddress(null);
		}
	}

	/**
	 * Stores one address in the slot given by its position; null returns at once, and a position
	 * other than 1 or 2 writes nothing.
	 */
	public void setAddress(@android.support.annotation.NonNull CommonlyAddress address) {
		if(address == null){
			return;
		}
		switch (address.position) {
			case 1:
				setFirstAddress(address);
				break;
			case 2:
				setSecondAddress(address);
				break;
		}
	}


	private static final String KEY_LAST_RATE_APP = "LAST_RATE_APP";

	/**
	 * Returns 0 until setLastRateApp stores a value.
	 */
	public int getLastRateApp() {
		return getInt(KEY_LAST_RATE_APP, 0);
	}

	/**
	 * Overwrites the single value read back by getLastRateApp.
	 */
	public void setLastRateApp(int versionCode) {
		putInt(KEY_LAST_RATE_APP, versionCode).apply();
	}

    public static final String KEY_FREE_RIDE_COUNT = "com.zallerex.pref.monthly_pass_free_ride_count";

	public static final String KEY_REST_FREE_RIDE_COUNT = "com.zallerex.pref.monthly_pass_rest_free_ride_count";

	public static final String KEY_MONTHLY_PASS_BACKGROUND = "com.zallerex.pref.monthly_pass_background";

	public static final String KEY_MONTHLY_PASS_ACTIVE = "com.zallerex.pref.monthly_pass_active";

	public static final String KEY_MONTHLY_PASS_NAME = "com.zallerex.pref.monthly_pass_name";

	public static final String KEY_MONTHLY_PASS_VALID = "com.zallerex.pref.monthly_pass_valid";

	public static final String KEY_ENABLE_CARD_RENEW = "com.zallerex.pref.monthly_pass_enable_renew";

	public static final String KEY_ENABLE_FREE_USER_BUY_CARD = "com.zallerex.pref.monthly_pass_enable_free_user_buy";

	public static final String KEY_FREE_USER_BANNER = "com.zallerex.pref.monthly_pass_banner";

	public static final String KEY_MONTHLY_PASS_ENABLE_TRADE = "com.zallerex.pref.monthly_pass_enable_trade";

	public static final String KEY_ZALLEREX_PASS_POPUP_COUNT = "com.zallerex.pref.zallerex_pass_popup_count";

    public static final String KEY_DEVICE_INFO = "device_info";
	// 广告页面的json
	public static final String KEY_SCREEN_ADS_JSON = "KEY_SCREEN_ADS_JSON";



	/** 待支付的订单号 */
	public static final String KEY_PENDING_ORDER = "com.zallerex.pref.pay.pending.order";

	public static final String KEY_EXPIRETIME = "expire_time";

	/**
	 * Reads a long under the key "expire_time", or 0 when it is unset.
	 */
	public long getDepositFreeCardExpireTime() {
		return getLong(KEY_EXPIRETIME, 0);
	}

	public static final String KEY_TRACK_DETAIL_SHARE_BUBBLE_POP_TIME = "com.zallerex.pref.track_detail_bubble.share_pop_time";
	public static final String KEY_REPORT_ISSUE_BUBBLE_POP_TIME = "com.zallerex.pref.report_issue_bubble.pop_time";
	public static final String KEY_CREDIT_SCORE_BUBBLE_POP_TIME = "com.zallerex.pref.credit_score_bubble.pop_time";

	public static final String KEY_USER_PREROGATIVE_LIST = "user_prerogative";
	public static final String KEY_USER_LEVEL = "user_level";

	public static final String KEY_USER_CENTER_BANNER_CONTENT = "COM.ZALLEREX.USERCENTER.BANNER.CONTENT";
	public static final String KEY_USER_CENTER_BROADCAST_MSG = "COM.ZALLEREX.USERCENTER.BROADCAST.MSG";

	//当前账单状态
	public static final String KEY_TAB_TYPE = "tab_type";

	//统计事件
	public  static final String KEY_STATISTICS_EVENTS = "com.zallerex.statistics.events";

	public static final String KEY_NEWEST_MSG_TIME = "com.zallerex.message.newest.time";

	public static final String KEY_MESSAGES_READ_MAPS = "com.zallerex.message.read.map";
	public static final String KEY_MESSAGES_MESSAGE_CENTER_MSG_COUNT = "com.zallerex.message.center.count";
	public static final String KEY_MESSAGES_MINE_MSG_COUNT = "com.zallerex.message.mine.count";
	public static final String KEY_MESSAGE_BUBBLE_POP_TIME = "com.zallerex.pref.message_bubble.pop_time";

    /** 侧边栏钱包提示 */
    public static final String KEY_SLIDE_BAR_WALLET_TIPS = "COM.ZALLEREX.WALLET.TIPS";

    public static final String KEY_WALLET_BANNER_IMG_URL = "com.zallerex.wallet.banner.img.url";
    public static final String KEY_WALLET_BANNER_CLICK_URL = "com.zallerex.wallet.banner.click.url";

    public static final String KEY_REPORT_BIKE_BROKEN_ENABLE_SHOW_POP = "com.zallerex.pref.report_bike_broken.enable_show_pop";
    public static final String KEY_REPORT_VIOLATION_ENABLE_SHOW_POP = "com.zallerex.pref.report_violation.enable_show_pop";

    //状态栏文案展示
    public static final String KEY_STATUS_BAR_MSG  = "com.zallerex.status.bar.msg";
    public static final String KEY_STATUS_BAR_BTN_TEXT  = "com.zallerex.status.bar.btn.text";
    public static final String KEY_STATUS_BAR_CLICK_URL  = "com.zallerex.status.bar.click.url";

    //电单车状态栏文案展示
    public static final String KEY_EBIKE_STATUS_BAR_MSG  = "com.zallerex.ebike.status.bar.msg";
    public static final String KEY_EBIKE_STATUS_BAR_BTN_TEXT  = "com.zallerex.ebike.status.bar.btn.text";
    public static final String KEY_EBIKE_STATUS_BAR_CLICK_URL  = "com.zallerex.ebike.status.bar.click.url";

    public static final String KEY_MY_RED_PACKET_CACHE = "key_my_red_packet_cache";

    public static final String KEY_MPL_PRESENT_TYPE = "com.zallerex.mpl.present.type";

    /** 月卡剩余天数 */
	public static final String KEY_MONTH_CARD_REMAIN_DAYS = "com.zallerex.month.card.remain.days";

    public static final String KEY_MONTH_CARD_EXPIRED_TIME = "KEY_MONTH_CARD_EXPIRED_TIME";

    public static final String KEY_ACCOUNT_INFO = "com.zallerex.pref.account.info";

    /**学生认证卡片是否展示*/
    public static final String KEY_SPOCK_EDU_CARD_IS_SHOW = "com.zallerex.pref.spock_edu_card_is_show";

    /**临近解锁开关*/
    public static final String KEY_NEAR_BY_UNLOCK_SWITCH = "com.zallerex.pref.nearby_unlock.switch";

    public void saveMplPresentType(int type) {
        putInt(KEY_MPL_PRESENT_TYPE, type).apply();
    }

    /**
     * Returns 0 until saveMplPresentType stores a value.
     */
    public int getMplPresentType() {
        return getInt(KEY_MPL_PRESENT_TYPE, 0);
    }

    public void saveLastVisitCountry(int country) {
        putInt(KEY_LAST_VISIT_COUNTRY, country).apply();
    }

    /**
     * Returns -1 when saveLastVisitCountry has never stored a value.
     */
    public int getLastVisitCountry() {
        return getInt(KEY_LAST_VISIT_COUNTRY, -1);
    }

	/**
	 * No method in this class writes the three wallet deposit keys; their getters default to
	 * false, 0 and 0.
	 */
	public boolean getMocarDepositEnabled() {
		return getBoolean(KEY_MOCAR_WALLET_DEPOSIT_ENABLED, false);
	}

	/**
	 * Read as a long, unlike the int balances above.
	 */
	public long getMocarDepositBalance() {
		return getLong(KEY_MOCAR_WALLET_DEPOSIT_BALANCE, 0);
	}

	public int getMocarDepositStatus() {
		return getInt(KEY_MOCAR_WALLET_DEPOSIT_STATUS, 0);
	}

	public void saveSpockEduCardShow(boolean isSpockEduCardShow) {
		putBoolean(KEY_SPOCK_EDU_CARD_IS_SHOW, isSpockEduCardShow).apply();
	}

	/**
	 * Defaults to false, so the card reads as hidden until saveSpockEduCardShow stores true.
	 */
	public boolean isSpockEduCardShow() {
		return getBoolean(KEY_SPOCK_EDU_CARD_IS_SHOW, false);
	}

	public void saveNearbyUnlockSwitch(boolean isOpen){
		putBoolean(KEY_NEAR_BY_UNLOCK_SWITCH, isOpen).apply();
	}
	/**
	 * Defaults to false, so the switch reads as closed until saveNearbyUnlockSwitch stores true.
	 */
	public boolean isNearbyUnlockSwitchOpen(){
		return getBoolean(KEY_NEAR_BY_UNLOCK_SWITCH, false);
	}

	/**
	 * 重置指定弹窗的次数
	 */
    public void resetZallerexPassPopupCount(String popID, int newCount) {
    	// Each popup gets its own key formed by appending popID to the prefix. For example, popID
    	// "a1" gives "com.zallerex.pref.zallerex_pass_popup_counta1", with no separator in between.
    	putInt(KEY_ZALLEREX_PASS_POPUP_COUNT + popID, newCount).apply();
	}

	/**
	 * Reads the per-popup key built the same way as in resetZallerexPassPopupCount; -1 means no
	 * count has been stored for that popID.
	 */
	public int getZallerexPassPopupCount(String popID) {
		return getInt(KEY_ZALLEREX_PASS_POPUP_COUNT + popID, -1);
	}

}
