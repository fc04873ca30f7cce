/*
 * Drives one wallpaper through its life: first frames, home-screen scrolling, a settings change
 * and teardown, printing each step and asserting it. Frame draw counts show whether the godray
 * pass ran, five with it and four without. After destroy, the test checks that the GL thread has
 * stopped and that a later preference change leaves the renderer's theme as it was.
 */
package com.priterix.underwaterwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.priterix.gl.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: `mvn test -Dtest=WallpaperStartTest` runs the wallpaper under Robolectric from
 * UnderwaterGLWallpaperService and prints what it did and what came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class WallpaperStartTest {

  @Test
  public void start() {
    RunningWallpaper wallpaper = new RunningWallpaper();
    UnderwaterSceneRenderer renderer = wallpaper.renderer;
    System.out.println("engine created and shown; surface created and changed to 1080x1920");
    // Three frames with the starting settings, five draws each.
    frames(renderer, 3, 5);

    Camera camera = renderer.mCamera;
    for (float xOffset : new float[] { 0f, 0.25f, 0.5f, 0.75f, 1f }) {
      // Only xOffset varies. Eye x is (xOffset - 0.5) * 2, so 0 gives -1, 0.75 gives 0.5 and 1
      // gives 1.
      wallpaper.engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, 0, 0);
      System.out.println("offset " + xOffset + " -> eye x " + camera.getEye().getX());
      assertEquals((xOffset - 0.5f) * 2, camera.getEye().getX(), 1e-6f);
    }

    SharedPreferences preferences = renderer.mContext.getSharedPreferences(
        UnderwaterSceneRenderer.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    preferences.edit().putString("theme", "brighter_day").putString("godrays", "0").commit();
    System.out.println("preferences: theme " + preferences.getString("theme", null) + ", godrays 0");
    frames(renderer, 2, 4);

    // Read before destroy so the thread can be checked after it.
    Thread glThread = (Thread) RunningWallpaper.field(RunningWallpaper.field(wallpaper.engine, "mSurface"), "mGLThread");
    wallpaper.destroy();
    // A change made after destroy must leave the renderer on brighter_day, as asserted below.
    preferences.edit().putString("theme", "deep_turquoise").commit();
    System.out.println("engine hidden and destroyed; GL thread alive: " + glThread.isAlive());
    assertFalse(glThread.isAlive());
    assertEquals(R.drawable.brighter_day_seabed, renderer.mSeabedMaterial.mSeabedTexture.getResource());
    assertNull(RunningWallpaper.field(wallpaper.engine, "mRenderer"));
  }

  /** Draws frames as the GL thread does, each with the seabed x3, the surface and maybe the godrays. */
  private static void frames(UnderwaterSceneRenderer renderer, int count, int draws) {
    for (int i = 0; i < count; i++) {
      RecordingGLES20.draws.clear();
      renderer.onDrawFrame(null);
      float[] c = RecordingGLES20.clearColor;
      // A draw made with the program whose sources hold uGodrayColor marks the godray pass.
      boolean godrays = RecordingGLES20.draws.stream().anyMatch(s -> s.contains("uGodrayColor"));
      // Colour channels are rounded back to bytes so the clear colour prints as hex.
      System.out.printf("frame %d: cleared to #%02x%02x%02x, frame time %d ms, %d draws, godray pass %s%n", i,
          Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255),
          RunningWallpaper.field(renderer, "mFrameTime"), RecordingGLES20.draws.size(), godrays ? "ran" : "skipped");
      assertEquals(draws, RecordingGLES20.draws.size());
    }
  }
}
