package com.priterix.gl.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
* Wallpaper service that draws through an OpenGL ES 2.0 renderer.
*/
public abstract class GLWallpaperService extends WallpaperService {
  /**
   * This method is not necessary to override.
   */
  @Override
  public Engine onCreateEngine() {
    // Each engine gets its own surface and its own renderer from onCreateRenderer.
    return new WallpaperEngine();
  }
  
  /**
   * This is where you choose the renderer.
   * You can choose a simple renderer for wallpaper or more complex
   * Don't forget that this is a wallpaper service and not full-blown app
   * 
   * @return GLWallpaperRenderer that will drawn to screen
   */
  public abstract GLWallpaperRenderer onCreateRenderer();
  
  /**
   * Engine that owns the GL surface and forwards events to the renderer.
   */
  private final class WallpaperEngine extends Engine {
    private WallpaperGLSurfaceView mSurface;
    private GLWallpaperRenderer mRenderer;

    private WallpaperEngine() {}

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      
      // Init Surface
      mSurface = new WallpaperGLSurfaceView();
      // Must exist before setRenderer below; it is requested once per engine.
      mRenderer = onCreateRenderer();
      
      // GLSurfaceView only accepts the client version and config chooser before setRenderer, so
      // these calls must stay above it.
      mSurface.setEGLContextClientVersion( 2 );
      mSurface.setEGLConfigChooser( new GLWallpaperConfigChoser(8, 8, 8, 8, 16, 0, false) );
      mSurface.setRenderer(mRenderer);
      // Redraws nonstop; the frame rate is limited only by the sleep in
      // GLWallpaperRenderer.onDrawFrame.
      mSurface.setRenderMode( GLSurfaceView.RENDERMODE_CONTINUOUSLY );
      
      setTouchEventsEnabled( true );
    }

    @Override
    public final void onDestroy() {
      super.onDestroy();
      
      // The renderer is released first, then the surface's GL thread.
      mRenderer.onDestroy();
      mSurface.onDestroy();
      
      // After this, any later engine callback that reaches mSurface or mRenderer throws
      // NullPointerException.
      mSurface = null;
      mRenderer = null;
    }
    
    @Override
    public void onTouchEvent(MotionEvent me) {
    }

    @Override
    public void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
      mRenderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
      super.onVisibilityChanged(visible);
      if (visible) {
        // Restarts the GL thread, and requestRender draws a frame as soon as the wallpaper is
        // shown.
        mSurface.onResume();
        mSurface.requestRender();
      } else {
        mSurface.onPause();
      }
    }
    
    /**
     * GLSurfaceView that renders into the wallpaper engine's surface.
     */
    private final class WallpaperGLSurfaceView extends GLSurfaceView {
      public WallpaperGLSurfaceView() {
        super(GLWallpaperService.this);
      }
      
      @Override
      public final SurfaceHolder getHolder() {
        // Makes GLSurfaceView draw into the wallpaper's surface instead of its own.
        return WallpaperEngine.this.getSurfaceHolder();
      }
      
      public final void onDestroy() {
        // This view is never added to a window, so the detach that stops its GL thread is
        // triggered here by hand.
        super.onDetachedFromWindow();
      }
    }
  }
}
