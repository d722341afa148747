/*
 * Drives the running game step by step from the test side. apply finds a public method with no
 * parameters by name and runs it on a new instance, whose fields read the game, its screen and its
 * player at that moment. Steps press keys or set fields directly, then poll with within and tick
 * until the game reaches an expected state, and return text describing what they saw. Most game
 * steps start with play and finish with quit and a wait for the menu, so the next step again finds
 * the menu showing.
 */
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.function.Function;

import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;

/**
 * Loaded through the MIDlet's class loader, so it sees the running game; GameTest calls a step by
 * name and asserts on the text it hands back. No lambdas here: the loader's ASM can't read them.
 */
public class GameSteps implements Function<String, Object> {
	/**
	 * Field initializers run once per instance. When no game screen exists yet, g is null and p is
	 * null too.
	 */
	Titanic t = Titanic.instance;
	GameScreen g = t.gameScreen;
	Player p = g == null ? null : g.controller;
	/**
	 * Deadline in currentTimeMillis, set by within and checked by tick.
	 */
	long until;

	/** Runs a step on a fresh instance; what it throws is handed back too. */
	public Object apply(String step) {
		try {
			GameSteps steps = new GameSteps();
			// getMethod finds only public methods without parameters, so helpers such as waitFor
			// or form(int) cannot be named as steps.
			return GameSteps.class.getMethod(step).invoke(steps);
		} catch (InvocationTargetException e) {
			// Unwraps the step's own exception, such as tick's timeout, so GameTest rethrows that
			// rather than the reflection wrapper.
			return e.getCause();
		} catch (Exception e) {
			// An unknown step name ends here as a NoSuchMethodException.
			return e;
		}
	}

	void within(int ms) {
		until = System.currentTimeMillis() + ms;
	}

	/**
	 * One poll iteration: throws once the deadline from the last within call has passed, otherwise
	 * waits 10 ms. Every wait loop is therefore bounded.
	 */
	void tick() {
		if (System.currentTimeMillis() > until)
			throw new IllegalStateException("timed out");
		sleep(10);
	}

	static void sleep(int ms) {
		// An interrupt only cuts the sleep short; the calling loop tests its condition again.
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}

	Displayable current() {
		return Display.getDisplay(t).getCurrent();
	}

	void waitFor(Displayable d) {
		// A null target never matches, so waitFor(null) spins until it times out after 15 s.
		within(15000);
		while (current() != d || d == null) tick();
	}

	/** Chooses a menu entry and waits for what it shows. */
	Displayable choose(int index) {
		MainMenu m = t.menuScreen;
		// Selects the entry, then sends SELECT_COMMAND to the menu's handler directly, with the
		// menu as source.
		m.setSelectedIndex(index, true);
		m.commandAction(List.SELECT_COMMAND, m);
		// Start (index 0) skips this wait; play waits for the game screen itself.
		within(3000);
		while (index > 0 && current() == m) tick();
		return current();
	}

	String back() {
		t.menuScreen.commandAction(new Command("Back", Command.BACK, 1), current());
		waitFor(t.menuScreen);
		return "back";
	}

	/** Starts a game from the menu and waits until its loop runs. */
	void play() {
		choose(0);
		// Needs g, read when this instance was built; if it was null, this times out.
		waitFor(g);
		within(3000);
		while (!g.running || g.showingOverlay) tick();
	}

	/** Pause, then the exit key: the game ends. */
	void quit() {
		// -6 is the value FullCanvas gives KEY_SOFTKEY1, the left soft key.
		g.keyPressed(-7);
		g.keyPressed(-6);
	}

	/** Holds a key until the hero stops moving, and hands back where he stopped. */
	int walk(int key) {
		g.keyPressed(key);
		int x, y;
		within(5000);
		// Samples the position, waits 120 ms and compares. The loop ends at the first window with
		// no movement, or throws after 5 s.
		do {
			x = p.x;
			y = p.y;
			sleep(120);
			tick();
		} while (x != p.x || y != p.y);
		g.keyReleased(key);
		// 50 and 56 are the MIDP codes of the 2 and 8 keys, so y is returned for them and x
		// otherwise; for example, walk(54) returns x = 367.
		return key == 50 || key == 56 ? y : x;
	}

