/*
 * Callback with one method that delivers a Bitmap paired with a String key.
 */
package com.lantelor.toylite.interf;

import android.graphics.Bitmap;

public interface OnImageLoaderListener {
    void getBitmap(String key, Bitmap bitmap);
}
