/*
 * Drives the in-game screen. gameLoop ticks about every 20 ms: it loads a pending level, updates
 * the player, enemies and grabbers, scrolls the map to the player, places the leak sprite and then
 * requests a repaint. paint draws either a dimmed full-screen overlay image or the map, sprites,
 * score digits, tool icons and the pause panel. The key handlers pass keys to the Player while not
 * paused and toggle pause, adding the pause time to pausedTotal so grabber timers skip it. restart
 * resets score and level and loads level 0, which creates the map's renderer that gameLoop's
 * centerOn uses.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {

	public LevelMap map;
	public boolean running;
	public int state;
	public static final int PLAYING = 0;

	public Grabber[] grabbers = new Grabber[3];
	public Player controller;
	public Enemy[] enemies = new Enemy[4];

	public Sprite toolIcons;
	public boolean paused;
	public boolean levelChangePending;

	public int score;
	public int level;

	public Sprite[] scoreDigits = new Sprite[5];
	public Sprite leakSprite;

	public Image spareImage;
	public Image levelCompleteImage;
	public Image gameCompleteImage;
	public Image gameOverImage;

	public boolean showingOverlay;
	public boolean drawReady;
	public Image overlayImage;

	/**
	 * A quad covering the whole screen, filled with 0x88000000 (half-transparent black) to dim the
	 * frame behind an overlay or the pause panel.
	 */
	public int[] polyX = {0,Titanic.SCREEN_WIDTH,Titanic.SCREEN_WIDTH,0};
	public int[] polyY = {0,0,Titanic.SCREEN_HEIGHT,Titanic.SCREEN_HEIGHT};
	public int leakX, leakY;

	/**
	 * Leak (x, y) pairs, one pair per level starting at index level*2. The constructor doubles
	 * them, so level 3 uses (236, 268).
	 */
	public int[] leakPositions = {32,88,143,48,150,40,118,134,173,120,148,32,112,7,23,136,142,136,13,72};
	public int frameCount = 0;

	public Sound levelCompleteSound;
	public Sound getReadySound;
	public Sound gameOverSound;

	//total time paused
	public long pausedTotal, pauseStart;

	public boolean spareFlag;

	public GameScreen() {
		map = new LevelMap();
		try {
			// A failed load leaves the image null, and paint then draws nothing while that overlay
			// is showing.
			levelCompleteImage = Image.createImage("/res/lev_complete.png");
			gameCompleteImage = Image.createImage("/res/game_complete.png");
			gameOverImage = Image.createImage("/res/gameover.png");
		} catch (Exception e) {

		}

		for(int i = 0; i < leakPositions.length; i++)
			leakPositions[i] *= 2;

		for(int i = 0; i < grabbers.length ; i++)
			grabbers[i] = new Grabber(this);
		leakSprite = ResourceLoader.getSprite("leak.kspr");
		controller = new Player(this);

		enemies[0] = new Enemy(this,controller,0);
		enemies[1] = new Enemy(this,controller,0);
		enemies[2] = new Enemy(this,controller,1);
		enemies[3] = new Enemy(this,controller,1);

		for(int i = 0; i <scoreDigits.length; i++)
			scoreDigits[i] = ResourceLoader.getSprite("game_score_font.kspr");
		toolIcons = ResourceLoader.getSprite("toolsok.kspr");
		// With score 0 only the ones digit is made visible, showing frame 0.
		showScore(score);

		//load all sounds for this game
		levelCompleteSound = ResourceLoader.loadSound("/res/levelcomplete.snd");
		getReadySound = ResourceLoader.loadSound("/res/getready.snd");
		gameOverSound = ResourceLoader.loadSound("/res/gameover.snd");
	}

	/**
	 * Count how many grabbers are active
	 */
	private int countActiveGrabbers() {

		// A grabber counts as active while its sprite is visible, and releaseAndGetTimeLeft hides
		// it.
		int count = 0;

		for(int i = 0; i < grabbers.length; i++)
			if(		grabbers[i].isActive())
				count++;
		return count;
	}
	/**
	 * Show the an overlay image for the specified time
	 * @param image the image to show
	 * @param ms how long to show it
	 */
	public void showOverlay(Image image,int ms) {
		// Blocks the calling thread for ms milliseconds, so when reached from gameLoop the game
		// stops updating meanwhile. drawReady is cleared while the overlay fields change, so paint
		// skips that window.
		drawReady = false;
		showingOverlay = true;
		System.gc();
		overlayImage = image;
		drawReady = true;
		repaint();
		System.gc();
		try {Thread.sleep(ms);} catch (Exception e) { }
		showingOverlay = false;
		overlayImage = null;
		System.gc();
		// Redraws the current level's tiles into the map image once the overlay is gone.
		map.setLevel(level,this);
	}

	/**
	 * Show the current score
	 * @param score the score to display
	 */
	public void showScore(int score) {
		this.score = score;
		// Digits are placed right to left, so index 0 is the ones digit. A score over 99999 shows
		// only its five lowest digits.
		String str = "" + score;
		// Hide every digit first so that a shorter score leaves no stale digits behind.
		for (int i = 0; i < scoreDigits.length; i++) {
			scoreDigits[i].setVisible(false);
		}

		for (int i = 0; i < str.length() && i < scoreDigits.length; i++) {
			scoreDigits[i].setVisible(true);
			scoreDigits[i].setFrame(str.charAt(str.length() - 1 - i) - '0');
			// Digits are 17 px wide with a 1 px gap, right-aligned 2 px from the edge at y 4: the
			// ones digit sits at SCREEN_WIDTH-20 and the tens at SCREEN_WIDTH-38.
			scoreDigits[i].setPosition(Titanic.SCREEN_WIDTH - (i + 1) * (17 + 1) - 2, 3 + 1);
		}
	}

	public void showGameOver() {
                try {
                    if(Titanic.soundOn)
                        gameOverSound.play(1);
                } catch(Exception e) {
                    
                }
		// Sound errors are ignored. After the 3 s overlay, clearing running ends gameLoop at its
		// next check.
		showOverlay(gameOverImage, 3000);
		running = false;
	}
	/**
	 * Paint everything
	 */
	public void paint(Graphics g) {

		g.setClip(0,0,Titanic.SCREEN_WIDTH,Titanic.SCREEN_HEIGHT);

		/*
		 * skip drawing until the screen is ready
		 */
		if(!drawReady)
			return;

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		/*
		 * If we're displaying an overlay, we don't draw the rest
		 */
		Image overlay = overlayImage;
		if(showingOverlay && overlay != null) {

			dg.fillPolygon(polyX, 0, polyY, 0, 4, 0x88000000);
			g.drawImage(overlay,(Titanic.SCREEN_WIDTH - overlay.getWidth()) /2,(Titanic.SCREEN_HEIGHT - overlay.getHeight()) /2, Graphics.TOP|Graphics.LEFT);
			return;
		}

		// When showingOverlay is set but no image is present, nothing at all is drawn this frame.
		if(state == PLAYING && !showingOverlay) {

			map.draw(g);
			leakSprite.paint(dg);

			for(int i = 0; i < grabbers.length ; i++)
				grabbers[i].draw(dg);

			for(int i = 0; i < enemies.length; i++)
				enemies[i].paint(dg);

			controller.paint(g, dg);

			for(int i = 0; i <scoreDigits.length; i++) {
				scoreDigits[i].paint(dg);
			}
			
			for(int i = 0; i < 3; i++) {

				// The three slots are right-aligned along the bottom, each icon width plus 2 px
				// apart and 3 px above the edge, and slot i shows frame i.
				toolIcons.setPosition(Titanic.SCREEN_WIDTH - (toolIcons.width + 2)*3 + i*(toolIcons.width + 2),Titanic.SCREEN_HEIGHT - toolIcons.height - 3);
				toolIcons.setFrame(i);
				toolIcons.paint(dg);
			}

			for(int i = 0 ; i < 3 ; i++) {
				// Frame 3 is drawn over slot i once the player has collected tool i.
				if(controller.collected[i]) {

					toolIcons.setPosition(Titanic.SCREEN_WIDTH - (toolIcons.width + 2)*3 + i*(toolIcons.width + 2),Titanic.SCREEN_HEIGHT - toolIcons.height - 3);
					toolIcons.setFrame(3);
					toolIcons.paint(dg);
				}
			}

			if(paused) {

				// The pause panel is a dimmed screen plus a white bottom bar, with the exit label
				// at the left and the back label right-aligned to x 174. The centred title is
				// drawn in black 1 px offset and then in white, giving a shadow.
				dg.fillPolygon(polyX, 0, polyY, 0, 4, 0x88000000);
				g.setFont(Titanic.getBoldFont());
				int h = g.getFont().getHeight()-3;
				g.setColor(0xffffff);
				g.fillRect(0,Titanic.SCREEN_HEIGHT - h - 5,Titanic.SCREEN_WIDTH,h + 5);
				g.setColor(0);
				g.drawString(Localization.get("PauseExit"), 2,Titanic.SCREEN_HEIGHT - (h + 2),Graphics.TOP|Graphics.LEFT);
				g.drawString(Localization.get("PauseBack"), 174 - g.getFont().stringWidth(Localization.get("PauseBack")),Titanic.SCREEN_HEIGHT - (h + 2),Graphics.TOP|Graphics.LEFT);

				g.drawString(Localization.get("PauseText"), 1 + (Titanic.SCREEN_WIDTH - g.getFont().stringWidth(Localization.get("PauseText"))) /2, 1 + (Titanic.SCREEN_HEIGHT - g.getFont().getHeight()) / 2,Graphics.TOP|Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString(Localization.get("PauseText"), (Titanic.SCREEN_WIDTH - g.getFont().stringWidth(Localization.get("PauseText"))) /2, (Titanic.SCREEN_HEIGHT - g.getFont().getHeight()) / 2,Graphics.TOP|Graphics.LEFT);
			}
		}

		// Counted only for frames that reach this point, so not during overlays or while drawReady
		// is false. gameLoop derives the leak animation from it.
		frameCount++;
	}


	/**
	 * Process key released events and pass them to user controller
	 */
	public synchronized void keyReleased(int key) {
		if(state == PLAYING) {

			controller.onKeyReleased(key);
		}
	}


	public synchronized void keyPressed(int key) {

		if(state == PLAYING) {

			// The left soft key only ends the game while paused.
			if(Titanic.contains(key, Titanic.leftSoftKeys) && paused) {
				// Clearing running ends gameLoop at its next loop check.
				running = false;
			}

			if(Titanic.contains(key, Titanic.rightSoftKeys)) {

				// Pause can't toggle while an overlay shows, though a repaint is still requested.
				if(!showingOverlay) {

					if(!paused) {
						paused = true;
						pauseStart = System.currentTimeMillis();
					}
					else {
						paused = false;
						// Adds this pause's length. Grabber subtracts pausedTotal, so a 5 s pause
						// is left out of a grabber's elapsed time.
						pausedTotal += (System.currentTimeMillis() - pauseStart);
					}
				}
				repaint();
			}
			// The key that unpauses also reaches the controller, since paused is already cleared
			// above. The key that pauses does not.
			if(!paused)
				controller.onKeyPressed(key);
		}
	}

	/**
	 * if not silent then the user completed the level and we go to the next
	 *
	 */
	public void loadLevel(boolean silent) {

		//if we're done, then we stop
		if(level == 10) {
			
			// Level 10 means all ten levels (0 to 9) are done, so the level wraps to 0, the
			// game-complete overlay shows for 5 s and the loop stops.
			level = 0;
                        try {
                            if(Titanic.soundOn)
                                levelCompleteSound.play(1);
                        } catch(Exception e) {
                            
                        }

			showOverlay(gameCompleteImage, 5000);
			running = false;
			return;
		}

		// The completion overlay appears only when not silent and for levels after the first, so
		// restart at level 0 gets just the get-ready sound.
		if(level > 0 && !silent) {
                        try {
                            if(Titanic.soundOn)
                                levelCompleteSound.play(1);
                        } catch(Exception e) {
                    
                        }
			showOverlay(levelCompleteImage, 3000);
		}

		map.setLevel(level,this);

		leakX = leakPositions[level << 1];
		leakY = leakPositions[(level << 1) + 1];

		controller.reset(map,level);
		for(int i = 0; i < enemies.length; i++) {
			// Each enemyStarts row holds four (x, y) pairs, one pair per enemy.
			enemies[i].spawn(map.enemyStarts[level][i*2], map.enemyStarts[level][i*2+1]);
			enemies[i].setCamera(map);
		}

		for(int i = 0; i < grabbers.length; i++) { 
			// Each grabberStarts row holds three pairs, and i also sets the grabber's sprite
			// frame.
			grabbers[i].spawn(map.grabberStarts[level][i*2],map.grabberStarts[level][i*2+1],i);
			grabbers[i].setMap(map);
		}
                try {
                    if(Titanic.soundOn)
                        getReadySound.play(1);
                } catch(Exception e) {
                    
                }
	}

	/**
	 * Restart the game from the first level
	 */
	public void restart() {

		level = 0;
		// Painting is held off until the new level is loaded.
		drawReady = false;

		state = PLAYING;

		controller.respawn();

		score = 0;
		showScore(score);

		loadLevel(false);
		drawReady = true;
		repaint();
	}

	public void gameLoop() {

		running = true;
		pausedTotal = 0L;
		paused = false;

		while(running) {

			System.gc();
			// Ticks are at least 20 ms apart, and while paused a tick only sleeps.
			try {Thread.sleep(20);} catch (Exception e) { }

			if(!paused) {

				if(levelChangePending) {
					// loadLevel may block through overlays, and it clears running after the final
					// level.
					loadLevel(false);
					levelChangePending = false;

					/*
					 * we might press the end button to exit
					 * the level while it's loading
					 */
					if(!running) {
						return;
					}
				}

				controller.update();
				
				// While the player is finished, enemies, camera and sprite positions freeze, but
				// repaints continue.
				if(!controller.finished) {
					for(int i = 0; i < enemies.length; i++)
						enemies[i].update();
					// The scroll is set first because every placeSprite and updateSprite call
					// subtracts scrollX and scrollY.
					map.centerOn(controller.getX(),controller.getY()+4);
					controller.placeSprite();

					for(int i = 0; i < grabbers.length; i++)
						grabbers[i].updateSprite();

					for(int i = 0; i < enemies.length; i++)
						enemies[i].placeSprite();

					// Alternates frames 0 and 1 every four painted frames: frameCount 0 to 3 gives
					// 0, and 4 to 7 gives 1.
					leakSprite.setFrame((frameCount >> 2) % 2);
					leakSprite.setPosition(leakX - map.scrollX, leakY - map.scrollY);
				}

				
				// Re-enables paint after restart or showOverlay cleared drawReady.
				drawReady = true;
				repaint();
				System.gc();
			}
		}
	}


}