	public String start() {
		IntroScreen intro = t.introScreen;
		// Records whether the splash shows before any key; the loop below waits until -6 has
		// cleared it.
		String s = "splash " + intro.showingSplash;
		intro.keyPressed(-6);
		within(5000);
		while (intro.showingSplash) tick();
		sleep(200);
		intro.keyPressed(-7);
		intro.keyPressed(53);
		sleep(200);
		// After -7 and the 5 key, each followed by a 200 ms pause, this checks that the intro is
		// still current and running.
		s += ", intro " + (current() == intro && intro.running);
		intro.keyPressed(-6);
		// menuScreen is created later; waiting for the field first keeps waitFor from receiving
		// null.
		within(5000);
		while (t.menuScreen == null) tick();
		waitFor(t.menuScreen);
		return s + ", menu";
	}

	public String menu() {
		// Builds "Title: entry entry …", matching the string GameTest expects.
		String s = t.menuScreen.getTitle() + ":";
		for (int i = 0; i < t.menuScreen.size(); i++)
			s += " " + t.menuScreen.getString(i);
		return s;
	}

	/** Opens a menu entry that shows a form, reads the form and goes back. */
	public String form(int index) {
		// Throws ClassCastException unless the entry shows a Form whose items are all StringItems.
		Form f = (Form) choose(index);
		String s = f.getTitle() + ":";
		for (int i = 0; i < f.size(); i++)
			s += ((StringItem) f.get(i)).getText() + "|";
		// back() returns "back", so every result ends in "|back".
		return s + back();
	}

	public String highscores() { return form(1); }
	public String instructions() { return form(2); }
	public String about() { return form(3); }

	public String options() {
		play();
		// Reads the static sound flag inside a game, before the options change.
		String s = "sound " + Titanic.soundOn;
		quit();
		waitFor(t.menuScreen);
		List options = (List) choose(4);
		s += ", " + options.getTitle();
		// Unchecks entry 0 without firing a command; going back then applies it, so the next game
		// reads sound false.
		options.setSelectedIndex(0, false);
		s += ", " + back();
		play();
		s += ", sound " + Titanic.soundOn;
		quit();
		waitFor(t.menuScreen);
		// Re-checks entry 0 and sends SELECT_COMMAND with the options list as source; it returns
		// without waiting.
		options.setSelectedIndex(0, true);
		t.menuScreen.commandAction(List.SELECT_COMMAND, options);
		return s;
	}

	public String playLevel() {
		play();
		// Concatenation runs left to right, so the hero walks right until he stops, then left.
		String s = "right " + walk(54) + ", left " + walk(52);
		// Moves the hero to x 350 before the vertical walks; the same x is used for climbing in
		// playerRules.
		p.x = 350;
		s += ", down " + walk(56) + ", up " + walk(50);
		// Places enemy 0 on the hero's row, 70 px to his left, then presses 5. The state is read
		// immediately, and the loop waits up to 3 s for that enemy to die.
		Enemy e = g.enemies[0];
		e.y = p.y;
		e.x = p.x - 70;
		g.keyPressed(53);
		s += ", jump " + p.state;
		within(3000);
		while (!e.isDead()) tick();
		quit();
		waitFor(t.menuScreen);
		return s + ", enemy down";
	}

