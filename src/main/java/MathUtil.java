/**
 * Static integer helpers: toUnsigned maps a byte to 0 to 255 (-1 becomes 255), andAbs masks a
 * value's magnitude, and andWithSign does the same but restores a negative sign.
 */
public class MathUtil {

	public static final int toUnsigned(byte b) {
		if(b < 0)
			return b+256;
		return b;
	}
	
	public static final int andWithSign(int n, int v) {
		if(n > 0) {
			return (n & v);
		}
		return -((-n) & v);
	}
	
	/**
	 * correctly computes absolute values for bitwise operations
	 */
	public static final int andAbs(int n, int v) {
		
		if(n > 0) {
			return (n & v);
		}
		return ((-n) & v);
	}
	
	public static final int abs(int n) {
		return n >= 0 ? n : -n;
	}
}
