import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the ten levels' tile data and the scrolling view onto a prerendered map image.
 */
public class LevelMap {

	public int tileOffset = 3;
	public int tilesWide, tilesHigh;
	public int widthPx, heightPx;

	/**
	 * Each level holds 30*16=480 tile bytes. readFully() fills that many per level.
	 */
	public byte[][] mapData = new byte[10][30 * 16];
	public byte[] currentMap;

	public int scrollX, scrollY;
	public int levelIndex = -1;

	public Sprite tileSprite;
	public TileMap renderer;
	public DataInputStream mapStream;

	public Image mapImage;
	public Graphics mapGraphics;

	//default start positions for enemies
	public int[][] enemyStarts = {
			{64, 128, 100, 104,   -1, -1,    -1, -1},
			{88, 152, 0,   88,    152, 64,   -1, -1},
			{40, 128, 16,  80,    64,  56,   -1, -1},
			{0,  104, 152, 152,   144, 16,   0,  16},
			{0,  32,  176, 104,   0,   104,  112,16},
			{176,88,  0,   120,   168,16,    0,  64},
			{24,  152,144, 152,   104, 24,   24, 24},
			{104, 56, 48,  104,   76,  56,   66, 152},
			{80,  40, 105, 152,   25,  152,  37, 24},
			{120, 32, 72,  152,   160, 120,  48, 128}};

	//default start positions for grabbers
	public int[][] grabberStarts = {
			{150, 40, 32, 72, 5, 152},
			{7,152,7,88,175,64},
			{170,32,170,152,104,80},
			{34,64,7,104,144,152},
			{7,32,130,16,150,152},
			{170,152,120,16,172,88},
			{7,24,7,152,75,152},
			{60,152,172,136,110,56},
			{170,152,148,24,34,24},
			{164,32,164,120,158,88}};

	public LevelMap () {


		/*
		 * every enemy start position
		 * must be doubled, see also the
		 * leak positions in GameScreen.java
		 */
		for(int j = 0; j < enemyStarts.length; j++) {
			for(int i = 0; i < enemyStarts[j].length; i++) {
				enemyStarts[j][i] *= 2;
			}
		}

		for(int j = 0; j < grabberStarts.length; j++) {
			for(int i = 0; i < grabberStarts[j].length; i++) {
				grabberStarts[j][i] *= 2;
			}
		}


		tileSprite = ResourceLoader.getSprite("tiles.kspr");

		mapImage = Image.createImage(24*16,20*16);
		mapGraphics = mapImage.getGraphics();

		try {
			mapStream = new DataInputStream(getClass().getResourceAsStream("/res/map.dat"));

			for(int j = 0; j < 10; j++) {
				byte[] size = new byte[2];
				mapStream.readFully(size);
				// Every level header overwrites the sizes, so after loading, the last level's
				// dimensions apply to all levels.
				widthPx = tilesWide = MathUtil.toUnsigned(size[0]);
				heightPx = tilesHigh = MathUtil.toUnsigned(size[1]);
				// Tiles are 16 px, so a 30-tile width gives 480 px.
				widthPx <<= 4;
				heightPx <<= 4;
				mapStream.readFully(mapData[j]);
				for(int i = 0; i < mapData[j].length; i++)
					mapData[j][i] += tileOffset;
			}
			mapStream.close();
		} catch (Exception e) {

		}
	}

	public void setLevel(int index, GameScreen container) {

		levelIndex = index;
		scrollX = scrollY = 0;
		
		if(mapImage == null) {
			mapImage = Image.createImage(24*16,20*16);
			mapGraphics = mapImage.getGraphics();
		}
		currentMap = mapData[levelIndex];

		if(renderer == null) {
			// The renderer is built once, with the sizes read at load time, and only its tile
			// array is swapped per level.
			renderer = new TileMap(tileSprite,tilesWide,tilesHigh);
		}
		renderer.tileIndices = currentMap;
		renderer.draw(DirectUtils.getDirectGraphics(mapGraphics));
	}

	/**
	 * centers the view on a position, taking into account map size and the level
	 * @param x the x position to center on
	 * @param y the y position to center on
	 */
	public void centerOn(int x, int y) {

		if(y > Titanic.SCREEN_HEIGHT/2) {
			scrollY = y - Titanic.SCREEN_HEIGHT/2;
		}
		else {
			scrollY = 0;
		}

		if(x > Titanic.SCREEN_WIDTH /2) {
			scrollX = x - Titanic.SCREEN_WIDTH/2;
		}
		else {
			scrollX = 0;
		}

		// The view is clamped so it never scrolls past the right or bottom map edge. A map smaller
		// than the screen gives a negative scroll here.
		if(scrollX > widthPx - Titanic.SCREEN_WIDTH ) {
			scrollX = widthPx - Titanic.SCREEN_WIDTH;
		}
		if(scrollY > heightPx - Titanic.SCREEN_HEIGHT) {
			scrollY = heightPx - Titanic.SCREEN_HEIGHT;
		}

		renderer.setOffset(scrollX,scrollY);
	}


	/**
	 * shows the part of the map that we're viewing
	 */
	public void draw(Graphics g) {

		renderer.drawImage(mapImage, g);
	}

}
