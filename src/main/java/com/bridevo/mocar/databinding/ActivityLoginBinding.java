/*
 * Connects the activity_login views to typed fields. inflate hands the layout to DataBindingUtil,
 * which reaches bind through DataBinderMapper. bind checks the root's tag, and the constructor
 * then takes the views from the mapBindings array by slot. A dirty-flag word guarded by
 * synchronized(this) tracks whether a rebind is pending: invalidateAll sets it and executeBindings
 * clears it.
 */
package com.bridevo.mocar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridevo.mocar.R;
import com.bridevo.mocar.ui.theme.theme.LoadingToastView;

/**
 * Binding for the activity_login layout; it has no variables, so it only holds view references:
 * the content column (which hosts the login fragment) and the loading toast over it.
 */
public class ActivityLoginBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static  {
        sViewsWithIds.put(R.id.linear_rootview, 1);
        sViewsWithIds.put(R.id.loading_toast_view, 2);
    }

    private long mDirtyFlags;
    @NonNull
    public final LinearLayout linearRootview;
    @NonNull
    public final LoadingToastView loadingToastView;
    @NonNull
    private final FrameLayout mboundView0;

    public ActivityLoginBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 0 is the count of observable fields this binding watches; this layout has none.
        super(bindingComponent, root, 0);
        // -1 sets every bit, so the binding starts fully dirty until invalidateAll narrows it to
        // the single bit in use.
        this.mDirtyFlags = -1;
        // 3 slots are the root plus the two views with ids; the count must be the highest slot in
        // sViewsWithIds plus one.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, ActivityLoginBinding.sIncludes, ActivityLoginBinding.sViewsWithIds);
        this.linearRootview = (LinearLayout)bindings[1];
        this.loadingToastView = (LoadingToastView)bindings[2];
        this.mboundView0 = (FrameLayout)bindings[0];
        // With the layout tag cleared, a second bind call on this root no longer matches and
        // throws.
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * No observables were registered, so a field change never triggers a rebind.
     */
    protected boolean onFieldChange(final int localFieldId, final Object o, final int fieldId) {
        return false;
    }

    /**
     * With no variables, a single dirty bit is enough to mean "rebind needed".
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    /**
     * Reports true from construction until the first executeBindings clears the flag.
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
     * Always reports the variable as handled, because this layout declares none.
     */
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean b = true;
        return b;
    }

    /**
     * Only clears the dirty flags under the lock; there are no expressions to evaluate.
     */
    protected void executeBindings() {
        synchronized(this) {
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and routes its root through DataBinderMapper to
        // bind, so the cast holds only for activity_login.
        return (ActivityLoginBinding)DataBindingUtil.inflate(inflater, R.layout.activity_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Only a root carrying the layout tag for this layout is accepted; any other view throws.
        if ("layout/activity_login_0".equals(view.getTag())) {
            return new ActivityLoginBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
