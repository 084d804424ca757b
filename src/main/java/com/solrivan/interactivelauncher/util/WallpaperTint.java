/*
 * Derives a translucent dark tint from the device wallpaper. fromWallpaper gets the wallpaper
 * bitmap and computeTint takes Palette's dominant colour from it. That colour's luminance is
 * pushed into a low band, its brightest channel is reduced and the alpha is fixed. scaleBrightness
 * scales the HSV value, while brightenColor scales the RGB channels.
 */
package com.solrivan.interactivelauncher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;

public class WallpaperTint {
    public static  int scaleBrightness(int color, double brightness) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        // With a factor of 0.6, an HSV value of 0.5 becomes 0.3, and hue and saturation are kept.
        hsvColor[2] = (float) (hsvColor[2] * brightness);
        return Color.HSVToColor(hsvColor);
    }

    public static  int fromWallpaper(Context context) {
        try {

            Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getDrawable();
            Bitmap wallpaper = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            return computeTint(wallpaper);

        } catch (Exception e) {
        }
        // A wallpaper that is not a BitmapDrawable, or any other exception, gives 0, which is
        // fully transparent black.
        return 0;
    }

    public static int computeTint(Bitmap wallpaper) {

        // The fallback colour is read from App.activityContext, not from the context given to
        // fromWallpaper.
        int defaultColor = App.activityContext.getColor(R.color.temp);
        int dominantColor = Palette.from(wallpaper).generate().getDominantColor(defaultColor);

        double luminance = ColorUtils.calculateLuminance(dominantColor);

        // Very dark colours are brightened and colours between 0.1 and 0.2 are darkened to 60% of
        // their value.
        if (luminance < 0.095) {
            dominantColor = brightenColor(dominantColor, 1.2f);
        } else if (luminance < 0.1) {
            dominantColor = brightenColor(dominantColor, 1.5);
        } else if (luminance < 0.2) {
            dominantColor = scaleBrightness(dominantColor, 0.6f);
        }

        luminance = ColorUtils.calculateLuminance(dominantColor);
        if (luminance > 0.20) {
            // A luminance of 0.5 gives 0.3, while 0.75 gives 0.05, which is raised to 0.2.
            double calculate = 1 - (0.20f + luminance);
            if (calculate < 0.1) {
                calculate = 0.2;
            }
            dominantColor = scaleBrightness(dominantColor, calculate);
        }
        int red = Color.red(dominantColor);
        int green = Color.green(dominantColor);
        int blue = Color.blue(dominantColor);
        int alpha = Color.alpha(dominantColor);
        int max = Math.max(blue, Math.max(red, green));
        // Channels are compared against the brightest channel before it is reduced
        float originalMax = max;

        // A brightest channel of 200 becomes 150, and one of 50 or below stays unchanged. Every
        // channel equal to the original maximum gets the reduced value.
        if(max > 50 ){
            float percentage = 75.0f * originalMax / 100.0f;
            max = (int) percentage;
        }
        int COLOR_BLACK_ALPHA = 205;
        // The dominant colour's own alpha is replaced by 205.
        dominantColor =  Color.argb(COLOR_BLACK_ALPHA, red == originalMax ? max : red, green == originalMax ? max : green, blue == originalMax ? max : blue);

        return  dominantColor ;
    }

    public static int brightenColor(int color, double factor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = scaleChannel(red, factor);
        green = scaleChannel(green, factor);
        blue = scaleChannel(blue, factor);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    private static int scaleChannel(int channel, double factor) {
        // The factor is added on top of the channel, so a factor of 1.2 multiplies it by 2.2: 50
        // becomes 110, and the result is capped at 255. A zero channel stays zero.
        return (int) Math.min(channel + factor * channel, 255);
    }
}
