/*
 * Stand-in for the display driver's native picture adjustment (stubs/):
 * logs each index it gets.
 */
package com.eltenix.model;

import android.util.Log;

public class DisplayController {
    private final String TAG = DisplayController.class.getSimpleName();

    public void nativeSetBrightnessAdjIndex(int index) {
        Log.i(TAG, "nativeSetBrightnessAdjIndex " + index);
    }

    public void nativeSetSatAdjIndex(int index) {
        Log.i(TAG, "nativeSetSatAdjIndex " + index);
    }

    public void nativeSetContrastAdjIndex(int index) {
        Log.i(TAG, "nativeSetContrastAdjIndex " + index);
    }
}
