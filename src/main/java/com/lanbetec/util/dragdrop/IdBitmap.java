/*
 * Pairs an element id with its bitmap so icons and ids travel together.
 */
package com.lanbetec.util.dragdrop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class IdBitmap extends BitmapDrawable {

	protected int mID;
	protected Bitmap image;
	
	public IdBitmap(){}
	
	public IdBitmap(int id, Bitmap bitmap){
		mID = id;
		image = bitmap;
	}
	
}
