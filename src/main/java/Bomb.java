/*
 * A timed hazard that an enemy drops: launch arms it at a map position, update steps an
 * eight-frame animation and disarms it when the count runs out, and placeSprite turns map
 * coordinates into screen ones through the camera scroll.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Bomb
{
	public int x = -10;
	public int y;

	public Sprite sprite;
	public int state = STATE_IDLE;
	public static final int STATE_IDLE = 0;
	public static final int STATE_FUSE = 1;

	public int frame = 0;
	public boolean visible;
	public int spawnX;
	public LevelMap camera;
	
	public Bomb()
	{
		sprite = ResourceLoader.getSprite("bomb.kspr");
	}

	public void update()
	{
		if (!visible || state == STATE_IDLE)
			return;
		
		sprite.setFrame(frame % 8);
		frame++;

		// Disarms after 65 armed, visible updates; isExploding reports true until then.
		if (frame > 64)
		{
			sprite.setFrame(0);
			sprite.setVisible(false);
			state = STATE_IDLE;
		}
	}

	public boolean isExploding()
	{
		return state == STATE_FUSE;
	}

	public void launch(int atX, int atY, boolean shown)
	{
		if (state != STATE_IDLE)
			return;

		frame = 0;
		// A non-positive x, as Enemy.spawn passes, moves and hides the bomb without arming it.
		if (atX > 0)
			state = STATE_FUSE;
		
		visible = shown;
		x = atX;
		y = atY;

		sprite.setFrame(0);
		sprite.setVisible(shown);
	}

	public void setCamera(LevelMap map)
	{
		camera = map;

		sprite.setVisible(false);
		state = STATE_IDLE;
	}

	public void placeSprite()
	{
		sprite.setPosition(x - camera.scrollX, y - camera.scrollY);
	}

	public void paint(DirectGraphics g)
	{
		sprite.paint(g);
	}
}
