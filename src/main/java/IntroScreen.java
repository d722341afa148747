/*
 * Shows a splash logo for three seconds, then a title scene of rising, swaying bubbles with tone
 * music until soft key 1 is pressed. runIntro runs on the calling thread, updating each bubble's
 * draw position every 20 ms and requesting repaints. paint draws the scene and advances tick, the
 * clock both sides read. Sprites come from ResourceLoader, so the intro group must be loaded
 * before construction.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class IntroScreen extends FullCanvas {
	public Sprite splash, background, bubble;
	public int tick;
	public boolean ready = false;
	
	public boolean showingSplash = true;
	public boolean running;

	public int bubbleCount = 7;
	/**
	 * Per-bubble state: bubbleX and bubbleBaseY are the rest position, bubbleDraw* the position
	 * runIntro computes, bubblePhase the sine offset, and bubbleStart the tick at which the
	 * current rise began.
	 */
	public int[] bubbleX = new int[bubbleCount], bubbleBaseY = new int[bubbleCount],
	             bubbleDrawX = new int[bubbleCount], bubbleDrawY = new int[bubbleCount],
				 bubblePhase = new int[bubbleCount], bubbleStart = new int[bubbleCount];
	
	/**
	 * Ticks in one rise, and also the divisor that maps a bubble's age to an animation frame.
	 */
	public int bubbleSpan = 40; 
	
	public Sound music;
	
	public Random random = new Random();
	
	public int[] arrowX = { 1, 7, 13 }, arrowY = { 201, 207, 201 };
	
	public byte[] musicData = {
			2, 74, 58, 64, 4, 0, 65, 28, -126, -56, 73, 22, 17, 97, 68, 17, 97, 22, 32, -38,
			18, 81, -123, 24, 81, 5, -112, 69, -124, 88, 65, -120, 50, -60, -111, 97, 22, 20, 65, 22,
			17, 98, 13, -96, -126, 11, 32, -78, 0, 0 };

	public IntroScreen() {
		// Create sprites
		splash = ResourceLoader.getSprite("splash_logo.kspr");
		splash.setPosition( (Titanic.SCREEN_WIDTH - splash.getWidth()) / 2, (Titanic.SCREEN_HEIGHT - splash.getHeight()) / 2 );
		splash.setVisible(true);
		
		background = ResourceLoader.getSprite("intro_bg.kspr");
		background.setVisible(true);
		
		music = new Sound(musicData, Sound.FORMAT_TONE);

		bubble = ResourceLoader.getSprite("intro_bubble.kspr");

		// Initialize bubbles
		for (int b = 0; b < bubbleCount; b++) {
			bubbleX[b] = 105 + (random.nextInt() & 7);
			bubbleBaseY[b] = 105;
			bubblePhase[b] = random.nextInt() & 1023;
			// A negative start staggers the bubbles: ages begin between 0 and 63, and any above
			// bubbleSpan restart on the first update.
			bubbleStart[b] = -(random.nextInt() & 63);
		}
		
		// Everything is ready now
		ready = true;
	}
	
	private int nextPositive() {
		int k = random.nextInt();
		if (k < 0) k = -k;
		return k;
	}
	
	public void paint(Graphics g) {
		if (!ready)
			return;
		
		DirectGraphics g2 = DirectUtils.getDirectGraphics(g);
		
		g.setClip(0, 0, Titanic.SCREEN_WIDTH, Titanic.SCREEN_HEIGHT);
		
		if (showingSplash) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, Titanic.SCREEN_WIDTH, Titanic.SCREEN_HEIGHT);

			splash.paint(g2);
		} else {
			// Paint background :)
			g.setColor(0xffffff);
			g.fillRect(0, 0, Titanic.SCREEN_WIDTH, Titanic.SCREEN_HEIGHT);

			background.paint(g2);

			// Move and render bubbles
			for (int b = 0; b < bubbleCount; b++) {
				bubble.setPosition(bubbleDrawX[b], bubbleDrawY[b]);
				
				// Frame grows linearly over the rise: with 4 frames, age 19 gives 20*4/40 = 2, and
				// from age 40 on the result reaches 4 and the bubble is skipped.
				int frame = (tick - bubbleStart[b] + 1) * bubble.getFrameCount() / bubbleSpan;
				if (frame >= bubble.getFrameCount()) 
					continue;
				bubble.setFrame(frame);
				
				bubble.paint(g2);
			}
			
			// The arrow blinks, showing for 500 ms of every 1024 ms.
			if ((System.currentTimeMillis() & 1023) < 500)
				g2.fillTriangle(arrowX[0], arrowY[0], arrowX[1], arrowY[1], arrowX[2], arrowY[2], 0xffffffff);
			
			// Increment tick counter
			tick++;
		}
	}
	
	public void runIntro()
	{
		// Show the splash screen for 3 seconds
		showingSplash = true;
		repaint();
		try { Thread.sleep(3000); } catch (Exception e) {}
		
		// Switch to the bubble animation
		showingSplash = false;
		tick = 0;
		
		// Set flag
		running = true;
		
		// Start the music
		try {
			music.play(1);
		} catch (Exception e) { }
		
		while (running) {
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
	
			for (int b = 0; b < bubbleCount; b++) {
				// A bubble older than bubbleSpan ticks starts a new rise from its base.
				if (tick - bubbleStart[b] > bubbleSpan) {
					bubbleStart[b] = tick;
				}
				
				// Update bubble positions
				bubbleDrawX[b] = bubbleX[b] + (ResourceLoader.sineTable[(bubblePhase[b] + (tick * 8)) % ResourceLoader.sineTable.length] >> 6);
				// Y drops one pixel per tick of age, so the bubble rises from the base line.
				bubbleDrawY[b] = bubbleBaseY[b] - (tick - bubbleStart[b]);
			}
			
			repaint();
		}
	}
	
	public void keyPressed(int keyCode) {
		// Presses during the splash are ignored; runIntro's loop ends on its next pass.
		if (!showingSplash && keyCode == FullCanvas.KEY_SOFTKEY1) {
			running = false;
			music.stop();
		}
	}
	
	public void release()
	{
		splash = null;
		background = null;
	}
}
