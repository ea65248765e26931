/*
 * Keeps the signed-in user's wallet state in one shared instance: a deposit, a user level and
 * car-share deposit figures. Setters and updatePaymentInfo write both to memory and to
 * PreferencesManager, and the getters read back the in-memory copy. Only a level change posts a
 * LevelChanged event on the default EventBus.
 */
package com.bridevo.utils;

import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.data.MCarShareDeposit;
import com.bridevo.mocar.data.MPaymentInfo;
import com.bridevo.mocar.model.event.LevelChanged;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户钱包账户
 */

public class AccountManager {
    private int deposit = 0;
    private int level = 0;
    /**
     * Car-share deposit in cents; it keeps its last value when a payment answer has no car-share
     * part.
     */
    private long mocarCarDepositBalance;
    private int mocarCarDepositStatus;
    private boolean mocarCarDepositEnabled = false;

    private AccountManager() {
    }

    /**
     * The nested class is loaded on the first getInstance call, so the single instance is built
     * then and only once.
     */
    private static class Holder {
        private static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return Holder.instance;
    }

    public void getAccountInfo(final IUpdateData interf) {
        // The wallet answer refreshes the deposit figures through updatePaymentInfo.
        ApiKt.getApi().getWallet().updatePaymentBonusInfo().subscribe(info -> {
            if (interf != null) interf.onSuccess();
        }, e -> {
            // Any failure reports error code -1 with the throwable's message; a null callback gets
            // no report.
            if (interf != null) interf.onFailure(-1, e.getMessage());
        });
    }

    /**
     * Save the deposit to sp.
     */
    public void setDeposit(int deposit) {
        this.deposit = deposit;
        PreferencesManager.getInstance().saveDeposit(deposit);
    }

    /**
     * Check the level changed, if the been changed, save to sp and post {@link LevelChanged}.
     *
     * @param level level
     */
    public void setLevelAndPostChangeEvent(int level) {
        // Only a real change is stored and announced, so repeating the same level, or passing the
        // starting 0, posts nothing.
        if (this.level != level) {
            this.level = level;

            PreferencesManager.getInstance()
                    .putInt("user_level", this.level).apply();
            EventBus.getDefault().post(new LevelChanged());
        }
    }

    public void updatePaymentInfo(MPaymentInfo paymentInfo) {
        // Reset first, so an answer without a car-share part turns the deposit off while balance
        // and status keep earlier values.
        mocarCarDepositEnabled = false;
        MCarShareDeposit carShareDeposit = paymentInfo.carShareDeposit;
        if (carShareDeposit != null) {
            mocarCarDepositEnabled = carShareDeposit.isShareCarDepositVisibleForUser;
            // stored in cents
            mocarCarDepositBalance = (long) (carShareDeposit.deposit * 100.0);
            mocarCarDepositStatus = carShareDeposit.depositStatus;
        }
        PreferencesManager.getInstance().getString("COM.ZALLEREX.WALLET.TIPS", null);

        // The deposit written here is the in-memory field from the last setDeposit or clear, not a
        // value from paymentInfo.
        PreferencesManager.getInstance()
                .putInt("deposit", deposit)
                .putString("tencent_user_prerogative_url", paymentInfo.redirectUrl)
                .putInt("com.zallerex.pref.monthly_pass_enable_renew", paymentInfo.userCanRenewCard)
                .putInt("com.zallerex.pref.monthly_pass_enable_free_user_buy", paymentInfo.freeUserCanBuyMonthCard)
                .putInt("com.zallerex.month.card.remain.days", paymentInfo.monthCardRestDays)
                .putString("com.zallerex.wallet.banner.click.url", paymentInfo.payFreeRiderUrl)
                .putString("com.zallerex.wallet.banner.img.url", paymentInfo.payFreeRiderPicUrl)
                // 押金信息
                .putBoolean("MOCAR_WALLET_DEPOSIT_ENABLED", mocarCarDepositEnabled)
                .putLong("MOCAR_WALLET_DEPOSIT_BALANCE", mocarCarDepositBalance)
                .putInt("MOCAR_WALLET_DEPOSIT_STATUS", mocarCarDepositStatus)
                .apply();
    }

    /**
     * Only the in-memory deposit is reset; level, car-share figures and stored preferences stay as
     * they are.
     */
    public void clear() {
        deposit = 0;
    }

    public boolean getMocarDepositEnabled() {
        return mocarCarDepositEnabled;
    }

    public long getMocarDepositBalance() {
        return mocarCarDepositBalance;
    }

    public int getMocarDepositStatus() {
        return mocarCarDepositStatus;
    }

    public static class BalanceChangedEvent {
    }

    public interface IUpdateData {
        void onSuccess();

        void onFailure(int errCode, String errMsg);
    }
}
