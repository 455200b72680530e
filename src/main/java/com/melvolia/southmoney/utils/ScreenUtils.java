/*
 * Converts dp to pixels using the display density. It also finds the action bar height, first from
 * the theme's actionBarSize attribute and otherwise from the app's own dimension resource.
 */
package com.melvolia.southmoney.utils;

import android.content.Context;
import android.util.TypedValue;

import com.melvolia.southmoney.R;

public class ScreenUtils {

    /**
     * dp to px, rounded. For example, 250dp at density 2 is 500px.
     */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The theme's action bar height in px, or R.dimen.action_bar_height if the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // complexToDimensionPixelSize turns the attribute's packed dimension value into pixels
            // for these display metrics.
            return TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        }
        return context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }
}
