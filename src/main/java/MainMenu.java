/*
 * The title menu and its sub-screens, with this object as the command listener for all of them.
 * The game thread calls waitForSelection, which polls every 50 ms until the Start entry sets done;
 * the other entries swap the current Displayable to a form or the options list, and each of those
 * returns here through its Back command. Sound choices are copied into soundFlags only when the
 * options list is left.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MainMenu extends List implements CommandListener
{
    public MIDlet midlet = null;
    public Form highscoreForm = null;
    public Form instructionsForm = null;
    public Form aboutForm = null;
    public List optionsList = null;

    /**
     * Checked states for the options list; the constructor preselects from it and commandAction
     * refreshes it on Back.
     */
    public boolean[] soundFlags
        = { true, true };

    public void commandAction(Command c, Displayable d)
    {
        if (d == this)
        {
            // In an IMPLICIT list, choosing an entry arrives here with d as this list, so the
            // selected index picks the action.
            int index = this.getSelectedIndex();

            if (index == 0)
            {
                // Start only releases the thread waiting in waitForSelection; this method does not
                // change the display for it.
                System.gc();
                done = true;
            }

            if (index == 1)
            {
                Display.getDisplay(midlet).setCurrent(highscoreForm);
            }
            else if (index == 2)
            {
                Display.getDisplay(midlet).setCurrent(instructionsForm);
            }
            else if (index == 3)
            {
                Display.getDisplay(midlet).setCurrent(aboutForm);
            }
            else if (index == 4)
            {
                Display.getDisplay(midlet).setCurrent(optionsList);
            }
            else if (index == 5)
            {
                // Exit clears the display before asking the MIDlet to destroy itself.
                Display.getDisplay(midlet).setCurrent(null);
                Titanic.instance.destroyApp(true);
            }
        }
        else if (d == highscoreForm)
        {
            Display.getDisplay(midlet).setCurrent(this);
        }
        else if (d == instructionsForm)
        {
            Display.getDisplay(midlet).setCurrent(this);
        }
        else if (d == aboutForm)
        {
            Display.getDisplay(midlet).setCurrent(this);
        }
        else if (d == optionsList)
        {
            // Reads the checkbox states back into soundFlags before returning to the menu.
            optionsList.getSelectedFlags(soundFlags);
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    /**
     * Volatile so the value set by commandAction on the UI event thread is seen by the polling
     * loop in waitForSelection.
     */
    public volatile boolean done = false;
    public void waitForSelection()
    {
        // Clears any earlier selection first, so each call waits for a fresh Start.
        done = false;
        while (!done)
        {
            try { Thread.sleep(50); }
            catch (Exception ex) { }
        }
    }

    public MainMenu()
    {
        // Entry order here defines the indices commandAction tests, 0 for Start through 5 for
        // Exit.
        super(Localization.get("GameTitle"), List.IMPLICIT);

        midlet = Titanic.instance;

        this.append(Localization.get("MenuStart"), null);
        this.append(Localization.get("MenuHighscore"), null);
        this.append(Localization.get("MenuInstructions"), null);
        this.append(Localization.get("MenuAbout"), null);
        this.append(Localization.get("MenuOptions"), null);
        this.append(Localization.get("MenuExit"), null);

        aboutForm = new Form(Localization.get("MenuAbout"));
        aboutForm.append(Localization.get("MenuAboutText"));
        aboutForm.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
        aboutForm.setCommandListener(this);

        optionsList = new List(Localization.get("MenuOptions"), List.MULTIPLE);
        optionsList.append(Localization.get("MenuOptionsSounds"), null);
        optionsList.setSelectedFlags(soundFlags);
        optionsList.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
        optionsList.setCommandListener(this);

        instructionsForm = buildInstructionsForm();

        this.setCommandListener(this);
    }

    /**
     * Not called by the constructor, so highscoreForm stays null until this runs; it rebuilds the
     * form from HighscoreStore with a numbered name line and a score line per entry.
     */
    public void buildHighscoreForm()
    {
        highscoreForm = new Form(Localization.get("MenuHighscore"));
        for (int i=0; i<HighscoreStore.names.length; i++)
        {
            highscoreForm.append((i+1) + ".  " + HighscoreStore.names[i]);
            highscoreForm.append("\n" + HighscoreStore.scores[i] + "\n");
        }
        highscoreForm.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
        highscoreForm.setCommandListener(this);
    }

    private Form buildInstructionsForm()
    {
        Form ret = new Form(Localization.get("MenuInstructions"));
        ret.append(Localization.get("MenuInstructionsText"));
        ret.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
        ret.setCommandListener(this);
        return ret;
    }
}