	public String completeLevels() {
		// Saves the ninth score so it can be restored at the end.
		String lowest = HighscoreStore.scores[8];
		play();
		String s = "";
		for (int level = 0; level < 10; level++) {
			// Waits until the game reports this level, with no level change pending and the hero
			// not finished.
			within(8000);
			while (g.level != level || g.levelChangePending || p.finished) tick();
			s += level + (g.map.levelIndex == level && p.x == p.startX[level] ? "" : " not loaded");
			// Parks every enemy far away so nothing reaches the hero while he is moved.
			for (int i = 0; i < g.enemies.length; i++)
				g.enemies[i].y = g.enemies[i].x = -1000;
			int score = g.score;
			// Puts the hero on each of the three grabbers in turn and waits until each is
			// collected.
			for (int i = 0; i < 3; i++) {
				g.grabbers[i].spawnTime -= 100000; // each grab scores the 10 floor, whatever the clock does
				p.x = g.grabbers[i].x;
				p.y = g.grabbers[i].y;
				within(2000);
				while (!p.collected[i]) tick();
			}
			// Three grabs at 10 each should add 30; any other gain adds "bonus n" and fails the
			// assert.
			score = g.score - score;
			s += (score == 30 ? " " : " bonus " + score + " ");
			if (level == 9)
				HighscoreStore.scores[8] = "" + (g.score + 1); // this game's score asks no name
			// Places the hero 8 px left of the leak; the next iteration waits for the game to move
			// to level + 1.
			p.x = g.leakX - 8;
			p.y = g.leakY;
		}
		within(8000);
		while (g.overlayImage != g.gameCompleteImage) tick();
		waitFor(t.menuScreen);
		HighscoreStore.scores[8] = lowest;
		return s + "complete";
	}

	public String pause() {
		play();
		// Holds 4 and waits until x leaves the start, so the hero is known to be moving before the
		// pause.
		g.keyPressed(52);
		within(2000);
		while (p.x == p.startX[0]) tick();
		g.keyPressed(-7);
		// After the pause key, waits 50 ms, then checks that x holds over 300 ms.
		sleep(50);
		int x = p.x;
		sleep(300);
		String s = "paused " + (g.paused && x == p.x);
		g.keyPressed(-7);
		// pausedTotal must have counted at least the 300 ms spent paused.
		s += ", clock " + (g.pausedTotal >= 300);
		within(2000);
		while (p.x == x) tick();
		g.keyReleased(52);
		// After -6 and 100 ms, running must still be true.
		g.keyPressed(-6);
		sleep(100);
		s += ", running " + g.running;
		quit();
		waitFor(t.menuScreen);
		return s + ", menu";
	}

	public String loseLives() {
		play();
		String s = "lives";
		for (int i = 0; i < 3; i++) {
			// The first and third deaths put enemy 0 on the hero; the second launches enemy 2's
			// bomb at his position.
			if (i == 1)
				g.enemies[2].bomb.launch(p.x, p.y, true);
			else {
				g.enemies[0].x = p.x;
				g.enemies[0].y = p.y;
			}
			within(2000);
			while (!p.dead) tick();
			s += " " + p.lives;
			if (i < 2) {
				// Between deaths, waits until the hero is alive and his sprite visible again.
				within(5000);
				while (p.dead || !p.heroSprite.isVisible()) tick();
			}
		}
		within(8000);
		while (g.overlayImage != g.gameOverImage) tick();
		waitFor(t.menuScreen);
		return s + ", game over";
	}

	String table() {
		String s = "";
		for (int i = 0; i < HighscoreStore.names.length; i++)
			s += HighscoreStore.names[i] + " " + HighscoreStore.scores[i] + ",";
		return s;
	}

	public String enterHighscore() {
		play();
		for (int i = 0; i < 2; i++) {
			p.x = g.grabbers[i].x;
			p.y = g.grabbers[i].y;
			within(2000);
			while (!p.collected[i]) tick();
		}
		int score = g.score;
		// Cleared so the wait below sees the form built for this game's end, not an older one.
		t.highscoreForm = null;
		quit();
		within(5000);
		while (t.highscoreForm == null || current() != t.highscoreForm) tick();
		sleep(300);
		Form f = t.highscoreForm;
		((TextField) f.get(1)).setString("Tester");
		t.commandAction(t.acceptCommand, f);
		waitFor(t.menuScreen);
		// Drops this game's score from the text, so GameTest need not know it; "Tester 20" would
		// become "Tester".
		String s = table().replace("Tester " + score, "Tester");
		HighscoreStore.names[0] = "";
		// Constructing a HighscoreStore reloads the static tables from the record store, undoing
		// the blanked name.
		new HighscoreStore();
		s += " loaded " + table().equals(s.replace("Tester", "Tester " + score));
		// A second game must end straight at the menu; a name form would make waitFor time out.
		play();
		quit();
		waitFor(t.menuScreen);
		return s + ", then no name asked";
	}

