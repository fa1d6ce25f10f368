/**
 * Holds a homogeneous point (x, y, z, 1). transform multiplies it by a Matrix4 row by row and
 * divides each product by matrix[3][3] before adding it to the sum, so a matrix scaled by 16384
 * yields unscaled coordinates. project then applies a perspective divide by z around screen point
 * (180, 320) and flips y so that up is smaller.
 */
public final class Vec4 {

	public int[] coords = new int[4];
	public Vec4() {
		coords[0] = coords[1] = coords[2] = 0;
		coords[3] = 1;
	}
	public Vec4(int x, int y, int z) {
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
		coords[3] = 1;
	}
	public final void set(int x, int y, int z) {
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
		coords[3] = 1;
	}
	public final void add(int x, int y, int z) {
		coords[0] = coords[0] + x;
		coords[1] = coords[1] + y;
		coords[2] = coords[2] + z;
		
	}
	public final void transform(Matrix4 m4x4) {
				
		int [] res = new int[4];
		int i = 0;
		int j = 0;
		
		for (i = 0; i < 4; i++) {
				res[i] = 0;
				for(j = 0; j < 4; j++)
					res[i] += coords[j] * m4x4.matrix[i][j]/m4x4.matrix[3][3];				
		}
			
		for (i = 0; i < 4; i++) 
				    coords[i] = res[i];
	}
	public final void project(int distance) {
		int x =180 + ((coords[0] * distance) / (coords[2]));
		int y = 320 + -1 * ((coords[1] * distance) / (coords[2]));
		int z = - 1 / coords[2];
		
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
	}
}
