package com.priterix.underwaterwallpaper;

import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * The wallpaper as Android runs it: Robolectric binds the service, an engine is created on its
 * surface holder and shown, and the GL thread's calls are made on that engine's own renderer, whose
 * surface never comes under Robolectric.
 */
final class RunningWallpaper {
  final WallpaperService.Engine engine;
  final UnderwaterSceneRenderer renderer;

  RunningWallpaper() {
    RecordingGLES20.reset();
    UnderwaterGLWallpaperService service = Robolectric.setupService(UnderwaterGLWallpaperService.class);
    engine = service.onCreateEngine();
    engine.onCreate(engine.getSurfaceHolder());
    engine.onVisibilityChanged(true);
    renderer = (UnderwaterSceneRenderer) field(engine, "mRenderer");
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1080, 1920);
  }

  void destroy() {
    engine.onVisibilityChanged(false);
    engine.onDestroy();
  }

  /** A field that the code keeps to itself, looked up through the class and its superclasses. */
  static Object field(Object owner, String name) {
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        // declared higher up
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no field " + name);
  }
}
