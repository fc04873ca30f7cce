package com.priterix.underwaterwallpaper;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Test stand-in for GL: Robolectric's GLES20 shadow, which hands out ids, plus a record of the
 * programs' sources, the draws, the bound textures and the clear colour. A location is found only
 * for a name the program's sources declare, so a name that the code misspells reaches GL as -1.
 * Float uniforms keep their last value by name.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
  static final Map<Integer, String> shaderSources = new HashMap<>();
  static final Map<Integer, String> programSources = new HashMap<>();
  /** The sources of the program in use at each draw. */
  static final List<String> draws = new ArrayList<>();
  static final Set<Integer> boundTextures = new HashSet<>();
  static final Map<String, Float> uniformValues = new HashMap<>();
  static int locationsMissing;
  static float[] clearColor = new float[4];
  private static int program;

  /** Called as each wallpaper starts: Robolectric resets only its own shadows. */
  static void reset() {
    shaderSources.clear();
    programSources.clear();
    draws.clear();
    boundTextures.clear();
    uniformValues.clear();
    locationsMissing = 0;
    program = 0;
  }

  @Implementation
  protected static void glShaderSource(int shader, String source) {
    shaderSources.put(shader, source);
  }

  @Implementation
  protected static void glAttachShader(int program, int shader) {
    programSources.merge(program, shaderSources.get(shader), String::concat);
  }

  @Implementation
  protected static int glGetAttribLocation(int program, String name) {
    return location(program, "attribute", name);
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    return location(program, "uniform", name);
  }

  private static int location(int program, String qualifier, String name) {
    Matcher m = Pattern.compile(qualifier + " \\w+ " + name + ";").matcher(programSources.get(program));
    return m.find() ? m.start() : -1;
  }

  @Implementation
  protected static void glUseProgram(int id) {
    program = id;
  }

  @Implementation
  protected static void glBindTexture(int target, int texture) {
    boundTextures.add(texture);
  }

  @Implementation
  protected static void glClearColor(float red, float green, float blue, float alpha) {
    clearColor = new float[] { red, green, blue, alpha };
  }

  @Implementation
  protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
    draws.add(programSources.get(program));
  }

  private static void use(int location) {
    if (location == -1) {
      locationsMissing++;
    }
  }

  @Implementation
  protected static void glUniform1i(int location, int x) {
    use(location);
  }

  @Implementation
  protected static void glUniform1f(int location, float x) {
    use(location);
    Matcher m = Pattern.compile("uniform \\w+ (\\w+);").matcher(programSources.get(program));
    if (location != -1 && m.find(location)) {
      uniformValues.put(m.group(1), x);
    }
  }

  @Implementation
  protected static void glUniform2f(int location, float x, float y) {
    use(location);
  }

  @Implementation
  protected static void glUniform3f(int location, float x, float y, float z) {
    use(location);
  }

  @Implementation
  protected static void glUniform4f(int location, float x, float y, float z, float w) {
    use(location);
  }

  @Implementation
  protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
    use(location);
  }

  @Implementation
  protected static void glEnableVertexAttribArray(int index) {
    use(index);
  }
}
