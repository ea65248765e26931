// Stand-in for flyn.Eyes (a JitPack status-bar library that no registry serves): only the two calls the app makes.
package flyn;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Switches the status bar icons of MIUI and Flyme ROMs to dark ("light mode") through the vendor
 * window extensions. Each call returns whether the vendor extension was found and applied, so a
 * device without it (any other ROM) gets false and nothing changes.
 */
public final class Eyes {
    private Eyes() {
    }

    /**
     * MIUI: sets or clears the vendor's dark-status-bar extra window flag.
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, lightMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flyme: sets or clears the vendor's dark-status-bar-icon bit in the window attributes.
     */
    public static boolean FlymeSetStatusBarLightMode(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, lightMode ? (value | bit) : (value & ~bit));
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
