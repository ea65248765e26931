// Stand-in for the Android data-binding runtime (com.android.databinding:library), which no
// registry serves. Only the members the project's bindings call.
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the bindings: holds the root view, finds the views the binding names (by id, and
 * included layouts by their layout tag) and runs executeBindings when a rebind is requested.
 */
public abstract class ViewDataBinding {
    private static final String LAYOUT_TAG_PREFIX = "layout/";
    /** Binding of each root view, in place of the library's dataBinding view tag. */
    static final Map<View, ViewDataBinding> sRootBindings = new WeakHashMap<>();

    private final View mRoot;
    protected final DataBindingComponent mBindingComponent;
    private boolean mPendingRebind = false;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * localFieldCount is ignored and no field listeners are created, so nothing here ever calls
     * onFieldChange, unlike the library, which keeps one listener slot per local field.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    protected void setRootTag(View view) {
        sRootBindings.put(view, this);
    }

    /**
     * The body is empty, so an included binding keeps no link to its parent; in the library the
     * parent is recorded, and the included binding's pending bindings are run through it.
     */
    protected void setContainedBinding(ViewDataBinding included) {
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Runs the pending bindings now, on the calling thread. */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Schedules executePendingBindings on the root view's thread (once per batch). */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // The rebind is posted to the root view; the library schedules it through the containing
        // binding when there is one, or else on a frame callback on newer Android versions.
        mRoot.post(mRebindRunnable);
    }

    /**
     * Layouts included with a binding: for the parent slot {@code index}, the included layout
     * names, the slots their bindings go to and their layout ids.
     */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    /**
     * Fills an array of {@code numBindings} slots: slot 0 is the root, every view whose id is in
     * {@code viewsWithIds} goes to its slot, and every included layout (a child whose tag is
     * "layout/NAME_0" for a NAME in {@code includes}) is bound and its binding goes to its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapChildren(bindingComponent, root, bindings, includes, viewsWithIds);
        return bindings;
    }

    private static void mapChildren(DataBindingComponent bindingComponent, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (view != bindings[0] && bindInclude(bindingComponent, view, bindings, includes)) {
            return;
        }
        if (view != bindings[0] && viewsWithIds != null) {
            int slot = viewsWithIds.get(view.getId(), -1);
            if (view.getId() != View.NO_ID && slot >= 0 && bindings[slot] == null) {
                bindings[slot] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapChildren(bindingComponent, group.getChildAt(i), bindings, includes, viewsWithIds);
            }
        }
    }

    private static boolean bindInclude(DataBindingComponent bindingComponent, View view, Object[] bindings,
                                       IncludedLayouts includes) {
        Object tag = view.getTag();
        if (includes == null || !(tag instanceof String) || !((String) tag).startsWith(LAYOUT_TAG_PREFIX)) {
            return false;
        }
        String name = (String) tag;
        int underscore = name.lastIndexOf('_');
        name = name.substring(LAYOUT_TAG_PREFIX.length(), underscore > 0 ? underscore : name.length());
        for (int i = 0; i < includes.layouts.length; i++) {
            String[] layouts = includes.layouts[i];
            if (layouts == null) {
                continue;
            }
            for (int j = 0; j < layouts.length; j++) {
                int slot = includes.indexes[i][j];
                if (layouts[j].equals(name) && bindings[slot] == null) {
                    bindings[slot] = DataBindingUtil.bind(bindingComponent, view, includes.layoutIds[i][j]);
                    return true;
                }
            }
        }
        return false;
    }
}
