/*
 * Loads three DIN typefaces from the app's font assets on first use, caches each in a static field
 * and sets it on TextViews, and maps a font-size level to integer sizes for many text roles. The
 * apply methods and getMediumTypeface share these fields, so the first call for a weight reads the
 * asset and every later call from any caller reuses that one Typeface. Each size getter is a pure
 * switch on the level whose default returns the level-1 value, so the getters need no call order.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {
    /**
     * Null until the first applyBoldFont call; after that it keeps the loaded Typeface for the
     * rest of the process, since nothing here resets it.
     */
    public static Typeface boldFont;
    /**
     * Filled by applyMediumFont or getMediumTypeface, whichever runs first; both load the same
     * asset path, so either result serves the other.
     */
    public static Typeface mediumFont;
    public static Typeface regularFont;

    /**
     * Reads the asset through the application context's AssetManager only while the cache is
     * empty, so the context is used only on the first call and later calls just set the cached
     * Typeface on the view.
     */
    public static void applyBoldFont(Context context, TextView textView) {
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Bold.otf");
        }
        textView.setTypeface(boldFont);
    }

    public static void applyMediumFont(Context context, TextView textView) {
        if (mediumFont == null) {
            mediumFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        textView.setTypeface(mediumFont);
    }

    public static void applyRegularFont(Context context, TextView textView) {
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Regular.otf");
        }
        textView.setTypeface(regularFont);
    }

    /**
     * Returns the medium Typeface without touching a view, loading it if needed; a later
     * applyMediumFont call then finds the field set and skips the asset read.
     */
    public static Typeface getMediumTypeface(Context context) {
        if (mediumFont == null) {
            mediumFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        return mediumFont;
    }

    /**
     * Size lookups by font-size level 0..3; any other level falls back to the size of level 1.
     */
    public static int getBannerSize(int formatType) {
        // Banner, display and headline use this same table, adding 2 per level, so level 3 gives
        // 28 and an unknown level such as -1 or 4 gives 24.
        switch (formatType) {
            case 0: return 22;
            case 1: return 24;
            case 2: return 26;
            case 3: return 28;
            default: return 24;
        }
    }

    public static int getBodyLargeSize(int formatType) {
        // Levels 2 and 3 both return 18, so this size stops growing after level 2.
        switch (formatType) {
            case 0: return 15;
            case 1: return 16;
            case 2: return 18;
            case 3: return 18;
            default: return 16;
        }
    }

    public static int getSubtitleSize(int formatType) {
        // Title uses the same table: 18 at level 0, rising by 2 to 24 at level 3.
        switch (formatType) {
            case 0: return 18;
            case 1: return 20;
            case 2: return 22;
            case 3: return 24;
            default: return 20;
        }
    }

    public static int getDisplaySize(int formatType) {
        switch (formatType) {
            case 0: return 22;
            case 1: return 24;
            case 2: return 26;
            case 3: return 28;
            default: return 24;
        }
    }

    public static int getTitleSize(int formatType) {
        switch (formatType) {
            case 0: return 18;
            case 1: return 20;
            case 2: return 22;
            case 3: return 24;
            default: return 20;
        }
    }

    public static int getHeadlineSize(int formatType) {
        switch (formatType) {
            case 0: return 22;
            case 1: return 24;
            case 2: return 26;
            case 3: return 28;
            default: return 24;
        }
    }

    public static int getSpacingSize(int formatType) {
        // Levels 0 and 1 both give 6, as does the default, so only levels 2 and 3 widen the
        // spacing, to 8 and 10.
        switch (formatType) {
            case 0: return 6;
            case 1: return 6;
            case 2: return 8;
            case 3: return 10;
            default: return 6;
        }
    }

    public static int getCaptionSize(int formatType) {
        // Rises by 1 from level 0 to 1 (15 to 16), then by 2 per level up to 20.
        switch (formatType) {
            case 0: return 15;
            case 1: return 16;
            case 2: return 18;
            case 3: return 20;
            default: return 16;
        }
    }

    public static int getLabelSize(int formatType) {
        // Flat at the low end: levels 0 and 1 both give 20, then 22 and 24.
        switch (formatType) {
            case 0: return 20;
            case 1: return 20;
            case 2: return 22;
            case 3: return 24;
            default: return 20;
        }
    }

    public static int getHintSize(int formatType) {
        // Rises by 1 from level 0 to 1 (13 to 14), then by 2, reaching 18 at level 3.
        switch (formatType) {
            case 0: return 13;
            case 1: return 14;
            case 2: return 16;
            case 3: return 18;
            default: return 14;
        }
    }

    public static int getNoteSize(int formatType) {
        // Small body uses this same table, where levels 0 and 1 share 18.
        switch (formatType) {
            case 0: return 18;
            case 1: return 18;
            case 2: return 20;
            case 3: return 22;
            default: return 18;
        }
    }

    public static int getBodySize(int formatType) {
        // Section, inline and footnote use this same table, 16 to 22 in steps of 2, with 18 for
        // unknown levels.
        switch (formatType) {
            case 0: return 16;
            case 1: return 18;
            case 2: return 20;
            case 3: return 22;
            default: return 18;
        }
    }

    public static int getSecondarySize(int formatType) {
        // Steps by 2 from 14 to 20; an unknown level gives 16.
        switch (formatType) {
            case 0: return 14;
            case 1: return 16;
            case 2: return 18;
            case 3: return 20;
            default: return 16;
        }
    }

    public static int getWideTitleSize(int formatType) {
        // Large title and hero use this same table, 20 to 26, with 22 for unknown levels.
        switch (formatType) {
            case 0: return 20;
            case 1: return 22;
            case 2: return 24;
            case 3: return 26;
            default: return 22;
        }
    }

    public static int getSectionSize(int formatType) {
        switch (formatType) {
            case 0: return 16;
            case 1: return 18;
            case 2: return 20;
            case 3: return 22;
            default: return 18;
        }
    }

    public static int getLargeTitleSize(int formatType) {
        switch (formatType) {
            case 0: return 20;
            case 1: return 22;
            case 2: return 24;
            case 3: return 26;
            default: return 22;
        }
    }

    public static int getMinorSize(int formatType) {
        // Tiny uses this same table; levels 0 and 1 share 14, so the smallest level does not
        // shrink it further.
        switch (formatType) {
            case 0: return 14;
            case 1: return 14;
            case 2: return 16;
            case 3: return 18;
            default: return 14;
        }
    }

    public static int getSmallBodySize(int formatType) {
        switch (formatType) {
            case 0: return 18;
            case 1: return 18;
            case 2: return 20;
            case 3: return 22;
            default: return 18;
        }
    }

    public static int getInlineSize(int formatType) {
        switch (formatType) {
            case 0: return 16;
            case 1: return 18;
            case 2: return 20;
            case 3: return 22;
            default: return 18;
        }
    }

    public static int getHeroSize(int formatType) {
        switch (formatType) {
            case 0: return 20;
            case 1: return 22;
            case 2: return 24;
            case 3: return 26;
            default: return 22;
        }
    }

    public static int getFootnoteSize(int formatType) {
        switch (formatType) {
            case 0: return 16;
            case 1: return 18;
            case 2: return 20;
            case 3: return 22;
            default: return 18;
        }
    }

    public static int getTinySize(int formatType) {
        // An unknown level such as 7 takes the default and returns 14, the same as levels 0 and 1.
        switch (formatType) {
            case 0: return 14;
            case 1: return 14;
            case 2: return 16;
            case 3: return 18;
            default: return 14;
        }
    }
}
