/*
 * Side drawer that shows the user's avatar, nickname or masked phone number, coupon count and
 * deposit state, and turns taps into screen launches. Rendering first uses cached local state in
 * onFinishInflate. While the view is attached, network results and EventBus events refresh it.
 * Ride-summary responses pass through setUserData into mUserData and mTimestamp, and every label
 * is re-rendered from there. Attach registers the view with EventBus and loads data. Detach drops
 * queued UI posts and Rx subscriptions, then unregisters.
 */
package com.bridevo.mocar.nav;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridevo.mocar.R;
import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.app.XinteActivity;
import com.bridevo.mocar.data.MPaymentInfo;
import com.bridevo.mocar.data.UserInfo;
import com.bridevo.mocar.databinding.DrawerContentBinding;
import com.bridevo.mocar.databinding.DrawerLayoutBinding;
import com.bridevo.mocar.mocar.api.MocarApiKt;
import com.bridevo.mocar.mocar.data.MocarDepositAndReturnPayId;
import com.bridevo.mocar.mocar.model.PayViewController;
import com.bridevo.mocar.model.data.MenuEntry;
import com.bridevo.mocar.model.event.DrawerPerformedAction;
import com.bridevo.mocar.model.event.LoginStatusModel;
import com.bridevo.mocar.model.event.UpdateNickName;
import com.bridevo.mocar.model.event.UserAvatarUpdateEvent;
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler;
import com.bridevo.mocar.net.network.restClient.StringResponse;
import com.bridevo.mocar.net.old_api.UserApi;
import com.bridevo.mocar.setting.UserMenuSet;
import com.bridevo.mocar.ui.CustomFontsKt;
import com.bridevo.mocar.web.BaseWebViewActivity;
import com.bridevo.mocar.web.WebPage;
import com.bridevo.utils.AccountManager;
import com.bridevo.utils.CropCircleTransformation;
import com.bridevo.utils.GsonHelper;
import com.bridevo.utils.PassportManager;
import com.bridevo.utils.PreferencesManager;
import com.bridevo.utils.Utility;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class XinteDrawerNavigationView extends NavigationView {

    private DrawerLayoutBinding mBinding;

    /**
     * Main-looper handler that moves ride-summary results onto the UI thread. Its queued posts are
     * removed on detach.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private UserInfo.UserInfoData mUserData;

    /**
     * Sent with every ride-summary request. It starts from the "user_info" preferences (0 if
     * absent) and is replaced by the server's times value.
     */
    private long mTimestamp;

    private Typeface mValueTextTypeFace = CustomFontsKt.getDinRegularFont();

    private boolean hasShowDialog = false;

    /**
     * Created on the first deposit payment and reused for later ones.
     */
    private PayViewController payViewController = null;

    /**
     * Holds the Rx subscriptions. Clearing it on detach disposes requests that are still pending.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private XinteActivity activity;

    public XinteDrawerNavigationView(Context context) {
        this(context, null);
    }

    public XinteDrawerNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XinteDrawerNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The context must be a XinteActivity. Any other Context fails with ClassCastException
        // during construction.
        activity = (XinteActivity) context;
        init();
    }

    private void init() {
        // Ties EventBus registration to window attachment, so the event handlers run only while
        // the drawer is attached. Data is reloaded on every attach.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(XinteDrawerNavigationView.this);
                loadData();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removes setUserData posts already queued and disposes pending Rx requests before
                // unregistering. This keeps results from reaching a detached view.
                mUiHandler.removeCallbacksAndMessages(null);
                compositeDisposable.clear();
                EventBus.getDefault().unregister(XinteDrawerNavigationView.this);
            }
        });
    }

    /**
     * When logged out, leaves the current text unchanged. When logged in, shows the stored
     * nickname, or the masked mobile number if no nickname is stored.
     */
    private void updateNickname() {
        if (ApiKt.getApi().login.loggedIn()) {
            if (TextUtils.isEmpty(PreferencesManager.getInstance().getNickName())) {
                mBinding.drawerContent.phoneNumber.setText(Utility.hideMobileMiddleNumber(
                        ApiKt.getApi().login.getNullable().mobileNo));
            } else {
                mBinding.drawerContent.phoneNumber.setText(PreferencesManager.getInstance().getNickName());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so the binding is created here. Every update method
        // below depends on mBinding.
        mBinding = DrawerLayoutBinding.bind(this);

        DrawerContentBinding drawerContentBinding = mBinding.drawerContent;

        // All of these share mClickListener, which dispatches by view id. A view added here needs
        // a matching case there.
        View[] clickableViews = {
                drawerContentBinding.drawerHeader,
                drawerContentBinding.userAvatar,
                drawerContentBinding.phoneNumber,
                drawerContentBinding.phoneNumberArrow,
                drawerContentBinding.fapiaoMenuItemContainer,
                drawerContentBinding.myCouponMenuItemContainer,
                drawerContentBinding.myTripsMenuItemContainer,
                drawerContentBinding.myDepositMenuItemContainer,
                drawerContentBinding.settings,
        };

        TextView[] normalValueTextViews = {
                drawerContentBinding.myDepositItemValue
        };

        TextView[] boldValueTextViews = {
                drawerContentBinding.phoneNumber
        };

        addClickListenerToViews(clickableViews);
        initNormalValueTextTypeFace(normalValueTextViews);
        initBoldValueTextTypeFace(boldValueTextViews);

        // Renders from cached local state only. Fresh data arrives later through loadData on
        // attach.
        initUserData();
        initView();
    }

    private void initUserData() {
        mTimestamp = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getLong("user_info_timestamp", 0);
    }

    private void initView() {
        updateAvatar();
        updateNickname();
        updateMyCoupons();
        updateMcDeposit();
    }


    /**
     * Starts two independent requests. The wallet result refreshes the deposit row, and the ride
     * summary refreshes user data.
     */
    public void loadData() {
        loadMc();
        requestRideReport();
    }


    /**
     * Reads the cached deposit state from AccountManager. When deposits are disabled, the row is
     * hidden. When enabled, the row is shown and the status chooses its label. Status 3 shows the
     * formatted balance. A status outside 1 to 5 keeps the previous label.
     */
    private void updateMcDeposit() {
        boolean mocarDepositEnabled = AccountManager.getInstance().getMocarDepositEnabled();
        int mocarDepositStatus = AccountManager.getInstance().getMocarDepositStatus();
        long mocarDeposiBalance = AccountManager.getInstance().getMocarDepositBalance();
        if (mocarDepositEnabled) {
            switch (mocarDepositStatus) {
                case 1://未交押金
                    mBinding.drawerContent.myDepositItemValue.setText(R.string.mocar_pay);
                    break;
                case 2://确认中
                    mBinding.drawerContent.myDepositItemValue.setText(R.string.mocar_confirming);
                    break;
                case 3:
                    mBinding.drawerContent.myDepositItemValue.setText(getContext().getString(R.string.zallerex_month_card_money, MoneyFormatKt.formatWithoutSymbol(mocarDeposiBalance)));
                    break;
                case 4://退款中
                    mBinding.drawerContent.myDepositItemValue.setText(R.string.mocar_refunding);
                    break;
                case 5://退款完成
                    mBinding.drawerContent.myDepositItemValue.setText(R.string.mocar_deposit_free);
                    break;
            }
            mBinding.drawerContent.myDepositMenuItemContainer.setVisibility(VISIBLE);
        } else {
            mBinding.drawerContent.myDepositMenuItemContainer.setVisibility(GONE);

        }
    }

    /**
     * showLoading is overridden with an empty body, so this controller shows no loading indicator.
     */
    private void payMocarDeposit(String paymentId, Double amount, String title) {
        if (payViewController == null) {
            payViewController = new PayViewController(activity) {
                @Override
                public void showLoading(boolean show) {

                }
            };
        }
        payViewController.showDepositView(paymentId, amount, title);
    }

    /**
     * Only statuses 1 and 3 react to a tap. Status 1 creates a deposit order and opens the payment
     * view with its payId, totalFee and title. Status 3 opens the refund page for the current
     * balance. Any other status, or disabled deposits, does nothing.
     */
    private void mocarDepositClick() {
        boolean mocarDepositEnabled = AccountManager.getInstance().getMocarDepositEnabled();
        if (mocarDepositEnabled) {
            int mocarDepositStatus = AccountManager.getInstance().getMocarDepositStatus();
            switch (mocarDepositStatus) {
                case 1:
                    mBinding.drawerContent.myDepositItemValue.setText(R.string.mocar_pay);
                    // Kept in compositeDisposable so detaching cancels it. The error consumer is
                    // empty, so a failed request opens nothing.
                    compositeDisposable.add(
                            MocarApiKt.getMocarApi().depositeCreateDepositAndReturnPayId().subscribe(new Consumer<MocarDepositAndReturnPayId>() {
                                @Override
                                public void accept(MocarDepositAndReturnPayId depositAndPayId) {
                                    payMocarDeposit(depositAndPayId.payId, depositAndPayId.totalFee, depositAndPayId.title);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            }));
                    break;
                case 3:
                    long mocarDepositBalance = AccountManager.getInstance().getMocarDepositBalance();
                    activity.startActivity(BaseWebViewActivity.Companion.newIntent("", WebPage.INSTANCE.mocarRefund(mocarDepositBalance)));
                    break;
            }
        }
    }


    /**
     * Passing null clears the user data. The coupon label empties, the driver-cert flag becomes
     * false and the timestamp is reloaded from preferences.
     */
    private void setUserData(UserInfo.UserInfoData userData) {
        mUserData = userData;
        updateUserData();
    }


    private void loadMc() {
        // The emitted MPaymentInfo is not read. updateMcDeposit re-reads AccountManager's cached
        // values instead.
        compositeDisposable.add(ApiKt.getApi().getWallet().updatePaymentBonusInfo().subscribe(new Consumer<MPaymentInfo>() {
            @Override
            public void accept(MPaymentInfo mPaymentInfo) throws Exception {
                updateMcDeposit();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));


    }

    private void requestRideReport() {
        // Skips the request when offline or logged out, so the drawer keeps its previous values.
        if (Utility.isNetworkConnected(getContext()) && ApiKt.getApi().login.loggedIn()) {
            UserApi.getRideSummary(mTimestamp, new HttpStringResponseHandler() {
                @Override
                public void onSuccess(@Nullable StringResponse response) {
                    UserInfo responseContent = GsonHelper.deserialize(response.getResult().getResultData(), UserInfo.class);
                    if (responseContent != null && responseContent.data != null) {
                        final UserInfo.UserInfoData userInfo = responseContent.data;
                        // Stores the prerogative list as JSON, or an empty string when it is
                        // missing or empty. Either way, a value from an earlier session is
                        // overwritten.
                        if (userInfo.prerogative != null && !userInfo.prerogative.isEmpty()) {
                            PreferencesManager.getInstance().putString(
                                    "user_prerogative", GsonHelper.serialize(userInfo.prerogative)).apply();
                        } else {
                            PreferencesManager.getInstance().putString("user_prerogative", "").apply();
                        }
                        // Posting to the main-looper handler makes setUserData and its view
                        // updates run on the UI thread, whichever thread delivers the response.
                        mUiHandler.post(() -> setUserData(userInfo));
                    }
                }

                @Override
                public void onFailure(@Nullable StringResponse response) {
                    super.onFailure(response);
                }
            });
        }
    }

    private void updateUserData() {

        // Without user data, the driver-cert entrance flag is set to false.
        PassportManager.getInstance().setMocarDisplayDriverCertEntrance(getContext(),
                mUserData != null && mUserData.displayDriverCertEntrance);

        updateMyCoupons();

        SharedPreferences pres = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // With data, the server's times value becomes the next request's timestamp. With null
        // data, the stored preference is used, or 0 if nothing is stored.
        mTimestamp = mUserData != null ? mUserData.times : pres.getLong("user_info_timestamp", 0);
        updateNickname();
        updateMcDeposit();
    }

    private void updateMyCoupons() {
        // With 3 coupons, the label is "3" followed by the zallerex_coupon_count string. With 0
        // coupons or no data, the label is empty.
        mBinding.drawerContent.myCouponsItemValue.setText(mUserData != null && mUserData.coupons > 0 ?
                mUserData.coupons + getResources().getString(R.string.zallerex_coupon_count) : "");
    }

    private void updateAvatar() {
        // An empty avatar path shows the default drawable. Otherwise Glide loads the path with the
        // application context, caches the source on disk, crops it to a circle and skips the fade
        // animation.
        if (TextUtils.isEmpty(PassportManager.getInstance().getAvatarPath(getContext()))) {
            mBinding.drawerContent.userAvatar.setImageResource(R.drawable.avatar_default_login);
        } else {
            Glide.with(getContext().getApplicationContext())
                    .load(PassportManager.getInstance().getAvatarPath(getContext()))
                    .placeholder(R.drawable.avatar_default_login)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .bitmapTransform(new CropCircleTransformation(getContext(), -1))
                    .dontAnimate()
                    .into(mBinding.drawerContent.userAvatar);
        }
    }

    /**
     * Starts the Intent from a UserMenuSet entry, using the view's context.
     */
    private void startActivityForMenuEntry(MenuEntry entry) {
        getContext().startActivity(entry.getIntent());
    }

    private void startSettingsActivity() {
        startActivityForMenuEntry(UserMenuSet.settings(getContext()));
    }

    private void startFapiao() {
        startActivityForMenuEntry(UserMenuSet.mcFapiao(getContext()));
    }

    private void startUserDetailActivity() {
        startActivityForMenuEntry(UserMenuSet.userDetail(getContext()));
    }

    private void startMyCouponsActivity() {
        startActivityForMenuEntry(UserMenuSet.myCoupon(getContext()));
    }

    private void startMyTripsActivity() {
        startActivityForMenuEntry(UserMenuSet.myH5Trips(getContext(), ""));
    }

    private void addClickListenerToViews(View[] views) {
        for (View view : views) {
            view.setOnClickListener(mClickListener);
        }
    }

    private void initNormalValueTextTypeFace(TextView[] valueTextViews) {
        for (TextView textView : valueTextViews) {
            textView.setTypeface(mValueTextTypeFace);
        }
    }

    private void initBoldValueTextTypeFace(TextView[] boldValueTextViews) {
        for (TextView textView : boldValueTextViews) {
            textView.setTypeface(mValueTextTypeFace, Typeface.BOLD);
        }
    }

    /**
     * The header, avatar, phone number and its arrow all open the user-detail screen.
     */
    private final OnClickListener mClickListener = (view) -> {
        switch (view.getId()) {
            case R.id.drawer_header:
            case R.id.user_avatar:
            case R.id.phone_number:
            case R.id.phone_number_arrow:
                startUserDetailActivity();
                break;
            case R.id.my_coupon_menu_item_container:
                startMyCouponsActivity();
                break;
            case R.id.my_trips_menu_item_container:
                startMyTripsActivity();
                break;
            case R.id.my_deposit_menu_item_container:
                mocarDepositClick();
                break;
            case R.id.settings:
                startSettingsActivity();
                break;
            case R.id.fapiao_menu_item_container:
                startFapiao();
                break;
        }
    };

    /**
     * Type 1 reloads the ride summary and type 2 clears the user data. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChangeEvent(LoginStatusModel loginStatusEvent) {
        switch (loginStatusEvent.getType()) {
            case 1:
                requestRideReport();
                break;
            case 2:
                setUserData(null);
                break;
        }
    }

    /**
     * Reloads the avatar from the path PassportManager currently holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarPathUpdatedEvent(UserAvatarUpdateEvent model) {
        updateAvatar();
    }

    /**
     * The action is not inspected. Opening and closing both request a fresh ride summary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerPerformedAction(DrawerPerformedAction action) {
        requestRideReport();
    }

    /**
     * Re-renders the name label from the stored nickname.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameUpdatedEvent(UpdateNickName nickName) {
        updateNickname();
    }
}
