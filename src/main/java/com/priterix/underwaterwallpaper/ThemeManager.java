/*
 * Holds the built-in color themes in an ordered list and looks one up by name; the constructor
 * creates two themes, including the default.
 */
package com.priterix.underwaterwallpaper;

import java.util.ArrayList;

public class ThemeManager {
	public static final String DEFAULT_THEME_NAME = "deep_turquoise";

	/**
	 * Colors are 0xRRGGBB with no alpha byte; the two resource fields are drawable IDs.
	 */
	public class Theme {
		public String name;
		public int backgroundColor;
		public int causticsColor;
		public int godraysColor;
		public int seabedResource;
		public int skymapResource;
	}
	
	public class ThemeList extends ArrayList<Theme> {
		private static final long serialVersionUID = 2255427135498904429L;
		/**
		 * Returns the first theme whose name equals the argument, or null if none matches,
		 * including for a null argument.
		 */
		public Theme find(String name) {
			for (Theme theme :  this) {
				if (theme.name.equals(name)) {
					return theme;
				}
			}
			return null;
		}
	}
	
	protected ThemeList mThemes;
	protected String mSelectedThemeName;
	public ThemeManager() {
		mThemes = new ThemeList();
		mSelectedThemeName = DEFAULT_THEME_NAME;
		
		Theme theme = new Theme();
		theme.name = "deep_turquoise";
		theme.backgroundColor = 0x032445;
		theme.causticsColor = 0xffffff;
		theme.godraysColor = 0xffffff;
		theme.seabedResource = R.drawable.deep_turquoise_seabed;
		theme.skymapResource = R.drawable.deep_turquoise_skymap;
		mThemes.add(theme);
		
		theme = new Theme();
		theme.name = "brighter_day";
		theme.backgroundColor = 0x072543;
		theme.causticsColor = 0xf9eee8;
		theme.godraysColor = 0xf9eee8;
		theme.seabedResource = R.drawable.brighter_day_seabed;
		theme.skymapResource = R.drawable.brighter_day_skymap;
		mThemes.add(theme);
	}
	
	/**
	 * Looks up the name passed in; an unknown name yields null.
	 */
	public Theme getSelectedTheme(String selectedThemeName) {
		return mThemes.find(selectedThemeName);
	}

}
