/*
 * Loads images from assets, files and Base64 strings into bitmaps, and applies bitmaps to views.
 * The Base64 decoders differ only in how they downsample and tag density: each reads
 * BarService.DENSITY and picks an inSampleSize per case, where 2 halves each side and 4 quarters
 * it. decodeSampledBitmapFromResource and calculateInSampleSize work as a pair to shrink a file
 * toward a requested size. The view helpers wrap bitmaps in a BitmapDrawable with the context's
 * resources and pick the background call by Android version.
 */
package com.lanbetec.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * If the asset cannot be opened, the IOException is printed and decoding goes on with a null
	 * stream.
	 */
	public static Bitmap getBitmapFromAsset(AssetManager asMgr, String strName)
	{
	    InputStream istr = null;
		try {
			istr = asMgr.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
	    // The stream is closed after decoding, and a failure to close is ignored.
	    try {
	        if (istr != null) istr.close();
	    } catch (IOException e) {}

	    return bitmap;
	}
	
	/**
	 * Reads from a file-system path rather than from the assets, and builds the drawable with the
	 * given resources.
	 */
	public static BitmapDrawable getBitmapDrawable(Resources res, String strName)
	{
	    InputStream istr = null;
		try {
			istr = new FileInputStream(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    BitmapDrawable bDraw = new BitmapDrawable(res, istr);
	    try {
	        if (istr != null) istr.close();
	    } catch (IOException e) {}

	    return bDraw;
	}
	
	/**
	 * Decodes in two passes: the first reads only the image size into options, and the second
	 * decodes pixels at the sample size computed from that size. If the second decode throws, the
	 * exception is printed and null is returned.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String file, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
	    // pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file, options);

	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    // Must be cleared, or the second decode would again return only the size.
	    options.inJustDecodeBounds = false;
	    Bitmap preview = null;
		try {
			preview = BitmapFactory.decodeFile(file, options);
		} catch (Exception e) {
			e.printStackTrace();
		}

	    return preview;
	}
	
	/**
	 * Takes the ratio on the image's shorter side, rounded, and keeps 1 when the image already
	 * fits. Example: a 1000 by 600 image asked to fit 200 by 200 is wider than tall, so 600 / 200
	 * gives 3. A 250 by 250 image gives 1.25, which rounds to 1, so no downsampling happens until
	 * a side is about 1.5 times the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			if (width > height){
				inSampleSize = Math.round((float)height / (float)reqHeight);
			}else{ 
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		return inSampleSize;
	}

	public static Bitmap getBitmap(String base64){
		byte[] imageAsBytes;
		try {
			// Invalid Base64 makes decode throw; the exception is printed and null is returned.
			imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap decodedByte;

		// Case 1 decodes with inSampleSize 2, so an 80 by 80 image becomes 40 by 40. Case 4
		// decodes at full size and marks the bitmap high density (240 dpi). Every other value
		// decodes at full size with no density change.
		switch(BarService.DENSITY) {
			case 1:
				bmOptions.inSampleSize = 2;
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, bmOptions);
				break;
			case 4:
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				decodedByte.setDensity(DisplayMetrics.DENSITY_HIGH);
				break;
			default:
				bmOptions.inSampleSize = 1;
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				break;
		}

		return decodedByte;
	}

	/**
	 * Shrinks battery icons more than getBitmap does. Case 1 keeps a quarter per side, so 80 by 80
	 * becomes 20 by 20. Cases 2 and 3 keep half and mark the result medium density (160 dpi). Case
	 * 4 keeps full size at high density, and other values keep full size.
	 */
	public static Bitmap getBitmapForBattery(String base64){
		byte[] imageAsBytes;
		try {
			imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap decodedByte;

		switch(BarService.DENSITY) {
			case 1:
				bmOptions.inSampleSize = 4;
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, bmOptions);
				break;
			case 2:
			case 3:
				bmOptions.inSampleSize = 2;
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, bmOptions);
				decodedByte.setDensity(DisplayMetrics.DENSITY_MEDIUM);
				break;
			case 4:
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				decodedByte.setDensity(DisplayMetrics.DENSITY_HIGH);
				break;
			default:
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				break;
		}

		return decodedByte;
	}

	/**
	 * Decodes with no sampling or density change; the setItemBackground and setImageViewSrc
	 * overloads that take a String use it.
	 */
	public static Bitmap getPureBitmap(String base64){
		byte[] imageAsBytes;
		try {
			imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		//Decoded Bitmap
		return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	}

	/**
	 * Case 1 samples to a quarter per side and case 2 to a half, while 3, 4 and any other value
	 * decode at full size. Unlike the other decoders, a null result from decoding is passed
	 * through unchanged.
	 */
	public static Bitmap getBitmapToggles(String base64){
		byte[] imageAsBytes;
		try {
			imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();

		Bitmap decodedByte;
		switch(BarService.DENSITY) {
			case 3:
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				break;
			case 1:
				bmOptions.inSampleSize = 4;
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, bmOptions);
				break;
			case 2:
				bmOptions.inSampleSize = 2;
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, bmOptions);
				break;
			case 4:
			default:
				decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
				break;
		}

		// Every toggle icon takes the toggle size: the product becomes the bitmap density, which
		// the view uses to scale the icon. For example, 240 × 1.5 gives 360.
		if (decodedByte != null)
			decodedByte.setDensity((int) (BarService.density * BarService.preferencias.getToggleSize()));
		return decodedByte;
	}

	/**
	 * For view has resources drawable!
	 */
	@SuppressWarnings("deprecation")
	public static void setItemBackground(View item, Drawable drawable){
		// setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
		// setBackgroundDrawable, which the annotation silences.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        item.setBackground(drawable);
	    } else {
	        item.setBackgroundDrawable(drawable);
	    }		
	}
	
	/**
	 * For view has resources drawable!
	 */
	@SuppressWarnings("deprecation")
	public static void setItemBackground(View item, BitmapDrawable bitmapDrawable){
		// Same version switch; Java picks this overload over the Drawable one whenever the
		// argument's static type is BitmapDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        item.setBackground(bitmapDrawable);
	    } else {
	        item.setBackgroundDrawable(bitmapDrawable);
	    }		
	}
	
	/**
	 * For view has resources drawable!
	 */
	@SuppressWarnings("deprecation")
	public static void setItemBackground(Context context, View item, Bitmap bitmap){
		// Wraps the bitmap with the context's resources, so the drawable takes the display density
		// before it is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        item.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	    } else {
	        item.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
	    }		
	}
	
	/**
	 *  For view has resources base64!
	 */
	@SuppressWarnings("deprecation")
	public static void setItemBackground(Context context, View item, String base64){
		// Decodes the string through getPureBitmap, so no sampling or density tag is applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        item.setBackground(new BitmapDrawable(context.getResources(), getPureBitmap(base64))); 
	    } else {
	        item.setBackgroundDrawable(new BitmapDrawable(context.getResources(), getPureBitmap(base64)));
	    }		
	}
	
	/**
	 *  For view has resources image only!
	 */
	public static void setImageViewSrc(Context context, ImageView item, Bitmap bitmap){
        // Sets the image source rather than the background, so the ImageView scales it by its own
        // scale type.
        item.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}
	
	/**
	 *  For view has resources image only with base64!
	 */
	public static void setImageViewSrc(Context context, ImageView item, String base64){
        item.setImageDrawable(new BitmapDrawable(context.getResources(), getPureBitmap(base64)));
	}
		
}