	public String highscoreRules() throws Exception {
		HighscoreStore h = t.highscores;
		// Nine rows from 900 down to 100, so 100 qualifies and 99 does not.
		for (int i = 0; i < 9; i++) {
			HighscoreStore.names[i] = "N" + i;
			HighscoreStore.scores[i] = "" + (900 - 100 * i);
		}
		String s = h.qualifies(100) + " " + h.qualifies(99);
		// Ann 650 goes between 700 and 600, pushing the 100 row out.
		h.insert("Ann", 650);
		s += ", " + table();
		h.save();
		String saved = table();
		HighscoreStore.scores[0] = "1";
		new HighscoreStore();
		s += " loaded " + table().equals(saved);
		RecordStore rs = RecordStore.openRecordStore(h.storeName, false);
		// With a tenth 13-byte record in the store, the reload leaves scores[0] at the "1" set
		// just before.
		rs.addRecord(new byte[13], 0, 13);
		rs.closeRecordStore();
		HighscoreStore.scores[0] = "1";
		new HighscoreStore();
		return s + ", ten records " + HighscoreStore.scores[0];
	}

	/** Loads the language file GameTest points the resource loader at. */
	public String localization() {
		Vector keys = Localization.keys, values = Localization.values;
		// Empties the tables before load and restores them afterwards; key C is absent, so get
		// returns null.
		Localization.keys = new Vector();
		Localization.values = new Vector();
		Localization.load();
		String s = Localization.get("A") + "|" + Localization.get("B") + "|" + Localization.get("C");
		Localization.keys = keys;
		Localization.values = values;
		return s;
	}

	public String resourceLoader() {
		// Two loads of one file give distinct sprites that share the hero's frames array. A
		// missing file gives null.
		Sprite a = ResourceLoader.getSprite("hero.kspr"), b = ResourceLoader.getSprite("hero.kspr");
		a.setPosition(5, 6);
		a.setFrame(3);
		return (a != b) + " " + b.x + " " + b.frame + " " + (a.frames == p.heroSprite.frames)
				+ " " + ResourceLoader.getSprite("nothing.kspr");
	}

	public String playerRules() {
		// Enemies 0 and 1 stand on the hero; one update costs a life.
		g.restart();
		for (int i = 0; i < 2; i++) {
			g.enemies[i].x = p.x;
			g.enemies[i].y = p.y;
		}
		p.update();
		String s = "lives " + p.lives;
		p.dead = false;
		g.restart();
		p.state = Player.STATE_RIGHT;
		p.onKeyPressed(53);
		s += ", fire at once " + p.state;
		// Moves the last shot 501 ms back, so the second press falls outside the 500 ms gap.
		p.lastFireTime -= 501;
		p.onKeyPressed(53);
		s += ", after 500 ms " + p.state;
		g.restart();
		// Pressing 8 at (350, 115) starts a climb; up to 100 updates run while climbing lasts.
		p.x = 350;
		p.y = 115;
		p.onKeyPressed(56);
		for (int i = 0; i < 100 && p.climbing; i++)
			p.update();
		return s + ", off the ladder at " + p.y;
	}

	/** Knocks an enemy down, lets ms pass and a few updates run; true while it is still down. */
	boolean downAfter(Enemy e, int ms) {
		e.kill();
		e.update();
		// deathTime is set ms back on the game clock, which excludes paused time.
		e.deathTime = System.currentTimeMillis() - g.pausedTotal - ms;
		for (int i = 0; i < 5; i++)
			e.update();
		return e.isDead();
	}

