/*
 * Keeps the signed-in user's profile as one shared instance. Most values are cached in fields and
 * persisted in the private "user_info" SharedPreferences file, while token, user id, phone number,
 * public key and third-party data are read live from ApiKt's login object. Getters that take a
 * Context fill their field from preferences on first use, but the no-argument getCountry and
 * getCurrency return only what deprecated_initUserInfo or a save call already loaded. Several
 * writes post events on the default EventBus, and logout_OnlyUseThisByLoginApi resets the stored
 * values to logged-out defaults.
 */
package com.bridevo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.data.CountryEnum;
import com.bridevo.mocar.data.CurrencyEnum;
import com.bridevo.mocar.data.LoginInfo;
import com.bridevo.mocar.data.SsoInfo;
import com.bridevo.mocar.model.event.CountryChangedEvent;
import com.bridevo.mocar.model.event.LoginStatusModel;
import com.bridevo.mocar.model.event.UserAvatarUpdateEvent;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户基本信息的存储
 */
@Deprecated
public class PassportManager {

    /**
     * Key names for entries in the USER_INFO_FILE preferences file, which every method here opens
     * with Context.MODE_PRIVATE.
     */
    public static final String USER_INFO_FILE = "user_info";
    public static final String USER_NAME_KEY = "username";
    public static final String USER_AVATAR_KEY = "avatar";
    public static final String USER_ID_KEY = "userid";
    public static final String USER_CHANNEL_ID_KEY = "channelid";
    public static final String USER_INFO_TIMESTAMP = "user_info_timestamp";
    public static final String USER_INFO_PHOTO_LEFT = "id_info_photo_1";
    public static final String USER_INFO_PHOTO_RIGHT = "id_info_photo_2";
    public static final String SHARE_TITLE = "share_title";
    public static final String SHARE_CONTENT = "share_content";
    public static final String SHARE_IMAGE = "share_image";
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_INFO = "share_info";
    // 判断新的信息是否已经通知
    public static final String USER_NEW_NOTIFICATION_NOTIFY = "new_notification";
    public static final String USER_NEW_MESSAGE_COUNT = "new_message_count";
    public static final String USER_GENDER = "usergender";
    public static final String USER_CREDIT_LEVEL = "usercreditlevel";
    public static final String USER_REGISTER_PROGRESS = "register_progress";
    // 手工认证身份信息
    public static final String USER_MANUAL_VERIFY_LEFT_PHOTO = "manual_verify_photo_1";
    public static final String USER_MANUAL_VERIFY_Right_PHOTO = "manual_verify_photo_2";
    // 手工认证停车照片
    public static final String USER_PARKING_PHOTO = "parking_photo";
    // 手工认证备注信息
    public static final String USER_VERIFY_COMMENT = "verify_comment";
    // 用户的个人资料邮箱
    public static final String KEY_PROFILE_EMAIL = "profile_email";
    // 用户的密码状态
    public static final String KEY_PASSWORD_STATE = "password_state";
    // 地理位置相关
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CURRENCY = "currency";
    // 协议收集相关
    public static final String KEY_CONSENT_FIRST_REG = "consent_first_reg";
    public static final String KEY_CONSENT_COLLECTED = "consentCollected";
    public static final String KEY_MIN_AGE = "miniAge";
    // DynamicStripe
    public static final String KEY_DYNAMIC_STRIPE_TOKEN = "dynamic_stripe_token";
    // 注册时是否需要选择国家
    public static final String KEY_REGISTER_CONTRY_SELECT = "contry_select";
    // 本地存储的身份证
    public static final String ID_CODE = "idcode";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the same cached fields.
     */
    private static PassportManager ourInstance = new PassportManager();
    public boolean consentCollected;

    /**
     * Written by logout and used as the fallback in deprecated_initUserInfo; since it is neither 0
     * nor 1, a level of -1 makes isBadCredit return false.
     */
    private final int CreditLevelDefault = -1;
    private String userName;
    private String source;
    private String avatarPath;
    private String openid;
    private String unionid;
    private String ssoAvatarPath;

