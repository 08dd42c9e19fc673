/*
 * Holds the business theme as mutable statics: colours, menu type and the chef-instruction flag,
 * which OrderConfig sets and the screens read when they style views. The getters derive their
 * results from these values at call time, so a change affects only what is styled or started
 * afterwards. The two intent builders choose the home screen from the location count and the menu
 * screen from the menu type.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.wl.usrapp.FragmentMenuActivity;
import com.wl.usrapp.MainActivity;
import com.wl.usrapp.MenuWithoutFragmentActivity;
import com.wl.usrapp.SearchLocationActivity;

import app.order.OrderConfig;

/**
 * The business's colours and menu settings, set by OrderConfig from the business details; the
 * defaults hold until then.
 */
public class ThemeColors {

    public enum MenuType { Tabs, List }

    /**
     * These defaults hold until the business details are applied; views styled earlier keep them.
     */
    public static int primaryColor = 0xFFD84315;
    public static int accentColor = 0xFF2E7D32;
    public static int secondaryColor1 = 0xFFFFF3E0;
    public static int secondaryColor2 = 0xFFFFFFFF;
    public static int textColor = Color.WHITE;
    public static MenuType menuType = MenuType.Tabs;

    /**
     * Starts false, so chef instructions show until the flag is set otherwise.
     */
    private static boolean chefInstructionHidden;

    public static void setChefInstructionHidden(boolean hidden) {
        chefInstructionHidden = hidden;
    }

    public static boolean isChefInstructionHidden() {
        return chefInstructionHidden;
    }

    /** Icons on the primary-coloured bar take the text colour. */
    public static int getIconColor() {
        return textColor;
    }

    /** The status bar is the primary colour, a little darker. */
    public static int getStatusBarColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(primaryColor, hsv);
        // Only the value channel drops by a fifth, for example from 1.0 to 0.8; hue, saturation
        // and the alpha of primaryColor are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(primaryColor), hsv);
    }

    /** The home screen: the location search when the business has several locations. */
    public static Intent getHomeIntent(Context context) {
        // Zero locations or one location go straight to MainActivity.
        return new Intent(context, OrderConfig.getLocationCount() > 1 ? SearchLocationActivity.class : MainActivity.class);
    }

    /** The menu screen the business's menu type asks for: a list, or tabs. */
    public static Intent getMenuIntent(Context context) {
        // Anything but List, including the default Tabs, opens the tabbed screen.
        return new Intent(context, menuType == MenuType.List ? MenuWithoutFragmentActivity.class : FragmentMenuActivity.class);
    }

    public static void setTextColor(TextView[] views, int color) {
        for (TextView view : views) {
            view.setTextColor(color);
        }
    }

    public static void setBackgroundColor(TextView[] views, int color) {
        for (TextView view : views) {
            view.setBackgroundColor(color);
        }
    }
}
