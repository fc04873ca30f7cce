package com.priterix.gl.primitives;

import com.priterix.gl.Mesh;

/**
 * A width x height grid in the XY plane, centred on the origin, with u running 0 to 1 along x and v
 * 1 to 0 along y (v 0 is the bitmap's top row), two triangles a cell.
 */
public class Plane extends Mesh {
  public Plane(float width, float height, int segmentsX, int segmentsY) {
    float[] vertices = new float[(segmentsX + 1) * (segmentsY + 1) * 5];
    int v = 0;
    for (int j = 0; j <= segmentsY; j++) {
      for (int i = 0; i <= segmentsX; i++) {
        vertices[v++] = width * ((float) i / segmentsX - 0.5f);
        vertices[v++] = height * ((float) j / segmentsY - 0.5f);
        vertices[v++] = 0.0f;
        vertices[v++] = (float) i / segmentsX;
        vertices[v++] = 1.0f - (float) j / segmentsY;
      }
    }
    short[] indices = new short[segmentsX * segmentsY * 6];
    int n = 0;
    for (int j = 0; j < segmentsY; j++) {
      for (int i = 0; i < segmentsX; i++) {
        short corner = (short) (j * (segmentsX + 1) + i);
        short above = (short) (corner + segmentsX + 1);
        indices[n++] = corner;
        indices[n++] = (short) (corner + 1);
        indices[n++] = (short) (above + 1);
        indices[n++] = corner;
        indices[n++] = (short) (above + 1);
        indices[n++] = above;
      }
    }
    setGeometry(vertices, indices);
  }
}
