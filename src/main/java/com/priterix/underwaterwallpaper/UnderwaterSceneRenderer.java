/*
 * Renders the underwater wallpaper: three seabed planes side by side, a surface plane and a godray
 * plane, seen by a camera that pans with the home-screen offset. Geometry and preferences are set
 * up in the constructor, while the materials, which load GL textures, are made in
 * onSurfaceCreated. applyPreferences runs in both places and on every preference change; its null
 * checks let the first run set only the frame time and background color.
 */
package com.priterix.underwaterwallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.priterix.gl.Camera;
import com.priterix.gl.Mesh;
import com.priterix.gl.Point3D;
import com.priterix.gl.primitives.Plane;
import com.priterix.gl.wallpaper.GLWallpaperRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UnderwaterSceneRenderer extends GLWallpaperRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String SHARED_PREFERENCES_NAME = "underwatersharedprefsname";

	protected Context mContext;
	protected Camera mCamera;
	protected ThemeManager mThemeManager;

	protected Plane mSeabedPlaneL;
	protected Plane mSeabedPlaneR;
	protected Plane mSeabedPlaneC;
	protected Plane mSurfacePlane;
	protected Plane mGodrayPlane;
	
	protected OceanMaterial mOceanMaterial;
	protected SeabedMaterial mSeabedMaterial;
	protected GodrayMaterial mGodrayMaterial;

	
	protected SharedPreferences preferences;
	
	public UnderwaterSceneRenderer(Context context) {
		mContext = context;
		mThemeManager = new ThemeManager();
		mCamera = new Camera();
		mCamera.setEye(new Point3D(0, 0, -5.0f));

		// Each seabed plane is 4 units wide, so offsets of -4 and +4 place copies flush on both
		// sides of the center one, all tilted 78 degrees about X.
		mSeabedPlaneC = new Plane(4.0f, 4.0f, 1, 1);
		mSeabedPlaneL = new Plane(4.0f, 4.0f, 1, 1);
		mSeabedPlaneR = new Plane(4.0f, 4.0f, 1, 1);
		mSeabedPlaneC.rotate(Mesh.Axis.X, 78.0f);
		mSeabedPlaneL.rotate(Mesh.Axis.X, 78.0f);
		mSeabedPlaneR.rotate(Mesh.Axis.X, 78.0f);
		mSeabedPlaneC.translate(new Point3D(0, 0, 1.0f));
		mSeabedPlaneL.translate(new Point3D(-4.0f, 0, 1.0f));
		mSeabedPlaneR.translate(new Point3D(+4.0f, 0, 1.0f));
		
		mSurfacePlane = new Plane(8.5f, 8.5f, 5, 5);
		mSurfacePlane.rotate(Mesh.Axis.X, 100.0f);
		mSurfacePlane.translate(new Point3D(0, 0, -0.7f));
		
		mGodrayPlane = new Plane(8.2f, 2.9f, 5, 5);
		mGodrayPlane.rotate(Mesh.Axis.X, 35.0f);
		mGodrayPlane.translate(new Point3D(0, 0, -0.45f));
		
		// The listener is registered before the first applyPreferences and removed in onDestroy.
		preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
		applyPreferences();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// One seabed material is shared by all three planes, so theme changes update them
		// together.
		mSeabedMaterial = new SeabedMaterial(mContext);
		mSeabedPlaneC.setMaterial(mSeabedMaterial);
		mSeabedPlaneL.setMaterial(mSeabedMaterial);
		mSeabedPlaneR.setMaterial(mSeabedMaterial);
		mOceanMaterial = new OceanMaterial(mContext);
		mSurfacePlane.setMaterial(mOceanMaterial);
		mGodrayMaterial = new GodrayMaterial(mContext);
		mGodrayPlane.setMaterial(mGodrayMaterial);
		applyPreferences();
	}
	
	@Override
	public void onDestroy() {
		mSeabedMaterial.onDestroy();
		mGodrayMaterial.onDestroy();
		mOceanMaterial.onDestroy();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mCamera.setViewport(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		
		mCamera.prepareFrame();
		// The seabed is drawn first, then the surface and godrays over it; godrays are skipped
		// when their intensity is 0.
		mSeabedPlaneL.render(mCamera);
		mSeabedPlaneR.render(mCamera);
		mSeabedPlaneC.render(mCamera);
		mSurfacePlane.render(mCamera);
		if (mGodrayMaterial.getGodrayIntensity() > 0.0f)
			mGodrayPlane.render(mCamera);
	}
	
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// xOffset 0..1 maps eye x to -1..1; 0.5 centers it at 0.
		mCamera.setEye(new Point3D((xOffset - 0.5f) * 2.0f, 0, -5.0f));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreferences();
	}

	private void applyPreferences() {
		// Frame time in ms comes from the fps string; the default 20 gives 50.
		mFrameTime = 1000/Integer.parseInt(preferences.getString("fps", "20"));
        ThemeManager.Theme theme = mThemeManager.getSelectedTheme(preferences.getString("theme", ThemeManager.DEFAULT_THEME_NAME));
        mCamera.setBackgroundColor(theme.backgroundColor);
    	if (mSeabedMaterial != null) {
    		// Reloads the seabed texture on every preference change, even when the theme is
    		// unchanged.
    		mSeabedMaterial.loadSeabedTexture(theme.seabedResource);
    		mSeabedMaterial.setCausticsColor(theme.causticsColor);
    	}
    	if (mGodrayMaterial != null) {
    		mGodrayMaterial.setGodrayColor(theme.godraysColor);
    		// The godrays setting is in tenths: the default "2" gives 0.2, and "0" turns the plane
    		// off in onDrawFrame.
    		mGodrayMaterial.setGodrayIntensity(Integer.parseInt(preferences.getString("godrays", "2"))/10f);
    	}
    	if (mOceanMaterial != null) {
    		mOceanMaterial.loadSkymapTexture(theme.skymapResource);
    	}
	}

}
