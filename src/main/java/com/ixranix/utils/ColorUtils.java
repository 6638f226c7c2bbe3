/*
 * Resolves the attribute through the context's theme, following references, and returns the raw
 * data word of the result.
 */
package com.ixranix.utils;

import android.content.Context;
import android.util.TypedValue;

public class ColorUtils
{
    /**
     * @return the colour that the context's theme sets for the attribute
     */
    public static int getAttrColor(Context context, int attr)
    {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
