/*
 * Chooses the binding class by layout resource id and returns null for any layout not listed, so
 * an unknown layout gives no binding rather than an error.
 */
package com.bridevo.mocar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.bridevo.mocar.R;

/**
 * The app's mapping from a data-binding layout to its binding class, which DataBindingUtil looks
 * up by name. Each bind checks the root's layout tag and throws on any other view.
 */
public class DataBinderMapper {
    private DataBinderMapper() {
    }

    public static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.main_tab_activity) {
            return MainTabActivityBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_smslogin) {
            return FragmentSmsloginBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_login) {
            return ActivityLoginBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.drawer_layout) {
            return DrawerLayoutBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.drawer_content) {
            return DrawerContentBinding.bind(view, bindingComponent);
        }
        // drawer_content is listed as well, because the include in DrawerLayoutBinding gets its
        // binding by layout id through this lookup; any id not listed here ends with null.
        return null;
    }
}
