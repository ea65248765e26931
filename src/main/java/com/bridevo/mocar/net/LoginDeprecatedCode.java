/*
 * Parses a login response JSON string and spreads its fields across the app's local stores. The
 * address list, nickname, share value and requested deposit go into preferences, and profile
 * fields go into the passport store. Deposit, level, registration progress, country, currency,
 * consent and payment-key settings are written only when saveConfigInfo is true. The class keeps
 * no state of its own, and every passport write uses the application context returned by
 * getApplicationContext.
 */
package com.bridevo.mocar.net;

import android.content.Context;

import com.bridevo.mocar.data.LoginDataInfo;
import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.utils.AccountManager;
import com.bridevo.utils.GsonHelper;
import com.bridevo.utils.PassportManager;
import com.bridevo.utils.PreferencesManager;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class LoginDeprecatedCode {
    public static Context getApplicationContext() {
        return AndroidApplicationKt.getAndroidApp();
    }

    public static void login(@NotNull String data, boolean saveConfigInfo) {
        // Precondition: data must deserialize to a LoginDataInfo whose data member is present,
        // because both are dereferenced below without checks.
        LoginDataInfo loginInfo = GsonHelper.deserialize(data, LoginDataInfo.class);
        LoginDataInfo.LoginData loginData = loginInfo.data;

        AccountManager accountMngr = AccountManager.getInstance();
        PassportManager passportManager = PassportManager.getInstance();
        PreferencesManager preferencesManager = PreferencesManager.getInstance();

        preferencesManager.saveAddressList(loginData.mAddresses);
        // The three values are chained on one editor and written together by apply(), after the
        // address list has been saved separately.
        preferencesManager.putString("nickName", loginData.nickName)
                .putInt("value", loginData.shareValue)
                .putInt("requested_deposit", loginData.requestedDeposit)
                .apply();

        passportManager.updateUserGender(getApplicationContext(), loginData.gender);
        passportManager.saveUserName(getApplicationContext(), loginData.userName);
        passportManager.updateAvatarPath(getApplicationContext(), loginData.userAvatar);
        passportManager.saveVerifyComment(getApplicationContext(), loginData.comment);
        passportManager.saveIdCode(getApplicationContext(), loginData.idCode);
        passportManager.setHasMonthCard(getApplicationContext(), loginData.hasMonthCard);

        // With saveConfigInfo false, only the preference and profile fields above are stored, and
        // account level, deposit and region or payment settings keep their previous values.
        if (saveConfigInfo) {
            accountMngr.setDeposit(loginData.deposit);
            accountMngr.setLevelAndPostChangeEvent(loginData.level);

            passportManager.updateRegisterProgress(getApplicationContext(), loginData.progress);
            passportManager.saveCountry(getApplicationContext(), loginData.country);
            passportManager.saveCountrySelect(getApplicationContext(), loginData.countrySelect);
            passportManager.saveCurrency(getApplicationContext(), loginData.currency);
            passportManager.saveCollects(getApplicationContext(),
                    loginData.needCollectConsent, loginData.minAge);
            passportManager.saveDynamicStripe(getApplicationContext(), loginData.stripePublicKey);
        }
    }
}
