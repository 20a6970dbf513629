/*
 * Static UI helpers: one builds a colour state-list drawable from parallel arrays, and one scales
 * a design-space pixel distance to the current screen width against an 800 by 480 design size.
 */
package valledor.framework.ui.res;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import valledor.framework.util.MyLogger;

public final class UiUtils {
    @SuppressWarnings("unused")
    private static MyLogger logger;

    static {
        MyLogger.getLogger("");
    }

    /**
     * states[i] is paired with colors[i], and arrays of unequal length yield null. Each pair
     * becomes a solid ColorDrawable added in array order, so a StateListDrawable matches earlier
     * entries before later ones.
     */
    public static StateListDrawable createStateDrawable (int[][] states, int[] colors) {
        if (states.length == colors.length) {
            StateListDrawable drawable = new  StateListDrawable();
            for (int i = 0; i < states.length; i++) {
                ColorDrawable colorDrawable = new  ColorDrawable(colors[i]);
                drawable.addState(states[i], colorDrawable);
            }
            return drawable;
        } else {
            return null;
        }
    }

    private static final int DESIGN_WIDTH = 800 ;
    private static final int DESIGN_HEIGHT = 480 ;

    /**
     * 按屏幕分辨率调整 UI 上的像素距离
     * 返回 -1 表示不适合横竖屏
     */
    public static int scaleForScreen(WindowManager manager, int value, Configuration config) {
        int orientation = config.orientation;
        DisplayMetrics metrics = new  DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The multiply comes before the divide, so the result is truncated only at the end: a
            // landscape width of 1600 with value 10 gives 1600*10/800 = 20.
            return metrics.widthPixels  * value / DESIGN_WIDTH ;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the width is scaled against the 480 design side: a width of 720 with
            // value 10 gives 720*10/480 = 15.
            return metrics.widthPixels  * value / DESIGN_HEIGHT ;
        } else {
            return -1 ;
        }
    }

}
