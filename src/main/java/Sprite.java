/*
 * Holds one sprite's 4444 ARGB frame pixel arrays, which copies share, plus its own position,
 * current frame and visibility, and draws the current frame with transparency.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Sprite {
	public int width, height;
	public int x, y;
	public int frame = 0, frameCount;
	public short[][] frames;
	public boolean visible = true;

	public Sprite() { }
	
	public void setVisible(boolean b) { visible = b; }
	public boolean isVisible() { return visible; }
	public int getFrame() { return frame; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getFrameCount() { return frameCount; }
	
	public Sprite(Sprite s) {
		// Shares the frame arrays instead of copying pixels; position and frame start at 0, and
		// visible starts true.
		frames = s.frames;
		frameCount = s.frameCount;
		width = s.width;
		height = s.height;
	}
	
	public void setPosition(int x, int y) {
		this.x = x; this.y = y;
	}
	
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	public void paint(DirectGraphics g2) {
		if (!visible)
			return;
		// The caller must keep frame below frameCount.
		g2.drawPixels(frames[frame], true, 0, width, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}
}
