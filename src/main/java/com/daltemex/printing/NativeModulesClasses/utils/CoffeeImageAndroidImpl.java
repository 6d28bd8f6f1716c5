/*
 * Lets escpos-coffee read an Android Bitmap as its image; size, sub-images and pixels come from
 * the wrapped bitmap.
 */
package com.daltemex.printing.NativeModulesClasses.utils;

import android.graphics.Bitmap;

import com.github.anastaciocintra.escpos.image.CoffeeImage;

/**
 * escpos-coffee's image over an Android Bitmap, so EscPos can dither and print it.
 */
public class CoffeeImageAndroidImpl implements CoffeeImage {
    private final Bitmap bitmap;

    public CoffeeImageAndroidImpl(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public CoffeeImage getSubimage(int x, int y, int w, int h) {
        // The region must fit inside this bitmap, or createBitmap throws.
        return new CoffeeImageAndroidImpl(Bitmap.createBitmap(bitmap, x, y, w, h));
    }

    @Override
    public int getRGB(int x, int y) {
        // getPixel gives packed ARGB, with alpha in the top byte.
        return bitmap.getPixel(x, y);
    }
}
