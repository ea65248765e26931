/*
 * Lets the user change their nickname: the field starts with the stored nickname or, when none is
 * stored, the masked mobile number, and EMOJI_FILTER limits what can be typed. The save button
 * checks the trimmed text in order: unchanged, then empty, then offline. Only after all three
 * checks pass is UserApi.updateNickname sent. On a response whose code is 0, the new name is
 * written to preferences, an UpdateNickName event is posted on the default EventBus
 * (UserDetailActivity subscribes to it), and the screen closes.
 */
package com.bridevo.mocar.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.app.XinteActivity;
import com.bridevo.mocar.data.UserAvatarInfo;
import com.bridevo.mocar.lib.core.android.view.ToastsKt;
import com.bridevo.mocar.model.event.UpdateNickName;
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler;
import com.bridevo.mocar.net.network.restClient.StringResponse;
import com.bridevo.mocar.net.old_api.UserApi;
import com.bridevo.mocar.ui.theme.view.ClearableEditText;
import com.bridevo.utils.GsonHelper;
import com.bridevo.utils.PreferencesManager;
import com.bridevo.utils.Utility;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称
 */
public class ModifyNickNameActivity extends XinteActivity {

    private ClearableEditText mEditName;
    private TextView mSave;
    /**
     * Nickname read from preferences when the screen opens. When none is stored this is empty, so
     * submitting the pre-filled masked number is not treated as unchanged.
     */
    private String mSaveNickName;

    // Rejects input starting with a surrogate (emoji) and limits the length to MAX chars
    private static InputFilter EMOJI_FILTER = new InputFilter() {
        // Counted in UTF-16 chars, so a surrogate pair uses two of the eleven.
        private final int MAX = 11;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // start == end means a deletion, which falls through to null and is always allowed.
            if (start < end) {
                int type = Character.getType(source.charAt(start));
                if (type == Character.SURROGATE) {
                    return "";
                }
                // Room left once the replaced range is removed. For example, with 9 chars present
                // and a plain insert (dstart == dend), keep = 11 - 9 = 2, so typing or pasting
                // four letters keeps only the first two.
                int keep = MAX - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    // Turns the count into an end index in source, then steps back one if the cut
                    // would split a surrogate pair. With keep 2, a letter followed by a pair keeps
                    // only the letter, and a lone pair at the cut gives "".
                    keep += start;
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
            return null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        initView();
    }

    private void initView() {
        mEditName = findViewById(R.id.name_edit);
        // setFilters replaces any filters set in the layout, so this filter is the only one on the
        // field.
        mEditName.setFilters(new InputFilter[]{EMOJI_FILTER});
        mSaveNickName = PreferencesManager.getInstance().getNickName();
        mEditName.setText(TextUtils.isEmpty(mSaveNickName) ?
                Utility.hideMobileMiddleNumber(
                        ApiKt.getApi().login
                                .getNullable().mobileNo) : mSaveNickName);
        // Moves the cursor after the pre-filled text.
        mEditName.setSelection(mEditName.getText().length());
        mSave = findViewById(R.id.save);
        mSave.setOnClickListener(v -> {
            // Trimming makes whitespace-only input empty, so the second check rejects it. The
            // equality check runs first, so an unchanged name never reaches the network check.
            final String nickName = mEditName.getText().toString().trim();
            if (nickName.equals(mSaveNickName)) {
                ToastsKt.toast(R.string.zallerex_nickname_same);
            } else if (TextUtils.isEmpty(nickName)){
                ToastsKt.toast(R.string.zallerex_nick_name_nonnull);
            }else if (!Utility.isNetworkConnected(v.getContext())) {
                ToastsKt.toast(R.string.network_unavailable);
            } else {
                UserApi.updateNickname(nickName, new HttpStringResponseHandler() {
                    @Override public void onSuccess(StringResponse response) {
                        String responseString = response.getResult().getResultData();
                        // An empty body, or one that does not deserialize, ends here with no
                        // toast.
                        if (!TextUtils.isEmpty(responseString)) {
                            UserAvatarInfo result =
                                    GsonHelper.deserialize(responseString, UserAvatarInfo.class);
                            if (result != null) {
                                int code = result.code;
                                if (code == 0) {
                                    ToastsKt.toast(R.string.zallerex_nickname_modified);
                                    PreferencesManager.getInstance()
                                            .putString("nickName", nickName)
                                            .apply();
                                    EventBus.getDefault().post(new UpdateNickName(nickName));
                                    ModifyNickNameActivity.this.finish();
                                } else {
                                    // A non-zero code shows the server's message and keeps the
                                    // screen open for another try.
                                    ToastsKt.toast(result.message);
                                }
                            }
                        }
                    }

                    @Override  public void onFailure(StringResponse response) {
                        ToastsKt.toast(R.string.service_unavailable);
                    }

                    @Override public void onStart() {
                    }

                    @Override public void onFinish() {
                    }
                });
            }
        });
    }
}
