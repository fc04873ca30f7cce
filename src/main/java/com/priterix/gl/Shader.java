/*
 * Compiles a vertex and a fragment source, links them into one GL program, and keeps the locations
 * of the attribute and uniform names that materials add to it. If either compile fails, or the
 * link fails, the constructor deletes the failed object and throws with GL's info log. Locations
 * are looked up only by addAttribute and addUniform, so a material must add each name before
 * getAttributeID or getUniformID can find it.
 */
package com.priterix.gl;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * A linked GL program and the locations of the attributes and uniforms added to it.
 */
public class Shader {
  protected int mProgram;
  protected final Map<String, Integer> mAttributes = new HashMap<String, Integer>();
  protected final Map<String, Integer> mUniforms = new HashMap<String, Integer>();

  public Shader(String vertexSource, String fragmentSource) {
    int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
    int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    mProgram = GLES20.glCreateProgram();
    GLES20.glAttachShader(mProgram, vertexShader);
    GLES20.glAttachShader(mProgram, fragmentShader);
    GLES20.glLinkProgram(mProgram);
    int[] status = new int[1];
    GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
    if (status[0] != GLES20.GL_TRUE) {
      String log = GLES20.glGetProgramInfoLog(mProgram);
      GLES20.glDeleteProgram(mProgram);
      throw new RuntimeException("Could not link program: " + log);
    }
  }

  /**
   * Returns the new shader's handle. The vertex source is compiled first, so a bad vertex source
   * throws before any program is created.
   */
  private static int compile(int type, String source) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);
    int[] status = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
    if (status[0] != GLES20.GL_TRUE) {
      String log = GLES20.glGetShaderInfoLog(shader);
      GLES20.glDeleteShader(shader);
      throw new RuntimeException("Could not compile shader " + type + ": " + log);
    }
    return shader;
  }

  /**
   * Adding the same name again overwrites the stored location. A name that the linked program
   * lacks is stored as the -1 that GL returns for it.
   */
  public void addAttribute(String name) {
    mAttributes.put(name, GLES20.glGetAttribLocation(mProgram, name));
  }

  public void addUniform(String name) {
    mUniforms.put(name, GLES20.glGetUniformLocation(mProgram, name));
  }

  public int getID() {
    return mProgram;
  }

  /**
   * -1, as GL gives for a name the program lacks, when the name was never added.
   */
  public int getAttributeID(String name) {
    Integer id = mAttributes.get(name);
    return id == null ? -1 : id;
  }

  public int getUniformID(String name) {
    Integer id = mUniforms.get(name);
    return id == null ? -1 : id;
  }
}
