/*
 * Maps a font number to a Typeface. Numbers 0 to 8 load fixed files from the app's assets, and any
 * other value loads the custom path, falling back to the bundled Roboto if that throws. Each call
 * creates a new Typeface, and nothing is cached.
 */
package com.lanbetec.util;

import android.content.Context;
import android.graphics.Typeface;

public class Font { 
	
	public static Typeface switchFont(Context context, int font, String customFontPath) {
		Typeface tf = null;

		switch (font) {
		case 0:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Annabel.ttf");
			break;
		case 1:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Clockopia.ttf");
			break;
		case 2:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.ttf");
			break;
		case 3:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mailrays.ttf");
			break;
		case 4:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Pirulen.ttf");
			break;
		case 5:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
			break;
		case 6:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Bauhausm.ttf");
			break;
		case 7:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf");
			break;
		case 8:
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf");
			break;
		// Negative numbers and values above 8 land here too. A customFontPath that makes
		// createFromFile throw leads to Roboto, the same font as case 8.
		default:
			try {
				tf = Typeface.createFromFile(customFontPath);
			} catch (Exception e) {
				e.printStackTrace();
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf");
			}
			break;
		}

		return tf;
	}
	
}
