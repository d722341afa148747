/*
 * The hero: it walks on per-level floor strips, climbs ladders, fires a flash that travels
 * sideways and knocks enemies down, loses lives on contact with enemies or armed bombs, and must
 * reach every grabber before walking to the leak to finish. Key handlers only set state and the
 * moving flag; update applies movement, animation, death, hits and pickups in that order, and
 * paint draws the result. Layout tables are written at half scale and doubled by the constructor,
 * and reset must set camera before update or placeSprite run.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Player
{
	public int x;
	public int y;

	public Sprite heroSprite;
	public Sprite fallSprite;
	public Sprite flashSprite;
	public Sprite[] lifeSprites = new Sprite[3];

	public int state;
	public static final int STATE_RIGHT = 0;
	public static final int STATE_LEFT = 1;
	public static final int STATE_CLIMB_UP = 2;
	public static final int STATE_CLIMB_DOWN = 3;
	public static final int STATE_JUMP_LEFT = 4;
	public static final int STATE_JUMP_RIGHT = 5;

	public int platform = -1;
	public int targetLadder;
	/**
	 * frameBase and frameCount are indexed by state: the first sprite frame and how many frames
	 * cycle for it.
	 */
	public int[] frameBase
		= { 0, 2, 4, 4, 6, 9 };
	public int[] frameCount
		= { 2, 2, 2, 2, 3, 3 };
	/**
	 * Maps the firing step to a frame offset; the value 3 at step 8 reaches frameCount and ends
	 * the action.
	 */
	public int[] jumpFrames
		= { 0, 0, 0, 0, 1, 1, 2, 2, 3 };
	/**
	 * Per-level start position and facing (0 right, 1 left), in half-scale units until the
	 * constructor doubles them.
	 */
	public int[] startX
		= { 152, 168, 3, 102, 114, 2, 174, 4, 95, 2 };
	public int[] startY
		= { 72, 120, 104, 64, 104, 152, 152, 104, 104, 152 };
	public int[] startState
		= { 1, 1, 0, 0, 1, 0, 1, 0, 0, 0 };

	/**
	 * The flash in flight: map position, horizontal speed per step, and whether it is live.
	 */
	public int arcX;
	public int arcY;
	public int arcVelX;
	public boolean arcActive;
	
	public LevelMap camera;
	public boolean moving;
	public static GameScreen game;
	public int score;
	public int frame = 0;
	public int timeOffset;

	public boolean climbing;
	public int lastDirection;
	public boolean dead;
	public boolean deathStarted;
	public long deathTime;
	public int lives;
	public boolean finished;
	public static int[] frameIds = { 8*3 + 4, 8*6 + 5, 8*4 + 4, 8*4 + 5,
		8*1, 8*1 + 6,
		8*4, 8*4 +1 };
	public boolean[] collected = new boolean[3];
	public boolean allToolsCollected;
	public long lastFireTime;

	public Sound lostLifeSound;
	
	/**
	 * Per-level floor strips as x, y, width, height at half scale, 7 units tall before doubling.
	 */
	public static Rect[][] solidBoxes =
	{
		{
			new Rect(0, 32, 56, 7),
			new Rect(112, 40, 80, 7),
			new Rect(112, 72, 80, 7),
			new Rect(0, 72, 56, 7),
			new Rect(0, 104, 136, 7),
			new Rect(32, 128, 128, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(56, 16, 96, 7),
			new Rect(32, 64, 160, 7),
			new Rect(0, 88, 192, 7),
			new Rect(136, 120, 56, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(0, 32, 192, 7),
			new Rect(72, 56, 120, 7),
			new Rect(0, 80, 192, 7),
			new Rect(0, 104, 192, 7),
			new Rect(0, 128, 192, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(0, 16, 64, 7),
			new Rect(88, 16, 104, 7),
			new Rect(80, 40, 48, 7),
			new Rect(32, 64, 96, 7),
			new Rect(0, 104, 32, 7),
			new Rect(64, 112, 128, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(0, 32, 96, 7),
			new Rect(112, 16, 80, 7),
			new Rect(48, 80, 144, 7),
			new Rect(0, 104, 192, 7),
			new Rect(48, 136, 144, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(0, 16, 192, 7),
			new Rect(64, 48, 128, 7),
			new Rect(0, 64, 192, 7),
			new Rect(0, 88, 192, 7),
			new Rect(0, 120, 192, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(0, 24, 192, 7),
			new Rect(0, 152, 192, 7),
		},
		{
			new Rect(48, 16, 80, 7),
			new Rect(48, 56, 144, 7),
			new Rect(0, 104, 192, 7),
			new Rect(128, 136, 64, 7),
			new Rect(0, 152, 128, 7),
		},
		{
			new Rect(0, 24, 48, 7),
			new Rect(0, 56, 32, 7),
			new Rect(0, 88, 32, 7),
			new Rect(0, 120, 32, 7),
			new Rect(0, 152, 192, 7),
			new Rect(48, 40, 96, 7),
			new Rect(48, 72, 32, 7),
			new Rect(48, 104, 96, 7),
			new Rect(48, 128, 32, 7),
			new Rect(112, 72, 32, 7),
			new Rect(112, 128, 32, 7),
			new Rect(144, 24, 48, 7),
			new Rect(160, 56, 32, 7),
			new Rect(160, 88, 32, 7),
			new Rect(160, 120, 32, 7),
		},
		{
			new Rect(40, 32, 152, 7),
			new Rect(0, 88, 192, 7),
			new Rect(32, 128, 120, 7),
			new Rect(152, 120, 40, 7),
			new Rect(0, 152, 192, 7),
		},
	};

	/**
	 * Per-level ladder areas at half scale, 10 units wide; a climb continues while the feet stay
	 * inside the same one.
	 */
	public static Rect[][] ladderBoxes =
	{
		{
			new Rect(18, 32, 10, 40),
			new Rect(18, 72, 10, 32),
			new Rect(50, 104, 10, 24),
			new Rect(98, 104, 10, 24),
			new Rect(114, 72, 10, 32),
			new Rect(130, 40, 10, 32),
			new Rect(179, 40, 10, 32),
			new Rect(179, 72, 10, 80),
		},
		{
			new Rect(66, 16, 10, 48),
			new Rect(116, 64, 10, 24),
			new Rect(52, 88, 10, 64),
			new Rect(164, 120, 10, 32),
		},
		{
			new Rect(115, 32, 10, 24),
			new Rect(84, 56, 10, 24),
			new Rect(51, 80, 10, 24),
			new Rect(20, 104, 10, 24),
			new Rect(146, 128, 10, 24),
		},
		{
			new Rect(34, 16, 10, 48),
			new Rect(148, 16, 10, 96),
			new Rect(98, 40, 10, 24),
			new Rect(66, 64, 10, 48),
			new Rect(97, 112, 10, 40),
			new Rect(2, 104, 10, 48),
		},
		{
			new Rect(66, 32, 10, 48),
			new Rect(146, 16, 10, 64),
			new Rect(82, 80, 10, 24),
			new Rect(18, 104, 10, 48),
			new Rect(114, 104, 10, 32),
		},
		{
			new Rect(18, 16, 10, 48),
			new Rect(114, 16, 10, 32),
			new Rect(34, 64, 10, 24),
			new Rect(34, 88, 10, 32),
			new Rect(34, 120, 10, 32),
			new Rect(146, 88, 10, 32),
		},
		{
			new Rect(2, 24, 10, 128),
			new Rect(34, 24, 10, 128),
			new Rect(66, 24, 10, 128),
			new Rect(98, 24, 10, 128),
			new Rect(130, 24, 10, 128),
			new Rect(162, 24, 10, 128),
		},
		{
			new Rect(66, 16, 10, 40),
			new Rect(98, 16, 10, 40),
			new Rect(130, 56, 10, 48),
			new Rect(162, 56, 10, 48),
			new Rect(162, 104, 10, 32),
			new Rect(18, 104, 10, 48),
			new Rect(68, 104, 10, 48),
			new Rect(98, 104, 10, 48),
		},
		{
			new Rect(2, 24, 10, 32),
			new Rect(2, 56, 10, 32),
			new Rect(2, 88, 10, 32),
			new Rect(2, 120, 10, 32),
			new Rect(50, 40, 10, 32),
			new Rect(50, 72, 10, 32),
			new Rect(50, 104, 10, 24),
			new Rect(50, 128, 10, 24),
			new Rect(130, 40, 10, 32),
			new Rect(130, 72, 10, 32),
			new Rect(130, 104, 10, 24),
			new Rect(130, 128, 10, 24),
			new Rect(178, 24, 10, 32),
			new Rect(178, 56, 10, 32),
			new Rect(178, 88, 10, 32),
			new Rect(178, 120, 10, 32),
		},
		{
			new Rect(98, 32, 10, 56),
			new Rect(66, 88, 10, 40),
			new Rect(34, 128, 10, 24),
			new Rect(130, 128, 10, 24),
			new Rect(162, 120, 10, 32),
		},
	};

	private void scaleBoxes(Rect[][] s)
	{
		for (int i=0; i<s.length; i++)
		{
			for (int j=0; j<s[i].length; j++)
			{
				s[i][j].x = s[i][j].x * 2;
				s[i][j].y = s[i][j].y * 2;
				s[i][j].width = s[i][j].width * 2;
				s[i][j].height = s[i][j].height * 2;
			}
		}
	}

	public Player(GameScreen parent)
	{
		game = parent;
		// For level 0, start (152, 72) becomes (304, 144), and reset puts the hero at y 112 so its
		// bottom rests on the strip top.
		for (int i=0; i<startX.length; i++)
		{
			startX[i] *= 2;
			startY[i] *= 2;
		}

		heroSprite = ResourceLoader.getSprite("hero.kspr");

		fallSprite = ResourceLoader.getSprite("hero_fall.kspr");

		flashSprite = ResourceLoader.getSprite("flash.kspr");

		scaleBoxes(solidBoxes);
		scaleBoxes(ladderBoxes);

		for (int i=0; i<3; i++)
		{
			lifeSprites[i] = ResourceLoader.getSprite("life.kspr");
			// Screen coordinates, so the icons stay fixed while the map scrolls: x 2, 24 and 46.
			lifeSprites[i].setPosition(2 + i*22, 6);
		}

		lostLifeSound = ResourceLoader.loadSound("/res/lostlife.snd");
	}

	public void reset(LevelMap map, int id)
	{
		camera = map;
		finished = false;
		// Start states are only left or right, so frameBase[state] picks a standing frame.
		state = startState[id];
		x = startX[id];
		y = startY[id] - getHeight();

		heroSprite.setVisible(true);
		fallSprite.setVisible(false);

		moving = false;
		climbing = false;
		heroSprite.setFrame(frameBase[state]);
		frame = 0;

		for (int i=0; i<collected.length; i++)
			collected[i] = false;
	}

	public void respawn()
	{
		// Raw clock time, unlike the pause-adjusted death and enemy timers.
		lastFireTime = System.currentTimeMillis();
		lives = 3;
		for (int i=0; i<3; i++)
			lifeSprites[i].setVisible(true);
	}

	/**
	 * Tests for floor under a 32-pixel sprite shifted by dx, probing its horizontal centre 8
	 * pixels below its bottom. Example: x 100, y 112, dx -3 probes (113, 152), inside a doubled
	 * strip starting at y 144. Levels past the table have no floor.
	 */
	public static boolean isSolidAt(int x, int y, int dx)
	{
		x += dx;
		x += 32/2;
		y += 32 + 8;

		if (game.level >= solidBoxes.length)
			return false;

		for (int i=0; i<solidBoxes[game.level].length; i++)
		{
			if (solidBoxes[game.level][i].contains(x, y))
				return true;
		}

		return false;
	}

	/**
	 * Probes the feet point, x+16 and y+32, shifted vertically by dy, and returns the index of the
	 * first ladder box holding it, or -1.
	 */
	private int findLadder(int dy)
	{
		int x = this.x + 16;
		int y = this.y + 32 + dy;

		if (game.level >= ladderBoxes.length)
			return -1;

		for (int i=0; i<ladderBoxes[game.level].length; i++)
		{
			if (ladderBoxes[game.level][i].contains(x, y))
			{
				return i;
			}
		}

		return -1;
	}

	public void update()
	{
		if (allToolsCollected)
		{
			// allToolsCollected comes from the grabber scan at the end of the previous update.
			// Finishing needs the hero centre within 22 pixels of the leak point; it bumps
			// game.level and sets levelChangePending.
			if (!finished && !climbing)
			{
				int dx = (game.leakX+8) - (x+16);
				int dy = (game.leakY+16) - (y+16);
				if (dx*dx + dy*dy < 22*22)
				{
					frame = 0;
					finished = true;
					game.level++;
					game.levelChangePending = true;
				}
			}
		}

		// paint also advances arcX, so the flash moves 2*arcVelX between updates; it is dropped
		// once it leaves the screen width.
		arcX += arcVelX;
		if (arcX - camera.scrollX < 0 || arcX - camera.scrollX > Titanic.SCREEN_WIDTH)
		{
			arcActive = false;
		}

		if (moving)
		{
			if (state == STATE_LEFT)
			{
				// Walks 3 pixels only if there is floor 3 pixels ahead, so the hero stops at
				// platform edges.
				if (isSolidAt(x, y, -3))
					x -= 3;
			}
			else if (state == STATE_RIGHT)
			{
				if (isSolidAt(x, y, 3))
					x += 3;
			}
			else if (state == STATE_CLIMB_UP)
			{
				// Climbs while the next point is still on the ladder chosen at key press; when it
				// leaves, y snaps down to a 16-pixel row and the last facing returns.
				if (findLadder(-3) == targetLadder)
				{
					y -= 3;
				}
				else
				{
					y = (y>>4)<<4;
					moving = false;
					state = lastDirection;
					climbing = false;
				}
			}
			else if (state == STATE_CLIMB_DOWN)
			{
				if (findLadder(+3) == targetLadder)
				{
					y += 3;
				}
				else
				{
					// The extra 3 pixels carry past the ladder end before snapping: y 110 becomes
					// 113, then 112.
					y += 3;
					y = (y>>4)<<4;
					moving = false;
					state = lastDirection;
					climbing = false;
				}
			}
		}

		// The jump states carry the firing pose; at step 6 the flash spawns in front of the hero,
		// moving 5 pixels per step.
		if (state == STATE_JUMP_LEFT || state == STATE_JUMP_RIGHT)
		{
			heroSprite.setFrame(frameBase[state]
				+ jumpFrames[frame]);

			if (frame == 6)
			{
				if (state == STATE_JUMP_RIGHT)
				{
					arcX = x + 16;
					arcY = y + 15;
					arcVelX = 5;
					arcActive = true;
				}
				else
				{
					arcX = x;
					arcY = y + 14;
					arcVelX = -5;
					arcActive = true;
				}
			}
			
			// With frameCount 3 this ends when frame reaches 8, leaving the hero standing in the
			// same direction.
			if (jumpFrames[frame] >= frameCount[state])
			{
				moving = false;
				frame = 0;
				if (state == STATE_JUMP_LEFT)
					state = STATE_LEFT;
				else
					state = STATE_RIGHT;
				heroSprite.setFrame(frameBase[state]);
			}
			else
			{
				frame++;
			}
		}
		else
		{
			// Only standing states set lastDirection, which restores facing after a climb and
			// orients the fall sprite.
			if (state == STATE_LEFT)
				lastDirection = STATE_LEFT;
			if (state == STATE_RIGHT)
				lastDirection = STATE_RIGHT;

			// Ladder states animate only while climbing is set; frame advances only while moving.
			if (state != STATE_CLIMB_UP
				&& state != STATE_CLIMB_DOWN
				|| climbing)
			{
				heroSprite.setFrame(frameBase[state]
					+ frame % frameCount[state]);
			}

			if (moving)
				frame++;
		}

		if (dead)
		{
			// The first tick after a hit advances the fall sprite one frame; later ticks wait 2500
			// ms of unpaused time, then reload the level or end the game.
			if (!deathStarted)
			{
				fallSprite.setFrame(fallSprite.getFrame()+1);
				deathStarted = true;
			}
			else
			{
				frame++;

				if (System.currentTimeMillis() - game.pausedTotal - deathTime > 2500)
				{
					if (lives <= 0)
						game.showGameOver();
					else
						game.loadLevel(true);
					
					dead = false;
				}
			}
		}
		else
		{
			Enemy[] enemies = game.enemies;
			for (int i=0; i<enemies.length; i++)
			{
				if (enemies[i].isDead())
					continue;

				// A hit is a centre distance under 20 pixels to a living enemy, or under 24 to its
				// bomb while armed; comparing squares avoids a square root.
				int dx = (enemies[i].x + 16) - (x+16);
				int dy = (enemies[i].y + 16) - (y+16);
				boolean collision = false;

				if (dx*dx + dy*dy < 20*20)
				{
					collision = true;
				}

				dx = (enemies[i].bomb.x + 16) - (x+16);
				dy = (enemies[i].bomb.y + 16) - (y+16);
				if (enemies[i].bomb.isExploding() && dx*dx + dy*dy < 24*24)
				{
					collision = true;
				}

				if (collision)
				{
					fallSprite.setVisible(true);
					if (lastDirection == STATE_LEFT)
					{
						fallSprite.setPosition(
							heroSprite.getX(),
							heroSprite.getY());
					}
					else
					{
						fallSprite.setPosition(
							heroSprite.getX() - 16,
							heroSprite.getY());
					}

					// Fall frame 0 after facing right and 2 after facing left; the right-facing
					// one is also shifted 16 pixels left.
					fallSprite.setFrame(lastDirection<<1);
					heroSprite.setVisible(false);

					moving = false;
					dead = true;
					deathStarted = false;
					deathTime = System.currentTimeMillis() - game.pausedTotal;

					lives--;
					// Sound and vibration failures are ignored so the hit still completes.
					try { if (Titanic.soundOn) lostLifeSound.play(1); }
					catch (Exception ex) { }
					try { if (Titanic.gameStarted) DeviceControl.startVibra(1, 200); }
					catch (Exception ex) { }

					// lives is already decremented, so going from 3 lives hides icon 2; at zero
					// icon 0 is hidden.
					if (lives <= 0)
					{
						lifeSprites[0].setVisible(false);
					}
					else
					{
						lifeSprites[lives].setVisible(false);
					}
					break;
				}
			}
		}

		Enemy[] enemies = game.enemies;
		for (int i=0; i<enemies.length; i++)
		{
			if (enemies[i].isDead())
				continue;

			// The flash knocks down at most one enemy, needing horizontal distance up to 10 and
			// vertical up to 24, and is then consumed.
			if (arcActive)
			{
				int dx = (enemies[i].x + 16) - (arcX+16);
				int dy = (enemies[i].y + 16) - (arcY+16);

				if (Math.abs(dy) <= 24 && Math.abs(dx) <= 10)
				{
					enemies[i].kill();
					arcActive = false;
				}
			}
		}

		// Starts true and is cleared by any active grabber out of reach, so with none active the
		// leak check passes next update.
		allToolsCollected = true;

		Grabber[] grabbers = game.grabbers;
		for (int i=0; i<grabbers.length; i++)
		{
			if (!grabbers[i].isActive())
				continue;

			int dx = (grabbers[i].x + 16) - (x+16);
			int dy = (grabbers[i].y + 16) - (y+16);
			if (dx*dx + dy*dy < 25*25)
			{
				// A grabber whose centre is within 25 pixels is marked collected and adds what
				// releaseAndGetTimeLeft returns to the score; collected is indexed by grabber
				// position and has 3 slots.
				collected[i] = true;
				game.showScore(game.score + grabbers[i].releaseAndGetTimeLeft());
			}
			else
			{
				allToolsCollected = false;
			}
		}
	}

	public void placeSprite()
	{
		heroSprite.setPosition(x - camera.scrollX, y - camera.scrollY);
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return 32;
	}

	public int getHeight()
	{
		return 32;
	}

	public synchronized void onKeyReleased(int keyCode)
	{
		// Ignored while dead or finished; releasing any direction key stops movement, even
		// mid-climb.
		if (dead || finished)
			return;

		if (Titanic.contains(keyCode, Titanic.rightKeys))
		{
			moving = false;
		}
		else if (Titanic.contains(keyCode, Titanic.leftKeys))
		{
			moving = false;
		}
		else if (Titanic.contains(keyCode, Titanic.downKeys))
		{
			moving = false;
		}
		else if (Titanic.contains(keyCode, Titanic.upKeys))
		{
			moving = false;
		}
	}

	public synchronized void onKeyPressed(int keyCode)
	{
		if (dead || finished)
			return;

		// Fire and the left soft key start the firing pose only from a standing state, with no
		// flash in flight and more than 500 ms since the last shot.
		if (Titanic.contains(keyCode, Titanic.fireKeys)
			|| Titanic.contains(keyCode, Titanic.leftSoftKeys))
		{
			{
				if (!arcActive
					&& System.currentTimeMillis() - lastFireTime > 500)
				{
					if (state == STATE_RIGHT)
					{
						lastFireTime = System.currentTimeMillis();
						frame = 0;
						state = STATE_JUMP_RIGHT;
					}
					else if (state == STATE_LEFT)
					{
						lastFireTime = System.currentTimeMillis();
						state = STATE_JUMP_LEFT;
						frame = 0;
					}
				}
			}
		}
		else if (Titanic.contains(keyCode, Titanic.rightKeys))
		{
			// Left and right are ignored while climbing, so the hero cannot step sideways off a
			// ladder.
			if (!climbing)
			{
				state = STATE_RIGHT;
				moving = true;
			}
		}
		else if (Titanic.contains(keyCode, Titanic.leftKeys))
		{
			if (!climbing)
			{
				state = STATE_LEFT;
				moving = true;
			}
		}
			
		// Tested apart from the chain above; a ladder must lie 2 pixels below or above the feet,
		// and its index is stored so update climbs only that one.
		if (Titanic.contains(keyCode, Titanic.downKeys))
		{
			if (findLadder(+2) != -1)
			{
				targetLadder = findLadder(+2);
				climbing = true;
				state = STATE_CLIMB_DOWN;
				moving = true;
			}
		}
		else if (Titanic.contains(keyCode, Titanic.upKeys))
		{
			if (findLadder(-2) != -1)
			{
				targetLadder = findLadder(-2);
				climbing = true;
				state = STATE_CLIMB_UP;
				moving = true;
			}
		}
	}

	public int getScore()
	{
		return score;
	}

	public void setScore(int value)
	{
		score = value;
	}

	/**
	 * Enemy reads this; the fall sprite is shown on a hit and reset hides it.
	 */
	public boolean isFalling()
	{
		return fallSprite.isVisible();
	}

	public void paint(Graphics g, DirectGraphics dg)
	{
		fallSprite.paint(dg);
		heroSprite.paint(dg);

		g.setColor(0, 0, 255);
		arcX = arcX + arcVelX;
		if (arcActive)
		{
			// Frame 1 faces right and frame 0 left, chosen by the sign of the flash's speed.
			flashSprite.setFrame(1);
			if (arcVelX < 0)
				flashSprite.setFrame(0);
			flashSprite.setPosition(
				arcX - camera.scrollX,
				arcY - camera.scrollY - 1);
			flashSprite.paint(dg);
		}

		for (int i=0; i<3; i++)
			lifeSprites[i].paint(dg);
	}
}
