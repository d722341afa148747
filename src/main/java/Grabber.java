import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

public class Grabber {

	public int x,y;
	public Sprite sprite;

	public int slot;
	public boolean active;
	public LevelMap map;

	public long spawnTime;
	public Sound grabSound;

	public GameScreen game;

	public Grabber(GameScreen game) {

		this.game = game;
		sprite = ResourceLoader.getSprite("tools.kspr");

		grabSound = ResourceLoader.loadSound("/res/grab.snd");

	}

	public void spawn(int x, int y, int slot) {

		this.x = x;
		// The sprite is drawn 32 px above the given start y.
		this.y = y-32;
		sprite.setVisible(true);
		sprite.setFrame(slot);
		
		// The spawn time is stored in pause-adjusted time so later elapsed time excludes pauses.
		spawnTime = System.currentTimeMillis() - game.pausedTotal;
	}


	public void setMap(LevelMap map) {
		this.map = map;
	}

	public void updateSprite() {

		sprite.setPosition(x - map.scrollX,y - map.scrollY);
	}


	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}

	public boolean isActive() {
		// Visibility doubles as the active flag.
		return sprite.isVisible();
	}

	public int releaseAndGetTimeLeft() {

		try {
                    if(Titanic.soundOn)
                        grabSound.play(1);
                } catch(Exception e) {
                    
                }

		sprite.setVisible(false);

		// An 80 s budget minus whole elapsed seconds, with pause time excluded. A grab 25 s after
		// the spawn returns 55, and anything below 10 is raised to 10.
		int timeLeft = 80 - (int)(System.currentTimeMillis() - game.pausedTotal - spawnTime) / 1000;
		
		if(timeLeft < 10)
			timeLeft = 10;
		
		return timeLeft;
	}

	public void draw(DirectGraphics dg) {
		sprite.paint(dg);
	}
}
