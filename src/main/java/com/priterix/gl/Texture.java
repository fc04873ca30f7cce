package com.priterix.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A drawable resource as a GL texture. The bitmap is decoded when the texture is made, which may be
 * off the GL thread, and uploaded on the GL thread at the first getID().
 */
public class Texture {
  protected int mResource;
  protected int mID = 0;
  protected Bitmap mBitmap;

  public Texture(Context context, int resource) {
    mResource = resource;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = false;
    mBitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
  }

  public int getResource() {
    return mResource;
  }

  public int getID() {
    if (mID == 0) {
      int[] ids = new int[1];
      GLES20.glGenTextures(1, ids, 0);
      mID = ids[0];
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mID);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
    }
    return mID;
  }

  public void onDestroy() {
    if (mID != 0) {
      GLES20.glDeleteTextures(1, new int[] { mID }, 0);
      mID = 0;
    }
  }
}
