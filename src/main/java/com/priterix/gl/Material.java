package com.priterix.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader and GL state for the meshes drawn with it. The shader is built on the GL thread the first
 * time a mesh renders with this material, and then shared by every mesh that uses it.
 */
public abstract class Material {
  private static final String TAG = "Material";

  protected Context mContext;
  protected float[] mMVPMatrix = new float[16];
  /** view * model, kept apart because multiplyMM's result must not overlap its inputs. */
  protected float[] mMVMatrix = new float[16];
  private Shader mShader;

  public Material(Context context) {
    mContext = context;
  }

  protected abstract Shader constructShader();

  /**
   * Binds the shader, textures, uniforms and vertex attributes for drawing the mesh.
   */
  protected abstract void use(Shader shader, Mesh mesh, Camera camera);

  protected abstract void onDestroy();

  void prepare(Mesh mesh, Camera camera) {
    if (mShader == null) {
      mShader = constructShader();
    }
    use(mShader, mesh, camera);
  }

  protected void checkGlError(String operation) {
    int error;
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e(TAG, operation + ": glError " + error);
    }
  }
}
