/*
 * Exposes two attribute ids from the app's generated R class as constants under shorter names.
 */
package app.res;

import me.pelvevio.johannes.customsoundboard.R;

/**
 * The theme attributes a themed view reads.
 */
public final class ThemeAttrs {
    public static final int appTheme = R.attr.theme;
    public static final int overlayTheme = R.attr.materialThemeOverlay;
}
