/*
 * Draws the seabed texture tinted by animated caustics that fade with depth. The caustics come
 * from one 4x4 tile atlas whose red, green and blue channels each hold 16 frames, so 48 frames are
 * cycled every 3.3 seconds. Each use call binds both textures, works out the current and next
 * frame from the uptime clock, and uploads tile offsets, channel indices and a blend factor so the
 * fragment shader can cross-fade consecutive frames. A seabed texture must be loaded before the
 * material is used or destroyed.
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

public class SeabedMaterial extends Material {
	/**
	 * Maps the 0..1 texture coordinate into one atlas cell as (coord + tile index) / uOvsub, once
	 * for the current tile uOc and once for the next tile uOn; tile (1,0) spans u 0.25..0.5.
	 * Clip-space z is passed on as the fog depth.
	 */
	private final String mCausticsVertexShader = 
		"precision highp float;\n"
		+ "attribute vec4 aPosition;\n"
		+ "attribute vec2 aTextureCoord;\n"
		+ "uniform mat4 uMVPMatrix;\n"
		+ "uniform vec2 uOvsub;\n"
		+ "uniform vec2 uOc;\n"
		+ "uniform vec2 uOn;\n"
		+ "varying vec2 vBaseTextureCoord;\n"
		+ "varying vec2 vOverlayTextureCoord;\n"
		+ "varying vec2 vOverlayNextTextureCoord;\n"
		+ "varying float vFogDepth;\n"
		+ "void main() {\n"
		+ "  gl_Position = uMVPMatrix * aPosition;\n"
		+ "  vFogDepth = gl_Position.z;\n"
		+ "  vBaseTextureCoord = aTextureCoord;\n"
		+ "  vOverlayTextureCoord = vec2(aTextureCoord.x / uOvsub.x + uOc.x / uOvsub.x, " 
		+ "aTextureCoord.y / uOvsub.y + uOc.y / uOvsub.y);\n"
		+ "  vOverlayNextTextureCoord = vec2(aTextureCoord.x / uOvsub.x + uOn.x / uOvsub.x, "
		+ "aTextureCoord.y / uOvsub.y + uOn.y / uOvsub.y);\n"
		+ "}\n";
	
    /**
     * Picks one channel of each overlay sample by its 0/1/2 index, mixes the two by uBlendFrame,
     * and tints the seabed toward uCausticsColor by that amount. Fog is linear between uFogNear
     * and uFogFar: at depth 4.0 with 1.5 and 6.5, density is 0.5, the caustic weight is scaled by
     * 0.75 and alpha is 0.5.
     */
    private final String mCausticsFragmentShader =
    	"precision highp float;\n"
    	+ "varying vec2 vBaseTextureCoord;\n"
    	+ "varying vec2 vOverlayTextureCoord;\n"
    	+ "varying vec2 vOverlayNextTextureCoord;\n"
    	+ "varying float vFogDepth;\n"
    	+ "varying vec2 vOc;\n"
    	+ "varying vec2 vOn;\n"
    	+ "uniform sampler2D uBaseTexture;\n"
    	+ "uniform sampler2D uOverlayTexture;\n"
    	+ "uniform float uBlendFrame;\n"
    	+ "uniform float uCurrentFrameComp;\n"
    	+ "uniform float uNextFrameComp;\n"
    	+ "uniform float uFogNear;\n"
    	+ "uniform float uFogFar;\n"
    	+ "uniform vec4 uCausticsColor;\n"
    	+ "uniform float uCausticsAttenutation;\n"
    	+"float extractrgb(vec4 color, float comp) {\n"
    	+	"  float result;\n"
    	+	"  if (comp == 0.0) result = color.r;\n"
    	+	"  if (comp == 1.0) result = color.g;\n"
    	+	"  if (comp == 2.0) result = color.b;\n"
    	+	"  return result;\n"
    	+"}\n"
    	+ "void main() {\n"
    	+ "  vec4 baseColor = texture2D(uBaseTexture, vBaseTextureCoord);\n"
    	+ "  vec4 currentOverlayColor = texture2D(uOverlayTexture, vOverlayTextureCoord);\n"
    	+ "  vec4 nextOverlayColor = texture2D(uOverlayTexture, vOverlayNextTextureCoord);\n"
    	+ "  float fogDensity = (vFogDepth - uFogNear) / (uFogFar - uFogNear);\n"
    	+ "  float overlay = "
    	+ "mix(extractrgb(currentOverlayColor, uCurrentFrameComp), extractrgb(nextOverlayColor, uNextFrameComp), uBlendFrame);\n"
    	+ "  vec3 combined = mix(baseColor.rgb, uCausticsColor.rgb, overlay * (1.0 - fogDensity * 0.5) * uCausticsAttenutation);\n"
    	+ "  gl_FragColor = vec4(combined, (1.0 - fogDensity));\n"
    	+ "}\n";
    
	/**
	 * Null until loadSeabedTexture first runs.
	 */
	protected Texture mSeabedTexture;
	protected int mCausticsColor = 0;
	protected Texture mCausticsTileTexture;
	
	public SeabedMaterial(Context context) {
		super(context);
		
		mCausticsTileTexture = new Texture(context, R.drawable.all_caustics);
	}
	
	@Override
	protected void onDestroy() {
		mSeabedTexture.onDestroy();
		mCausticsTileTexture.onDestroy();
	}
	
	/**
	 * The previous texture is destroyed before the new one is made, also for the same resource.
	 */
	public void loadSeabedTexture(int resource) {
		if (mSeabedTexture != null) {
			mSeabedTexture.onDestroy();
		}
		
		mSeabedTexture = new Texture(mContext, resource);
	}
	
	@Override
	protected Shader constructShader() {
		// Every name looked up in use must be registered here.
		Shader result = new Shader(mCausticsVertexShader, mCausticsFragmentShader);
		result.addAttribute("aPosition");
		result.addAttribute("aTextureCoord");
		result.addUniform("uMVPMatrix");
		result.addUniform("uBaseTexture");
		result.addUniform("uOverlayTexture");
		result.addUniform("uCausticsColor");
		result.addUniform("uCausticsAttenutation");
		result.addUniform("uFogNear");
		result.addUniform("uFogFar");
		result.addUniform("uOvsub");
		result.addUniform("uOc");
		result.addUniform("uOn");
		result.addUniform("uBlendFrame");
		result.addUniform("uCurrentFrameComp");
		result.addUniform("uNextFrameComp");
		
		return result;
	}
	
	@Override
	protected void use(Shader shader, Mesh mesh, Camera camera) {
		// Gives projection * view * model in mMVPMatrix.
		Matrix.multiplyMM(mMVMatrix, 0, camera.getViewMatrix(), 0, mesh.getModelMatrix(), 0);
		Matrix.multiplyMM(mMVPMatrix, 0, camera.getProjectionMatrix(), 0, mMVMatrix, 0);
		
        GLES20.glUseProgram(shader.getID());                                 
        checkGlError("glUseProgram");
        
        // Blending lets the fog alpha fade distant seabed into what is already drawn.
        GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// The seabed goes on unit 0 and the atlas on unit 1, matching the sampler values set
		// after.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSeabedTexture.getID());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCausticsTileTexture.getID());
        GLES20.glUniform1i(shader.getUniformID("uBaseTexture"), 0);
        GLES20.glUniform1i(shader.getUniformID("uOverlayTexture"), 1);
        // Fragments at clip z 1.5 or nearer stay opaque and those at 6.5 are fully transparent;
        // the 1.8 factor strengthens the caustic tint.
        GLES20.glUniform1f(shader.getUniformID("uFogNear"), 1.5f);
        GLES20.glUniform1f(shader.getUniformID("uFogFar"), 6.5f);
        GLES20.glUniform1f(shader.getUniformID("uCausticsAttenutation"), 1.8f);
        // Channels 0..255 are divided by 256, so 255 becomes about 0.996.
        GLES20.glUniform4f(shader.getUniformID("uCausticsColor"),
    			Color.red(mCausticsColor)/256.0f, Color.green(mCausticsColor)/256.0f, Color.blue(mCausticsColor)/256.0f, 1.0f);
        
        // One time value feeds every frame uniform below, which keeps the current frame, next
        // frame and blend in step.
        float t = calcShaderFrameTime();
        
        GLES20.glUniform2f(shader.getUniformID("uOvsub"), 4.0f, 4.0f);
	    GLES20.glUniform2f(shader.getUniformID("uOc"), extractTileIndexFrameX(t), extractTileIndexFrameY(t));
	    // t+1 is the following frame; past the last one (t about 47.x) it gives 48.x, which wraps
	    // to tile 0 of the red channel, where the next cycle starts.
	    GLES20.glUniform2f(shader.getUniformID("uOn"), extractTileIndexFrameX(t+1), extractTileIndexFrameY(t+1));
	    GLES20.glUniform1f(shader.getUniformID("uBlendFrame"), extractBlendFrame(t));
	    GLES20.glUniform1f(shader.getUniformID("uCurrentFrameComp"), extractFrameComponent(t));
	    GLES20.glUniform1f(shader.getUniformID("uNextFrameComp"), extractFrameComponent(t+1));
	    
        GLES20.glUniformMatrix4fv(shader.getUniformID("uMVPMatrix"), 1, false, mMVPMatrix, 0);                                 
        
        // interleaved vertex layout: 3 position floats + 2 texture floats = 20 bytes stride
        mesh.getVertices().position(0);
        // The pointer reads from the buffer's current position, so position 0 starts positions at
        // the first float.
        GLES20.glVertexAttribPointer(shader.getAttributeID("aPosition"), 3, GLES20.GL_FLOAT, false, 
        		20, mesh.getVertices());
        checkGlError("glVertexAttribPointer maPosition");                     
        
        // Position 3 starts texture coordinates at the fourth float of each 5-float vertex.
        mesh.getVertices().position(3);
        GLES20.glEnableVertexAttribArray(shader.getAttributeID("aPosition"));                  
        checkGlError("glEnableVertexAttribArray maPositionHandle");
        
        GLES20.glVertexAttribPointer(shader.getAttributeID("aTextureCoord"), 2, GLES20.GL_FLOAT, false, 
        		20, mesh.getVertices());
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(shader.getAttributeID("aTextureCoord"));                 
        checkGlError("glEnableVertexAttribArray maTextureHandle");
	}
	
	/**
	 * Scales uptime within a 3300 ms cycle to [0, 48). At 1237 ms, t = 1237*48/3300 ≈ 17.99: tile
	 * 1 of the green channel, blending 0.99 toward tile 2.
	 */
	private float calcShaderFrameTime() {
        float maxt = 3300.0f;
        float t = SystemClock.uptimeMillis() % (long) maxt;
        return (t * (3 * 4 * 4)/maxt);
	}

    /**
     * @param t - shader frame time
     * @return a specific tile position x-component (0,1,2,3) defined over 4x4 tiles texture
     */
    private float extractTileIndexFrameX(float t) {
        // The frame modulo 16 is the tile index, and that modulo 4 is its column; frame 17 gives
        // tile 1, column 1.
        return ((float) Math.floor(t) % (4 * 4)) % (4);
    }

    /**
     * @param t - shader frame time
     * @return a specific tile position y-component (0,1,2,3) defined over 4x4 tiles texture
     */
    private float extractTileIndexFrameY(float t) {
        // The tile index divided by 4 and floored is the row; frame 27 gives tile 11, row 2.
        return (float) Math.floor((float) Math.floor(t) % 16 / 4);
    }

    /**
     * @param t - shader frame time
     * @return a specific tile blending factor component (between 0,1) required for interpolation between frames.
     */
    private float extractBlendFrame(float t) {
        // The fractional part is the weight of the next frame; 17.99 gives 0.99.
        return t - (float) Math.floor(t);
    }
    

    /**
     * @param t - shader frame time
     * @return a frame component (0=R,1=G,2=B) from which extract final color component from overlay
     */
    private float extractFrameComponent(float t) {
        // The channel advances every 16 frames; 17.99 gives 1 (green) and 48 wraps to 0.
        return (float) Math.floor(t / (4 * 4)) % 3;
    }
	
	/**
	 * Uploaded as uCausticsColor on the next use call.
	 */
	public void setCausticsColor(int color) {
		mCausticsColor = color;
	}
	
	public int getCausticsColor() {
		return mCausticsColor;
	}
}
