/*
 * Loads four typefaces from the app's assets and hands them out through one process-wide instance,
 * then applies a chosen one to a view tree. initialize must run before instance(), which otherwise
 * throws IllegalStateException. The constructor writes static fields, so each later initialize
 * call reloads all four typefaces and replaces the shared instance. applyFontsRecursive walks the
 * tree depth-first and calls getTypeFace to map the enum value to one of the loaded typefaces.
 */
package com.talvovex.travel.places.services;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class FontsService {

	/**
	 * Selects which loaded typeface getTypeFace returns; each of the four constants maps to one of
	 * the four static fields.
	 */
	public static enum Fonts {
		OPEN_SANS_BOLD,
		OPEN_SANS_REGULAR, 
		OPEN_SANS_LIGHT,
		TRADITIONAL_ARABIC_REGULAR
	}
	
	private static FontsService sInstance = null;
	
	private static Typeface sOpenSansBold;
	private static Typeface sOpenSansRegular;
	private static Typeface sOpenSansLight;
	private static Typeface sTraditionalArabicRegular;
	
	public static FontsService instance() {
		if (sInstance == null) {
			throw new IllegalStateException("Instance is null. Please call 'initialize' method first");
		}
		
		return sInstance;
	}
	
	public static void initialize(AssetManager assetManager) {
		sInstance = new FontsService(assetManager);
	}
	
	/**
	 * Asset paths are relative to the assets root of the given AssetManager.
	 */
	private FontsService(AssetManager assetManager) {
		sOpenSansBold = Typeface.createFromAsset(assetManager, "fonts/OpenSans-Bold.ttf");
		sOpenSansRegular = Typeface.createFromAsset(assetManager, "fonts/OpenSans-Regular.ttf");
		sOpenSansLight = Typeface.createFromAsset(assetManager, "fonts/OpenSans-Light.ttf");
		sTraditionalArabicRegular = Typeface.createFromAsset(assetManager, "fonts/traditionalarabic.ttf");
		
	}
	
	public Typeface getOpenSansBoldFont() {
		return sOpenSansBold;
	}
	
	public Typeface getOpenSansRegularFont() {
		return sOpenSansRegular;
	}
	
	public Typeface getOpenSansLightFont() {
		return sOpenSansLight;
	}
	
	public Typeface getTraditionalArabicFont() {
		return sTraditionalArabicRegular;
	}
	
	/**
	 * A null fontType throws NullPointerException at the switch rather than reaching the default
	 * branch.
	 */
	private Typeface getTypeFace(Fonts fontType) {
		
		Typeface selectedTypeFace = null;
		switch (fontType) {
		case OPEN_SANS_BOLD:
			
			selectedTypeFace = getOpenSansBoldFont();
			break;
			
		case OPEN_SANS_LIGHT:
			
			selectedTypeFace = getOpenSansLightFont();
			break;
			
		case OPEN_SANS_REGULAR:
			
			selectedTypeFace = getOpenSansRegularFont();
			break;
			
		case TRADITIONAL_ARABIC_REGULAR:
			
			selectedTypeFace = getTraditionalArabicFont();
			break;
			
		default:

			selectedTypeFace = getOpenSansRegularFont();
			break;
		}
		
		return selectedTypeFace;
	}
	
	/**
	 * Descends into every child of each ViewGroup and sets the typeface only on leaves that are
	 * TextViews. A ViewGroup itself is never styled, and a null root or child is skipped. Example:
	 * a LinearLayout holding a TextView and a FrameLayout with a Button sets the font on both the
	 * TextView and the Button, since Button extends TextView.
	 */
	public void applyFontsRecursive(View rootView, Fonts fontType) {
		
		if (rootView != null) {
				
			if (rootView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
					applyFontsRecursive(((ViewGroup) rootView).getChildAt(i), fontType);
				}
			} else if (rootView instanceof TextView || (rootView instanceof EditText && rootView instanceof RadioButton)) {
				
				((TextView) rootView).setTypeface(getTypeFace(fontType));
			}
		}
	}
}
