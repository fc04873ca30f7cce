/*
 * Looks up both themes by key in a plain JUnit test, checks one resource of each, and checks that
 * an unknown key gives null.
 */
package com.priterix.underwaterwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ThemeManagerTest {

  @Test
  public void findsBothThemesByNameAndNullForAnUnknownName() {
    ThemeManager themes = new ThemeManager();
    assertEquals(R.drawable.deep_turquoise_seabed, themes.getSelectedTheme("deep_turquoise").seabedResource);
    assertEquals(R.drawable.brighter_day_skymap, themes.getSelectedTheme("brighter_day").skymapResource);
    assertNull(themes.getSelectedTheme("sunset"));
  }
}