	public String enemyRules() {
		g.restart();
		Enemy monster = g.enemies[0], pirate = g.enemies[2];
		pirate.spawn(250, 144);
		// Enemy 0 stays down after 4000 ms but not 5100; enemy 2 after 2900 but not 3100.
		String s = "monster " + downAfter(monster, 5100) + " " + downAfter(monster, 4000);
		s += ", pirate " + downAfter(pirate, 3100) + " " + downAfter(pirate, 2900);
		pirate.spawn(250, 144);
		// Both bomb timers are over 10 s old: only the pirate throws. Reset to idle, it does not
		// throw again at once, and once killed it does not throw.
		monster.lastBombTime = pirate.lastBombTime -= 10001;
		monster.update();
		pirate.update();
		s += ", throws " + monster.bomb.isExploding() + " " + pirate.bomb.isExploding();
		pirate.bomb.state = Bomb.STATE_IDLE;
		pirate.update();
		s += " " + pirate.bomb.isExploding();
		pirate.lastBombTime -= 10001;
		pirate.kill();
		pirate.update();
		s += " " + pirate.bomb.isExploding();
		pirate.spawn(250, 144);
		// Pirate state is 2 with the hero on its row and 1 with the hero at x 100; 16 px lower at
		// x 400 it stays 1.
		p.y = pirate.y;
		pirate.update();
		s += ", turns " + pirate.state;
		p.x = 100;
		pirate.update();
		s += " " + pirate.state;
		p.y += 16;
		p.x = 400;
		pirate.update();
		return s + " " + pirate.state;
	}

	public String bombRules() {
		Bomb b = new Bomb();
		// Launching with false leaves the bomb idle; a second launch while exploding keeps x at
		// 100; it explodes for 64 updates and ends on the 65th.
		b.launch(-1, -1, false);
		String s = b.isExploding() + " ";
		b.launch(100, 50, true);
		b.launch(200, 50, true);
		s += b.isExploding() + " " + b.x;
		for (int i = 0; i < 64; i++)
			b.update();
		s += " " + b.isExploding();
		b.update();
		return s + " " + b.isExploding();
	}

	public String grabberRules() {
		// Time left: 25 s after spawn gives 55; 30 s with 10 s paused gives 60; 100 s gives 10.
		Grabber gr = new Grabber(g);
		gr.spawn(0, 0, 0);
		gr.spawnTime -= 25000;
		String s = gr.releaseAndGetTimeLeft() + " ";
		gr.spawn(0, 0, 0);
		gr.spawnTime -= 30000;
		g.pausedTotal += 10000;
		s += gr.releaseAndGetTimeLeft() + " ";
		g.pausedTotal -= 10000;
		gr.spawn(0, 0, 0);
		gr.spawnTime -= 100000;
		return s + gr.releaseAndGetTimeLeft();
	}

	public String scoreDigits() {
		// 305 is shown right to left, 18 px apart: 5 at x 156, 0 at 138, 3 at 120. The upper two
		// digits are hidden.
		g.showScore(305);
		String s = "";
		for (int i = 0; i < g.scoreDigits.length; i++) {
			Sprite d = g.scoreDigits[i];
			s += d.isVisible() ? d.frame + "@" + d.x + " " : "- ";
		}
		return s;
	}

	public String mapView() {
		LevelMap m = g.map;
		// Scroll is clamped to 208,112 at the far corner and 0,0 near the origin; centred on
		// 200,150 it gives 112,46.
		m.centerOn(1000, 1000);
		String s = m.scrollX + "," + m.scrollY;
		m.centerOn(200, 150);
		s += " " + m.scrollX + "," + m.scrollY;
		m.centerOn(10, 10);
		return s + " " + m.scrollX + "," + m.scrollY;
	}

	public void exit() {
		// Index 5 is Exit.
		t.menuScreen.setSelectedIndex(5, true);
		t.menuScreen.commandAction(List.SELECT_COMMAND, t.menuScreen);
	}
}
