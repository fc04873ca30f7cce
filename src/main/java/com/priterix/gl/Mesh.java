package com.priterix.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Indexed triangles with interleaved vertices (x y z u v), a model matrix and a material.
 */
public class Mesh {
  public enum Axis { X, Y, Z }

  protected final float[] mModelMatrix = new float[16];
  protected FloatBuffer mVertices;
  protected ShortBuffer mIndices;
  protected Material mMaterial;

  public Mesh() {
    Matrix.setIdentityM(mModelMatrix, 0);
  }

  /**
   * Copies the geometry into direct, native-order buffers for GL.
   */
  protected void setGeometry(float[] vertices, short[] indices) {
    mVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    mVertices.put(vertices).position(0);
    mIndices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    mIndices.put(indices).position(0);
  }

  /**
   * Rotations and translations apply in call order, each in the frame left by the previous one.
   */
  public void rotate(Axis axis, float degrees) {
    Matrix.rotateM(mModelMatrix, 0, degrees, axis == Axis.X ? 1 : 0, axis == Axis.Y ? 1 : 0, axis == Axis.Z ? 1 : 0);
  }

  public void translate(Point3D offset) {
    Matrix.translateM(mModelMatrix, 0, offset.getX(), offset.getY(), offset.getZ());
  }

  public float[] getModelMatrix() {
    return mModelMatrix;
  }

  public FloatBuffer getVertices() {
    return mVertices;
  }

  public void setMaterial(Material material) {
    mMaterial = material;
  }

  public void render(Camera camera) {
    mMaterial.prepare(this, camera);
    mIndices.position(0);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.capacity(), GLES20.GL_UNSIGNED_SHORT, mIndices);
  }
}
