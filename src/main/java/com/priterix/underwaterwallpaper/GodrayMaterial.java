/*
 * Draws animated light shafts with an OpenGL ES 2.0 material. The fragment shader takes the shaft
 * shape from the red channel of one texture and a moving brightness from a second, wave texture,
 * then writes one uniform color with that product as alpha. The constructor loads both textures,
 * and constructShader declares the attribute and uniform names the shaders use. use binds the
 * program, textures, uniforms and the interleaved vertex buffer for a draw, and onDestroy releases
 * the two textures this class created.
 */
package com.priterix.underwaterwallpaper;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.priterix.gl.Camera;
import com.priterix.gl.Material;
import com.priterix.gl.Mesh;
import com.priterix.gl.Shader;
import com.priterix.gl.Texture;

public class GodrayMaterial extends Material {

  private final String mGodrayVertexShader = 
    "uniform mat4 uMVPMatrix;\n"
  + "uniform float uTime;\n"     
  + "attribute vec4 aPosition;\n"
  + "attribute vec2 aTextureCoord;\n"
  + "varying vec2 vTextureCoord;\n"
  + "varying vec4 vPosition;\n"
  + "varying float vFogDepth;\n"
  
  + "const float MAX_T = 4.095;\n"
  
  + "void main() {\n"
  + "  vTextureCoord = aTextureCoord;\n"
  + "  vPosition = vec4(aPosition.xy, aPosition.z * sin(uTime/ MAX_T), 1.0) ;\n"
  + "  gl_Position = uMVPMatrix * aPosition;\n"
  + "  vFogDepth = gl_Position.z;\n"
  + "}\n";

  /**
   * Alpha is overlay times intensity times a weighted sum of the wave sample. The wave texture is
   * read at the fragment's x and at a y of uTime / 65.535, which runs from 0 to 1 over each wrap
   * of frameTime, so the brightness pattern slides along the texture once per wrap.
   */
  private final String mGodrayFragmentShader = 
    "precision highp float;\n"
  
  + "varying vec4 vPosition;\n"
  + "varying vec2 vTextureCoord;\n"
  + "varying float vFogDepth;\n"
  
  + "uniform sampler2D uBaseTexture;\n"
  + "uniform sampler2D uWaveTexture;\n"
  + "uniform float uTime;\n"
  + "uniform float uGodrayIntensity;\n"
  + "uniform vec4 uGodrayColor;\n"
  
  + "const float MAX_T = 65.535;\n"
  
  + "vec3 normal(vec2 coord)\n"
  + "{\n"
  + "  return texture2D(uWaveTexture, coord).xzy - vec3(0.5);\n"
  + "} \n"
  + "void main() {\n"
  + "  float overlay = texture2D(uBaseTexture, vTextureCoord).r;\n"

  + "  vec3 N = vec3(0.0);\n"
  + "  N += normal(vec2(vTextureCoord.x, uTime / MAX_T * 1.0));\n"
  + "  gl_FragColor = vec4(uGodrayColor.rgb, overlay * (N.x * uGodrayIntensity + N.y * uGodrayIntensity * 0.43 + N.z * uGodrayIntensity * 0.15));\n"
  + "}\n";
  
  protected Texture 			mBaseTexture;
  protected Texture 			mWaveTexture;
  
  /**
   * Scales the alpha computed in the fragment shader; 0 makes the rays fully transparent under the
   * blend function set in use.
   */
  protected float 				mGodrayIntensity			=	0.1f;
  /**
   * Packed RGB color split by Color.red, green and blue in use; the default gives black rays.
   */
  protected int 					mGodrayColor					=	0x000000;
  
  public GodrayMaterial(Context context) {
    super(context);
    mBaseTexture = new Texture( context, R.drawable.all_godrays );
    mWaveTexture = new Texture( context, R.drawable.all_wavemap );
  }

  @Override
  protected void onDestroy() {
    mBaseTexture.onDestroy();
    mWaveTexture.onDestroy();
  }
  
