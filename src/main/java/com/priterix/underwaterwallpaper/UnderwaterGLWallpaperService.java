/*
 * Gives the wallpaper framework an underwater scene renderer built on the application context.
 */
package com.priterix.underwaterwallpaper;

import com.priterix.gl.wallpaper.GLWallpaperRenderer;
import com.priterix.gl.wallpaper.GLWallpaperService;

public class UnderwaterGLWallpaperService extends GLWallpaperService {

	@Override
	public GLWallpaperRenderer onCreateRenderer() {
		return new UnderwaterSceneRenderer(getApplicationContext());
	}
	
}
