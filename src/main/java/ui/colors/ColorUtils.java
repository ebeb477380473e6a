package ui.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import compat.ResourceCompat;
import graphics.ColorMath;
import theme.AttributeResolver;

public abstract class ColorUtils
{
    public static int withAlpha(int colour, int alpha)
    {
        // Scales the existing alpha instead of replacing it. For example, alpha 128 with factor
        // 128 gives 128*128/255 = 64, using integer division.
        int newAlpha = Color.alpha(colour) * alpha / 255;
        return ColorMath.setAlpha(colour, newAlpha);
    }

    public static int getColorOrDefault(Context context, int colorAttr, int defaultColor)
    {
        // Null means the attribute did not resolve, so the default is used.
        Integer color = resolveColorOrNull(context, colorAttr);
        if (color != null)
        {
            return color;
        }
        return defaultColor;
    }

    public static int getNamedColor(Context context, int colorAttr, String defaultColorRes)
    {
        TypedValue typedValue = AttributeResolver.resolveWithName(context, colorAttr, defaultColorRes);
        return resolveTypedValue(context, typedValue);
    }

    public static int getViewColor(View view, int colorAttr)
    {
        TypedValue typedValue = AttributeResolver.resolveForView(view, colorAttr);
        return resolveTypedValue(view.getContext(), typedValue);
    }

    public static int getViewColorOrDefault(View view, int colorAttr, int defaultColor)
    {
        // Resolves through the view's context, not per view as getViewColor does.
        return getColorOrDefault(view.getContext(), colorAttr, defaultColor);
    }

    public static Integer resolveColorOrNull(Context context, int colorAttr)
    {
        TypedValue typedValue = AttributeResolver.resolve(context, colorAttr);
        if (typedValue != null)
        {
            return resolveTypedValue(context, typedValue);
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int colorAttr)
    {
        TypedValue typedValue = AttributeResolver.resolve(context, colorAttr);
        // Returns null when the attribute is unresolved or resolves to a raw color of 0. A
        // resource reference wins over inline data.
        if (typedValue == null)
        {
            return null;
        }
        else if (typedValue.resourceId != 0)
        {
            return ResourceCompat.getColorStateList(context, typedValue.resourceId);
        }
        else
        {
            // typedValue.data should be in the range of ColorInt
            int color = typedValue.data;
            if (color != 0)
            {
                return ColorStateList.valueOf(color);
            }
            return null;
        }
    }

    /**
     * Indicates whether a color is considered a light color.
     * @param color ARGB int color.
     * @return true if it is a light color, false if it is a dark color.
     */
    public static boolean isLightColor(int color)
    {
        // A color of 0 counts as dark without computing luminance.
        if (color == 0)
        {
            return false;
        }
        return ColorMath.luminance(color) > 0.5;
    }

    /**
     * Blends {@param color} over {@param background}.
     * @return The blended result.
     */
    public static int blendOver(int color, int background)
    {
        // ColorMath.composite takes the background first, so the arguments are passed in reverse
        // order.
        return ColorMath.composite(background, color);
    }

    /**
     * Blends {@param color} with {@param alpha}, and then over {@param background}.
     * @return The blended result.
     */
    public static int blendWithAlpha(int color, int background, float alpha)
    {
        // The factor scales the color's alpha. For example, 0.5 on an opaque color gives
        // Math.round(127.5) = 128.
        int newAlpha = Math.round(alpha * Color.alpha(color));
        return blendOver(ColorMath.setAlpha(color, newAlpha), background);
    }

    /**
     * Blends the color from {@param foregroundColor} with {@param alpha}, and then over the
     * background color from {@param backgroundColor}, and returns it as int color.
     */
    public static int blendViewColors(View view, int foregroundColor, int backgroundColor, float alpha)
    {
        int foreground = getViewColor(view, foregroundColor);
        int background = getViewColor(view, backgroundColor);
        return blendWithAlpha(foreground, background, alpha);
    }

    ////////////////////////////////////////////////////////////////////

    private static int resolveTypedValue(Context context, TypedValue typedValue)
    {
        // A resource reference takes priority over inline data.
        if (typedValue.resourceId != 0)
        {
            return ResourceCompat.getColor(context, typedValue.resourceId);
        }
        else
        {
            // typedValue.data should be in the range of ColorInt
            return typedValue.data;
        }
    }
}
