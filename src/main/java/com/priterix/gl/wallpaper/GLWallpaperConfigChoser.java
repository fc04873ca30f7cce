/*
 * Picks the EGL frame-buffer config for a GLSurfaceView. chooseConfig first asks for 4-sample
 * multisampling when it is enabled, then repeats the request without it, and throws if both come
 * back empty. Each request in choose builds an attribute list from the sizes, asks EGL how many
 * configs match, fetches that many, and prefers one whose colour and alpha sizes are exactly those
 * asked for.
 */
package com.priterix.gl.wallpaper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an EGL config that renders OpenGL ES 2.0 with the given channel, depth and stencil sizes,
 * multisampled when asked and available.
 */
public class GLWallpaperConfigChoser implements GLSurfaceView.EGLConfigChooser {
  /**
   * EGL's renderable-type bit for OpenGL ES 2.0, which EGL10 has no constant for.
   */
  private static final int EGL_OPENGL_ES2_BIT = 4;

  protected int mRedSize;
  protected int mGreenSize;
  protected int mBlueSize;
  protected int mAlphaSize;
  protected int mDepthSize;
  protected int mStencilSize;
  protected boolean mMultisample;

  public GLWallpaperConfigChoser(int red, int green, int blue, int alpha, int depth, int stencil, boolean multisample) {
    mRedSize = red;
    mGreenSize = green;
    mBlueSize = blue;
    mAlphaSize = alpha;
    mDepthSize = depth;
    mStencilSize = stencil;
    mMultisample = multisample;
  }

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    EGLConfig config = null;
    if (mMultisample) {
      config = choose(egl, display, new int[] { EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4 });
    }
    if (config == null) {
      config = choose(egl, display, new int[0]);
    }
    if (config == null) {
      throw new IllegalArgumentException("No OpenGL ES 2.0 config matches");
    }
    return config;
  }

  /**
   * The first config with exactly the asked colour sizes, else the first that EGL lists.
   */
  private EGLConfig choose(EGL10 egl, EGLDisplay display, int[] extra) {
    int[] base = { EGL10.EGL_RED_SIZE, mRedSize, EGL10.EGL_GREEN_SIZE, mGreenSize,
        EGL10.EGL_BLUE_SIZE, mBlueSize, EGL10.EGL_ALPHA_SIZE, mAlphaSize,
        EGL10.EGL_DEPTH_SIZE, mDepthSize, EGL10.EGL_STENCIL_SIZE, mStencilSize,
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT };
    // The extra slot holds the EGL_NONE terminator that marks the end of the list for EGL; extra
    // may be empty.
    int[] attributes = new int[base.length + extra.length + 1];
    System.arraycopy(base, 0, attributes, 0, base.length);
    System.arraycopy(extra, 0, attributes, base.length, extra.length);
    attributes[attributes.length - 1] = EGL10.EGL_NONE;

    int[] count = new int[1];
    // With a null array, this first call only reports how many configs match, so the array below
    // is sized exactly.
    if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
      return null;
    }
    EGLConfig[] configs = new EGLConfig[count[0]];
    egl.eglChooseConfig(display, attributes, configs, count[0], count);
    // EGL treats the sizes as minimums and may list deeper configs first. For a 5,6,5,0 request, a
    // listed 8,8,8,8 config is passed over for an exact 5,6,5,0 one, while depth and stencil stay
    // minimums.
    for (EGLConfig config : configs) {
      if (size(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
          && size(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
          && size(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
          && size(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
        return config;
      }
    }
    return configs[0];
  }

  private static int size(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
    int[] value = new int[1];
    return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
  }
}