    public static final int DEFAULT_USER_TYPE = 0;

    /**
     * Starts at 1, so isBadCredit reports true until deprecated_initUserInfo or updateCreditLevel
     * replaces it.
     */
    private int creditLevel = 1; // 信用等级, 默认为 1

    // 占位身份证号
    public static final String DEFAULT_ID = "0000000X";

    /**
     * Lower bound used by validate: a parsed birth date must fall strictly after this instant.
     */
    private static final Date MINIMAL_BIRTH_DATE = new Date(-2209017600000L);

    /**
     * Seventeen weights, paired index by index with the first seventeen digits in
     * calculateVerifyCode.
     */
    private static final int[] VERIFY_CODE_WEIGHT = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Eleven check characters indexed by the weighted sum modulo 11; index 2 gives 'X', the only
     * non-digit entry.
     */
    private static final char[] VERIFY_CODE = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Exact length validate requires; the last position holds the check character and positions 6
     * to 13 hold the yyyyMMdd birth date.
     */
    public static final int NEW_CARD_NUMBER_LENGTH = 18;

    private static final String BIRTH_DATE_FORMAT = "yyyyMMdd";

    // 注册流程阶段，默认为-1
    public static final int REGISTER_DEFAULT_PROGRESS = -1;
    // 注册完毕
    public static final int REGISTER_ALL_OVER = 0;
    // 待充值押金
    public static final int REGISTER_PENDING_RECHARGE_DEPOSIT = 2;
    // 待证件认证
    public static final int REGISTER_PENDING_IDCARD_VERIFY = 3;
    // 证件认证中
    public static final int IDINFO_CHECK_IN_PROGRESS = 4;
    // 证件认证失败
    public static final int IDINFO_CHECK_REJECT = 5;
    // 证件过期
    public static final int ID_INFO_OBSOLETE = 6;
    // 注册完毕等待审核
    public static final int PENDING_ID_VERIFY = 1;

    private CountryEnum country;
    private CurrencyEnum currency;

    private String idCode;

    private int gender;

    private PassportManager() {
    }

    public static PassportManager getInstance() {
        return ourInstance;
    }

    /**
     * Multiplies each of the first 17 characters' digit value by its weight, sums them and returns
     * VERIFY_CODE[sum % 11]; for a sum of 189, 189 % 11 = 2 selects 'X'. Callers must pass at
     * least 17 characters, and validate only calls it after checking that they are all digits.
     */
    private static char calculateVerifyCode(CharSequence cardNumber) {
        int sum = 0;
        for (int i = 0; i < NEW_CARD_NUMBER_LENGTH - 1; i++) {
            char ch = cardNumber.charAt(i);
            sum += (ch - '0') * VERIFY_CODE_WEIGHT[i];
        }
        return VERIFY_CODE[sum % 11];
    }

    /**
     * Subscribers tell events apart by status: 1 here, 2 with a message in notifyLogout, 3 from
     * updateRegisterProgress.
     */
    public void notifyLogin() {
        EventBus.getDefault().post(new LoginStatusModel(1));
    }

    public void notifyLogout(String msg) {
        EventBus.getDefault().post(new LoginStatusModel(2, msg));
    }

    /**
     * Login state comes from ApiKt's login object, not from preferences.
     */
    private boolean isLogin() {
        return ApiKt.getApi().login.loggedIn();
    }

    /**
     * 设置性别
     *
     * @param gender
     */
    public void updateUserGender(Context ctx, int gender) {
        // The field is set before the write so getGender sees the new value at once, even though
        // apply() persists to disk asynchronously.
        this.gender = gender;
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(USER_GENDER, gender).apply();
    }

    /**
     * 设置信用额度等级信息
     *
     * @param ctx
     * @param creditLevel
     */
    public void updateCreditLevel(Context ctx, int creditLevel) {
        this.creditLevel = creditLevel;
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(USER_CREDIT_LEVEL, creditLevel).apply();
    }

