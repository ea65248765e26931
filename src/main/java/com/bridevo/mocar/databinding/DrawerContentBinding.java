/*
 * Connects drawer_content's header and menu views to typed fields. bind accepts only a root tagged
 * as this layout. The constructor reads twelve slots from mapBindings: the root in slot 0, and the
 * views with ids in slots 1 to 11 as listed in sViewsWithIds. When drawer_layout includes this
 * layout, DrawerLayoutBinding holds the instance as a contained binding. Rebinds are tracked with
 * one dirty bit, since the layout has no variables.
 */
package com.bridevo.mocar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevo.mocar.R;

/**
 * Binding for the drawer_content layout (included in drawer_layout); it has no variables, so it
 * only holds view references: the header with avatar and name, and the menu rows.
 */
public class DrawerContentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static  {
        sViewsWithIds.put(R.id.drawer_header, 1);
        sViewsWithIds.put(R.id.user_avatar, 2);
        sViewsWithIds.put(R.id.phone_number, 3);
        sViewsWithIds.put(R.id.phone_number_arrow, 4);
        sViewsWithIds.put(R.id.my_deposit_menu_item_container, 5);
        sViewsWithIds.put(R.id.my_deposit_item_value, 6);
        sViewsWithIds.put(R.id.my_coupon_menu_item_container, 7);
        sViewsWithIds.put(R.id.my_coupons_item_value, 8);
        sViewsWithIds.put(R.id.my_trips_menu_item_container, 9);
        sViewsWithIds.put(R.id.fapiao_menu_item_container, 10);
        sViewsWithIds.put(R.id.settings, 11);
    }

    private long mDirtyFlags;
    @NonNull
    public final RelativeLayout drawerHeader;
    @NonNull
    public final LinearLayout fapiaoMenuItemContainer;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final LinearLayout myCouponMenuItemContainer;
    @NonNull
    public final TextView myCouponsItemValue;
    @NonNull
    public final TextView myDepositItemValue;
    @NonNull
    public final LinearLayout myDepositMenuItemContainer;
    @NonNull
    public final LinearLayout myTripsMenuItemContainer;
    @NonNull
    public final TextView phoneNumber;
    @NonNull
    public final ImageView phoneNumberArrow;
    @NonNull
    public final LinearLayout settings;
    @NonNull
    public final ImageView userAvatar;

    public DrawerContentBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 0 observable fields: nothing in this layout is watched.
        super(bindingComponent, root, 0);
        // -1 marks every bit dirty until invalidateAll sets the single bit in use.
        this.mDirtyFlags = -1;
        // 12 slots are the root plus the 11 views above; the count must be the highest slot plus
        // one.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 12, DrawerContentBinding.sIncludes, DrawerContentBinding.sViewsWithIds);
        // Each cast must match the view's class in the layout, or construction fails with a
        // ClassCastException; for example, drawer_header must be a RelativeLayout.
        this.drawerHeader = (RelativeLayout)bindings[1];
        this.fapiaoMenuItemContainer = (LinearLayout)bindings[10];
        this.mboundView0 = (LinearLayout)bindings[0];
        // With the layout tag cleared, a later bind on this root throws, because the tag check no
        // longer matches.
        this.mboundView0.setTag(null);
        this.myCouponMenuItemContainer = (LinearLayout)bindings[7];
        this.myCouponsItemValue = (TextView)bindings[8];
        this.myDepositItemValue = (TextView)bindings[6];
        this.myDepositMenuItemContainer = (LinearLayout)bindings[5];
        this.myTripsMenuItemContainer = (LinearLayout)bindings[9];
        this.phoneNumber = (TextView)bindings[3];
        this.phoneNumberArrow = (ImageView)bindings[4];
        this.settings = (LinearLayout)bindings[11];
        this.userAvatar = (ImageView)bindings[2];
        this.setRootTag(root);
        // Leaves the binding dirty and requests a rebind, which only clears the flag.
        this.invalidateAll();
    }

    /**
     * Returns false for every field id, since no observables were registered.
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
     * True from construction until the first executeBindings pass.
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
    public static DrawerContentBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Only a root carrying the layout tag for this layout is accepted; any other view throws.
        if ("layout/drawer_content_0".equals(view.getTag())) {
            return new DrawerContentBinding(bindingComponent, view);
        }
        // Reached for any other view, including this root once its tag has been cleared.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