  @Override
  protected Shader constructShader() {
    // Build a shader from the vertex and fragment sources
    final Shader lShader = new Shader( mGodrayVertexShader, mGodrayFragmentShader );
    
    lShader.addAttribute( "aPosition" );
    lShader.addAttribute( "aTextureCoord" );
    
    lShader.addUniform( "uMVPMatrix" );
    lShader.addUniform( "uBaseTexture" );
    lShader.addUniform( "uWaveTexture" );
    lShader.addUniform( "uTime" );
    lShader.addUniform( "uGodrayIntensity" );
    lShader.addUniform( "uGodrayColor" );

    return lShader;
  }

  @Override
  protected void use(Shader shader, Mesh mesh, Camera camera) {
    Matrix.multiplyMM( mMVMatrix, 0, camera.getViewMatrix(), 0, mesh.getModelMatrix(), 0 );
    Matrix.multiplyMM( mMVPMatrix, 0, camera.getProjectionMatrix(), 0, mMVMatrix, 0 );

    GLES20.glUseProgram( shader.getID() );  
    checkGlError("glUseProgram");
    
    // Blending on source alpha is what lets the shader's computed alpha fade the rays over what is
    // already drawn.
    GLES20.glEnable( GLES20.GL_BLEND );
    GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    
    GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
    GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mBaseTexture.getID() );

    GLES20.glActiveTexture( GLES20.GL_TEXTURE1 );
    GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mWaveTexture.getID() );
    
    // Sampler uniforms name texture units, so 0 and 1 must match the GL_TEXTURE0 and GL_TEXTURE1
    // bindings above.
    GLES20.glUniform1i( shader.getUniformID( "uBaseTexture"), 0 );
    GLES20.glUniform1i( shader.getUniformID( "uWaveTexture"), 1 );
    GLES20.glUniform1f( shader.getUniformID( "uTime"), frameTime() );
    GLES20.glUniform1f( shader.getUniformID( "uGodrayIntensity"), mGodrayIntensity );
    
    // Channels of 0 to 255 are divided by 256, so a full channel gives 255/256, about 0.996. The
    // alpha of 1.0 has no effect because the shader reads only rgb.
    GLES20.glUniform4f( shader.getUniformID( "uGodrayColor"), Color.red( mGodrayColor ) / 256.0f, Color.green( mGodrayColor ) / 256.0f, Color.blue( mGodrayColor ) / 256.0f, 1.0f );
    
    GLES20.glUniformMatrix4fv( shader.getUniformID( "uMVPMatrix" ), 1, false, mMVPMatrix, 0 );

    // Load the vertex data
    mesh.getVertices().position( 0 );
    // Each vertex is five floats, position xyz then texture st, hence the 20-byte stride. The
    // Buffer overload reads from the buffer's current position, so the position is set to 0 before
    // this call and moved to 3 before the texture coordinates.
    GLES20.glVertexAttribPointer( shader.getAttributeID( "aPosition" ), 3, GLES20.GL_FLOAT, false, 5 * 4, mesh.getVertices());
    checkGlError("glVertexAttribPointer maPosition");
    mesh.getVertices().position( 3 );
    GLES20.glEnableVertexAttribArray( shader.getAttributeID( "aPosition" ) );
    checkGlError("glEnableVertexAttribArray maPositionHandle");

    // Load the tex coords
    GLES20.glVertexAttribPointer( shader.getAttributeID( "aTextureCoord" ), 2, GLES20.GL_FLOAT, false, 5 * 4, mesh.getVertices());
    checkGlError("glVertexAttribPointer maTextureHandle");
    GLES20.glEnableVertexAttribArray( shader.getAttributeID( "aTextureCoord" ) );
    checkGlError("glEnableVertexAttribArray maTextureHandle");
  }
  
  /**
   * Uptime in milliseconds masked to 16 bits, so the value runs from 0 to 65.535 seconds and then
   * wraps; for example 70000 ms gives 70000 & 0xFFFF = 4464, returned as 4.464.
   */
  private float frameTime(){ 
    return ( SystemClock.uptimeMillis() & 0xFFFF ) / 1000.0f;
  }

  public float getGodrayIntensity() {
    return mGodrayIntensity;
  }

  public void setGodrayIntensity(float godrayIntensity) {
    mGodrayIntensity = godrayIntensity;
  }

  public int getGodrayColor() {
    return mGodrayColor;
  }

  public void setGodrayColor(int color) {
    mGodrayColor = color;
  }
}
