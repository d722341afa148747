/*
 * Drives the application as a MIDlet. The constructor loads the language strings and intro sprites
 * and starts a worker thread. run then plays the intro, loads the game sprites and loops forever
 * through menu, game and high score entry. The display is switched from that worker thread, while
 * commandAction, called from the user interface, signals it through the volatile nameEntered flag.
 * The key arrays list the codes accepted for each action and are checked with contains.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Titanic extends MIDlet implements Runnable, CommandListener {
	public static Titanic instance;
	
	// Screen width and height constants
	public final static int	SCREEN_WIDTH = 176;
	public final static int	SCREEN_HEIGHT = 208;
	
	// Utility methods
	public static Font getBoldFont()	{ return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM); }
	public static Font getPlainFont()	{ return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); }
	
	public Random random = new Random();
	
	public HighscoreStore highscores = new HighscoreStore();

	public ResourceLoader resourceLoader;
	public IntroScreen introScreen;
	public MainMenu menuScreen;
	public GameScreen gameScreen;
	public Form highscoreForm;
	public volatile boolean nameEntered;
	
	public Thread thread;

	/* Keyboard definitions */
	public static int[] leftKeys =  { Canvas.KEY_NUM4, -3 };
	public static int[] rightKeys = { Canvas.KEY_NUM6, -4 };
	public static int[] upKeys =    { Canvas.KEY_NUM2, -1 };
	public static int[] downKeys =  { Canvas.KEY_NUM8, -2 };
	public static int[] fireKeys =  { Canvas.KEY_NUM5, -5 };
	public static int[] leftSoftKeys =  { FullCanvas.KEY_SOFTKEY1 };
	public static int[] rightSoftKeys = { -7 };
	
	public static boolean soundOn;	// True when sounds are on
	public static boolean gameStarted;

	/**
	 * Linear membership test: true if a appears anywhere in b.
	 */
	public static boolean contains(int a, int[] b) {
		for (int i = 0; i < b.length; i++)
			if (b[i] == a) return true;
		return false;
	}

    public void destroyApp(boolean unconditional)
    {
    	Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
    }
    
    /**
     * Called when the Application is paused
     */
    public void pauseApp()
    {
        notifyPaused();
    }
    
    public Titanic()
    {
    	Localization.load();
    	// run reaches the display through this static reference.
    	instance = this;

    	// Load the title screen
    	ResourceLoader.loadGroup(0);
    	introScreen = new IntroScreen();
    	
    	thread = new Thread(this);
    	thread.start();
    }

    public void startApp() {
    	// After the intro a resume keeps the shown screen; setCurrent(null) would hide the game.
    	if (introScreen != null)
    		Display.getDisplay(this).setCurrent(introScreen);
    }
    
    public void run() {
    	// Blocks until the intro's soft key ends its loop.
    	introScreen.runIntro();
    	
    	System.gc();
    	
    	// Load the game
    	ResourceLoader.loadGroup(1);
    	
    	// Intro screen done, create the other screens
    	gameScreen = new GameScreen();
    	menuScreen = new MainMenu();
    
    	while (true) {
	    	// Ok, show the menu
    		menuScreen.buildHighscoreForm();

    		Display.getDisplay(Titanic.instance).setCurrent(menuScreen);
	
	    	// Dropping the last reference lets the intro's sprites be collected.
	    	introScreen = null;
	    	
	    	// Wait for the user to select an item
	    	menuScreen.waitForSelection();
	    	
	    	// Get sound option
	    	soundOn = menuScreen.soundFlags[0];
	    	gameStarted = false;
	    	
	    	// Start the game
	    	gameScreen.restart();
	        Display.getDisplay(Titanic.instance).setCurrent(gameScreen);
	        gameScreen.gameLoop();
	        
	        if (highscores.qualifies(gameScreen.score)) {
	    		// Eight characters matches the eight name bytes each high score record stores.
	    		TextField t = new TextField(Localization.get("EnterName"), "", 8, TextField.ANY);

	    		highscoreForm = new Form(Localization.get("MenuHighscore"));
	    		highscoreForm.append(Localization.get("HighscoreText"));
	    		highscoreForm.append(t);
				Display.getDisplay(Titanic.instance).setCurrent(highscoreForm);
				highscoreForm.setCommandListener(this);

	    		// Create accept command
	    		acceptCommand = new Command(Localization.get("Accept"), Command.SCREEN, 0);
	    		highscoreForm.addCommand(acceptCommand);
	    		
	        	nameEntered = false;
	        	// Spins on this thread until any command on the form sets nameEntered; volatile
	        	// makes that write visible here.
	        	while (!nameEntered) { }

	    		highscoreForm = new Form(Localization.get("MenuHighscore"));
	    		highscoreForm.append(Localization.get("PleaseWait"));
				Display.getDisplay(Titanic.instance).setCurrent(highscoreForm);
	    		
	    		// insert drops the lowest entry, then save rewrites the whole store.
	    		highscores.insert(t.getString(), gameScreen.score);
				highscores.save();
	        }
    	}
    }
	
	public Command acceptCommand;
	public void commandAction(Command c, Displayable d) {
		// Any command on the high score form counts as accepting the name.
		nameEntered = true;
	}
}
