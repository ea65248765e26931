/*
 * Binds the main tab screen's layout, whose root view is a DrawerLayout: one mapBindings pass over
 * the tree fills eleven slots, and the constructor casts each one to a public field, including the
 * tab strip, its two fade images and the toolbar container. The inflate overloads reach the
 * constructor either through DataBindingUtil or through bind, which rejects views without this
 * layout's tag. With no variables or expressions, the dirty-flag methods only toggle one bit and
 * update no view.
 */
package com.bridevo.mocar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridevo.mocar.R;
import com.bridevo.mocar.lib.core.android.view.TabLayout;
import com.bridevo.mocar.ui.InterceptorFrameLayout;

public class MainTabActivityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table for mapBindings; slot 0 is the root and is filled without an entry.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Pending-binding bits; the methods below read and write them inside synchronized(this).
     */
    private long mDirtyFlags;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final ImageView home;
    @NonNull
    public final LinearLayout linearToolbar;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final FrameLayout mcGroup;
    @NonNull
    public final ImageView messages;
    /**
     * Not the layout root: this field is the LinearLayout in slot 1, while the DrawerLayout root
     * sits in slot 0.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ImageView tabLayoutFadeLeft;
    @NonNull
    public final ImageView tabLayoutFadeRight;
    @NonNull
    public final InterceptorFrameLayout toobarParent;

    static  {
        // Slot 1 is registered by a numeric id rather than an R.id constant; the constructor casts
        // whatever view carries that id to LinearLayout.
        MainTabActivityBinding.sViewsWithIds.put(2131296667, 1);
        MainTabActivityBinding.sViewsWithIds.put(R.id.toobarParent, 2);
        MainTabActivityBinding.sViewsWithIds.put(R.id.linear_toolbar, 3);
        MainTabActivityBinding.sViewsWithIds.put(R.id.home, 4);
        MainTabActivityBinding.sViewsWithIds.put(R.id.logo, 5);
        MainTabActivityBinding.sViewsWithIds.put(R.id.tab_layout, 6);
        MainTabActivityBinding.sViewsWithIds.put(R.id.tab_layout_fade_left, 7);
        MainTabActivityBinding.sViewsWithIds.put(R.id.tab_layout_fade_right, 8);
        MainTabActivityBinding.sViewsWithIds.put(R.id.messages, 9);
        MainTabActivityBinding.sViewsWithIds.put(R.id.mc_group, 10);
    }

    public MainTabActivityBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Eleven slots cover the root in slot 0 plus the ten mapped slots.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 11, MainTabActivityBinding.sIncludes, MainTabActivityBinding.sViewsWithIds);
        this.drawerLayout = (DrawerLayout)bindings[0];
        // With the root's plain tag cleared, a repeated bind() on this view no longer matches the
        // layout tag and throws.
        this.drawerLayout.setTag((Object)null);
        this.home = (ImageView)bindings[4];
        this.linearToolbar = (LinearLayout)bindings[3];
        this.logo = (ImageView)bindings[5];
        this.mcGroup = (FrameLayout)bindings[10];
        this.messages = (ImageView)bindings[9];
        // this.root is the field; the bare root passed to setRootTag below is the constructor's
        // View parameter, which shadows it.
        this.root = (LinearLayout)bindings[1];
        this.tabLayout = (TabLayout)bindings[6];
        this.tabLayoutFadeLeft = (ImageView)bindings[7];
        this.tabLayoutFadeRight = (ImageView)bindings[8];
        this.toobarParent = (InterceptorFrameLayout)bindings[2];
        // Attaches this binding to the root view passed in, not to the LinearLayout field.
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * No observed fields were registered with super, so this never triggers a rebind.
     */
    protected boolean onFieldChange(final int localFieldId, final Object o, final int fieldId) {
        return false;
    }

    /**
     * The flag is written under the lock first, then requestRebind schedules executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    /**
     * Reports whether the bit set by invalidateAll has not yet been cleared.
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
     * Accepts any variableId by returning true and discards the value.
     */
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean b = true;
        return b;
    }

    /**
     * Clears the pending bits under the lock; with no expressions, no view is touched.
     */
    protected void executeBindings() {
        synchronized(this) {
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static MainTabActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MainTabActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // Inflation goes through DataBindingUtil, which attaches the result to root when
        // attachToRoot is true.
        return DataBindingUtil.<MainTabActivityBinding>inflate(inflater, R.layout.main_tab_activity, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static MainTabActivityBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MainTabActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then validates the result through bind.
        return bind(inflater.inflate(R.layout.main_tab_activity, null, false), bindingComponent);
    }

    @NonNull
    public static MainTabActivityBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MainTabActivityBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // The tag must equal this layout's tag; a null tag fails equals and reaches the throw.
        if ("layout/main_tab_activity_0".equals(view.getTag())) {
            return new MainTabActivityBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
