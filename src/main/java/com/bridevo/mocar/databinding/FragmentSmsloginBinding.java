/*
 * Binds the SMS-login layout: the constructor walks the inflated view tree once, fills eleven
 * slots by position and casts each slot into a public view field, so callers reach views without
 * lookups. The static inflate and bind factories all end in the constructor, either through
 * DataBindingUtil or through the tag check in bind. The layout carries no expressions, so
 * invalidateAll, hasPendingBindings and executeBindings only set and clear one dirty bit and never
 * write to a view.
 */
package com.bridevo.mocar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevo.mocar.R;
import com.bridevo.mocar.ui.theme.view.ClearableEditText;
import com.bridevo.mocar.ui.theme.view.ZallerexButton;

public class FragmentSmsloginBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 has no entry
     * because the root view fills it, so the ten entries use slots 1 to 10.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bits for bindings still waiting to run; 1 after invalidateAll and 0 after executeBindings.
     */
    private long mDirtyFlags;
    @NonNull
    public final TextView btnLoginVerifyCode;
    @NonNull
    public final TextView disclaimerTitleText;
    @NonNull
    public final EditText etLoginVerifyCode;
    @NonNull
    public final ClearableEditText etMobileNumber;
    @NonNull
    public final LinearLayout llPhoneNum;
    @NonNull
    public final LinearLayout llVerifyCode;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final ZallerexButton signInButton;
    @NonNull
    public final TextView tvLoginVerifyVoice;
    @NonNull
    public final TextView tvPhoneNumber;
    @NonNull
    public final TextView tvTitle;

    static  {
        // Each slot number must match the bindings[] index read in the constructor, e.g. tv_title
        // goes to slot 1, so tvTitle is cast from bindings[1].
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.ll_phone_num, 2);
        sViewsWithIds.put(R.id.tv_phone_number, 3);
        sViewsWithIds.put(R.id.et_mobile_number, 4);
        sViewsWithIds.put(R.id.ll_verify_code, 5);
        sViewsWithIds.put(R.id.et_login_verify_code, 6);
        sViewsWithIds.put(R.id.btn_login_verify_code, 7);
        sViewsWithIds.put(R.id.tv_login_verify_voice, 8);
        sViewsWithIds.put(R.id.sign_in_button, 9);
        sViewsWithIds.put(R.id.disclaimer_title_text, 10);
    }

    public FragmentSmsloginBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // The array size of 11 must cover the highest mapped slot, 10, plus the root in slot 0.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 11, FragmentSmsloginBinding.sIncludes, FragmentSmsloginBinding.sViewsWithIds);
        this.btnLoginVerifyCode = (TextView)bindings[7];
        this.disclaimerTitleText = (TextView)bindings[10];
        this.etLoginVerifyCode = (EditText)bindings[6];
        this.etMobileNumber = (ClearableEditText)bindings[4];
        this.llPhoneNum = (LinearLayout)bindings[2];
        this.llVerifyCode = (LinearLayout)bindings[5];
        this.mboundView0 = (ConstraintLayout)bindings[0];
        // Clearing the root's layout tag means a later bind() on this same view fails the tag
        // check instead of building a second binding.
        this.mboundView0.setTag(null);
        this.signInButton = (ZallerexButton)bindings[9];
        this.tvLoginVerifyVoice = (TextView)bindings[8];
        this.tvPhoneNumber = (TextView)bindings[3];
        this.tvTitle = (TextView)bindings[1];
        this.setRootTag(root);
        // Starts with the dirty bit set and a first executeBindings scheduled.
        this.invalidateAll();
    }

    /**
     * Zero observed fields were passed to super, so nothing here asks for a rebind.
     */
    protected boolean onFieldChange(final int localFieldId, final Object o, final int fieldId) {
        return false;
    }

    /**
     * The bit is set under the lock before requestRebind, so the scheduled pass sees it.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    /**
     * True from invalidateAll until executeBindings clears the flags.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            boolean b;
            if (this.mDirtyFlags != 0L) {
                b = true;
            }
            else {
                b = false;
            }
            return b;
        }
    }

    /**
     * Stores nothing and returns true for any variableId.
     */
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean b = true;
        return b;
    }

    /**
     * Takes and clears the flags under the lock; no view is written because the layout has no
     * binding expressions.
     */
    protected void executeBindings() {
        synchronized(this) {
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static FragmentSmsloginBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSmsloginBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        return (FragmentSmsloginBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_smslogin, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSmsloginBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSmsloginBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.fragment_smslogin, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentSmsloginBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSmsloginBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted; a null or different tag fails equals
        // and falls through to the exception.
        if ("layout/fragment_smslogin_0".equals(view.getTag())) {
            return new FragmentSmsloginBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
