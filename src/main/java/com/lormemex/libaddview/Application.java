/*
 * Data for one promoted app as parsed from JSON; mBitmap is filled in later from the Base64
 * imageData.
 */
package com.lormemex.libaddview;

import android.graphics.Bitmap;

public class Application {
	public String name;
	public String description;
	public String packageName;
	public int sortOrder;
	public String imageData;
	public String backgroundColor = "#FFFF00";
	public String url;
	public Bitmap mBitmap = null;
	public boolean enabled;
	public Application() {
		
	}
}
