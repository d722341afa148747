/*
 * Boots the game once in MicroEmulator's headless launcher, then checks it end to end through
 * GameSteps. GameSteps is loaded by the MIDlet's class loader and held only as a
 * java.util.function.Function, a type both loaders see. Each test passes a step name to run and
 * compares the text it returns. Name order makes the t-number prefixes the run order. Later tests
 * rely on what earlier ones leave behind, such as the menu showing and the high-score table
 * changed by t11 and t12.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.function.Function;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Starts the game in MicroEmulator, as a phone would, and drives it through GameSteps. The tests
 * share the one running game and run in name order; Exit comes last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class GameTest {
	static MIDlet midlet;
	static Function<String, Object> steps;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void startGame() throws Exception {
		// Starts the emulator with Titanic as the MIDlet; getCurrentMIDlet then returns that
		// instance.
		Headless.main(new String[] { "Titanic" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// Requires GameSteps to have a public no-argument constructor on the MIDlet's class path.
		steps = (Function<String, Object>) midlet.getClass().getClassLoader().loadClass("GameSteps")
				.getDeclaredConstructor().newInstance();
	}

	static Object run(String step) throws Throwable {
		Object result = steps.apply(step);
		// A step returns its failure as a value; rethrowing it fails the test with that step's own
		// exception and stack trace.
		if (result instanceof Throwable)
			throw (Throwable) result;
		return result;
	}

	@Test
	void t01Start() throws Throwable {
		assertEquals("splash true, intro true, menu", run("start"));
	}

	@Test
	void t02Menu() throws Throwable {
		assertEquals("Oil Rig Repair: Start Highscores Instructions About Options Exit", run("menu"));
	}

	@Test
	void t03Highscores() throws Throwable {
		// The default table has nine rows, 900 down to 100, each held in a StringItem.
		assertEquals("Highscores:1.  Max|\n900\n|2.  Rick|\n800\n|3.  Joe|\n700\n|4.  Bill|\n600\n|5.  John|"
				+ "\n500\n|6.  Luke|\n400\n|7.  Bruce|\n300\n|8.  Eddie|\n200\n|9.  George|\n100\n|back",
				run("highscores"));
	}

	@Test
	void t04Instructions() throws Throwable {
		String s = (String) run("instructions");
		assertTrue(s.startsWith("Instructions:Collect the three tools"), s);
		assertTrue(s.contains("leak to mend it.\nWalk: 4 and 6") && s.endsWith("|back"), s);
	}

	@Test
	void t05About() throws Throwable {
		assertEquals("About:Oil Rig Repair\nA small platform game on an oil rig.\n"
				+ "Art, sounds and texts are placeholders.|back", run("about"));
	}

	@Test
	void t06Options() throws Throwable {
		assertEquals("sound true, Options, back, sound false", run("options"));
	}

	@Test
	void t07PlayLevel() throws Throwable {
		assertEquals("right 367, left 208, down 272, up 112, jump 4, enemy down", run("playLevel"));
	}

	@Test
	void t08CompleteLevels() throws Throwable {
		// A level that fails to load or scores other than 30 adds text here and fails.
		assertEquals("0 1 2 3 4 5 6 7 8 9 complete", run("completeLevels"));
	}

	@Test
	void t09Pause() throws Throwable {
		assertEquals("paused true, clock true, running true, menu", run("pause"));
	}

	@Test
	void t10LoseLives() throws Throwable {
		assertEquals("lives 2 1 0, game over", run("loseLives"));
	}

	@Test
	void t11EnterHighscore() throws Throwable {
		// Tester takes the last row, and George's 100 drops out.
		assertEquals("Max 900,Rick 800,Joe 700,Bill 600,John 500,Luke 400,Bruce 300,Eddie 200,Tester,"
				+ " loaded true, then no name asked", run("enterHighscore"));
	}

	@Test
	void t12HighscoreStore() throws Throwable {
		assertEquals("true false, N0 900,N1 800,N2 700,Ann 650,N3 600,N4 500,N5 400,N6 300,N7 200,"
				+ " loaded true, ten records 1", run("highscoreRules"));
	}

	@Test
	void t13Localization(@TempDir Path dir) throws Throwable {
		Files.createDirectory(dir.resolve("res"));
		Files.write(dir.resolve("res/language.txt"),
				"\uFEFFA = \"one\\ntwo \u0100\"\r\n \t\r\nB = \"back\\\\slash\"\r\n".getBytes(StandardCharsets.UTF_16LE));
		ClassLoader loader = MIDletResourceLoader.classLoader;
		// A null parent limits lookups to the temp directory; finally restores the game's loader
		// for later tests.
		MIDletResourceLoader.classLoader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, null);
		try {
			assertEquals("one\ntwo \u0100|back\\slash|null", run("localization"));
		} finally {
			MIDletResourceLoader.classLoader = loader;
		}
	}

	@Test
	void t14ResourceLoader() throws Throwable {
		assertEquals("true 0 0 true null", run("resourceLoader"));
	}

	@Test
	void t15Player() throws Throwable {
		assertEquals("lives 2, fire at once 0, after 500 ms 5, off the ladder at 272", run("playerRules"));
	}

	@Test
	void t16Enemy() throws Throwable {
		assertEquals("monster false true, pirate false true, throws false true false false, turns 2 1 1",
				run("enemyRules"));
	}

	@Test
	void t17Bomb() throws Throwable {
		assertEquals("false true 100 true false", run("bombRules"));
	}

	@Test
	void t18Grabber() throws Throwable {
		// Paused time is left out, and 10 is the lowest value returned.
		assertEquals("55 60 10", run("grabberRules"));
	}

	@Test
	void t19ScoreDigits() throws Throwable {
		assertEquals("5@156 0@138 3@120 - - ", run("scoreDigits"));
	}

	@Test
	void t20MapView() throws Throwable {
		assertEquals("208,112 112,46 0,0", run("mapView"));
	}

	@Test
	void t21RectAndMathUtil() {
		Rect r = new Rect(10, 20, 30, 40);
		// Edges at x + width and y + height are excluded: (39, 59) is inside, (40, 30) is not.
		assertTrue(r.contains(10, 20) && r.contains(39, 59));
		assertFalse(r.contains(40, 30) || r.contains(20, 60) || r.contains(9, 30));
		assertTrue(r.intersects(new Rect(39, 59, 5, 5)));
		assertFalse(r.intersects(new Rect(40, 20, 5, 5)) || r.intersects(new Rect(10, 60, 5, 5)));
		assertEquals(255, MathUtil.toUnsigned((byte) -1));
		// The result carries the sign of the first argument: 5 & 3 = 1, so -5 gives -1.
		assertEquals(-1, MathUtil.andWithSign(-5, 3));
		assertEquals(1, MathUtil.andWithSign(5, 3));
		assertEquals(1, MathUtil.andAbs(-5, 3));
		assertEquals(4, MathUtil.abs(-4));
	}

	@Test
	void t99Exit() throws Throwable {
		run("exit");
		// After Exit the emulator keeps no context for the MIDlet.
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
