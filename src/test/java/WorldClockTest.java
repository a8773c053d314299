/*
 * Each test boots WorldClock3D anew through Headless.main, waits until its canvas is shown, then
 * sends key presses and command actions through DisplayAccess. Results are checked in two ways: by
 * reading public fields of the canvas and its models (screenState, yawAngle, saveStore, clock,
 * resources), and by painting into the recording Screen to see which strings appear and in which
 * colour. Reflection helpers find fields and methods by name. Fixed sleeps after every key or
 * command give the emulator's event thread time to act before the next check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the real WorldClock3D in MicroEmulator's headless emulator and drives its canvas with
 * keys and commands. The MIDlet's classes live in MicroEmulator's class loader, so they are reached
 * through the shared MIDP types and reflection.
 */
public class WorldClockTest
{
  /**
   * Key codes handed unchanged to DisplayAccess.keyPressed; digit keys are sent as their
   * characters instead, as press('2') does.
   */
  private static final int UP = -1;
  private static final int DOWN = -2;
  private static final int LEFT = -3;
  private static final int RIGHT = -4;
  private static final int FIRE = -5;
  /**
   * Milliseconds in an hour; an int, so noon is built as 12L * HOUR wherever a long is needed.
   */
  private static final int HOUR = 3600000;

  private Displayable canvas;

  /**
   * Records what a paint draws: each string with the colour it was drawn in.
   */
  static final class Screen extends Graphics
  {
    /**
     * The two lists run in parallel: the colour at an index is the one in force when the text at
     * that index was drawn.
     */
    final List texts = new ArrayList();
    final List colors = new ArrayList();
    private int color;

    public void setColor(int rgb)
    {
      color = rgb;
    }

    public void drawString(String text, int x, int y, int anchor)
    {
      texts.add(text);
      colors.add(Integer.valueOf(color));
    }

    public void setFont(javax.microedition.lcdui.Font font)
    {
    }

    public void fillRect(int x, int y, int width, int height)
    {
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
    }

    public void drawImage(javax.microedition.lcdui.Image image, int x, int y, int anchor)
    {
    }

    int colorOf(String text)
    {
      // lastIndexOf reports the colour of the latest drawing of the text; a text that was never
      // drawn gives index -1 and makes get throw.
      return ((Integer) colors.get(texts.lastIndexOf(text))).intValue();
    }
  }

