/*
 * Builds the Context a view should inflate with. The overlay theme found in the view's attributes
 * or default style wraps the context, and the view's own theme is applied on top. When no overlay
 * is set, or the context is already a wrapper for that exact overlay, the original context is
 * returned.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.res.ThemeAttrs;

public class ContextThemeHelper {
    /**
     * Index 0 is android:theme and index 1 is ThemeAttrs.appTheme, matching the reads in
     * readThemeStyle.
     */
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, ThemeAttrs.appTheme};
    private static final int[] overlayAttrs = new int[]{ThemeAttrs.overlayTheme};

    private static int readThemeStyle(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        int theme = ta.getResourceId(0, 0);
        int themeOverlay = ta.getResourceId(1, 0);
        ta.recycle();

        // android:theme wins, appTheme is used only when it is absent, and 0 means neither is set.
        if(theme == 0) return themeOverlay;
        return theme;
    }

    private static int readOverlayStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlay = ta.getResourceId(0, 0);
        ta.recycle();
        return overlay;
    }

    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayStyle = readOverlayStyle(context, attrs, defStyleAttr, defStyleRes);
        // Comparing the wrapper's theme id avoids stacking a second wrapper with the same overlay.
        boolean contextHasOverlay = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayStyle;
        if (overlayStyle != 0 && !contextHasOverlay) {
            Context themedContext = new ContextThemeWrapper(context, overlayStyle);
            int themeStyle = readThemeStyle(context, attrs);

            // With force set to true, the view's theme overrides values the overlay has already
            // set.
            if (themeStyle != 0)
                themedContext.getTheme().applyStyle(themeStyle, true);

            return themedContext;
        }
        return context;
    }
}
