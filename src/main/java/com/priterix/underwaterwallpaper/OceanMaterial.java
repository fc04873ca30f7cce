/*
 * Draws a translucent water surface. The fragment shader sums three scrolling samples of a wave
 * normal map, refracts the view ray through that normal to look up a sky texture, and fades the
 * result by a Fresnel-like term and by depth fog. The wave texture is loaded in the constructor,
 * but the sky texture only in loadSkymapTexture, which has to run before use or onDestroy
 * dereference it. constructShader declares the names the shaders read, and use sets them for each
 * draw.
 */
package com.priterix.underwaterwallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.priterix.gl.Camera;
import com.priterix.gl.Material;
import com.priterix.gl.Mesh;
import com.priterix.gl.Shader;
import com.priterix.gl.Texture;

public class OceanMaterial extends Material {

	private final String mOceanVertexShader = 
		  "uniform mat4 uMVPMatrix;\n"
		+ "attribute vec4 aPosition;\n"
		+ "attribute vec2 aTextureCoord;\n"
		+ "varying vec2 vTextureCoord;\n"
		+ "varying vec4 vPosition;\n"
		+ "varying float vFogDepth;\n"
		+ "void main() {\n"
		+ "  gl_Position = uMVPMatrix * aPosition;\n"
		+ "  vFogDepth = gl_Position.z;\n"
		+ "  vTextureCoord = aTextureCoord;\n"
		+ "  vPosition = aPosition;\n"
		+ "}\n";

	/**
	 * The three wave samples move in different directions: their offsets are uTime divided by
	 * (65.535, 65.535), by (-65.535, -32.7675) and, on rotated coordinates, by (65.535, -65.535).
	 * At uTime 6.5535 this shifts them by (0.1, 0.1), (-0.1, -0.2) and (0.1, -0.1). Alpha is (1 -
	 * 0.85(1 - N·V)²)(1 - fog)·1.5. With N·V = 0.5 and a depth of 3.5 on a fog range of 0 to 7,
	 * that gives 0.7875 · 0.5 · 1.5 ≈ 0.59.
	 */
	private final String mOceanFragmentShader = 
		  "precision highp float;\n"
		
		+ "varying vec4 vPosition;\n"
		+ "varying vec2 vTextureCoord;\n"
		+ "varying float vFogDepth;\n"
		
		+ "uniform sampler2D uBaseTexture;\n"
		+ "uniform sampler2D uWaveTexture;\n"
		+ "uniform vec3 uCameraPosition;\n"
		+ "uniform float uTime;\n"
		+ "uniform float uFogNear;\n"
		+ "uniform float uFogFar;\n"
		
		+ "const float ETA = 0.33333;\n"
		+ "const float MAX_T = 65.535;\n"
		
		+ "vec3 normal(vec2 coord, vec2 time)\n"
		+ "{\n"
		+ "  return texture2D(uWaveTexture, coord + uTime / time).xzy - vec3(0.5);\n"
		+ "} \n"
		+ "void main() {\n"
		+ "  vec3 N = vec3(0.0);\n"
		+ "  N += normal(vTextureCoord, vec2(MAX_T, MAX_T * 1.0));\n"
		+ "  N += normal(vTextureCoord, vec2(-MAX_T, -MAX_T * 0.5));\n"
		+ "  vec2 texCoord2 = vec2(vTextureCoord.x + vTextureCoord.y, vTextureCoord.y - vTextureCoord.x);\n"
		+ "  N += normal(texCoord2, vec2(MAX_T * 1.0, -MAX_T * 1.0));\n"
		+ "  N = normalize(N);\n"
		
		+ "  float fogDensity = (vFogDepth - uFogNear) / (uFogFar - uFogNear);\n"

		+ "  vec3 I = normalize(vPosition.xyz - uCameraPosition);\n"
		+ "  vec3 T = refract(I, N, ETA);\n"
		
		+ "  float m = 2.0 * sqrt(T.x * T.x + T.y * T.y + (T.z + 1.0) * (T.z+1.0));\n"
		+ "  float s = T.x/m + 0.5;\n"
		+ "  float t = T.y/m + 0.5;\n"
		
