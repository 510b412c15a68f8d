/*
 * Single-method hook that turns one bitmap into a processed bitmap.
 */
package com.alritro.invitepartner.img;

import android.graphics.Bitmap;

public interface ImageProcessor {
	
	Bitmap processImage(Bitmap bitmap);

}
