package com.priterix.gl;

/**
 * A point or offset in 3D space.
 */
public class Point3D {
  protected float mX;
  protected float mY;
  protected float mZ;

  public Point3D(float x, float y, float z) {
    mX = x;
    mY = y;
    mZ = z;
  }

  public float getX() {
    return mX;
  }

  public float getY() {
    return mY;
  }

  public float getZ() {
    return mZ;
  }
}
