package com.welrenex.molpaysdk;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Sizes and colours for the screens the generators build in code.
 */
public class AndroidUtilities {

    public enum Colors {
        RED, GREY_DARK, BLUE
    }

    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    public static int getColor(Colors color) {
        switch (color) {
            case RED:
                return Color.rgb(0xD3, 0x2F, 0x2F);
            case GREY_DARK:
                return Color.argb(0x99, 0x33, 0x33, 0x33);
            default:
                return Color.rgb(0x1E, 0x5A, 0xA8);
        }
    }
}
