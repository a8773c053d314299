import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: loads the languages, opens the clock canvas in the language chosen last, and keeps
 * that choice in a record store.
 */
public final class WorldClock3D extends MIDlet
{
  private static final String LANGUAGE_STORE = "language";

  /**
   * The language id; it names the resource /<localeId>.txt.
   */
  public String localeId;
  public Vector languageNames;
  /**
   * True on a first start, where the canvas offers OK and Cancel.
   */
  public boolean firstStart;
  /**
   * True while a saved language waits for the canvas to load it.
   */
  public boolean loadPending;
  private WorldClockCanvas canvas;

  protected void startApp() throws MIDletStateChangeException
  {
    if (canvas == null)
    {
      LocalizedText.loadLocales(this);
      refreshLanguageNames();
      byte[] saved = SaveStore.readRecord(LANGUAGE_STORE);

      if (saved != null)
      {
        localeId = new String(saved);
        loadPending = true;
      }
      else
      {
        localeId = localeIdAt(0);
        firstStart = true;
      }

      try
      {
        canvas = new WorldClockCanvas(new LocalizedText(localeIdAt(0)), this);
      }
      catch (IOException exception)
      {
        throw new MIDletStateChangeException(exception.toString());
      }
    }

    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  public void refreshLanguageNames()
  {
    languageNames = new Vector();

    for (int index = 0; index < LocalizedText.localeTitles.length; index++)
    {
      languageNames.addElement(LocalizedText.localeTitles[index]);
    }
  }

  public String localeIdAt(int index)
  {
    return LocalizedText.localeNames[index];
  }

  public int currentLanguageIndex()
  {
    for (int index = 0; index < LocalizedText.localeNames.length; index++)
    {
      if (LocalizedText.localeNames[index].equals(localeId))
      {
        return index;
      }
    }

    return -1;
  }

  /**
   * Keeps the language, so the next start opens in it.
   */
  public void commit()
  {
    try
    {
      SaveStore.writeRecord(LANGUAGE_STORE, localeId.getBytes());
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public void cancel()
  {
    notifyDestroyed();
  }

  public void showInfo()
  {
    Alert alert = new Alert(canvas.resources.infoLabel,
        getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version"), null, AlertType.INFO);
    // The one-argument form returns to the canvas on dismissal. In MicroEmulator it also waits its
    // turn behind the emulator's own return to the canvas after a command chosen from its menu.
    Display.getDisplay(this).setCurrent(alert);
  }
}
