/*
 * Loads key/value text pairs from a UTF-16 little-endian resource into two parallel vectors and
 * looks values up by key. load must run before get. Each line has the form key = "value", and
 * values may use \n and \\ escapes.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class Localization {
	public static Vector keys = new Vector(), 
						 values = new Vector();
	
	/** Loads the language property file */
	public static void load() {
		DataInputStream in = null;
		try {
			String filePath = "/res/language.txt"; 

			// Open a Java input stream
			in = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));
				
			int b, c = -1; 
			// Read big-endian, the marker bytes FF FE give 0xfffe, which identifies little-endian
			// text.
			int byteOrderMark = in.readUnsignedShort(); 
			if (byteOrderMark != 0xfffe) {
				System.out.println("Not a valid UNICODE file."); 
			} else {
				String line = "";
				boolean done = false, escapeChar = false;
				while (!done) { 
					b = 0;
					
					String nextLine = null;
					
					try { 
						b = in.readUnsignedByte();
					} catch (Exception e) { 
						// End of file
						nextLine = line; 
						done = true; 
					} 
					
					if (b == -1) 
						done = true; 
					else { 
						// A first byte is pending: combine it with this one into a character
						if (c != -1) { 
							// The earlier byte is the low half of the character, and this one is
							// the high half.
							char ch = (char)(c + (b << 8)); 
							if (ch == '\r') { 
								nextLine = line; 
								line = new String(); 
							} else if (ch == '\\' && !escapeChar)
								escapeChar = true;
							else if (ch != '\n') {
								// Handle escaped special characters
								if (escapeChar) {
									// Any other escaped character is dropped.
									if (ch == 'n') line = line + '\n';
									else if (ch == '\\') line = line + '\\';
									
									escapeChar = false;
								} else
									line = line + ch;
							}

							c = -1; 
						} else { 
							// Reads first byte. 
							c = b; 
						} 
					}
					
					if (nextLine != null) {
						String param = nextLine.trim();
						
						// Ignore blank line
						if (!param.equals("")) {
							// A non-blank line needs an "=" and a value of at least two
							// characters; otherwise the exception ends the load there, keeping the
							// entries read so far.
							String k = param.substring(0, param.indexOf("=")).trim();
							String v = param.substring(param.indexOf("=")+1, param.length()).trim();
							
							// Remove string capsulation
							String str = v.substring(1, v.length()-1);
							
							keys.addElement(k);
							values.addElement(str);
						}
					}
				}
	        }
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try { in.close(); } catch (Exception e) { }
		}
	}
    
	public static String get(String s)
	{
		int sz = keys.size();
		
		for (int i = 0; i < sz; i++) {
			// If a key appears twice, the first entry wins.
			if (((String)keys.elementAt(i)).equals(s)) {
				return (String)values.elementAt(i);
			}
		}

		System.out.println("Could not find '" + s + "'");
		
		return null;
	}
	

	public static int getInt(String s)
	{
		String value = get(s);
		try {
			// A missing key gives null, which parseInt rejects, so both missing and non-numeric
			// values yield 0.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
