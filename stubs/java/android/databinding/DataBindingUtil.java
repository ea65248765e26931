// Stand-in for the Android data-binding runtime (com.android.databinding:library), which no
// registry serves. Only the members the project's bindings call.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Inflates a layout and builds its binding. Which binding class belongs to which layout is the
 * app's own mapping, looked up (as the library does with its generated mapper) in the class
 * {@value #MAPPER_CLASS}: {@code static ViewDataBinding getDataBinder(DataBindingComponent, View, int)}.
 */
public class DataBindingUtil {
    static final String MAPPER_CLASS = "com.bridevo.mocar.databinding.DataBinderMapper";
    private static DataBindingComponent sDefaultComponent = null;
    private static Method sMapper;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent bindingComponent) {
        sDefaultComponent = bindingComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    /**
     * When attached to the parent, the inflated root is the parent's last child; it is bound,
     * not the parent.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent bindingComponent) {
        // Only the parent's last child is bound, so a merge layout that adds several children gets
        // a binding for its last one alone; the library binds every view the inflation added.
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(bindingComponent, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.sRootBindings.get(view);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        try {
            if (sMapper == null) {
                sMapper = Class.forName(MAPPER_CLASS, true, DataBindingUtil.class.getClassLoader())
                        .getMethod("getDataBinder", DataBindingComponent.class, View.class, int.class);
            }
            return (T) sMapper.invoke(null, bindingComponent, root, layoutId);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no data binding mapper " + MAPPER_CLASS, e);
        }
    }
}
