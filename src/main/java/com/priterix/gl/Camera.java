package com.priterix.gl;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Eye looking along +z with +y up, a perspective projection and the colour the frame is cleared to.
 */
public class Camera {
  private static final float FIELD_OF_VIEW = 45.0f;
  private static final float NEAR = 1.0f;
  /**
   * Beyond the farthest seabed edge, about 7.2 units from the eye at z -5.
   */
  private static final float FAR = 10.0f;

  protected Point3D mEye = new Point3D(0, 0, 0);
  /**
   * 0xRRGGBB, no alpha byte.
   */
  protected int mBackgroundColor = 0x000000;
  protected final float[] mViewMatrix = new float[16];
  protected final float[] mProjectionMatrix = new float[16];

  public Camera() {
    Matrix.setIdentityM(mViewMatrix, 0);
    Matrix.setIdentityM(mProjectionMatrix, 0);
  }

  public Point3D getEye() {
    return mEye;
  }

  public void setEye(Point3D eye) {
    mEye = eye;
  }

  public void setBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public void setViewport(int width, int height) {
    GLES20.glViewport(0, 0, width, height);
    float top = NEAR * (float) Math.tan(Math.toRadians(FIELD_OF_VIEW / 2));
    float right = top * width / height;
    Matrix.frustumM(mProjectionMatrix, 0, -right, right, -top, top, NEAR, FAR);
  }

  /**
   * Clears the frame to the background colour and sets the view from the current eye.
   */
  public void prepareFrame() {
    GLES20.glClearColor(Color.red(mBackgroundColor) / 255.0f, Color.green(mBackgroundColor) / 255.0f,
        Color.blue(mBackgroundColor) / 255.0f, 1.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    Matrix.setLookAtM(mViewMatrix, 0, mEye.getX(), mEye.getY(), mEye.getZ(),
        mEye.getX(), mEye.getY(), mEye.getZ() + 1.0f, 0.0f, 1.0f, 0.0f);
  }

  public float[] getViewMatrix() {
    return mViewMatrix;
  }

  public float[] getProjectionMatrix() {
    return mProjectionMatrix;
  }
}
