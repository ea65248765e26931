/*
 * Binds the drawer_layout root, a XinteDrawerNavigationView, together with the binding of the
 * drawer_content layout it includes. sIncludes tells mapBindings that the include sits under slot
 * 0 and that its binding goes to slot 1. The constructor therefore reads a DrawerContentBinding
 * from bindings[1] rather than a view, and links it to this binding as its container.
 */
package com.bridevo.mocar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.bridevo.mocar.R;
import com.bridevo.mocar.nav.XinteDrawerNavigationView;

/**
 * Binding for the drawer_layout layout: the XinteDrawerNavigationView root and the binding of
 * its included drawer_content; it has no variables.
 */
public class DrawerLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(2);
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    static  {
        // Slot 0 (the root) holds the include; its binding goes to slot 1.
        sIncludes.setIncludes(0, new String[] {"drawer_content"}, new int[] {1}, new int[] {R.layout.drawer_content});
    }

    private long mDirtyFlags;
    @NonNull
    public final DrawerContentBinding drawerContent;
    @NonNull
    private final XinteDrawerNavigationView mboundView0;

    public DrawerLayoutBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // 2 slots: the root view and the included binding.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, DrawerLayoutBinding.sIncludes, DrawerLayoutBinding.sViewsWithIds);
        // Slot 1 holds a binding, not a view; the cast assumes drawer_content stays a data-binding
        // layout.
        this.drawerContent = (DrawerContentBinding)bindings[1];
        // Makes this binding the container of drawerContent, so a rebind request from the child is
        // passed up to this binding.
        this.setContainedBinding(this.drawerContent);
        this.mboundView0 = (XinteDrawerNavigationView)bindings[0];
        // With the tag cleared, a second bind on this root throws.
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Starts dirty and requests the first rebind pass.
        this.invalidateAll();
    }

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
    public static DrawerLayoutBinding bind(@NonNull final View view) {
        // Uses DataBindingUtil's default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DrawerLayoutBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Only a root carrying the layout tag for this layout is accepted; any other view throws.
        if ("layout/drawer_layout_0".equals(view.getTag())) {
            return new DrawerLayoutBinding(bindingComponent, view);
        }
        // Any view without the drawer_layout tag ends here, including this root once the
        // constructor has cleared it.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
