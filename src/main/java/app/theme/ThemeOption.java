/*
 * Pairs a string resource ID for a theme's name with a style resource ID, and compares instances
 * by both IDs. The static block builds an option for each color in the plain, Dialog and
 * Dialog_Alert style families, and keeps the plain blue one as BLUE.
 */
package app.theme;

import com.jallevio.garakuta.nfcreader.R;

import java.io.Serializable;

public class ThemeOption implements Serializable {
    /**
     * This is assigned in the static block, once, as a static final field requires. It uses the
     * plain AppTheme_Blue style, not a Dialog variant.
     */
    public static final ThemeOption BLUE;

    /**
     * Both IDs are public and mutable, so changing one on an instance already held in a hash-based
     * collection changes its hashCode.
     */
    public int nameResId;
    public int styleResId;

    static {
        // The same name ID recurs in each style family, so those instances differ only by
        // styleResId and are unequal.
        new ThemeOption(R.string.material_theme_red, R.style.AppTheme_Red);
        new ThemeOption(R.string.material_theme_orange, R.style.AppTheme_Orange);
        new ThemeOption(R.string.material_theme_lime, R.style.AppTheme_Lime);
        new ThemeOption(R.string.material_theme_green, R.style.AppTheme_Green);
        new ThemeOption(R.string.material_theme_teal, R.style.AppTheme_Teal);
        BLUE = new ThemeOption(R.string.material_theme_blue, R.style.AppTheme_Blue);
        new ThemeOption(R.string.material_theme_purple, R.style.AppTheme_Purple);
        new ThemeOption(R.string.material_theme_pink, R.style.AppTheme_Pink);
        new ThemeOption(R.string.material_theme_gray, R.style.AppTheme_Gray);
        new ThemeOption(R.string.material_theme_red, R.style.AppTheme_Dialog_Red);
        new ThemeOption(R.string.material_theme_orange, R.style.AppTheme_Dialog_Orange);
        new ThemeOption(R.string.material_theme_lime, R.style.AppTheme_Dialog_Lime);
        new ThemeOption(R.string.material_theme_green, R.style.AppTheme_Dialog_Green);
        new ThemeOption(R.string.material_theme_teal, R.style.AppTheme_Dialog_Teal);
        new ThemeOption(R.string.material_theme_blue, R.style.AppTheme_Dialog_Blue);
        new ThemeOption(R.string.material_theme_purple, R.style.AppTheme_Dialog_Purple);
        new ThemeOption(R.string.material_theme_pink, R.style.AppTheme_Dialog_Pink);
        new ThemeOption(R.string.material_theme_gray, R.style.AppTheme_Dialog_Gray);
        new ThemeOption(R.string.material_theme_red, R.style.AppTheme_Dialog_Alert_Red);
        new ThemeOption(R.string.material_theme_orange, R.style.AppTheme_Dialog_Alert_Orange);
        new ThemeOption(R.string.material_theme_lime, R.style.AppTheme_Dialog_Alert_Lime);
        new ThemeOption(R.string.material_theme_green, R.style.AppTheme_Dialog_Alert_Green);
        new ThemeOption(R.string.material_theme_teal, R.style.AppTheme_Dialog_Alert_Teal);
        new ThemeOption(R.string.material_theme_blue, R.style.AppTheme_Dialog_Alert_Blue);
        new ThemeOption(R.string.material_theme_purple, R.style.AppTheme_Dialog_Alert_Purple);
        new ThemeOption(R.string.material_theme_pink, R.style.AppTheme_Dialog_Alert_Pink);
        new ThemeOption(R.string.material_theme_gray, R.style.AppTheme_Dialog_Alert_Gray);
    }

    public ThemeOption(int nameResId, int styleResId) {
        this.nameResId = nameResId;
        this.styleResId = styleResId;
    }

    /**
     * Comparing exact classes instead of using instanceof means a subclass instance is never equal
     * to a ThemeOption, even with the same IDs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ThemeOption.class != o.getClass()) return false;

        ThemeOption that = (ThemeOption) o;

        if (nameResId != that.nameResId) return false;
        return styleResId == that.styleResId;
    }

    /**
     * Uses the same two fields that equals compares, so equal options hash alike. For example,
     * nameResId 2 and styleResId 5 give 31*2+5 = 67.
     */
    @Override
    public int hashCode() {
        int result = nameResId;
        result = 31 * result + styleResId;
        return result;
    }
}