    /**
     * After persisting, posts LoginStatusModel(3) so subscribers can react to the new progress;
     * logout calls this with REGISTER_DEFAULT_PROGRESS.
     */
    public void updateRegisterProgress(Context ctx, int registerProgress) {
        this.registerProgress = registerProgress;
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(USER_REGISTER_PROGRESS, registerProgress).apply();

        EventBus.getDefault().post(new LoginStatusModel(3));
    }

    /**
     * -1 doubles as the "not yet loaded" marker: getRegisterProgress reads preferences whenever
     * the field holds it.
     */
    private int registerProgress = REGISTER_DEFAULT_PROGRESS;

    /**
     * With no stored entry, the fallback is REGISTER_ALL_OVER (0) when logged in and -1 otherwise.
     * Because -1 is also the unloaded marker, a stored or fallback -1 causes a fresh preference
     * read on every call. The result always passes through changeVerifyProgress.
     */
    public int getRegisterProgress(Context ctx) {
        if (registerProgress == REGISTER_DEFAULT_PROGRESS) {
            registerProgress = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE)
                    .getInt(USER_REGISTER_PROGRESS, isLogin() ? REGISTER_ALL_OVER : REGISTER_DEFAULT_PROGRESS);
        }
        return changeVerifyProgress(ctx, registerProgress);
    }

    /**
     * Overrides any progress with REGISTER_PENDING_IDCARD_VERIFY when the stored id code equals
     * DEFAULT_ID; for example, progress 0 with id "0000000X" returns 3. An empty or any other id
     * code leaves the progress unchanged.
     */
    public int changeVerifyProgress(Context ctx, int registerProgress) {
        String idCode = PassportManager.getInstance().getIdCode(ctx);
        if (DEFAULT_ID.equals(idCode)) {
            return REGISTER_PENDING_IDCARD_VERIFY;
        }
        return registerProgress;
    }

    /**
     * True only when the final progress is 0, so a placeholder id code makes this false even after
     * registration has finished.
     */
    public boolean registerProgressDone(Context ctx) {
        return getRegisterProgress(ctx) == REGISTER_ALL_OVER;
    }

    /**
     * Returns null when no login info is held; the getters below turn that into an empty string.
     */
    private LoginInfo getInfo() {
        return ApiKt.getApi().login.getNullable();
    }

    private String getAccessToken() {
        final LoginInfo info = getInfo();
        return info == null ? "" : info.authToken;
    }

    private String getUserId() {
        final LoginInfo info = getInfo();
        return info == null ? "" : info.userId;
    }

    public int getGender() {
        return gender;
    }

    public String getMobileNo() {
        final LoginInfo info = getInfo();
        return info == null ? "" : info.mobileNo;
    }

    /**
     * Only levels 0 and 1 count as bad; the -1 written by logout does not.
     */
    public boolean isBadCredit() {
        return creditLevel == 0 || creditLevel == 1;
    }

    public String getUserPublicKey() {
        final LoginInfo info = getInfo();
        return info == null ? "" : info.rsaCode;
    }

    /**
     * Must run before getCountry(), getCurrency() or requiresIdCardVerification are relied on,
     * because those read only the fields. Country and currency are loaded only if their fields are
     * still null, while gender and credit level are always reread, defaulting to 0 and -1.
     */
    public void deprecated_initUserInfo(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);

        country = getCountry(ctx);
        currency = getCurrency(ctx);

        gender = prefs.getInt(USER_GENDER, 0);
        creditLevel = prefs.getInt(USER_CREDIT_LEVEL, CreditLevelDefault);
    }

    /**
     * @param sso 第三方信息
     */
    public void saveThirdPartySso(Context context, String sso) {
        ApiKt.getApi().login.tempOnlyUsedByPassportManager_updateSso(sso);
    }

    /**
     * @param ctx
     * @return 获取对应的第三方登录信息
     */
    public String getThirdPartyInfo(Context ctx) {
        // Returns null rather than an empty string when logged out; otherwise the login's SSO list
        // serialized by SsoInfo's array adapter.
        final LoginInfo info = getInfo();
        return info == null ? null : SsoInfo.Companion.arrayAdapter().serialize(info.ssoInfo);
    }

    /**
     * Restores logged-out defaults: empty name, avatar, comment and dynamic stripe token, China as
     * country, RMB as currency, consent false with age -1, no country selection, progress -1,
     * gender 0 and credit -1. Along the way it posts UserAvatarUpdateEvent and
     * LoginStatusModel(3), plus CountryChangedEvent only if the cached country was not already
     * China.
     */
    public void logout_OnlyUseThisByLoginApi(Context ctx) {
        updateAvatarPath(ctx, "");
        saveUserName(ctx, "");
        saveVerifyComment(ctx, "");
        saveCountry(ctx, CountryEnum.China.id);
        getInstance().saveCollects(ctx, false, -1);
        getInstance().saveCountrySelect(ctx, false);
        saveCurrency(ctx, Integer.valueOf(CurrencyEnum.RMB.id));

        getInstance().updateRegisterProgress(ctx, REGISTER_DEFAULT_PROGRESS);

        // These keys live in PreferencesManager's store, not in USER_INFO_FILE, so they are
        // removed there separately.
        PreferencesManager.getInstance().removeKeys(new String[]{
                "requested_deposit",
                "nickName",
                "com.zallerex.pref.red_packet_total",
                "user_level",
                "com.zallerex.pref.monthly_pass_free_ride_count",
                "com.zallerex.pref.monthly_pass_rest_free_ride_count",
                "com.zallerex.pref.monthly_pass_banner",
                "com.zallerex.pref.monthly_pass_enable_free_user_buy",
                "com.zallerex.pref.monthly_pass_enable_renew",
                "com.zallerex.pref.pay.pending.order",
                "ADDRESS_FIRST",
                "ADDRESS_SENCOND"});

        updateUserGender(ctx, 0);
        updateCreditLevel(ctx, CreditLevelDefault);
        getInstance().saveCollects(ctx, false, -1);
        getInstance().saveCountrySelect(ctx, false);

        saveDynamicStripe(ctx, "");
    }

    /**
     * Plaintext bytes come from getBytes() in the platform default charset; Base64.DEFAULT output
     * contains line breaks, so the result may span several lines.
     */
    public String buildEncryptString(String content, PublicKey publicKey) {
        byte[] encryptData = RSAUtils.encryptData(content.getBytes(), publicKey);
        return Base64.encodeToString(encryptData, Base64.DEFAULT);
    }

    /**
     * Decrypted bytes are decoded with the platform default charset, matching the encoding used by
     * buildEncryptString.
     */
    public String decryptData(byte[] encryptData, PrivateKey privateKey) {
        byte[] decryptData = RSAUtils.decryptData(encryptData, privateKey);
        return new String(decryptData);
    }

    /**
     * 保存用户名
     */
    public void saveUserName(Context context, String name) {
        // Null or empty names are stored as "", so getUserName never returns null.
        if (TextUtils.isEmpty(name)) {
            name = "";
            userName = name;
        }
        userName = name;
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(USER_NAME_KEY, name);
        editor.apply();
    }

    /**
     * 获取用户名
     */
    public String getUserName(Context context) {
        // Reloads from preferences whenever the cached name is empty, so an empty stored name is
        // reread on every call.
        if (TextUtils.isEmpty(userName)) {
            SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            userName = prefs.getString(USER_NAME_KEY, "");
        }
        return userName;

    }

    /**
     * 保存手工认证备注信息
     */
    public void saveVerifyComment(Context context, String info) {
        // Null becomes "" so the stored string and the field never hold null.
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        verifyComment = info;
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(USER_VERIFY_COMMENT, info);
        editor.apply();
    }

    private String verifyComment;

    /**
     * 获取手工认证备注信息
     */
    public String getVerifyComment(Context context) {
        if (TextUtils.isEmpty(verifyComment)) {
            SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            verifyComment = prefs.getString(USER_VERIFY_COMMENT, "");
        }
        return verifyComment;

    }

    /**
     * UserAvatarUpdateEvent is posted after every call, including logout's reset to "".
     */
    public void updateAvatarPath(Context ctx, String avatar_path) {
        if (TextUtils.isEmpty(avatar_path)) {
            avatar_path = "";
            avatarPath = avatar_path;
        }
        avatarPath = avatar_path;
        SharedPreferences.Editor editor = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(USER_AVATAR_KEY, avatar_path);
        editor.apply();

        EventBus.getDefault().post(new UserAvatarUpdateEvent());
    }

    /**
     * 获取用户头像地址
     */
    public String getAvatarPath(Context context) {
        if (TextUtils.isEmpty(avatarPath)) {
            SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            avatarPath = prefs.getString(USER_AVATAR_KEY, "");
        }
        return avatarPath;
    }

    /**
     * Conditions accumulate in one flag: non-null, exactly 18 characters, 17 leading digits,
     * matching check character, then a real birth date in range. For a null or shorter-than-14
     * string, getBirthDate throws and the catch returns false, so this method never throws.
     */
    public boolean validate(String cardNumber) {
        boolean validate = true;
        validate = validate && cardNumber != null;
        validate = validate && NEW_CARD_NUMBER_LENGTH == cardNumber.length();
        for (int i = 0; validate && i < NEW_CARD_NUMBER_LENGTH - 1; i++) {
            char ch = cardNumber.charAt(i);
            validate = validate && ch >= '0' && ch <= '9';
        }
        if (validate) {
            char verifyCode = calculateVerifyCode(cardNumber);
            char c = cardNumber.charAt(NEW_CARD_NUMBER_LENGTH - 1);
            validate = verifyCode == c;
        }

        try {
            Date birthDate = getBirthDate(cardNumber);

            validate = validate && birthDate != null;
            // The birth date must be in the past and after MINIMAL_BIRTH_DATE.
            validate = validate && birthDate.before(new Date());
            validate = validate && birthDate.after(MINIMAL_BIRTH_DATE);

            String birthDatePart = getBirthDayPart(cardNumber);
            // SimpleDateFormat is lenient by default, so "20230230" parses as 2 March 2023.
            // Formatting it back gives "20230302", and that mismatch rejects the impossible date.
            String powerfulBirthDatePart = createBirthDateParser().format(birthDate);

            validate = validate && birthDatePart.equals(powerfulBirthDatePart);
            return validate;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses characters 6 to 13 as yyyyMMdd; any substring or parse failure is rethrown as
     * RuntimeException, so callers other than validate must expect it.
     */
    public Date getBirthDate(String idCardNumber) {
        try {
            Date cacheBirthDate = createBirthDateParser().parse(getBirthDayPart(idCardNumber));
            return new Date(cacheBirthDate.getTime());
        } catch (Exception e) {
            throw new RuntimeException("身份证的出生日期无效");
        }
    }

    /**
     * A new formatter on each call, because a SimpleDateFormat instance holds mutable state and is
     * not thread-safe.
     */
    private SimpleDateFormat createBirthDateParser() {
        return new SimpleDateFormat(BIRTH_DATE_FORMAT);
    }

    /**
     * Indices 6 inclusive to 14 exclusive give the eight birth-date characters; shorter strings
     * throw.
     */
    private String getBirthDayPart(String cardNumber) {
        return cardNumber.substring(6, 14);
    }

    /**
     * Compares with the cached enum, not with preferences: the write and the CountryChangedEvent
     * happen only when the mapped country differs from the field, so repeating a save with the
     * same id is silent.
     */
    public void saveCountry(Context ctx, int country) {
        final CountryEnum c = CountryEnum.fromId(country);
        if (c != this.country) {
            this.country = c;

            SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            prefs.edit().putInt(KEY_COUNTRY, country).apply();

            EventBus.getDefault().post(new CountryChangedEvent());
        }
    }

    /**
     * Reads preferences only while the field is null, defaulting to China's id.
     */
    private CountryEnum getCountry(Context ctx) {
        if (this.country == null) {
            final SharedPreferences pref = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            int value = pref.getInt(KEY_COUNTRY, CountryEnum.China.id);
            this.country = CountryEnum.fromId(value);
        }
        return country;
    }

    /**
     * No lazy load: returns null until deprecated_initUserInfo or saveCountry has set the field.
     */
    public CountryEnum getCountry() {
        return this.country;
    }

    /**
     * Uses the cached field, so it returns false until the country has been loaded or saved.
     */
    public boolean requiresIdCardVerification() {
        return country == CountryEnum.China;
    }

    /**
     * Null is stored as 0, the same default getCurrency(ctx) falls back to.
     */
    public void saveCurrency(Context ctx, Integer value) {
        if (value == null)
            value = 0;
        this.currency = CurrencyEnum.fromId(value);
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_CURRENCY, value).apply();
    }

    /**
     * Loads only while the field is null; saveCurrency keeps the field in step afterwards.
     */
    private CurrencyEnum getCurrency(Context ctx) {
        if (currency == null) {
            final SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            final int value = prefs.getInt(KEY_CURRENCY, 0);
            this.currency = CurrencyEnum.fromId(value);
        }
        return currency;
    }

    public CurrencyEnum getCurrency() {
        return currency;
    }

    /**
     * Writes minimum age and consent flag in one edit so they change together; logout stores false
     * and -1.
     */
    public void saveCollects(Context context, boolean collect, int age) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_MIN_AGE, age).putBoolean(KEY_CONSENT_COLLECTED, collect).apply();
    }

    public int getPasswordState(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_PASSWORD_STATE, 0);
    }

    public String getProfileEmail(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PROFILE_EMAIL, "");
    }

    /**
     * Returns the stored consent flag as it is, and false when nothing is stored.
     */
    public boolean needConsentCollection(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_CONSENT_COLLECTED, false);
    }

    public int getMiniAge(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_MIN_AGE, -1);
    }

    public void saveDynamicStripe(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_DYNAMIC_STRIPE_TOKEN, value).apply();
    }


    public String getDynamicStripe(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getString(KEY_DYNAMIC_STRIPE_TOKEN, "");
    }

    /**
     * Null becomes "", which also stops getIdCode from rereading preferences, since it reloads
     * only while the field is null.
     */
    public void saveIdCode(Context ctx, String idCode) {
        if (TextUtils.isEmpty(idCode)) {
            idCode = "";
            this.idCode = idCode;
        }
        this.idCode = idCode;
        SharedPreferences.Editor editor = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(ID_CODE, idCode);
        editor.apply();
    }

    /**
     * Unlike the name and avatar getters, this loads only while the field is null, so an empty
     * stored value stays cached.
     */
    public String getIdCode(Context ctx) {
        if (this.idCode == null) {
            SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
            this.idCode = prefs.getString(ID_CODE, "");
        }
        return idCode;
    }

    public void saveCountrySelect(Context context, boolean select) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_REGISTER_CONTRY_SELECT, select).apply();
    }

    public boolean countrySelectRequired(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_REGISTER_CONTRY_SELECT, false);
    }

    public static final String KEY_HAS_MONTH_CARD = "has_month_card";

    public void setHasMonthCard(Context context, int status) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_HAS_MONTH_CARD, status).apply();
    }

    /**
     * Only a stored status of 1 counts; any other value, or no entry, returns false.
     */
    public boolean hasMonthCard(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_HAS_MONTH_CARD, 0) == 1;
    }

    public static final String KEY_MOCAR_ENABLED = "mocar_enabled";

    /**
     * Defaults to false when setMocarDisplayDriverCertEntrance has never been called.
     */
    public boolean getMocarDisplayDriverCertEntrance(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_MOCAR_ENABLED, false);
    }

    public void setMocarDisplayDriverCertEntrance(Context ctx, boolean displayDriverCertEntrance) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_MOCAR_ENABLED, displayDriverCertEntrance).apply();
    }
}
