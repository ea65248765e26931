/*
 * Shows the signed-in user's profile: a round avatar and a list holding nickname, gender and a
 * car-use certification entry. Without a login it starts LoginActivity for a result and later
 * builds the screen or finishes. Tapping the avatar asks for read-external permission, then opens
 * the image grid set up by setUpImagePicker for a single round crop. The picked image is uploaded
 * to CloudManager and then linked to the account through UserApi.updateAvatar. Gender is chosen in
 * a bottom sheet and sent with UserApi.updateGender. The nickname row updates from UpdateNickName
 * events, received while the activity is registered on EventBus between onCreate and onDestroy.
 */
package com.bridevo.mocar.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bridevo.mocar.data.RegisterProgress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridevo.mocar.R;
import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.app.XinteActivity;
import com.bridevo.mocar.data.UserAvatarInfo;
import com.bridevo.mocar.data.UserDetailItem;
import com.bridevo.mocar.lib.core.android.view.ToastsKt;
import com.bridevo.mocar.model.event.UpdateNickName;
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler;
import com.bridevo.mocar.net.network.restClient.RestClient;
import com.bridevo.mocar.net.network.restClient.StringResponse;
import com.bridevo.mocar.net.old_api.UserApi;
import com.bridevo.mocar.passport.activity.IDCardVerifyActivity;
import com.bridevo.mocar.passport.activity.LoginActivity;
import com.bridevo.mocar.ui.BottomSheetLayoutExtend;
import com.bridevo.mocar.web.WebPage;
import com.bridevo.mocar.web.WebViewIntent;
import com.bridevo.utils.CloudManager;
import com.bridevo.utils.CropCircleTransformation;
import com.bridevo.utils.GsonHelper;
import com.bridevo.utils.PassportManager;
import com.bridevo.utils.PreferencesManager;
import com.bridevo.utils.Utility;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.GlideImageLoader;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.imagepicker.view.CropImageView;
import com.timqi.sectorprogressview.SectorProgressView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class UserDetailActivity extends XinteActivity implements View.OnClickListener {

    //mocar实名认证
    private static final long ID_MOCAR_VERIFY = 1;

    /**
     * These are item keys kept in UserDetailItem.index, not list positions. INDEX_NICKNAME also
     * picks the nickname title from the userinfo_detail_item array, while the gender title comes
     * from its own string.
     */
    public static final int INDEX_NICKNAME = 0;
    public static final int INDEX_NAME = 1;
    public static final int INDEX_VERIFY = 2;
    public static final int INDEX_MOCAR_VERIFY = 8;
    public static final int INDEX_GENDER = 9;

    /**
     * Width and height in pixels of the saved cropped image.
     */
    private static final int OUTPUT_SIZE = 220;
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_SUBMIT_STUDENT_INFO = 101;
    private ImagePicker imagePicker;
    private UserDetailAdapter mAdapter;
    private ImageView circleImageView;

    private Disposable mDisposable;
    /**
     * Set only through cancel() from onDestroy. It is volatile so the write is seen from other
     * threads.
     */
    private volatile boolean isCancled;
    private SectorProgressView sectorProgressView;
    private BottomSheetLayoutExtend mBottomSheetLayoutExtend;
    private GenderSelectDialog mGenderSelectDialog;

    List<String> mItemTitles;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        // Registered before the login check so the unregister in onDestroy matches even when the
        // activity finishes after a failed login.
        EventBus.getDefault().register(this);
        setUpImagePicker();
        // When not logged in, the views and mAdapter are built later in onActivityResult for
        // REQUEST_LOGIN.
        if (ApiKt.getApi().login.loggedIn()) {
            initView();
            setUpAvatar();
        } else {
            LoginActivity.Companion.doLoginForResult(this, REQUEST_LOGIN);
        }
    }

    private void initView() {
        RelativeLayout mAvaterRootView = findViewById(R.id.avater_rootview);
        circleImageView = findViewById(R.id.avater_circle);
        sectorProgressView = findViewById(R.id.avatar_upload_progress);
        mBottomSheetLayoutExtend = findViewById(R.id.user_detail_bottomsheet);
        mGenderSelectDialog = new GenderSelectDialog(this);
        mGenderSelectDialog.setGenderSelectListener(mGenderSelectListener);

        mAvaterRootView.setOnClickListener(this);
        circleImageView.setOnClickListener(this);

        initListView();
    }

    private void setUpAvatar() {
        // Glide rejects a destroyed activity, hence the isFinishing guard and a catch that logs
        // instead of crashing. It is called again after failed uploads to restore the stored
        // avatar.
        if (!isFinishing()){
            try {
                Glide.with(this)
                        .load(PassportManager.getInstance().getAvatarPath(this))
                        .placeholder(R.drawable.avatar_default_login)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .fitCenter()
                        .dontAnimate()
                        .bitmapTransform(new CropCircleTransformation(this, Color.parseColor("#ececec")))
                        .into(circleImageView);
            }catch (Exception e){
                Timber.d(e);
            }
        }
    }

    private void initListView() {
        mItemTitles = Arrays.asList(getResources().getStringArray(R.array.userinfo_detail_item));
        final List<UserDetailItem> mList = new ArrayList<>();

        // Like ModifyNickNameActivity, the nickname row falls back to the masked mobile number
        // when no nickname is stored.
        mList.addAll(Arrays.asList(
                new UserDetailItem.Builder(INDEX_NICKNAME, mItemTitles.get(INDEX_NICKNAME)).content(
                        TextUtils.isEmpty(PreferencesManager.getInstance().getNickName()) ?
                                Utility.hideMobileMiddleNumber(
                                        ApiKt.getApi().login.getNullable().mobileNo)
                                : PreferencesManager.getInstance().getNickName())
                        .clickable(true).build(),
                new UserDetailItem.Builder(INDEX_GENDER, getString(R.string.zallerex_userinfo_detail_item_8)).content(
                        buildGender()).
                        clickable(true).build()
        ));

        // id(1) equals ID_MOCAR_VERIFY, which the click listener checks before the index switch.
        mList.add(new UserDetailItem.Builder(INDEX_MOCAR_VERIFY, "用车资质认证").clickable(true).id(1).build());

        setUpListViewData(mList);
    }

    private void setUpListViewData(List<UserDetailItem> mList) {
        final ListView mListView = findViewById(R.id.list_user_detail_info);
        mAdapter = new UserDetailAdapter(mList, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, itemPosition, id) -> {
            // The item's index, not the row position, picks the action. For example, row 1 is
            // gender, whose index is 9.
            final UserDetailItem item = mAdapter.getItem(itemPosition);
            final int position = item.index;
            try {
                // The id check runs first and returns after opening the certification web page
                // with needReload. Any exception here is swallowed and the switch below still
                // runs.
                if (item != null && item.id == ID_MOCAR_VERIFY) {
                    startActivity(
                            WebViewIntent.Companion.fromBuilder(WebPage.INSTANCE.mocarUserCertification()).
                                    needReload().
                                    build());
                    return;
                }
            } catch (Exception e) {
            }
            switch (position) {
                //修改昵称
                case INDEX_NICKNAME:
                    startActivity(new Intent(this, ModifyNickNameActivity.class));
                    break;
                //实名认证
                case INDEX_VERIFY:
                    // The ID-card screen opens only while registration is not AllOver. It starts
                    // in a new task and this screen finishes. Otherwise the tap does nothing.
                    if (ApiKt.getApi().register
                            .get().registerProgress != RegisterProgress.AllOver) {

                        Intent intent = new Intent(this, IDCardVerifyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                        finish();
                    }
                    break;
                case INDEX_GENDER:
                    // The chosen gender is handled by mGenderSelectListener.
                    mBottomSheetLayoutExtend.showWithSheetView(mGenderSelectDialog);
                    break;

                default:
                    break;

            }
        });
    }

    /**
     * 设置图片加载器及裁剪框相数
     */
    private void setUpImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader()); //设置图片加载器
        imagePicker.setStyle(CropImageView.Style.CIRCLE);   //设置裁剪框样式
        // 裁剪框尺寸>>>
        Integer radius = 100;
        // Converts 100dp to pixels, rounding by adding 0.5 before the cast. At density 3.0 this
        // gives 300.5, which becomes 300, so the crop frame is 600px across.
        radius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                getResources()
                        .getDisplayMetrics()) + 0.5);
        imagePicker.setFocusWidth(radius * 2);                            //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(radius * 2);                            //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(OUTPUT_SIZE);                            //保存文件的宽度。单位像素
        imagePicker.setOutPutY(OUTPUT_SIZE);                            //保存文件的高度。单位像素
        // <<<
        imagePicker.setShowCamera(true);      //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setMultiMode(false);      //单选
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
    }

    @Subscribe
    public void updateNickName(UpdateNickName nickName) {
        // Looks the row up by its index key and edits its content in place before the list is
        // redrawn.
        mAdapter.getItemByIndex(INDEX_NICKNAME).content = nickName.getNickName();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is not an else-if: after the login branch, the result code is still checked below.
        if (requestCode == REQUEST_LOGIN) {
            if (ApiKt.getApi().login.loggedIn()) {
                initView();
                setUpAvatar();
            } else {
                finish();
            }
        }
        if ((requestCode == REQUEST_SUBMIT_STUDENT_INFO) && (resultCode == Activity.RESULT_OK)) {
            mAdapter.notifyDataSetChanged();
        } else if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // When offline, the picked image is neither shown nor uploaded, and no message
                // appears.
                if (Utility.checkNetworkConnection(this)) {
                    // Single-select mode is set in setUpImagePicker, so only the first item is
                    // used.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
                            "extra_result_items");
                    //返回头像，则显示。
                    imagePicker.getImageLoader().displayImage(this, images.get(0).path, circleImageView);
                    sectorProgressView.setVisibility(View.VISIBLE);

                    // The picked image is shown immediately; on upload failure setUpAvatar reloads
                    // the stored avatar to undo it. uploadImage hides the progress view again.
                    uploadImage(images.get(0).path);

                }
            } else {
                ToastsKt.toast(R.string.none_data);
                sectorProgressView.setVisibility(View.GONE);
            }
        }
    }

    private void cancel() {
        isCancled = true;
    }

    /**
     * 上传图片
     * @param path
     */
    private void uploadImage(String path) {
        // The sector progress view is replaced by a blocking dialog for the upload.
        sectorProgressView.setVisibility(View.GONE);
        blockingProgressDialog(getString(R.string.zallerex_fault_bike_commiting), true);
        // The upload has two stages. CloudManager returns a photoKey, then updateAvatar links it
        // to the account. On code 0, the returned imageUrl is stored through PassportManager,
        // where setUpAvatar reads it.
        CloudManager.getInstance().uploadPicture(path, new CloudManager.UploadPictureCallback() {
            @Override
            public void onSuccess(String filePath, String photoKey) {
                UserApi.updateAvatar(photoKey, new HttpStringResponseHandler() {
                    @Override public void onSuccess(StringResponse response) {
                        UserAvatarInfo result = GsonHelper.deserialize(response.getResult().getResultData(),
                                UserAvatarInfo.class);

                        if (result != null && result.code == 0) {
                            PassportManager.getInstance()
                                    .updateAvatarPath(UserDetailActivity.this,
                                            result.avatarInfo.imageUrl);
                            ToastsKt.toast(R.string.zallerex_upload_success);
                            } else {
                            ToastsKt.toast(R.string.zallerex_upload_failed);

                        }
                    }

                    @Override public void onFailure(StringResponse response) {
                        ToastsKt.toast(R.string.zallerex_upload_failed);
                        setUpAvatar();
                    }

                    // Dismissing in onFinish covers success and failure of the second stage. A
                    // first-stage failure dismisses the dialog in onFail.
                    @Override public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }
                });
            }

            @Override public void onFail(String message) {
                setUpAvatar();
                 dismissProgressDialog();
            }

            // The file is uploaded without compression. It is already cropped to OUTPUT_SIZE.
            @Override public boolean isCompress() {
                return false;
            }

        });
    }

    /**
     * Teardown order: set the flag, dispose any subscription, cancel REST requests tied to this
     * context, then unregister from EventBus.
     */
    @Override protected void onDestroy() {
        cancel();
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }

        RestClient.cancelAsyncHttpRequest(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both the avatar container and the image route here. The picker opens only from the
     * permission-granted callback.
     */
    @Override public void onClick(View v) {
        requestReadExternalPermission();
    }

    /**
     * Never-ask-again gets the same toast as a plain denial.
     */
    @Override public void onReadExternalPermissionNeverAskAgain() {
        onReadExternalPermissionDenied();
    }

    @Override public void onReadExternalPermissionDenied() {
        ToastsKt.toast(R.string.zallerex_deny_avatar_hint);
    }

    @Override public void onReadExternalPermissionGot() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // Request code 100 is the one onActivityResult expects with picker results.
        startActivityForResult(intent, 100);
    }

    private GenderSelectDialog.GenderSelectListener mGenderSelectListener =
            new GenderSelectDialog.GenderSelectListener() {
                @Override
                public void onGender(final int gender) {

                    // The sheet closes before the request. A failed update leaves the list showing
                    // the old gender, with no message.
                    mBottomSheetLayoutExtend.dismissSheet();

                    UserApi.updateGender(gender, new HttpStringResponseHandler() {
                        @Override public void onSuccess(StringResponse response) {

                            // The gender is saved through PassportManager first, because
                            // buildGender reads it back from there.
                            PassportManager.getInstance().updateUserGender(UserDetailActivity.this, gender);

                            if (mAdapter != null) {
                                mAdapter.getItemByIndex(INDEX_GENDER).content = buildGender();
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                        @Override public void onFailure(StringResponse response) {

                        }
                    });

                }

                @Override
                public void onCancel() {
                    mBottomSheetLayoutExtend.dismissSheet();
                }
            };

    /**
     * 构建性别字符串显示
     */
    private String buildGender() {
        String str ;

        // 1 maps to boy and 2 to girl. Any other stored value, such as 0, shows unknown.
        switch (PassportManager.getInstance().getGender()) {
            case 1:
                str= getString(R.string.zallerex_userinfo_item_gender_boy);
                break;
            case 2:
                str= getString(R.string.zallerex_userinfo_item_gender_girl);
                break;
            default:
                str= getString(R.string.zallerex_userinfo_item_gender_unknown);
                break;
        }
        return str;
    }

    @Override protected void onStart() {
        super.onStart();
    }


}
