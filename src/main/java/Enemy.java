/*
 * A patrolling enemy that walks back and forth along a platform, turning where Player.isSolidAt
 * finds no floor ahead, and can be knocked down for a while before getting up. Type 1 also turns
 * toward the hero on the same row and drops its Bomb once more than ten seconds pass since the
 * last attempt. All timers subtract game.pausedTotal so pauses do not count, and setCamera must
 * run before placeSprite, which offsets the enemy and its bomb by the scroll.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Enemy
{
	public int x;
	public int y;

	public Sprite sprite;
	public int state;
	public static final int STATE_NONE = 0;
	public static final int STATE_WALK_LEFT = 1;
	public static final int STATE_WALK_RIGHT = 2;
	public static final int STATE_DEAD_LEFT = 3;
	public static final int STATE_DEAD_RIGHT = 4;

	public Bomb bomb;
	
	public Player hero;
	public LevelMap camera;
	public GameScreen game;
	public int frameCounter = 0;
	public boolean active;
	public long deathTime;
	public int type;
	public long lastBombTime;
	
	public Enemy(GameScreen game, Player hero, int type)
	{
		this.hero = hero;
		this.game = game;
		this.type = type;

		if (type == 0)
			sprite = ResourceLoader.getSprite("monster_walk.kspr");
		else
			sprite = ResourceLoader.getSprite("pirat_walk.kspr");

		bomb = new Bomb();
	}

	public void setCamera(LevelMap camera)
	{
		this.camera = camera;
		bomb.setCamera(camera);
	}

	public void spawn(int targetX, int targetY)
	{
		this.state = STATE_WALK_LEFT;
		// A negative x spawns an inactive enemy, which update skips entirely.
		if (targetX < 0)
			active = false;
		else
			active = true;

		x = targetX;
		y = targetY - 32;

		// Clears the low four bits, snapping y down to a 16-pixel row: targetY 150 gives 118, then
		// 112.
		y = (y>>4)<<4;
		
		sprite.setVisible(active);

		// Hides the bomb and parks it at -1, -1; launch ignores this while the bomb is still
		// fusing.
		bomb.launch(-1, -1, false);
		
		lastBombTime = System.currentTimeMillis() - game.pausedTotal;
	}

	public void update()
	{
		if (!active)
			return;

		bomb.update();

		// Only type 1 steers, and only when it shares the hero's exact row and the hero is not
		// falling.
		if ((state == STATE_WALK_LEFT || state == STATE_WALK_RIGHT)
			&& hero.y == y
			&& type == 1
			&& !hero.isFalling())
		{
			if (hero.x < x)
				state = STATE_WALK_LEFT;
			else
				state = STATE_WALK_RIGHT;
		}
		
		if (state == STATE_WALK_LEFT)
		{
			// Steps one pixel while there is floor under the next position and x stays positive,
			// otherwise reverses; frames 2 and 3 alternate walking left, 0 and 1 walking right.
			if (Player.isSolidAt(x, y, -1) && x > 0)
			{
				x--;
				sprite.setFrame((frameCounter&1) + 2);
				frameCounter++;
			}
			else
			{
				state = STATE_WALK_RIGHT;
			}
		}
		else if (state == STATE_WALK_RIGHT)
		{
			if (Player.isSolidAt(x, y, +1))
			{
				x++;
				sprite.setFrame((frameCounter&1) + 0);
				frameCounter++;
			}
			else
			{
				state = STATE_WALK_LEFT;
			}
		}
		else if (state == STATE_DEAD_LEFT)
		{
			// Knockdown lasts 5000 ms for type 0 and 3000 ms for type 1. Until then the counter
			// rises and clamps at 2 (frames 7 to 9, or 4 to 6 below); afterwards it counts back
			// down and the enemy walks again once it drops below 0.
			if (System.currentTimeMillis() - game.pausedTotal - deathTime > 3000 + (1-type)*2000)
			{
				if (frameCounter < 0)
				{
					state = STATE_WALK_LEFT;
					sprite.setFrame(2);
					frameCounter = 0;
				}
				else
				{
					if (frameCounter >= 2)
						frameCounter = 2;
					sprite.setFrame(7 + frameCounter);
					frameCounter--;
				}
			}
			else
			{
				if (frameCounter >= 2)
					frameCounter = 2;
				sprite.setFrame(7 + frameCounter);
				frameCounter++;
			}
		}
		else if (state == STATE_DEAD_RIGHT)
		{
			if (System.currentTimeMillis() - game.pausedTotal - deathTime > 3000 + (1-type)*2000)
			{
				if (frameCounter < 0)
				{
					state = STATE_WALK_RIGHT;
					sprite.setFrame(0);
					frameCounter = 0;
				}
				else
				{
					if (frameCounter >= 2)
						frameCounter = 2;
					sprite.setFrame(4 + frameCounter);
					frameCounter--;
				}
			}
			else
			{
				if (frameCounter >= 2)
					frameCounter = 2;
				sprite.setFrame(4 + frameCounter);
				frameCounter++;
			}
		}

		// The bomb goes 3 pixels below the enemy's y, and only while the enemy is upright.
		if (type == 1 && System.currentTimeMillis() - game.pausedTotal - lastBombTime > 10000
			&& state != STATE_DEAD_LEFT && state != STATE_DEAD_RIGHT)
		{
			bomb.launch(x, y + 3, active);
			lastBombTime = System.currentTimeMillis() - game.pausedTotal;
		}
	}

	public void kill()
	{
		if (state == STATE_DEAD_LEFT || state == STATE_DEAD_RIGHT)
			return;
		
		deathTime = System.currentTimeMillis() - game.pausedTotal;
		if (state == STATE_WALK_LEFT)
			state = STATE_DEAD_LEFT;
		else
			state = STATE_DEAD_RIGHT;
		frameCounter = 0;
	}

	public void placeSprite()
	{
		sprite.setPosition(x - camera.scrollX, y - camera.scrollY);
		bomb.placeSprite();
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public boolean isDead()
	{
		return state == STATE_DEAD_LEFT
			|| state == STATE_DEAD_RIGHT;
		
	}

	public void paint(DirectGraphics g)
	{
		bomb.paint(g);
		sprite.paint(g);
	}
}
