/*
 * Checks the packaged resources and the manifest. Each id in the generated R classes must resolve
 * to a resource of its own type and name, and the wallpaper service's picker metadata must name
 * the service, the settings activity, the description and the thumbnail.
 */
package com.priterix.underwaterwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void everyIdInRResolvesToItsTypeAndName() throws Exception {
    Resources resources = context.getResources();
    // getClasses returns R's public nested classes, such as drawable or string, whose simple name
    // is the resource type. Each field's name serves as the failure message.
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        int id = field.getInt(null);
        assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
        assertEquals(field.getName(), resources.getResourceEntryName(id));
      }
    }
  }

  @Test
  public void pickerMetadataNamesSettingsDescriptionAndThumbnail() throws Exception {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
    // WallpaperInfo parses the service's wallpaper metadata. get(0) needs the package to declare
    // at least one service for the wallpaper interface.
    WallpaperInfo info = new WallpaperInfo(context,
        packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0));
    assertEquals(UnderwaterGLWallpaperService.class.getName(), info.getServiceName());
    assertEquals(UnderwaterSettingsActivity.class.getName(), info.getSettingsActivity());
    assertEquals(context.getString(R.string.app_description), info.loadDescription(packageManager));
    assertNotNull(info.loadThumbnail(packageManager));
  }
}
