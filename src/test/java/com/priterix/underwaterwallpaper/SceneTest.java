/*
 * Runs the renderer against RecordingGLES20 to check what a frame draws, where the seabed and the
 * surface sit, how onDrawFrame waits between frames, and how the caustics animation reads a long
 * uptime. Each test starts its own RunningWallpaper, whose reset clears the recorder's static
 * state.
 */
package com.priterix.underwaterwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.priterix.gl.Mesh;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class SceneTest {

  @Test
  public void eachFrameDrawsSeabedSurfaceAndGodraysWithTheThemesTextures() {
    UnderwaterSceneRenderer renderer = new RunningWallpaper().renderer;
    renderer.onDrawFrame(null);
    renderer.onDrawFrame(null);

    // One program a material, built once and kept, with every name that use() looks up declared.
    assertEquals(3, RecordingGLES20.programSources.size());
    assertEquals(0, RecordingGLES20.locationsMissing);
    // Two frames of five draws each: the three seabed draws, then the surface, then the godrays,
    // in that order.
    assertEquals(10, RecordingGLES20.draws.size());
    for (int i = 0; i < 3; i++) {
      assertTrue(RecordingGLES20.draws.get(i).contains("uCausticsColor"));
    }
    assertTrue(RecordingGLES20.draws.get(3).contains("uCameraPosition"));
    assertTrue(RecordingGLES20.draws.get(4).contains("uGodrayColor"));

    assertEquals(R.drawable.deep_turquoise_seabed, renderer.mSeabedMaterial.mSeabedTexture.getResource());
    assertEquals(R.drawable.deep_turquoise_skymap, renderer.mOceanMaterial.mSkymapTexture.getResource());
    // After the frames, getID returns the id that is already uploaded, so these ids are the ones
    // that were bound.
    assertTrue(RecordingGLES20.boundTextures.contains(renderer.mSeabedMaterial.mSeabedTexture.getID()));
    assertTrue(RecordingGLES20.boundTextures.contains(renderer.mOceanMaterial.mSkymapTexture.getID()));
  }

  @Test
  public void seabedLiesBelowTheEyeAndTheSurfaceAbove() {
    UnderwaterSceneRenderer renderer = new RunningWallpaper().renderer;
    assertTrue(centreY(renderer.mSeabedPlaneC) < 0);
    assertTrue(centreY(renderer.mSurfacePlane) > 0);
  }

  private static float centreY(Mesh mesh) {
    float[] centre = new float[4];
    // Applying the model matrix to the local origin gives the plane's centre in world space.
    Matrix.multiplyMV(centre, 0, mesh.getModelMatrix(), 0, new float[] { 0, 0, 0, 1 }, 0);
    return centre[1];
  }

  @Test
  public void throttleSleepsOnlyTheRestOfTheFrameTime() {
    UnderwaterSceneRenderer renderer = new RunningWallpaper().renderer;
    renderer.mContext.getSharedPreferences(UnderwaterSceneRenderer.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit().putString("fps", "10").commit();
    renderer.onDrawFrame(null);
    // The clock stands still under Robolectric: no time has passed since the last frame.
    long start = System.nanoTime();
    renderer.onDrawFrame(null);
    // The bound sits 5 ms under the 100 ms frame time.
    assertTrue(System.nanoTime() - start >= 95_000_000L);

    // 150 ms is more than the 100 ms frame time, so no wait is left and the frame returns well
    // inside 90 ms.
    ShadowSystemClock.advanceBy(Duration.ofMillis(150));
    start = System.nanoTime();
    renderer.onDrawFrame(null);
    assertTrue(System.nanoTime() - start < 90_000_000L);
  }

  @Test
  public void causticsFrameFollowsTheUptimeAfterDaysOfIt() {
    UnderwaterSceneRenderer renderer = new RunningWallpaper().renderer;
    // 100000 loops of 3300 ms, almost four days, and half a loop: frame time 24.0, green, no blend.
    ShadowSystemClock.advanceBy(Duration.ofMillis(330_001_650L - SystemClock.uptimeMillis()));
    renderer.onDrawFrame(null);
    // Both expected values are exact, so half a loop must come out exactly, even with an uptime
    // above 330 million ms.
    assertEquals(0f, RecordingGLES20.uniformValues.get("uBlendFrame"), 0f);
    assertEquals(1f, RecordingGLES20.uniformValues.get("uCurrentFrameComp"), 0f);
  }
}