  @Before
  public void start() throws Exception
  {
    // The arguments select an in-memory record store, the descriptor that supplies the MIDlet's
    // properties, and the MIDlet class to start.
    Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "WorldClock3D.jad", "WorldClock3D"});
    canvas = waitForCanvas();
  }

  private Displayable waitForCanvas() throws Exception
  {
    // Polls for at most 100 × 50 ms, about five seconds. The class is matched by name because the
    // canvas class comes from the emulator's loader. The canvas must also report its public
    // visible field as true, and 200 ms more are allowed before it is used.
    for (int tries = 0; tries < 100; tries++)
    {
      Displayable current = display().getCurrent();
      if (current != null && current.getClass().getName().equals("WorldClockCanvas") && get(current, "visible").equals(Boolean.TRUE))
      {
        Thread.sleep(200);
        return current;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the canvas did not open");
  }

  private static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  private static Object get(Object target, String name) throws Exception
  {
    // getField only reaches public fields, inherited ones included, so only public members of the
    // MIDlet can be read or set this way.
    return target.getClass().getField(name).get(target);
  }

  private static void set(Object target, String name, Object value) throws Exception
  {
    target.getClass().getField(name).set(target, value);
  }

  private static Object call(Object target, String name, Object[] args) throws Exception
  {
    // The first public method with a matching name and argument count is invoked; argument types
    // are not compared, and boxed Integer arguments are unboxed by reflection.
    Method[] methods = target.getClass().getMethods();
    for (int index = 0; index < methods.length; index++)
    {
      if (methods[index].getName().equals(name) && methods[index].getParameterTypes().length == args.length)
      {
        return methods[index].invoke(target, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  private int screen() throws Exception
  {
    return ((Integer) get(canvas, "screenState")).intValue();
  }

  private Object saveStore() throws Exception
  {
    return get(canvas, "saveStore");
  }

  private Object region(int index) throws Exception
  {
    return call(saveStore(), "regionAt", new Object[] {Integer.valueOf(index)});
  }

  private Object city(int index) throws Exception
  {
    return ((Vector) get(saveStore(), "cities")).elementAt(index);
  }

  private String format(long time) throws Exception
  {
    // formatTime reads the date in GMT, so a time of 12 * HOUR gives "12:00" in the 24-hour
    // format.
    return (String) call(saveStore(), "formatTime", new Object[] {new Date(time), get(get(canvas, "clock"), "localeId")});
  }

  private Screen paint() throws Exception
  {
    Screen screen = new Screen();
    // Drives the canvas's own paint with the recording Graphics, so nothing reaches the emulator's
    // display.
    call(canvas, "paint", new Object[] {screen});
    return screen;
  }

  /**
   * Paints until the screen shows the text, as the list and menu texts wait a few frames.
   */
  private Screen waitFor(String text) throws Exception
  {
    Screen screen = null;
    // Up to 40 paints 50 ms apart, about two seconds, before the test fails and lists what was
    // shown.
    for (int tries = 0; tries < 40; tries++)
    {
      screen = paint();
      if (screen.texts.contains(text))
      {
        return screen;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not shown: " + text + " in " + screen.texts);
  }

  private void press(int key) throws Exception
  {
    // Each press is a pressed/released pair followed by a 150 ms pause; hold keeps the key down
    // for the given time, so the distance the globe turns depends on millis.
    display().keyPressed(key);
    display().keyReleased(key);
    Thread.sleep(150);
  }

  private void hold(int key, int millis) throws Exception
  {
    display().keyPressed(key);
    Thread.sleep(millis);
    display().keyReleased(key);
    Thread.sleep(150);
  }

  private void command(String label) throws Exception
  {
    // Labels are matched exactly, so a German run has to ask for "Menü". The command is dispatched
    // to the current displayable just as a menu choice would be.
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int index = 0; index < commands.size(); index++)
    {
      Command command = ((CommandUI) commands.elementAt(index)).getCommand();
      if (command.getLabel().equals(label))
      {
        display().commandAction(command, display().getCurrent());
        Thread.sleep(150);
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }

  /**
   * Moves down a menu or list until the entry shows as selected, then presses OK.
   */
  private void choose(String entry) throws Exception
  {
    // The selected entry is painted as "< entry >". If some other entry is marked, DOWN moves on;
    // if nothing is marked yet, the list has not appeared, so the loop only waits. The entry must
    // be reached within 10 steps.
    for (int step = 0; step < 10; step++)
    {
      Screen screen = paint();
      if (screen.texts.contains("< " + entry + " >"))
      {
        command("OK");
        return;
      }
      if (screen.texts.toString().indexOf("< ") >= 0)
      {
        press(DOWN);
      }
      else
      {
        Thread.sleep(50);
      }
    }
    throw new AssertionError("no entry " + entry);
  }

  private void menu(String entry) throws Exception
  {
    command("Menu");
    choose(entry);
  }

  private void option(String entry) throws Exception
  {
    menu("Options");
    choose(entry);
  }

  private void press(int key, int times) throws Exception
  {
    for (int step = 0; step < times; step++)
    {
      press(key);
    }
  }

  private static String[] labels(Object zone) throws Exception
  {
    return (String[]) get(zone, "labels");
  }

  /**
   * offset is in milliseconds. For example, if the screen was painted at 10:00:59 and the check
   * runs at 10:01:00, now formats as 10:01 while before matches the painted 10:00.
   */
  private String time(Screen screen, int offset) throws Exception
  {
    // The minute may turn between the paint and this check; the later reading then matches.
    String before = format(System.currentTimeMillis() + offset - 60000);
    String now = format(System.currentTimeMillis() + offset);
    return screen.texts.contains(before) ? before : now;
  }

  /**
   * The region whose first label the screen shows, or -1.
   */
  private int regionShown(Screen screen) throws Exception
  {
    // Tries all 27 regions in order and returns the lowest index whose first label was drawn.
    for (int index = 0; index < 27; index++)
    {
      if (screen.texts.contains(labels(region(index))[0]))
      {
        return index;
      }
    }
    return -1;
  }

  private String cityName(int index) throws Exception
  {
    return (String) get(city(index), "name");
  }

  private void restoreGlobe(int yaw) throws Exception
  {
    // Writes a saved view for screen 1 with the given yaw and a second value of 0; choosing
    // "Restore view" then applies it without any key turning.
    call(saveStore(), "save", new Object[] {Integer.valueOf(1), Integer.valueOf(yaw), Integer.valueOf(0)});
    menu("Restore view");
  }

  private int[] savedState() throws Exception
  {
    // readState fills zeros when no record exists, so a 0 in the first slot also means that
    // nothing is saved.
    return (int[]) call(saveStore(), "readState", new Object[0]);
  }

  private static boolean flag(Object target, String name) throws Exception
  {
    return ((Boolean) get(target, name)).booleanValue();
  }

  @Test
  public void startsOnTheGlobeWithTheUtcRegionInView() throws Exception
  {
    assertEquals(1, screen());
    Screen screen = paint();
    // Region 11 is the one with offset 0, and its time is drawn with no added offset.
    assertEquals(11, regionShown(screen));
    assertEquals(0, ((Integer) get(region(11), "offset")).intValue());
    assertTrue(screen.texts.containsAll(java.util.Arrays.asList(labels(region(11)))));
    assertTrue(screen.texts.contains(time(screen, 0)));
  }

  @Test
  public void turningTheGlobeChangesTheRegion() throws Exception
  {
    hold(LEFT, 600);
    int west = regionShown(paint());
    // Holding LEFT turns toward lower region indices, which are west of UTC; a longer RIGHT hold
    // then has to pass back east of the west region reached.
    assertTrue("west of UTC: " + west, west >= 0 && west < 11);
    hold(RIGHT, 1200);
    assertTrue(regionShown(paint()) > west);
  }

  @Test
  public void cityListMovesWrapsAndJumpsByLetter() throws Exception
  {
    command("Select");
    assertEquals(2, screen());
    // Key 2 jumps to Algiers and a second press of 2 moves to Baghdad, while key 3 goes to Dakar;
    // UP from Algiers shows Kuala Lumpur.
    press('2');
    waitFor("< Algiers >");
    press(UP);
    waitFor("< Kuala Lumpur >");
    press(DOWN);
    press(DOWN);
    waitFor("< Anchorage >");
    press('2');
    waitFor("< Baghdad >");
    press('3');
    waitFor("< Dakar >");
  }

  @Test
  public void crosshairPicksTheNearestCity() throws Exception
  {
    command("Select");
    command("Select");
    assertEquals(3, screen());
    String before = (String) paint().texts.get(1);
    hold(LEFT, 700);
    String after = (String) paint().texts.get(1);
    assertNotEquals(before, after);
    // Converts the canvas angle to the yaw used in city records. The horizontal distance wraps
    // around a 4096 turn: for dx = 4000 the loop uses min(4000, 96) = 96.
    int yaw = 4096 - ((Integer) get(canvas, "yawAngle")).intValue();
    int nearest = -1;
    int best = Integer.MAX_VALUE;
    // 93 is the number of city records searched.
    for (int index = 0; index < 93; index++)
    {
      int dx = Math.abs(yaw - ((Integer) get(city(index), "yaw")).intValue());
      int dy = 1024 - ((Integer) get(city(index), "pitch")).intValue();
      int distance = (int) Math.sqrt(Math.min(dx, 4096 - dx) * Math.min(dx, 4096 - dx) + dy * dy);
      if (distance < best)
      {
        best = distance;
        nearest = index;
      }
    }
    assertEquals(cityName(nearest), after);
    command("Select");
    assertEquals(1, screen());
  }

  @Test
  public void saveAndRestoreView() throws Exception
  {
    menu("Restore view");
    assertEquals(1, screen());
    // With nothing saved, restoring still lands on the globe, at a yaw angle of 2048.
    assertEquals(2048, ((Integer) get(canvas, "yawAngle")).intValue());

    hold(LEFT, 300);
    Object saved = get(canvas, "yawAngle");
    menu("Save view");
    assertEquals(1, savedState()[0]);
    assertEquals(saved, Integer.valueOf(savedState()[1]));
    hold(RIGHT, 300);
    assertNotEquals(saved, get(canvas, "yawAngle"));
    menu("Restore view");
    assertEquals(1, screen());
    assertEquals(saved, get(canvas, "yawAngle"));

    command("Select");
    press('2');
    waitFor("< Algiers >");
    menu("Save view");
    // Saved from the city screen, the state holds screen 3 and the index of the first city, which
    // is Algiers.
    assertEquals(3, savedState()[0]);
    assertEquals(0, savedState()[1]);
    press(DOWN);
    waitFor("< Anchorage >");
    menu("Restore view");
    assertEquals(3, screen());
    assertEquals("Algiers", paint().texts.get(1));
  }

  @Test
  public void twelveHourClockChangesEveryTime() throws Exception
  {
    long noon = 12L * HOUR;
    assertEquals("12:00", format(noon));
    option("12-hour clock");
    assertEquals(9, screen());
    // FIRE picks the first row, turning the 12-hour clock on and returning to screen 5. formatTime
    // checks the flag on every call, so the same noon value now formats as "12:00 PM".
    press(FIRE);
    assertEquals(5, screen());
    assertEquals("12:00 PM", format(noon));
    command("Back");
    command("Back");
    assertTrue(paint().texts.get(0).toString().matches("\\d{1,2}:\\d\\d [AP]M"));
    option("12-hour clock");
    // DOWN then FIRE picks the second row, which gives the 24-hour format back.
    press(DOWN);
    press(FIRE);
    assertEquals("12:00", format(noon));
  }

  /**
   * Chooses a row of the summer-time screen and returns to the screen the menu came from.
   */
  private void summerTime(int row) throws Exception
  {
    option("Summer time");
    assertEquals(8, screen());
    // Row 0 clears the choice, row 1 is On and row 2 is Off; the two Back commands leave the
    // options and then the menu.
    press(DOWN, row);
    press(FIRE);
    command("Back");
    command("Back");
  }

  @Test
  public void summerTimeForACity() throws Exception
  {
    command("Select");
    press('6');
    waitFor("< Madrid >");
    Object madrid = city(46);
    summerTime(1);
    assertTrue(flag(madrid, "dstOn"));
    Screen screen = paint();
    // Madrid at +1 hour, plus the one-hour shift that On forces, is drawn in 0xffff00; with Off or
    // with no choice, its +1 hour time is drawn in 0xffffff.
    String shifted = time(screen, 2 * HOUR);
    assertEquals(0xffff00, screen.colorOf(shifted));

    summerTime(2);
    assertTrue(flag(madrid, "dstOff"));
    screen = paint();
    assertEquals(0xffffff, screen.colorOf(time(screen, HOUR)));

    summerTime(0);
    assertFalse(flag(madrid, "dstOn") || flag(madrid, "dstOff"));
    screen = paint();
    assertEquals(0xffffff, screen.colorOf(time(screen, HOUR)));
  }

  @Test
  public void summerTimeForARegionAndItsLevels() throws Exception
  {
    restoreGlobe(1550);
    assertEquals(14, regionShown(paint()));
    summerTime(1);
    Screen screen = paint();
    assertEquals(0xffff00, screen.colorOf(time(screen, 4 * HOUR)));
    summerTime(2);
    assertTrue(flag(region(14), "dstOff"));
    // With Off set, the +4 hour time of region 14 is not drawn at all.
    assertFalse(paint().texts.contains(format(System.currentTimeMillis() + 4 * HOUR)));
    summerTime(0);
    assertFalse(flag(region(14), "dstOn") || flag(region(14), "dstOff"));

    restoreGlobe(2750);
    Object zone = region(7);
    Object child = get(zone, "child");
    Object grandchild = get(child, "child");
    // The rows come three per level, in the order clear, On, Off: rows 0–2 belong to the zone,
    // rows 3–5 to its child and rows 6–8 to its grandchild. So row 4 sets the child's On, row 8
    // the grandchild's Off, and row 6 clears the grandchild. Row 0 clears only the zone, so the
    // child keeps its On.
    summerTime(1);
    assertTrue(flag(zone, "dstOn"));
    summerTime(4);
    assertTrue(flag(child, "dstOn"));
    summerTime(8);
    assertTrue(flag(grandchild, "dstOff"));
    summerTime(6);
    assertFalse(flag(grandchild, "dstOff"));
    summerTime(0);
    assertFalse(flag(zone, "dstOn"));
    assertTrue(flag(child, "dstOn"));
  }

  /**
   * Makes choices and saves a view, then answers the reset question.
   */
  private void reset(String answer) throws Exception
  {
    // Saves screen 3 with city 46 and sets summer-time flags directly on a city and on a child
    // zone. The checks after Yes therefore show that the reset also walks the child chain.
    call(saveStore(), "save", new Object[] {Integer.valueOf(3), Integer.valueOf(46), Integer.valueOf(0)});
    set(city(46), "dstOn", Boolean.TRUE);
    set(get(region(7), "child"), "dstOn", Boolean.TRUE);
    option("Reset");
    assertEquals(7, screen());
    command(answer);
    assertEquals(5, screen());
  }

  @Test
  public void resetClearsChoicesAndTheSavedViewOnlyOnYes() throws Exception
  {
    // "No" leaves the saved view and both flags as they were; "Yes" deletes the record, after
    // which readState reports zeros, and clears the flags.
    reset("No");
    assertEquals(3, savedState()[0]);
    assertTrue(flag(city(46), "dstOn"));
    assertTrue(flag(get(region(7), "child"), "dstOn"));

    command("Back");
    command("Back");
    reset("Yes");
    assertEquals(0, savedState()[0]);
    assertFalse(flag(city(46), "dstOn"));
    assertFalse(flag(get(region(7), "child"), "dstOn"));
  }

  private void restart() throws Exception
  {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    // Restarts the MIDlet inside the same emulator, so the stored language record survives the
    // restart.
    canvas = waitForCanvas();
  }

  @Test
  public void languageChoiceLoadsGermanAndIsKept() throws Exception
  {
    option("Language");
    assertEquals(10, screen());
    press(DOWN);
    press(FIRE);
    assertEquals(1, screen());
    // The second language is "de"; city names and labels are read again in German.
    assertEquals("de", get(get(canvas, "clock"), "localeId"));
    assertEquals("Optionen", get(get(canvas, "resources"), "optionsLabel"));
    assertEquals("Athen", cityName(3));
    restart();
    assertEquals("Optionen", get(get(canvas, "resources"), "optionsLabel"));
    command("Menü");
    assertEquals(4, screen());

    // selectLanguage switches the names back to English without writing the language record, so
    // after the next restart the German choice still applies.
    call(canvas, "selectLanguage", new Object[] {Integer.valueOf(0)});
    assertEquals("Athens", cityName(3));
    restart();
    assertEquals("Athen", cityName(3));
  }

  @Test
  public void helpPagesStopAtTheirEnds() throws Exception
  {
    menu("Help");
    assertEquals(6, screen());
    // LEFT on page 1 keeps "1/4", and five RIGHT presses stop at "4/4".
    waitFor("1/4");
    press(LEFT);
    waitFor("1/4");
    press(RIGHT, 5);
    String[] lines = (String[]) get(get(canvas, "resources"), "helpLines4");
    Screen screen = waitFor("4/4");
    assertTrue(lines.length > 8);
    press(UP);
    assertTrue(paint().texts.contains(lines[0]));
    // Scrolling down by as many steps as the page has lines ends with the last line shown and the
    // first line gone; the same count upward brings the first line back.
    press(DOWN, lines.length);
    screen = paint();
    assertTrue(screen.texts.contains(lines[lines.length - 1]));
    assertFalse(screen.texts.contains(lines[0]));
    press(UP, lines.length);
    assertTrue(paint().texts.contains(lines[0]));

    // A word wider than a line is split, and a word that does not fit after the split-off tail
    // starts a new line: no character is lost.
    Object resources = get(canvas, "resources");
    String text = "Weltzeituhrwerkstattmeisterpruefung Donaudampfschifffahrt Uhr";
    // wrapText is private, so it is reached through getDeclaredMethod and setAccessible. joined
    // removes spaces, so the comparison shows that every other character survives the wrapping.
    Method wrapText = resources.getClass().getDeclaredMethod("wrapText", new Class[] {String.class});
    wrapText.setAccessible(true);
    assertEquals(text.replace(" ", ""), joined((String[]) wrapText.invoke(resources, new Object[] {text})));
    ((Vector) get(resources, "shortTexts")).setElementAt(text, 0);
    // The same text is placed as short text 0, so getWrappedLines(0) must wrap it just as wrapText
    // did.
    assertEquals(text.replace(" ", ""), joined((String[]) call(resources, "getWrappedLines", new Object[] {Integer.valueOf(0)})));
  }

  private static String joined(String[] lines)
  {
    StringBuffer text = new StringBuffer();
    for (int index = 0; index < lines.length; index++)
    {
      text.append(lines[index].replace(" ", ""));
    }
    return text.toString();
  }

  @Test
  public void infoShowsAnAlertAndCancelEndsAFirstStart() throws Exception
  {
    command("Info");
    Displayable alert = display().getCurrent();
    assertTrue(alert instanceof Alert);
    assertEquals("Info", alert.getTitle());
    // The alert shows the MIDlet-Name and MIDlet-Version properties taken from the descriptor.
    assertEquals("World Clock 3D 1.0.0", ((Alert) alert).getString());
    display().commandAction(Alert.DISMISS_COMMAND, alert);
    Thread.sleep(200);
    assertSame(canvas, display().getCurrent());
    // On a first start the canvas offers Cancel; after it, the emulator's current MIDlet is no
    // longer WorldClock3D.
    command("Cancel");
    assertNotEquals("WorldClock3D", MIDletBridge.getCurrentMIDlet().getClass().getName());
  }

  private int[] table(int index) throws Exception
  {
    return (int[]) call(get(canvas, "resources"), "getDstTable", new Object[] {Integer.valueOf(index)});
  }

  /**
   * Whether a city or zone counts its summer time at a time given in the tables' tens of seconds.
   */
  private static boolean summer(Object target, long tens) throws Exception
  {
    String method = target.getClass().getName().equals("City") ? "isInDst" : "isActive";
    // Multiplying by 10000 turns tens of seconds back into milliseconds. In the tests, 360 tens is
    // one hour and 8640 tens is one day.
    return ((Boolean) call(target, method, new Object[] {new Date(tens * 10000)})).booleanValue();
  }

  @Test
  public void summerTimePeriodsAndTheirEdges() throws Exception
  {
    int[] us = table(23);
    Object newYork = city(54);
    // A period includes its start and excludes its end: us[0] counts as summer time, while us[0] -
    // 1 and us[1] do not. us[20] + 360 lies inside the pair starting at us[20], and one day after
    // us[21] is outside every period.
    assertTrue(summer(newYork, us[0]));
    assertTrue(summer(newYork, us[20] + 360));
    assertFalse(summer(newYork, us[0] - 1));
    assertFalse(summer(newYork, us[1]));
    assertFalse(summer(newYork, us[21]));
    assertFalse(summer(newYork, us[21] + 8640));
    assertFalse(summer(city(31), us[0] + 360));
    assertFalse(summer(region(0), us[0] + 360));

    Object london = region(11);
    int[] europe = table(8);
    assertTrue(summer(london, europe[0]));
    set(london, "dstOff", Boolean.TRUE);
    // dstOff overrides the table even at the start of a period, and dstOn counts as summer time
    // even a day after the first period ends.
    assertFalse(summer(london, europe[0]));
    set(london, "dstOff", Boolean.FALSE);
    set(london, "dstOn", Boolean.TRUE);
    assertTrue(summer(london, europe[1] + 8640));
  }

  @Test
  public void twelveHourClockAtNoonAndMidnight() throws Exception
  {
    assertEquals("00:00", format(0));
    assertEquals("09:05", format(9 * HOUR + 300000));
    set(get(canvas, "resources"), "twelveHourClock", Boolean.TRUE);
    assertEquals("12:00 AM", format(0));
    assertEquals("12:00 PM", format(12 * HOUR));
    // Hours 1–11 are written without a leading zero in the 12-hour format; hours 0 and 12 both
    // show as 12, with AM or PM.
    assertEquals("11:59 AM", format(12 * HOUR - 60000));
    assertEquals("1:05 PM", format(13 * HOUR + 300000));
  }

  @Test
  public void regionsRunWestToEastWithTheirChildren() throws Exception
  {
    // The regions are sorted by offset, from −11 hours at index 0 to +12 hours at index 26.
    assertEquals(Integer.valueOf(-11 * HOUR), get(region(0), "offset"));
    assertEquals(Integer.valueOf(12 * HOUR), get(region(26), "offset"));
    Object child = get(region(7), "child");
    assertEquals(Integer.valueOf(31), get(child, "code"));
    assertEquals(Integer.valueOf(33), get(get(child, "child"), "code"));
    assertEquals(null, get(get(child, "child"), "child"));
    child = get(region(13), "child");
    // Child codes are not in order: under region 13 the chain runs 30 and then 28.
    assertEquals(Integer.valueOf(30), get(child, "code"));
    assertEquals(Integer.valueOf(28), get(get(child, "child"), "code"));
    assertEquals(null, get(region(11), "child"));
  }

  @Test
  public void citiesTakeTheirZoneUnlessTheirRecordSetsItsOwn() throws Exception
  {
    assertEquals("Kabul", cityName(38));
    // Kabul's record sets its own offset, 16200000 or 4.5 hours, which replaces the 12600000, 3.5
    // hours, of region 15. New York's record gives no offset of its own, so it takes −5 hours from
    // its zone row.
    assertEquals(Integer.valueOf(16200000), get(city(38), "utcOffset"));
    assertEquals(Integer.valueOf(12600000), get(region(15), "offset"));
    assertEquals(Integer.valueOf(-5 * HOUR), get(city(54), "utcOffset"));

    // Israel's summer time ends before the one of Athens, its zone's table.
    assertEquals("Jerusalem", cityName(36));
    assertEquals("Athens", cityName(3));
    assertTrue(summer(city(36), 108200000));
    assertTrue(summer(city(3), 108200000));
    assertFalse(summer(city(36), 109600000));
    assertTrue(summer(city(3), 109600000));
  }
}
