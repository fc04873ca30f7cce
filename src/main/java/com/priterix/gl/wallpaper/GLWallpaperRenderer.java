package com.priterix.gl.wallpaper;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
* Base renderer for OpenGL wallpapers. Limits the frame rate by sleeping
* until mFrameTime milliseconds have passed since the previous frame.
*/
public abstract class GLWallpaperRenderer implements GLSurfaceView.Renderer {
  /**
   * Starts at construction time, so a first frame drawn within mFrameTime of construction is also
   * delayed.
   */
  protected long mFrameRenderedTime = SystemClock.uptimeMillis();
  /**
   * Minimum milliseconds between frames; 100 caps drawing at about 10 frames per second.
   */
  protected long mFrameTime = 100;

  /**
   * The throttle only applies to subclasses whose onDrawFrame calls this method.
   */
  @Override
  public void onDrawFrame(GL10 gl) {
    long now = SystemClock.uptimeMillis();
    long dt = now - mFrameRenderedTime;
    // Sleeps only for the rest of the interval. For example, with mFrameTime 100 and the last
    // frame 40 ms ago, it sleeps 60 ms. A frame already slower than mFrameTime is not delayed.
    if( dt < mFrameTime ){
      try {
        Thread.sleep( mFrameTime - dt);
      } catch (InterruptedException e) {
        // When interrupted, the frame goes ahead early instead of waiting out the interval.
        e.printStackTrace();
      }
    }
    
    // Read again after the sleep, so the next interval is measured from when this frame was
    // released. Drawing done after this call counts toward the next interval.
    mFrameRenderedTime = SystemClock.uptimeMillis();
  }

  @Override
  public abstract void onSurfaceChanged(GL10 gl, int width, int height);

  @Override
  public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

  /**
   * This method is called every time a wallpaper offset changes, for example
   * when switching between home screens.
   * 
   * @param xOffset is the x position the wallpaper should use in the
   *            coordinate space of the current home screen. This value
   *            normally ranges from 0 to 1 as the user scrolls left and
   *            right through the entire wallpaper, but can also be outside
   *            of this range when the wallpaper is allowed to scroll off
   *            the screen by virtual screens being placed there.
   * @param yOffset is the y position the wallpaper should use in the
   *            coordinate space of the current home screen. This value
   *            normally ranges from 0 to 1, but can be outside of this
   *            range as the user scrolls up and down in the workspace if
   *            the wallpaper is allowed to scroll off the screen by
   *            virtual screens being placed there.
   * @param xOffsetStep is the differential scaling of the x offset when it
   *            spans the full scrolling range, describing the basic amount
   *            to change xOffset as the user moves through the virtual
   *            screens. For example, a four screen wallpaper will have a
   *            step value of 1/3 (0.333); an infinite number of
   *            horizontal virtual screens will have a step of 0.
   * @param yOffsetStep is the differential scaling of the y offset when it
   *            spans the full scrolling range, describing the basic amount
   *            to change yOffset as the user moves through the virtual
   *            screens. For example, a four screen wallpaper will have a
   *            step value of 1/3 (0.333); an infinite number of horizontal
   *            virtual screens will have a step of 0.
   * @param xPixelOffset is the x position the wallpaper should use in the
   *            virtual pixel coordinate space of the wallpaper could
   *            definitely be using it. This may be larger than the size of
   *            the screen as reported by
   *            {@link android.app.WallpaperManager#getDesiredMinimumWidth()} and
   *            {@link android.app.WallpaperManager#getDesiredMinimumHeight()} to allow for pixel offsets
   *            across that entire virtual space.
   * @param yPixelOffset is the y position the wallpaper should use in the
   *            virtual pixel coordinate space of the wallpaper could
   *            definitely be using it. This may be larger than the size of
   *            the screen as reported by
   *            {@link android.app.WallpaperManager#getDesiredMinimumWidth()} and
   *            {@link android.app.WallpaperManager#getDesiredMinimumHeight()} to allow for pixel offsets
   *            across that entire virtual space.
   */
  public void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
  }
  
  /**
   * Called from the engine's onDestroy before the GL surface is shut down.
   */
  public abstract void onDestroy();
}
