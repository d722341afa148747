/*
 * Builds Sprite objects from packed resource files, one file per group of sprite names, and hands
 * them out by name. It also loads tone sounds and holds a sine table for animation. Only one group
 * is held at a time: loadGroup replaces the name list, sprites and in-use flags, and getSprite
 * searches whichever group was loaded last. Pixels are converted at load time into 16-bit 4444
 * ARGB frames ready for drawing.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

public class ResourceLoader {
	/**
	 * The row index is the group number passed to loadGroup, and each row's order must match the
	 * order of sprites in that group's data file.
	 */
	public static String[][] spriteNames = {
			{ "splash_logo.kspr",
			  "intro_bg.kspr",
			  "intro_bubble.kspr" },
			{ "flash.kspr",
			  "bomb.kspr",
			  "game_score_font.kspr",
			  "hero.kspr",
			  "hero_fall.kspr",
			  "leak.kspr",
			  "life.kspr",
			  "monster_walk.kspr",
			  "pirat_walk.kspr",
			  "tools.kspr",
			  "toolsok.kspr",
			  "tiles.kspr" }
	};

	/**
	 * One full period of a sine wave, scaled to about plus or minus 255.
	 */
	public static int sineTable[] = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48, 53, 57, 61, 65, 70, 74,
		78, 83, 87, 91, 95, 99, 103, 107, 111, 115, 119, 123, 127, 131, 135, 138, 142, 146, 149, 153, 156, 160,
		163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 195, 198, 200, 203, 206, 208, 211, 213, 216, 218, 220, 223,
		225, 227, 229, 231, 232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 251, 252, 253,
		253, 254, 254, 254, 254, 254, 255, 254, 254, 254, 254, 254, 253, 253, 252, 251, 251, 250, 249, 248, 247, 246,
		245, 243, 242, 241, 239, 238, 236, 234, 232, 231, 229, 227, 225, 223, 220, 218, 216, 213, 211, 208, 206, 203,
		200, 198, 195, 192, 189, 186, 183, 180, 177, 173, 170, 167, 163, 160, 156, 153, 149, 146, 142, 138, 135, 131,
		127, 123, 119, 115, 111, 107, 103, 99, 95, 91, 87, 83, 78, 74, 70, 65, 61, 57, 53, 48, 44, 39, 35, 31, 26,
		22, 17, 13, 8, 4, 0, -4, -8, -13, -17, -22, -26, -31, -35, -39, -44, -48, -53, -57, -61, -65, -70, -74, -78,
		-83, -87, -91, -95, -99, -103, -107, -111, -115, -119, -123, -127, -131, -135, -138, -142, -146, -149, -153,
		-156, -160, -163, -167, -170, -173, -177, -180, -183, -186, -189, -192, -195, -198, -200, -203, -206, -208,
		-211, -213, -216, -218, -220, -223, -225, -227, -229, -231, -232, -234, -236, -238, -239, -241, -242, -243,
		-245, -246, -247, -248, -249, -250, -251, -251, -252, -253, -253, -254, -254, -254, -254, -254, -255, -254,
		-254, -254, -254, -254, -253, -253, -252, -251, -251, -250, -249, -248, -247, -246, -245, -243, -242, -241,
		-239, -238, -236, -234, -232, -231, -229, -227, -225, -223, -220, -218, -216, -213, -211, -208, -206, -203,
		-200, -198, -195, -192, -189, -186, -183, -180, -177, -173, -170, -167, -163, -160, -156, -153, -149, -146,
		-142, -138, -135, -131, -127, -123, -119, -115, -111, -107, -103, -99, -95, -91, -87, -83, -78, -74, -70, -65,
		-61, -57, -53, -48, -44, -39, -35, -31, -26, -22, -17, -13, -8, -4 };
	
	/**
	 * Maps a byte to 0..255, for example -1 to 255.
	 */
	public static final int toUnsigned(byte b) { if (b < 0) return (256 + b); else return b; }
	
	public static String[] currentNames;
	public static boolean[] inUse;
	public static Sprite[] sprites;
	
	public static void loadGroup(int group) {
        // Dropping the old arrays before gc lets the previous group's sprites be reclaimed, unless
        // screens still hold them.
        inUse = null;
        sprites = null;
        
        System.gc();
        
        currentNames = spriteNames[group];
        
        inUse = new boolean[currentNames.length];
        sprites = new Sprite[inUse.length];
        
        String resFiles[] = { "/res/intro.dat", "/res/game.dat" };
        try {
        	DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(resFiles[group]));

        	byte header[] = new byte[8];
        	
        	Sprite s = null;
        	
        	for (int i = 0; i < currentNames.length; i++) {
        		// Each sprite starts with an 8-byte header: byte 2 is the frame count, byte 3 a
        		// marker that must be 0x10, and bytes 4-5 and 6-7 the big-endian width and height.
        		is.readFully(header);
        		
        		if (toUnsigned(header[3]) == 0x10) {
	        		int frameCount = toUnsigned(header[2]);
	        		int w = (toUnsigned(header[4]) << 8) + toUnsigned(header[5]);
	        		int h = (toUnsigned(header[6]) << 8) + toUnsigned(header[7]);
	        		
	        		s = new Sprite();
	            	s.frames = new short[frameCount][];
	            	s.width = w;
	            	s.height = h;
	            	s.frameCount = frameCount;
	            	
	            	for (int fr = 0; fr < frameCount; fr++) {
	            		int paletteSize = toUnsigned((byte)is.read());
	            		// Per frame: a one-byte palette size, a two-byte big-endian transparent
	            		// index, three bytes per palette colour, then one palette index per pixel
	            		// in row order.
	            		int transparentIndex = (toUnsigned((byte)is.read())<<8) + toUnsigned((byte)is.read());
	            		byte[] palette = new byte[paletteSize * 3];
	            		int[] color = new int[paletteSize];
	            		
	            		is.readFully(palette);
	            		
	            		for (int p = 0; p < palette.length / 3; p++) {
	            			// Palette colours are reduced to 4 bits per channel in 4444 ARGB
	            			// layout, so the first byte is blue, in the low nibble, and the third is
	            			// red; only the transparent index gets alpha 0.
	            			int b = toUnsigned(palette[p*3+0]) >> 4;
	            			int g = toUnsigned(palette[p*3+1]) >> 4;
	            			int r = toUnsigned(palette[p*3+2]) >> 4;
	            			// For example, palette bytes 0x20, 0x80, 0xF0 give b=2, g=8, r=15, so
	            			// 0xFF82 opaque, or 0x0F82 when this is the transparent index.
	            			if (p == transparentIndex)
	            				color[p] = 0x0000 + b + (g << 4) + (r << 8);
	            			else
	            				color[p] = 0xf000 + b + (g << 4) + (r << 8);
	            		}
	            		
	            		s.frames[fr] = new short[w*h];
	            		
	            		byte[] data = new byte[w*h];
	            		
	            		is.readFully(data);
	            		
	            		for (int p = 0; p < data.length; p++) {
	            			int dataVal = data[p];
            				s.frames[fr][p] = (short)color[dataVal];
	            		}
	            	}
        		}

            	inUse[i] = false;
            	sprites[i] = s;
        	}
        	
			is.close();
		} catch(Exception e) {
		    // Sprites not reached before a failure stay null.
		    e.printStackTrace();
		}
	}
	public static Sprite getSprite(String name) {
		int i;
		for (i = 0; i < currentNames.length; i++)
			if (name.equals(currentNames[i]))
				break;
		
		if (i < currentNames.length) {
			// The first caller gets the stored sprite itself; later callers get a copy that shares
			// its frame arrays but has its own position, frame and visibility.
			if (!inUse[i]) {
				inUse[i] = true;
				return sprites[i];
			} else {
				return new Sprite(sprites[i]);
			}
		} else {
			System.out.println(name + " not found.");
			return null;
		}
	}
	
	public static Sound loadSound(String name) {
		try {
			DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(name));
			
			byte header[] = new byte[6];
			
			is.readFully(header);
			
			int freq = toUnsigned(header[0]);
			// Bytes 2-3 give the width and bytes 4-5 the sample count, both big-endian; byte 1 is
			// skipped.
			int width = (toUnsigned(header[2]) << 8) + toUnsigned(header[3]);
			int samples = (toUnsigned(header[4]) << 8) + toUnsigned(header[5]);
			
			// width*samples is a bit count, shifted right by 3 to give bytes: width 8 with 100
			// samples reads 100 bytes.
			byte[] data = new byte[width*samples>>3];
			
			is.readFully(data);
			
			is.close();
			
			// Any failure, including a missing resource, prints the name and returns null.
			return new Sound(data, Sound.FORMAT_TONE);
		} catch(Exception e) {
			System.out.println("error: " + name);
		    return null;
		}
	}
}
