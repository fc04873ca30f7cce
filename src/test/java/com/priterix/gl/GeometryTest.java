/*
 * Checks the geometry maths the scene relies on: the vertex and index layout that Plane builds,
 * the order in which Mesh composes rotation and translation, and the view and projection that
 * Camera sets up.
 */
package com.priterix.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.priterix.gl.primitives.Plane;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
  private static float[] transform(float[] matrix, float x, float y, float z) {
    float[] result = new float[4];
    Matrix.multiplyMV(result, 0, matrix, 0, new float[] { x, y, z, 1 }, 0);
    return result;
  }

  @Test
  public void planeIsAGridOfTwoTrianglesACellWithCornersAndTextureCoordinates() {
    // A 4 by 2 plane with two cells across and one up, so 3x2 vertices. The first vertex (i 0, j
    // 0) is -2,-1 with u 0, v 1; the last, starting at float 25, is 2,1 with u 1, v 0.
    Plane plane = new Plane(4, 2, 2, 1);
    float[] vertices = new float[plane.getVertices().capacity()];
    plane.getVertices().position(0);
    plane.getVertices().get(vertices);
    assertEquals(3 * 2 * 5, vertices.length);
    assertEquals(2 * 6, plane.mIndices.capacity());
    for (int i = 0; i < plane.mIndices.capacity(); i++) {
      assertTrue(plane.mIndices.get(i) < 6);
    }
    assertArrayEquals(new float[] { -2, -1, 0, 0, 1 }, Arrays.copyOfRange(vertices, 0, 5), 1e-6f);
    assertArrayEquals(new float[] { 2, 1, 0, 1, 0 }, Arrays.copyOfRange(vertices, 25, 30), 1e-6f);
  }

  @Test
  public void meshTranslatesInTheFrameItsRotationLeft() {
    Mesh mesh = new Mesh();
    // Rotating 90 degrees about x turns local +z into world -y, so the unit step along z that
    // follows puts the origin at 0,-1,0.
    mesh.rotate(Mesh.Axis.X, 90);
    mesh.translate(new Point3D(0, 0, 1));
    assertArrayEquals(new float[] { 0, -1, 0, 1 }, transform(mesh.getModelMatrix(), 0, 0, 0), 1e-6f);
  }

  @Test
  public void cameraLooksAlongZFromTheEyeWithTheViewportsAspect() {
    Camera camera = new Camera();
    camera.setEye(new Point3D(1, 0, -5));
    camera.prepareFrame();
    // World x 1 matches the eye's x and lies 5 ahead, so in view space it sits centred at z -5.
    assertArrayEquals(new float[] { 0, 0, -5, 1 }, transform(camera.getViewMatrix(), 1, 0, 0), 1e-5f);
    camera.setViewport(1080, 1920);
    float[] projection = camera.getProjectionMatrix();
    // frustumM puts 2n/(r-l) at [0] and 2n/(t-b) at [5], so their ratio is right/top, which
    // setViewport makes width/height.
    assertEquals(1080f / 1920f, projection[5] / projection[0], 1e-5f);
  }
}
