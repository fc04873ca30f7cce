/*
 * Checks that the settings screen and the renderer share one preference file. The activity must
 * show the lists declared in resources, and a stored change must reach a renderer that is already
 * running. JUnit makes a new instance for each test, so the fields give every test a fresh engine,
 * renderer and preference handle.
 */
package com.priterix.underwaterwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.ListPreference;

import com.priterix.gl.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class PreferencesTest {
  private final RunningWallpaper wallpaper = new RunningWallpaper();
  private final UnderwaterSceneRenderer renderer = wallpaper.renderer;
  private final SharedPreferences preferences = renderer.mContext.getSharedPreferences(
      UnderwaterSceneRenderer.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

  @Test
  public void settingsScreenShowsTheThreeListsAndAChoiceReachesTheRenderer() {
    UnderwaterSettingsActivity activity = Robolectric.setupActivity(UnderwaterSettingsActivity.class);
    Resources resources = activity.getResources();
    ListPreference theme = (ListPreference) activity.findPreference("theme");
    assertArrayEquals(resources.getTextArray(R.array.theme_entries), theme.getEntries());
    assertArrayEquals(resources.getTextArray(R.array.godrays_entries),
        ((ListPreference) activity.findPreference("godrays")).getEntries());
    assertArrayEquals(resources.getTextArray(R.array.fps_values),
        ((ListPreference) activity.findPreference("fps")).getEntryValues());

    theme.setValue("brighter_day");
    // Runs whatever is queued on the main looper, so a change notification posted there is
    // delivered before the asserts.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("brighter_day", preferences.getString("theme", null));
    assertEquals(R.drawable.brighter_day_seabed, renderer.mSeabedMaterial.mSeabedTexture.getResource());
  }

  @Test
  public void aChangeReappliesThemeGodraysAndFrameTime() {
    // One frame is drawn with the starting theme, so the switch below replaces textures that were
    // in use.
    renderer.onDrawFrame(null);
    Texture before = renderer.mSeabedMaterial.mSeabedTexture;
    // Editing the theme object itself shows that the renderer reads godraysColor from the theme
    // when the choice is applied.
    renderer.mThemeManager.getSelectedTheme("brighter_day").godraysColor = 0x123456;
    preferences.edit().putString("theme", "brighter_day").putString("godrays", "0").putString("fps", "30").commit();
    // Only the draws of the frame after the change are counted.
    RecordingGLES20.draws.clear();
    renderer.onDrawFrame(null);

    // The expected clear colour's bytes, scaled to 0..1 the way Camera.prepareFrame scales them.
    assertArrayEquals(new float[] { 0x07 / 255f, 0x25 / 255f, 0x43 / 255f, 1 }, RecordingGLES20.clearColor, 1e-6f);
    assertEquals(R.drawable.brighter_day_seabed, renderer.mSeabedMaterial.mSeabedTexture.getResource());
    assertEquals(R.drawable.brighter_day_skymap, renderer.mOceanMaterial.mSkymapTexture.getResource());
    assertEquals(0, RunningWallpaper.field(before, "mID"));
    assertEquals(0xf9eee8, renderer.mSeabedMaterial.getCausticsColor());
    assertEquals(0x123456, renderer.mGodrayMaterial.getGodrayColor());
    // Three seabed draws and the surface; with godrays set to "0" there is no godray pass.
    assertEquals(4, RecordingGLES20.draws.size());
    // fps 30 gives 1000/30, truncated to 33 ms.
    assertEquals(33L, RunningWallpaper.field(renderer, "mFrameTime"));
  }
}