		+ "  vec4 color = texture2D(uBaseTexture, vec2(s, t));\n"
		+ "  vec3 V = normalize(uCameraPosition - vPosition.xyz);\n"
		+ "  float fresnel = pow(1.0 - dot(N, V), 2.0)    * 0.85;\n"
		+ "  gl_FragColor = vec4(color.rgb, (1.0 - fresnel) * (1.0 - fogDensity) * 1.5);\n"
		+ "}\n";
	
	/**
	 * Stays null until loadSkymapTexture runs; use binds it to unit 0 as uBaseTexture.
	 */
	protected Texture	 			mSkymapTexture;
	protected Texture 			mWaveTexture;
	
	public OceanMaterial(Context context) {
		super(context);
		
		mWaveTexture = new Texture( context, R.drawable.all_wavemap );
	}

	@Override
	protected void onDestroy() {
		mSkymapTexture.onDestroy();
		mWaveTexture.onDestroy();
	}
	
	/**
	 * Replaces the sky texture that use binds; this is the only place mSkymapTexture is assigned.
	 */
	public void loadSkymapTexture(int resourceId) {
		// The previous texture is released before the new one is made, also for the same resource.
		if( null != mSkymapTexture ){
			mSkymapTexture.onDestroy();
		}
		
		mSkymapTexture 		= new Texture( mContext, resourceId );
	}
	
	@Override
	protected Shader constructShader() {
		// Build a shader from the vertex and fragment sources
		final Shader lShader = new Shader( mOceanVertexShader, mOceanFragmentShader );
		
		lShader.addAttribute( "aPosition" );
		lShader.addAttribute( "aTextureCoord" );
		
		lShader.addUniform( "uMVPMatrix" );
		lShader.addUniform( "uTime" );
		lShader.addUniform( "uBaseTexture" );
		lShader.addUniform( "uWaveTexture" );
		lShader.addUniform( "uCameraPosition" );
		lShader.addUniform( "uFogNear" );
		lShader.addUniform( "uFogFar" );
		
		return lShader;
	}
	
	@Override
	protected void use(Shader shader, Mesh mesh, Camera camera) {
		Matrix.multiplyMM( mMVMatrix, 0, camera.getViewMatrix(), 0, mesh.getModelMatrix(), 0 );
    Matrix.multiplyMM( mMVPMatrix, 0, camera.getProjectionMatrix(), 0, mMVMatrix, 0 );

    GLES20.glUseProgram( shader.getID() );  
    checkGlError("glUseProgram");
    
    GLES20.glEnable( GLES20.GL_BLEND );
    GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    
    GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
    GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mSkymapTexture.getID() );

    GLES20.glActiveTexture( GLES20.GL_TEXTURE1 );
    GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mWaveTexture.getID() );
    
    GLES20.glUniform1i( shader.getUniformID( "uBaseTexture"), 0 );
    GLES20.glUniform1i( shader.getUniformID( "uWaveTexture"), 1 );
    GLES20.glUniform1f( shader.getUniformID( "uTime"), frameTime() );
    // Fog grows linearly from depth 0 to 7; past depth 7 the factor 1 - fogDensity becomes
    // negative, and so does alpha.
    GLES20.glUniform1f( shader.getUniformID( "uFogNear"), 0.f );
    GLES20.glUniform1f( shader.getUniformID( "uFogFar"), 7.f );
    GLES20.glUniform3f( shader.getUniformID( "uCameraPosition"), camera.getEye().getX(), camera.getEye().getY(), camera.getEye().getZ() );
    
    GLES20.glUniformMatrix4fv( shader.getUniformID( "uMVPMatrix" ), 1, false, mMVPMatrix, 0 );

    // Load the vertex data
    mesh.getVertices().position( 0 );
    // Same interleaved layout as the position data: five floats per vertex with xyz first and a
    // 20-byte stride. The buffer position, which this overload reads from, is moved to 3 for the
    // texture coordinates.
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
	 * Wraps every 65.536 seconds along with the masked millisecond count it comes from, so the
	 * wave offsets jump back once per wrap.
	 */
	private float frameTime(){ 
		return ( SystemClock.uptimeMillis() & 0xFFFF ) / 1000.0f;
	}

}
