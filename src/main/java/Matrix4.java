/**
 * Holds a 4x4 integer transform that starts as the identity. rotateX and rotateY rebuild it as a
 * rotation about one axis, taking entries from Trig and setting the diagonal to 16384.
 * Vec4.transform divides every product by matrix[3][3], which removes that scale.
 */
public final class Matrix4 {
	int[][] matrix = new int[4][4];
	
	
	public Matrix4() {
		identity();
	}

	private void identity() {
		for(int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				if(i==j) {
					matrix[i][j] = 1;
				} else {
					matrix[i][j] = 0;
				}
			} 
		}
	}
	
		
	public final void rotateX(int angle) {
			int sinus = Trig.sin(angle);
			int cosine = Trig.cos(angle);
			identity ();
			for (int i=0; i < 4;i++) {
				matrix[i][i] = 16384;
			}
			
			matrix[1][1] = cosine; 
			matrix[2][2] = cosine;
			matrix[1][2] = -sinus; 
			matrix[2][1] = sinus; 
	}
	
	public final void rotateY(int angle)
	{ 
		int sinus = Trig.sin(angle);
		int cosine = Trig.cos(angle);
		identity ();
		for (int i=0; i < 4;i++) {
			matrix[i][i] = 16384;
		}
		
		matrix[0][0] = cosine; 
		matrix[2][2] = cosine;
		matrix[0][2] = sinus; 
		matrix[2][0] = -sinus; 
	}
	
}
