/*
 * Draws a rotating, zoomable 3D globe with MascotCapsule figures and overlays world-clock text, a
 * city list, a crosshair and several menu screens chosen by screenState. showNotify starts a 50 ms
 * timer that calls tick. tick reads the held game keys to turn, tilt and zoom the globe, runs any
 * pending texture or city work, and requests a repaint. paint renders the globe, marker and
 * backdrop figures, then draws the 2D overlay for the current screen. Key callbacks and soft-key
 * commands change screenState and the row indices. rebuildTexture copies the loaded globe bitmaps
 * into work buffers and recolours the pixels whose mask byte belongs to the current region,
 * choosing a colour table by whether that region's zones are active at the current time.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Listens to its own commands; commandAction passes on only events whose displayable is this
 * canvas, and internal code calls it with this to reuse the back handling.
 */
public final class WorldClockCanvas extends GameCanvas implements CommandListener
{
  public SaveStore saveStore;
  public LocalizedText resources;
  public WorldClock3D clock;
  /**
   * Created in showNotify and cancelled and cleared in hideNotify, so hideNotify relies on
   * showNotify having run first.
   */
  private Timer updateTimer;
  private TimerTask updateTask;

  /**
   * Key bitmask from the previous tick; comparing it with keyStates tells tick whether the held
   * keys changed.
   */
  private int prevKeys;
  /**
   * Step per tick for turning and tilting. tick resets it to 5 when the held keys change and adds
   * 5 each tick they stay the same, then caps it at 35: holding left gives steps 5, 10, 15, 20,
   * 25, 30, 35, 35.
   */
  private int spinSpeed;
  /**
   * Shared by two users: tick stores the getKeyStates bitmask here, and the key callbacks store
   * the raw key code here and clear it to 0 afterwards.
   */
  private int keyStates;
  /**
   * Rotation about X applied to the globe in paint. tick moves it toward ±750 with easing, and
   * viewPitch is kept at 1024 minus this value.
   */
  private int tiltAngle;
  /**
   * Rotation about Y applied to the globe in paint. tick wraps it into 0..4096, and viewYaw is
   * kept at 4096 minus this value.
   */
  public int yawAngle;
  private int backgroundColor;
  private int canvasWidth;
  private int canvasHeight;
  private int fontHeight;
  private int lineHeight;
  private int centerX;
  /**
   * Extra vertical travel once the tilt has reached its limit: up lowers it to -45 and down raises
   * it to 55, in steps of 3. The crosshair is drawn at the canvas middle plus this offset.
   */
  private int slideOffset;
  /**
   * startX and endX are shared. rebuildTexture uses them as the region's column range and
   * drawCrosshair as line ends; rebuildTexture reloads them before use.
   */
  private int startX;
  /**
   * Line end set by drawCrosshair for each tick mark; only drawCrosshair reads it.
   */
  private int startY;
  private int endX;
  private int endY;
  private int highlightColor;
  private int selectedColor;
  private int cityTextColor;
  private int shadowColor;
  private int tickDarkColor;
  private int tickLightColor;
  private int textColor;
  private Command backCommand;
  private Command selectCommand;
  private Command menuCommand;
  private Command okCommand;
  private Command yesCommand;
  private Command noCommand;
  private Command cancelCommand;
  private Command blankCommand;
  private Command infoCommand;
  /**
   * Current screen: 1 globe with region times, 2 city list, 3 city crosshair, 4 menu, 5 options, 6
   * four help pages, 7 scrolling reset text with yes/no, 8 daylight-saving choice, 9 on/off toggle,
   * 10 language list.
   */
  public int screenState;
  public int previousScreen;
  private City currentCity;
  private int selectedCity;
  private int menuIndex;
  private int optionIndex;
  private TimeZoneRegion zoneInfo;
  private int dstRowIndex;
  private int toggleIndex;
  private int languageIndex;
  /**
   * When set, drawDstChoice reloads zoneInfo from the current region before drawing; back from
   * screens 8, 9 and 10 sets it again.
   */
  private boolean needsReload;
  private int cityCount;
  private int menuCount;
  private int optionCount;
  public Vector cities;
  public Vector menuItems;
  public Vector optionItems;
  private Font mainFont;
  private Font selectedFont;
  private Font clockFont;
  private Font smallFont;
  /**
   * While set and previousScreen is 4, paint holds the options out animation at its current
   * progress instead of advancing it; reloadResources clears it.
   */
  public boolean animationDone;

  /**
   * Indexed by letterIndex in findCityByPrefix; each keypad key owns a window of consecutive
   * letters.
   */
  private char[] alphabet = {
      'A', 'B', 'C', 'D', 
      'E', 'F', 'G', 'H', 
      'I', 'J', 'K', 'L', 
      'M', 'N', 'O', 'P', 
      'Q', 'R', 'S', 'T', 
      'U', 'V', 'W', 'X', 
      'Y', 'Z'
  };
  /**
   * Starts at -1, before any letter; advanceLetterIndex moves it through the window of the key
   * pressed and keeps it between key presses.
   */
  private int letterIndex;
  private int frameCounter;
  /**
   * Used two ways in paint: the backdrop animations advance by the action's frame count divided by
   * this per paint, and list and menu text waits until frameCounter has counted up to it.
   */
  private int frameDivisor;
  /**
   * Set by the select command so that the next tick rebuilds the texture, updates the region and
   * picks the nearest city outside the command handler.
   */
  private boolean repositionPending;
  /**
   * True from construction, so the first tick either updates the region (screen 1) or rebuilds the
   * texture.
   */
  private boolean initPending;
  private int helpPage;
  private int resetScroll;
  private int helpScroll;
  private int helpLineCount;
  private int resetLineCount;
  private Image circleIcon;
  private Image filledIcon;
  private Image rowIconA;
  private Image rowIconB;
  private Image rowIconC;
  private AffineTrans viewTrans;
  private FigureLayout globeLayout;
  private FigureLayout backdropLayout;
  private Effect3D lightEffect;
  private Graphics3D renderer;
  /**
   * Slows the tilt as it nears ±750: it is the remaining distance to the limit over 250, capped at
   * 1.
   */
  private float easeFactor;
  private Figure westGlobe;
  private Figure eastGlobe;
  private Figure cityMarkers;
  private Figure currentMarker;
  private Figure optionsBackdrop;
  private Figure cityListBackdrop;
  private ActionTable markerAnim;
  private ActionTable optionsInAnim;
  private ActionTable optionsOutAnim;
  private ActionTable cityListInAnim;
  private ActionTable cityListOutAnim;
  /**
   * Posture position of the current-city marker animation; findNearestCity sets it to the start of
   * the new city's segment and paint advances it.
   */
  private int markerProgress;
  /**
   * Posture position shared by the options in and out animations; commands that change screens
   * reset it to 0 so each animation starts from its first frame.
   */
  private int optionProgress;
  /**
   * Posture position shared by the city list in and out animations, reset to 0 by the same
   * commands.
   */
  private int cityListProgress;
  /**
   * Reused in paint: first the X rotation, then overwritten with the full view times rotation
   * product handed to globeLayout.
   */
  private AffineTrans pitchTrans;
  private AffineTrans spinTrans;
  private AffineTrans spinPitchTrans;
  private AffineTrans sceneTrans;
  private AffineTrans flatYawTrans;
  private AffineTrans flatTrans;
  /**
   * Globe bitmaps as loaded, index 0 the west half and 1 the east half; rebuildTexture copies them
   * into textureWork before every recolouring, so they stay unchanged.
   */
  public byte[][] textureSource;
  /**
   * Working copies of the globe bitmaps that rebuildTexture recolours and turns into the figures'
   * textures.
   */
  public byte[][] textureWork;
  /**
   * Mask bitmaps of the same layout as the globe bitmaps; rebuildTexture compares each byte with
   * the mask values listed for the current region in regionTable.
   */
  public byte[][] textureMask;
  /**
   * Byte offset of the pixel being processed in rebuildTexture.
   */
  private int texIndex;
  /**
   * True at the start of each row and after each run of matching pixels, so the first matching
   * pixel of a run also writes an edge byte to its left.
   */
  private boolean rowStart;
  /**
   * True while the previous pixel matched the region, so the first non-matching pixel after a run
   * is turned into an edge byte.
   */
  private boolean maskHit;
  private static final int maxZoom = LayoutConfig.zoomMax;
  private static final int minZoom = LayoutConfig.zoomMin;

  /**
   * Twenty-seven half-open yaw ranges [low, high) that together cover 0 to 4096, highest first;
   * updateZoneFromYaw uses the position of the matching range as regionIndex, which also selects
   * the row of regionTable.
   */
  private static int[][] yawRanges = {
      {
          3925,
          4096
      },
      {
          3755,
          3925
      },
      {
          3584,
          3755
      },
      {
          3413,
          3584
      },
      {
          3243,
          3413
      },
      {
          3072,
          3243
      },
      {
          2901,
          3072
      },
      {
          2731,
          2901
      },
      {
          2560,
          2731
      },
      {
          2389,
          2560
      },
      {
          2219,
          2389
      },
      {
          2048,
          2219
      },
      {
          1877,
          2048
      },
      {
          1707,
          1877
      },
      {
          1577,
          1707
      },
      {
          1495,
          1577
      },
      {
          1365,
          1495
      },
      {
          1235,
          1365
      },
      {
          1153,
          1235
      },
      {
          1024,
          1153
      },
      {
          853,
          1024
      },
      {
          683,
          853
      },
      {
          553,
          683
      },
      {
          471,
          553
      },
      {
          341,
          471
      },
      {
          171,
          341
      },
      {
          0,
          171
      }
  };

  // {first column, last column, then the mask values that belong to the region}
  private static int[][] regionTable = {
      {
          0,
          255,
          54,
          -1,
          -1,
          -1,
          -1
      },
      {
          5,
          34,
          40,
          -1,
          -1,
          -1,
          -1
      },
      {
          3,
          39,
          30,
          9,
          -1,
          -1,
          -1
      },
      {
          29,
          49,
          56,
          25,
          -1,
          -1,
          -1
      },
      {
          32,
          59,
          53,
          13,
          -1,
          -1,
          -1
      },
      {
          50,
          70,
          35,
          27,
          -1,
          -1,
          -1
      },
      {
          65,
          83,
          58,
          0,
          -1,
          -1,
          -1
      },
      {
          74,
          94,
          11,
          28,
          2,
          59,
          -1
      },
      {
          75,
          118,
          16,
          6,
          31,
          -1,
          -1
      },
      {
          100,
          113,
          50,
          -1,
          -1,
          -1,
          -1
      },
      {
          106,
          124,
          48,
          -1,
          -1,
          -1,
          -1
      },
      {
          109,
          134,
          46,
          32,
          -1,
          -1,
          -1
      },
      {
          119,
          153,
          43,
          7,
          -1,
          -1,
          -1
      },
      {
          135,
          160,
          41,
          34,
          44,
          5,
          -1
      },
      {
          147,
          178,
          38,
          -1,
          -1,
          -1,
          8
      },
      {
          159,
          178,
          42,
          -1,
          -1,
          -1,
          14
      },
      {
          156,
          180,
          36,
          -1,
          -1,
          -1,
          57
      },
      {
          160,
          189,
          33,
          37,
          -1,
          -1,
          10
      },
      {
          176,
          199,
          29,
          -1,
          -1,
          -1,
          45
      },
      {
          172,
          198,
          15,
          39,
          -1,
          -1,
          12
      },
      {
          181,
          217,
          47,
          -1,
          -1,
          -1,
          17
      },
      {
          181,
          223,
          55,
          -1,
          23,
          -1,
          3
      },
      {
          200,
          231,
          4,
          -1,
          -1,
          -1,
          18
      },
      {
          218,
          228,
          24,
          22,
          -1,
          -1,
          -1
      },
      {
          215,
          241,
          20,
          -1,
          19,
          -1,
          49
      },
      {
          224,
          250,
          52,
          -1,
          -1,
          -1,
          21
      },
      {
          0,
          255,
          26,
          -1,
          51,
          -1,
          1
      }
  };

  /**
   * Replacement bytes for region pixels whose zone is not active, indexed by the pixel's unsigned
   * value clamped to 0..254 in rebuildTexture.
   */
  private static byte[] shadeMapA = {
      -8,
      1,
      2,
      5,
      -2,
      1,
      1,
      1,
      11,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      -118,
      22,
      1,
      28,
      1,
      49,
      1,
      23,
      1,
      -100,
      49,
      -100,
      23,
      -118,
      23,
      -100,
      -100,
      -100,
      -118,
      -118,
      -98,
      -100,
      -100,
      49,
      22,
      1,
      49,
      22,
      22,
      -84,
      49,
      -100,
      -100,
      -100,
      49,
      -98,
      22,
      -98,
      22,
      -98,
      22,
      49,
      49,
      -100,
      -100,
      -100,
      49,
      49,
      -98,
      22,
      49,
      -118,
      4,
      49,
      -100,
      -100,
      -100,
      -100,
      22,
      -100,
      22,
      49,
      49,
      -98,
      -98,
      22,
      49,
      -98,
      22,
      -98,
      49,
      22,
      49,
      -100,
      -100,
      49,
      -98,
      22,
      49,
      22,
      1,
      49,
      -100,
      -100,
      -100,
      -100,
      22,
      49,
      49,
      49,
      22,
      22,
      49,
      -98,
      49,
      22,
      49,
      18,
      18,
      49,
      49,
      -100,
      -100,
      -118,
      22,
      49,
      -98,
      18,
      22,
      22,
      18,
      22,
      18,
      18,
      49,
      -98,
      18,
      22,
      19,
      49,
      -100,
      -98,
      22,
      49,
      -98,
      49,
      22,
      100,
      1,
      -100,
      -100,
      -98,
      49,
      49,
      22,
      -98,
      28,
      18,
      -108,
      49,
      49,
      49,
      -100,
      24,
      -98,
      49,
      49,
      49,
      -98,
      5,
      1,
      1,
      1,
      1,
      1,
      1,
      11,
      -71,
      -109,
      1,
      -74,
      24,
      -77,
      1,
      -61,
      1,
      -74,
      -51,
      -44,
      -71,
      -47,
      -71,
      -47,
      -44,
      -74,
      -25,
      -71,
      -47,
      -33,
      -47,
      -24,
      -32,
      -17,
      -47,
      -29,
      -32,
      -17,
      -28,
      -32,
      1,
      -44,
      -47,
      -37,
      -24,
      -29,
      -22,
      -22,
      -22,
      -32,
      1,
      1,
      -17,
      -23,
      1,
      1,
      1,
      -24,
      1,
      -37,
      -32,
      -17,
      1,
      1,
      1,
      1,
      -14,
      -24,
      1,
      1,
      1,
      -22,
      -17,
      1,
      1,
      -7,
      -32,
      1,
      -32,
      -71,
      1,
      1,
      1,
      1,
      1,
      1
  };

  /**
   * Replacement bytes for region pixels whose zone is active, indexed the same way as shadeMapA.
   */
  private static byte[] shadeMapB = {
      2,
      2,
      2,
      2,
      -32,
      -1,
      -1,
      -1,
      -32,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -22,
      -22,
      -22,
      -22,
      -22,
      -22,
      -22,
      -22,
      -22,
      -22,
      -33,
      -22,
      -33,
      -33,
      -33,
      -33,
      -22,
      -22,
      -33,
      -33,
      -33,
      -22,
      -22,
      -33,
      -33,
      -33,
      -33,
      -33,
      -22,
      -33,
      -32,
      -32,
      -22,
      -33,
      -33,
      -33,
      -33,
      -32,
      -33,
      -32,
      -33,
      -32,
      -33,
      -33,
      -33,
      -32,
      -33,
      -33,
      -33,
      -33,
      -33,
      -33,
      -32,
      -33,
      -22,
      -22,
      -32,
      -33,
      -33,
      -33,
      -33,
      -32,
      -22,
      -32,
      -32,
      -33,
      -33,
      -33,
      -32,
      -33,
      -33,
      -32,
      -33,
      -33,
      -32,
      -32,
      -33,
      -33,
      -33,
      -33,
      -32,
      -33,
      -32,
      -22,
      -33,
      -33,
      -33,
      -33,
      -33,
      -32,
      -32,
      -33,
      -33,
      -32,
      -32,
      -33,
      -33,
      -33,
      -33,
      -33,
      -32,
      -33,
      -32,
      -33,
      -33,
      -33,
      -22,
      -32,
      -33,
      -33,
      -32,
      -32,
      -32,
      -32,
      -32,
      -32,
      -32,
      -33,
      -33,
      -32,
      -33,
      -32,
      -33,
      -33,
      -33,
      -32,
      -33,
      -22,
      -33,
      -33,
      -32,
      -22,
      -33,
      -22,
      -33,
      -33,
      -33,
      -32,
      -33,
      -32,
      -32,
      -32,
      -33,
      -33,
      -33,
      -33,
      -33,
      -33,
      -33,
      -33,
      -33,
      2,
      -33,
      -1,
      -1,
      -1,
      -1,
      -1,
      -1,
      -33,
      2,
      2,
      -1,
      2,
      -33,
      -32,
      -1,
      2,
      -32,
      2,
      2,
      2,
      2,
      2,
      2,
      2,
      2,
      2,
      -33,
      2,
      2,
      2,
      2,
      2,
      2,
      2,
      2,
      2,
      -32,
      2,
      2,
      -32,
      -32,
      2,
      2,
      -32,
      2,
      2,
      2,
      2,
      -33,
      -32,
      -1,
      -1,
      2,
      2,
      2,
      -1,
      2,
      2,
      2,
      2,
      2,
      2,
      -1,
      2,
      -1,
      -1,
      2,
      2,
      2,
      2,
      -1,
      2,
      2,
      -1,
      2,
      2,
      2,
      -1,
      2,
      2,
      -1,
      2,
      2,
      -1,
      2,
      -1
  };

  /**
   * Bytes written at the left and right edges of each run of region pixels, indexed by the
   * unsigned value of the matching pixel.
   */
  private static byte[] edgeMap = {
      0,
      11,
      2,
      72,
      -26,
      -71,
      11,
      5,
      3,
      5,
      5,
      -24,
      5,
      24,
      24,
      5,
      11,
      24,
      49,
      22,
      0,
      31,
      23,
      118,
      49,
      71,
      24,
      39,
      24,
      39,
      38,
      39,
      39,
      0,
      39,
      31,
      38,
      39,
      39,
      0,
      38,
      39,
      39,
      37,
      27,
      5,
      31,
      35,
      51,
      -118,
      51,
      38,
      39,
      39,
      35,
      38,
      35,
      39,
      35,
      38,
      51,
      87,
      35,
      31,
      38,
      37,
      36,
      31,
      53,
      51,
      36,
      39,
      -78,
      51,
      36,
      31,
      53,
      39,
      35,
      39,
      35,
      51,
      36,
      37,
      39,
      35,
      51,
      39,
      65,
      39,
      94,
      116,
      35,
      36,
      39,
      51,
      38,
      65,
      77,
      75,
      24,
      51,
      52,
      37,
      79,
      39,
      63,
      65,
      64,
      52,
      75,
      93,
      76,
      39,
      64,
      76,
      53,
      82,
      -91,
      103,
      64,
      39,
      53,
      39,
      75,
      76,
      123,
      73,
      103,
      102,
      101,
      103,
      124,
      112,
      105,
      39,
      -113,
      89,
      -93,
      76,
      79,
      77,
      102,
      121,
      39,
      104,
      -101,
      -87,
      24,
      77,
      39,
      79,
      94,
      104,
      -107,
      39,
      91,
      -110,
      118,
      104,
      104,
      76,
      39,
      -88,
      123,
      123,
      34,
      -101,
      39,
      72,
      5,
      5,
      11,
      11,
      5,
      5,
      -79,
      -78,
      33,
      5,
      -72,
      -76,
      -54,
      -17,
      0,
      -109,
      -72,
      -72,
      -72,
      -78,
      -70,
      -70,
      -69,
      -70,
      -72,
      -56,
      -72,
      -63,
      -64,
      -68,
      -49,
      -59,
      -60,
      -62,
      -63,
      -58,
      -53,
      -72,
      -41,
      -51,
      -72,
      -62,
      -40,
      -70,
      -46,
      -45,
      -45,
      -42,
      -35,
      -17,
      5,
      -43,
      -45,
      -31,
      -17,
      -38,
      -49,
      -44,
      -21,
      -34,
      -67,
      5,
      -28,
      -31,
      -29,
      -30,
      -49,
      -27,
      -16,
      -24,
      -20,
      -8,
      -5,
      -11,
      -30,
      -21,
      -18,
      -15,
      -78,
      -6,
      -11,
      -9,
      -17,
      -12,
      11
  };

  /**
   * Unsigned value of the current pixel, 0..254 after the conversion in rebuildTexture, used as
   * the index into the three byte tables.
   */
  private int shade;
  /**
   * Scale passed to globeLayout every paint; tick changes it in steps of 50 between minZoom and
   * maxZoom.
   */
  private int zoomLevel;
  /**
   * Row of yawRanges and regionTable for the region under the view; it decides which pixels are
   * recoloured and whose time screen 1 shows.
   */
  private int regionIndex;
  /**
   * Smallest distance found so far in findNearestCity; starts each search at 10000.
   */
  private int bestDistance;
  /**
   * Index in cities of the city closest to the view, as found by the last findNearestCity.
   */
  private int nearestCity;
  /**
   * nearestCity before the current search; a change triggers the marker reset and updates
   * selectedCity.
   */
  private int prevNearest;
  private int distance;
  private int deltaX;
  private int deltaY;
  /**
   * View position in the same units as City yaw and pitch: viewYaw is 4096 minus yawAngle and
   * viewPitch is 1024 minus tiltAngle.
   */
  private int viewYaw;
  private int viewPitch;
  private int texSide;
  /**
   * Time shown for the current city; it may be tempDate itself or a new Date holding a shifted
   * time.
   */
  private Date displayDate;
  private Date tempDate;
  /**
   * Reused Date for region times; drawRegionTime and rebuildTexture set it to the current time
   * before use.
   */
  private Date clockDate;
  /**
   * True when drawCityClock shifted the city time, which draws it in the highlight colour.
   */
  private boolean hasDstShift;
  /**
   * True until drawRegionTime has drawn a shifted time line, so at most one is drawn.
   */
  private boolean labelPending;
  private TimeZoneRegion regionZone;
  private TimeZoneRegion zoneNode;
  private String cityLabel;
  private String timeText;
  /**
   * One hour in milliseconds while a shifted region time is drawn, 0 otherwise.
   */
  private int dstOffset;
  /**
   * How many time lines drawRegionTime has stacked above the bottom edge; the labels go above the
   * last one.
   */
  private int lineIndex;
  private int zoneKind;
  private long nowMillis;
  private int visibleRows;
  public boolean visible;

  /**
   * Fields are set first; then saveStore is built from resources and supplies the city vector, the
   * icons, menus and commands are created, and the textures, models, light, camera and layouts are
   * loaded in that order. It throws IOException when an icon, texture or light cannot be created.
   */
  public WorldClockCanvas(LocalizedText resources, WorldClock3D clock) throws IOException
  {
    // false keeps key events enabled, so keyPressed, keyReleased and keyRepeated are called in
    // addition to the getKeyStates polling in tick.
    super(false);
    prevKeys = 0;
    // Only the first tick sees 1; tick then sets it to 5 or adds 5.
    spinSpeed = 1;
    keyStates = 0;
    backgroundColor = 0x333377;
    highlightColor = 0xffff00;
    selectedColor = 0xffffff;
    cityTextColor = 0xffb44c;
    shadowColor = 0;
    tickDarkColor = 0x1e1e1e;
    tickLightColor = 0xdbdbdb;
    textColor = 0x323232;
    animationDone = false;
    letterIndex = -1;
    frameCounter = 0;
    repositionPending = false;
    initPending = true;
    renderer = new Graphics3D();
    markerProgress = 0;
    optionProgress = 0;
    cityListProgress = 0;
    pitchTrans = new AffineTrans();
    spinTrans = new AffineTrans();
    spinPitchTrans = new AffineTrans();
    sceneTrans = new AffineTrans();
    flatYawTrans = new AffineTrans();
    flatTrans = new AffineTrans();
    // Three pairs of 66616-byte buffers, one pair each for source, work copy and mask;
    // loadTextures fills source and mask with readFully, which needs each resource to hold at
    // least that many bytes.
    textureSource = new byte[2][66616];
    textureWork = new byte[2][66616];
    textureMask = new byte[2][66616];
    visibleRows = LayoutConfig.visibleRows;
    visible = false;

    this.saveStore = new SaveStore(resources);
    this.clock = clock;
    this.resources = resources;
    displayDate = new Date();
    tempDate = new Date();
    clockDate = new Date();
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    centerX = canvasWidth / 2;
    helpPage = 1;
    resetScroll = 0;
    helpLineCount = 0;
    screenState = 1;
    cityCount = 0;
    menuCount = 0;
    optionCount = 0;
    selectedCity = 0;
    needsReload = true;
    frameDivisor = 7;
    // Shares the vector held by saveStore, so cities removed or added there show up here;
    // cityCount is only refreshed here and in reloadResources.
    cities = this.saveStore.cities;

    // Without a city vector cityCount stays 0.
    if (cities != null)
    {
      cityCount = cities.size();
    }

    // Radio-button images: the filled one marks the active choice in the language, daylight-saving
    // and toggle screens.
    circleIcon = Image.createImage("/img/circle.png");
    filledIcon = Image.createImage("/img/filledCircle.png");
    menuItems = new Vector();

    // activateMenuItem switches on this order: 0 save view, 1 restore saved view, 2 options, 3
    // help pages, 4 info. reloadResources must add the entries in the same order.
    menuItems.addElement(resources.saveViewLabel);
    menuItems.addElement(resources.restoreViewLabel);
    menuItems.addElement(resources.optionsLabel);
    menuItems.addElement(resources.helpLabel);
    menuItems.addElement(resources.infoLabel);
    menuCount = menuItems.size();

    optionItems = new Vector();

    // activateOption switches on this order: 0 on/off toggle, 1 daylight-saving choice, 2 reset
    // text with yes/no, 3 language list. Entry 1 is greyed and skipped where it does not apply.
    optionItems.addElement(resources.twelveHourLabel);
    optionItems.addElement(resources.summerTimeLabel);
    optionItems.addElement(resources.resetLabel);
    optionItems.addElement(resources.languageLabel);
    optionCount = optionItems.size();

    // lineHeight is three pixels less than the default font height and spaces the stacked
    // bottom-right lines of screens 1 to 3; fontHeight spaces the menu rows.
    fontHeight = Font.getDefaultFont().getHeight();
    lineHeight = fontHeight - 3;
    clockFont    = LayoutConfig.clockFont;
    mainFont     = LayoutConfig.mainFont;
    selectedFont = LayoutConfig.selectedFont;
    smallFont    = LayoutConfig.smallFont;
    // The third argument is the priority.
    selectCommand = new Command(resources.selectLabel, Command.SCREEN, 1);
    backCommand = new Command(resources.backLabel, Command.BACK, 1);
    menuCommand = new Command(resources.menuLabel, Command.SCREEN, 2);
    okCommand = new Command(resources.okLabel, Command.SCREEN, 1);
    yesCommand = new Command(resources.yesLabel, Command.SCREEN, 1);
    noCommand = new Command(resources.noLabel, Command.BACK, 1);
    // The only command with a fixed label instead of a resource string.
    cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    // A command with a blank label that fills the OK slot on the help pages.
    blankCommand = new Command(" ", Command.SCREEN, 1);
    infoCommand = new Command(resources.infoLabel, Command.BACK, 1);

    // OK and Cancel are offered only on a first start. reloadResources does not add
    // them back.
    if (clock.firstStart) {
      addCommand(okCommand);
      addCommand(cancelCommand);
    }

    addCommand(selectCommand);
    addCommand(menuCommand);
    addCommand(infoCommand);
    setCommandListener(this);
    // Textures are loaded before the models and light so that rebuildTexture, run from the first
    // tick, finds both the bitmaps and the figures.
    loadTextures();
    loadModels();
    createLight();
    // viewTrans must exist before initLayouts, which multiplies it into the backdrop transform.
    viewTrans = new AffineTrans();
    // The camera sits at z 2048 looking along -z with y as up; the scene rotations are applied
    // after it in paint.
    viewTrans.lookAt(new Vector3D(0, 0, 2048), new Vector3D(0, 0, -2048), new Vector3D(0, 4096, 0));
    initLayouts();
    // Starts the language list highlight on the clock's current language.
    languageIndex = clock.currentLanguageIndex();

    // When the clock asks for it, the locale resources are loaded and the menus and commands
    // rebuilt once, then the flag is cleared.
    if (clock.loadPending)
    {
      initData();
      clock.loadPending = false;
    }
  }

  public final void tick()
  {
    // keyStates is overwritten from getKeyStates every tick, so any raw key code left by a key
    // callback lasts at most until here.
    prevKeys = keyStates;
    keyStates = getKeyStates();
    spinSpeed = keyStates != prevKeys ? 5 : spinSpeed + 5;

    if (screenState != 2)
    {
      // GAME_C_PRESSED zooms in and GAME_D_PRESSED zooms out, in steps of 50. The tests use ==,
      // so they act only when that key is held alone. The limit is checked before the step, so
      // zoomLevel can end up to 49 past it. Zoom is left alone on the city list.
      if (keyStates == GAME_C_PRESSED)
      {
        if (zoomLevel < maxZoom) {
          zoomLevel += 50;
        }
      }
      else if (keyStates == GAME_D_PRESSED && zoomLevel > minZoom)
      {
        zoomLevel -= 50;
      }
    }

    // Turning and tilting act only on the globe and crosshair screens; on screen 3 every move also
    // picks the nearest city for the crosshair.
    if (screenState == 1 || screenState == 3)
    {
      if ((keyStates & UP_PRESSED) != 0)
      {
        if (tiltAngle < 750)
        {
          // If the view slid downward before, up first slides it back toward 0 by 3 per tick, and
          // only then resumes tilting.
          if (slideOffset > 0)
          {
            slideOffset -= 3;
            viewPitch -= spinSpeed;
          }
          else
          {
            // Full speed until tilt passes 500, then the step shrinks: tilt 650 and spinSpeed 20
            // give easeFactor 0.4 and a step of 8, so tilt becomes 658.
            easeFactor = (750 - tiltAngle) / 250.0F;

            if (easeFactor > 1.0F)
            {
              easeFactor = 1.0F;
            }

            tiltAngle = (int)(tiltAngle + spinSpeed * easeFactor);
            // Kept in step with tiltAngle so findNearestCity compares in city pitch units.
            viewPitch = 1024 - tiltAngle;
          }
        }
        else if (slideOffset > -45)
        {
          slideOffset -= 3;
          viewPitch -= spinSpeed;
        }

        if (screenState == 3)
        {
          findNearestCity(viewYaw, viewPitch);
        }
      }

      if ((keyStates & DOWN_PRESSED) != 0)
      {
        if (tiltAngle > -750)
        {
          // Mirror of the up case: tilt decreases with easing while slideOffset is 0 or more,
          // otherwise the slide returns toward 0 first, and at -750 it slides on up to 55.
          if (slideOffset >= 0)
          {
            easeFactor = (tiltAngle + 750) / 250.0F;

            if (easeFactor > 1.0F)
            {
              easeFactor = 1.0F;
            }

            tiltAngle -= spinSpeed * easeFactor;
            viewPitch = 1024 - tiltAngle;
          }
          else
          {
            slideOffset += 3;
            viewPitch += spinSpeed;
          }
        }
        else if (slideOffset < 55)
        {
          slideOffset += 3;
          viewPitch += spinSpeed;
        }

        if (screenState == 3)
        {
          findNearestCity(viewYaw, viewPitch);
        }
      }

      if ((keyStates & LEFT_PRESSED) != 0)
      {
        // yawAngle wraps from above 4096 back into range; 4096 itself stays, giving viewYaw 0.
        yawAngle += spinSpeed;

        if (yawAngle > 4096)
        {
          yawAngle -= 4096;
        }

        if ((viewYaw = 4096 - yawAngle) < 0) {
          viewYaw += 4096;
        }

        // On screen 1 turning may enter another yaw range, which rebuilds the texture for the new
        // region.
        if (screenState == 1) updateZoneFromYaw();
        else if (screenState == 3) findNearestCity(viewYaw, viewPitch);
      }

      if ((keyStates & RIGHT_PRESSED) != 0)
      {
        // Turning right wraps below 0 back up by 4096, so yawAngle stays within 0..4096 and
        // viewYaw within 0..4096.
        yawAngle -= spinSpeed;

        if (yawAngle < 0) {
          yawAngle += 4096;
        }

        viewYaw = 4096 - yawAngle;

        if (viewYaw > 4096) {
          viewYaw -= 4096;
        }

        if (screenState == 1) updateZoneFromYaw();
        else if (screenState == 3) findNearestCity(viewYaw, viewPitch);
      }
    }

    // The cap runs after the moves, so one tick can use a step of 40 before it is reduced to 35.
    if (spinSpeed > 35) {
      spinSpeed = 35;
    }

    // Deferred work from the select command: texture first, then the region from the yaw, then the
    // nearest city, which becomes the selected city.
    if (repositionPending)
    {
      rebuildTexture();
      updateZoneFromYaw();
      findNearestCity(viewYaw, viewPitch);
      selectedCity = nearestCity;
      repositionPending = false;
    }

    if (initPending)
    {
      if (screenState == 1) updateZoneFromYaw();
      else rebuildTexture();

      initPending = false;
    }

    // Requests paint on the UI thread; tick itself runs on the timer thread.
    repaint();
  }

  /**
   * Applies newly loaded language resources: refreshes the city vector and nearest city, refills
   * both menu vectors in the order activateMenuItem and activateOption expect, and replaces every
   * localized command, since a Command's label is fixed at creation. menuCount and optionCount are
   * not recomputed and stay five and four. It ends on screen 1 with select, menu and info offered.
   */
  private void reloadResources(LocalizedText resources) {
      this.resources = resources;

      cities = saveStore.cities;

      if (cities != null) {
          cityCount = cities.size();
      }

      findNearestCity(viewYaw, viewPitch);
      menuItems.removeAllElements();
      menuItems.addElement(this.resources.saveViewLabel);
      menuItems.addElement(this.resources.restoreViewLabel);
      menuItems.addElement(this.resources.optionsLabel);
      menuItems.addElement(this.resources.helpLabel);
      menuItems.addElement(this.resources.infoLabel);
      optionItems.removeAllElements();
      optionItems.addElement(this.resources.twelveHourLabel);
      optionItems.addElement(this.resources.summerTimeLabel);
      optionItems.addElement(this.resources.resetLabel);
      optionItems.addElement(this.resources.languageLabel);

      // The old command objects are removed before new ones replace the fields; afterwards the
      // fields no longer refer to them.
      removeCommand(selectCommand);
      removeCommand(backCommand);
      removeCommand(menuCommand);
      removeCommand(okCommand);
      removeCommand(yesCommand);
      removeCommand(noCommand);
      removeCommand(infoCommand);
      selectCommand = new Command(this.resources.selectLabel, Command.SCREEN, 1);
      backCommand = new Command(this.resources.backLabel, Command.BACK, 1);
      menuCommand = new Command(this.resources.menuLabel, Command.SCREEN, 1);
      okCommand = new Command(this.resources.okLabel, Command.SCREEN, 1);
      yesCommand = new Command(this.resources.yesLabel, Command.SCREEN, 1);
      noCommand = new Command(this.resources.noLabel, Command.BACK, 1);
      infoCommand = new Command(this.resources.infoLabel, Command.BACK, 1);
      // OK and cancel are left off, so a screen 1 after a language change offers only select, menu
      // and info.
      removeCommand(cancelCommand);
      removeCommand(okCommand);
      addCommand(selectCommand);
      addCommand(menuCommand);
      addCommand(infoCommand);

      languageIndex = clock.currentLanguageIndex();
      screenState = 1;
      // Recomputes the region for the current yaw; it rebuilds the texture only if the region
      // changes.
      updateZoneFromYaw();
      animationDone = false;
      setCommandListener(this);
  }

  public final void paint(Graphics graphics)
  {
    graphics.setColor(backgroundColor);
    graphics.setFont(clockFont);
    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    // Rotation is tilt times yaw, and viewTrans is applied last; pitchTrans is recomputed from
    // tiltAngle at the start of every paint, so overwriting it here is harmless.
    pitchTrans.setRotationX(tiltAngle);
    spinTrans.setRotationY(yawAngle);
    spinPitchTrans.mul(pitchTrans, spinTrans);
    pitchTrans.mul(viewTrans, spinPitchTrans);
    globeLayout.setAffineTrans(pitchTrans);
    // Zoom is applied as the layout scale, not as part of the transform.
    globeLayout.setScale(zoomLevel, zoomLevel);

    // Backdrop animations. Screen 4 slides the options backdrop in and screen 2 the city list.
    // After leaving the menu (previousScreen 4) or the city list (previousScreen 2), the matching
    // out animation plays. Each paint advances one seventh (frameDivisor) of the action's frames,
    // and progress stops advancing once it reaches 750000.
    if (screenState == 4)
    {
      if (optionProgress < 750000)
      {
        optionProgress += optionsInAnim.getNumFrames(0) / frameDivisor;
        optionsBackdrop.setPosture(optionsInAnim, 0, optionProgress);
      }
    }
    else if (screenState == 2)
    {
      if (cityListProgress < 750000)
      {
        cityListProgress += cityListInAnim.getNumFrames(0) / frameDivisor;
        cityListBackdrop.setPosture(cityListInAnim, 0, cityListProgress);
      }
    }
    else if (previousScreen == 4)
    {
      // With animationDone set, the out animation is redrawn at its current position without
      // advancing.
      if (animationDone) {
        optionsBackdrop.setPosture(optionsOutAnim, 0, optionProgress);
      } else if (optionProgress < 750000) {
        optionProgress += optionsOutAnim.getNumFrames(0) / frameDivisor;
        optionsBackdrop.setPosture(optionsOutAnim, 0, optionProgress);
      }
    }
    else if (previousScreen == 2 && cityListProgress < 750000)
    {
      cityListProgress += cityListOutAnim.getNumFrames(0) / frameDivisor;
      cityListBackdrop.setPosture(cityListOutAnim, 0, cityListProgress);
    }

    // Rendering errors are swallowed so the 2D overlay still draws; the finally block always
    // releases the Graphics before the 2D drawing below.
    try
    {
      renderer.bind(graphics);
      renderer.renderFigure(westGlobe, 0, 0, globeLayout, lightEffect);
      renderer.renderFigure(eastGlobe, 0, 0, globeLayout, lightEffect);
      renderer.flush();

      // Markers show on the city list and crosshair screens and on the menu opened from them; the
      // marker lookup needs at least one city.
      if (screenState == 2 || screenState == 3 || screenState == 4 && previousScreen == 2 ||
          screenState == 4 && previousScreen == 3)
      {
        // The marker animation for a city starts at 2 × markerSlot × 65536 and runs 40000 further
        // in steps of 6000, i.e. seven paints. For markerSlot 1 that is 131072 to 173072.
        if (markerProgress < 2 * ((City) cities.elementAt(nearestCity)).markerSlot * 65536 + 40000)
        {
          markerProgress += 6000;
          currentMarker.setPosture(markerAnim, 0, markerProgress);
        }

        renderer.renderFigure(cityMarkers, 0, 0, globeLayout, lightEffect);
        renderer.renderFigure(currentMarker, 0, 0, globeLayout, lightEffect);
        renderer.flush();
      }

      // The options backdrop shows on the menu and every screen reached from it, and after leaving
      // the menu until its out animation passes 750000; the city list backdrop shows on the list
      // and after leaving it, unless the menu is opening.
      if (screenState == 4 || screenState == 5 || screenState == 6 || screenState == 7 ||
          screenState == 8 || screenState == 9 || screenState == 10 || (previousScreen == 4 && screenState != 2))
      {
        if (previousScreen != 4 || optionProgress <= 750000)
        {
          renderer.renderFigure(optionsBackdrop, 0, 0, backdropLayout, lightEffect);
        }
      }
      else if (screenState == 2 || previousScreen == 2 && screenState != 4)
      {
        renderer.renderFigure(cityListBackdrop, 0, 0, backdropLayout, lightEffect);
      }
      else if (screenState == 2 && previousScreen == 4)
      {
        renderer.renderFigure(optionsBackdrop, 0, 0, backdropLayout, lightEffect);
        renderer.renderFigure(cityListBackdrop, 0, 0, backdropLayout, lightEffect);
      }

      renderer.flush();
    }
    catch (Exception exception)
    {
    }
    finally
    {
      renderer.release(graphics);
    }

    // 2D overlays are drawn after the 3D release, so the text lies on top of the globe and
    // backdrops.
    if (screenState == 1)
    {
      drawRegionTime(graphics);
    }
    else if (screenState == 2)
    {
      drawCityClock(graphics);

      // The list text appears only after frameDivisor paints, once the in animation has had time
      // to slide the backdrop in.
      if (frameCounter == frameDivisor)
      {
        drawCityList(graphics);
      }
      else
      {
        ++frameCounter;
      }

      // On the list the globe follows the highlighted city every paint, and the marker follows
      // through findNearestCity.
      syncViewToCity();
    }
    else if (screenState == 3)
    {
      drawCityClock(graphics);
      drawCrosshair(graphics);
    }
    else if (screenState == 4)
    {
      // The menu text waits the same number of paints as the city list.
      if (frameCounter == frameDivisor)
      {
        drawMenu(graphics);
      }
      else
      {
        ++frameCounter;
      }
    }
    else if (screenState == 5)
    {
      drawOptions(graphics);
    }
    else if (screenState == 6)
    {
      drawHelpPage(graphics);
    }
    else if (screenState == 7)
    {
      drawResetText(graphics);
    }
    else if (screenState == 8)
    {
      drawDstChoice(graphics);
    }
    else if (screenState == 9)
    {
      drawToggleMenu(graphics);
    }
    else if (screenState == 10)
    {
      drawLanguageList(graphics);
    }
  }

  /**
   * Reads the west and east globe bitmaps and their masks as raw bytes, header included;
   * rebuildTexture skips the first 1078 bytes of each. readFully throws if a resource is shorter
   * than its buffer, and a missing resource fails when the stream is read.
   */
  private void loadTextures() throws IOException
  {
    DataInputStream westData = new DataInputStream(getClass().getResourceAsStream("/texture/hsphere_west.bmp"));
    westData.readFully(textureSource[0]);
    westData.close();
    // Collects garbage between the large reads to keep the heap low on small devices.
    System.gc();
    DataInputStream eastData = new DataInputStream(getClass().getResourceAsStream("/texture/hsphere_east.bmp"));
    eastData.readFully(textureSource[1]);
    eastData.close();
    System.gc();
    DataInputStream westMaskData = new DataInputStream(getClass().getResourceAsStream("/texture/hsphere_west_tz_mask.bmp"));
    westMaskData.readFully(textureMask[0]);
    westMaskData.close();
    System.gc();
    DataInputStream eastMaskData = new DataInputStream(getClass().getResourceAsStream("/texture/hsphere_east_tz_mask.bmp"));
    eastMaskData.readFully(textureMask[1]);
    eastMaskData.close();
    System.gc();
  }

  /**
   * Loads the globe halves, city markers, marker animation and both backdrops with their in and
   * out actions. A failure is printed and the remaining figures stay null, so later paints fail
   * inside paint's catch block.
   */
  private void loadModels()
  {
    try
    {
      westGlobe = new Figure("/3d/hsphere_west.mbac");
      eastGlobe = new Figure("/3d/hsphere_east.mbac");
      cityMarkers = new Figure("/3d/cities.mbac");
      System.gc();
      currentMarker = new Figure("/3d/current_city_marker.mbac");
      markerAnim = new ActionTable("/3d/current_city_marker.mtra");
      optionsBackdrop = new Figure("/3d/gui_options_bg.mbac");
      optionsInAnim = new ActionTable("/3d/gui_options_bg_in.mtra");
      optionsOutAnim = new ActionTable("/3d/gui_options_bg_out.mtra");
      cityListBackdrop = new Figure("/3d/gui_city_list_bg.mbac");
      cityListInAnim = new ActionTable("/3d/gui_city_list_bg_in.mtra");
      cityListOutAnim = new ActionTable("/3d/gui_city_list_bg_out.mtra");
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Maps the current yaw to a region. The 70 offset shifts the view before the lookup: yawAngle
   * 2000 gives 2070, which lies in [2048, 2219), so regionIndex becomes 11. Values from 4096 up
   * match no range and leave regionIndex unchanged.
   */
  private void updateZoneFromYaw()
  {
    int yaw = yawAngle + 70;

    for (int range = 0; range < yawRanges.length; range++)
    {
      // The texture is rebuilt only when the region changes; the ranges do not overlap, so at most
      // one matches.
      if (yaw >= yawRanges[range][0] && yaw < yawRanges[range][1] && regionIndex != range)
      {
        regionIndex = range;
        rebuildTexture();
      }
    }
  }

  /**
   * Restores the work bitmaps from the sources, and on screens 1, 4, 5 and 8 recolours the current
   * region: every pixel between the region's first and last column whose mask byte matches one of
   * the region's mask values is replaced from shadeMapA or shadeMapB, and runs of such pixels get
   * edgeMap bytes at both ends. Both globe figures then receive new textures from the work
   * buffers.
   */
  private void rebuildTexture()
  {
    startX = regionTable[regionIndex][0];
    endX = regionTable[regionIndex][1];
    rowStart = true;
    maskHit = false;
    System.arraycopy(textureSource[0], 0, textureWork[0], 0, textureSource[0].length);
    System.arraycopy(textureSource[1], 0, textureWork[1], 0, textureSource[1].length);
    System.gc();

    // On other screens the globe is shown without any region colouring, since the copy above has
    // already reset it.
    if (screenState == 1 || screenState == 4 || screenState == 5 || screenState == 8)
    {
      // The zone chain of the region decides which colour table each matched mask value uses,
      // checked against the time read once here.
      regionZone = saveStore.regionAt(regionIndex);
      nowMillis = System.currentTimeMillis();
      clockDate.setTime(nowMillis);
      // Table columns are stored halved, so the scan covers columns startX × 2 to endX × 2;
      // columns from 256 upward are read from the east buffers.
      int column = startX * 2;

      // Recolour the pixels of the current region row by row; 1078 skips the bitmap header and palette
      for (int row = 0; row < 255; row++)
      {
        while (column <= endX * 2)
        {
          texSide = column >= 256 ? 1 : 0;
          // Row-major 256 bytes per row after the 1078-byte header: column 10 on row 3 is byte 10
          // + 768 + 1078 = 1856 of the west buffer.
          texIndex = column + row * 256 + 1078;
          shade = textureWork[texSide][texIndex];

          // Bytes are signed, so negative values are mapped back to 128..255, and 255 is clamped
          // to 254: -1 becomes 254 and -128 becomes 128.
          if (shade < 0)
          {
            shade = 256 + shade;

            if (shade >= 255)
            {
              shade = 254;
            }
          }

          // The first mask value of the region uses shadeMapB only for mask value 42 while the
          // region zone is active; every other match uses shadeMapA.
          if (textureMask[texSide][texIndex] == regionTable[regionIndex][2])
          {
            textureWork[texSide][texIndex] = textureMask[texSide][texIndex] != 42 || !regionZone.isActive(clockDate) ? shadeMapA[shade] : shadeMapB[shade];

            // The first matching pixel of a run writes edgeMap of its own value into the byte just
            // before it, outlining the left edge.
            if (rowStart)
            {
              textureWork[texSide][texIndex - 1] = edgeMap[shade];
              rowStart = false;
            }

            maskHit = true;
          }
          else if (textureMask[texSide][texIndex] == regionTable[regionIndex][3])
          {
            // The second mask value follows the region zone: shadeMapB while it is active,
            // shadeMapA otherwise.
            textureWork[texSide][texIndex] = regionZone.isActive(clockDate) ? shadeMapB[shade] : shadeMapA[shade];

            if (rowStart)
            {
              textureWork[texSide][texIndex - 1] = edgeMap[shade];
              rowStart = false;
            }

            maskHit = true;
          }
          else if (textureMask[texSide][texIndex] == regionTable[regionIndex][4])
          {
            // The third mask value follows the region's child zone, so a region listing one here
            // needs a child whenever such a pixel is found.
            textureWork[texSide][texIndex] = regionZone.child.isActive(clockDate) ? shadeMapB[shade] : shadeMapA[shade];

            if (rowStart)
            {
              textureWork[texSide][texIndex - 1] = edgeMap[shade];
              rowStart = false;
            }

            maskHit = true;
          }
          else if (textureMask[texSide][texIndex] == regionTable[regionIndex][5])
          {
            // The fourth mask value follows the grandchild zone and needs the chain two levels
            // deep.
            textureWork[texSide][texIndex] = regionZone.child.child.isActive(clockDate) ? shadeMapB[shade] : shadeMapA[shade];

            if (rowStart)
            {
              textureWork[texSide][texIndex - 1] = edgeMap[shade];
              rowStart = false;
            }

            maskHit = true;
          }
          else if (textureMask[texSide][texIndex] == regionTable[regionIndex][6])
          {
            // The last mask value follows the region zone, but when inactive, zone codes 15 and 18
            // get the fixed byte -7 instead of a shadeMapA entry.
            textureWork[texSide][texIndex] = regionZone.isActive(clockDate) ? shadeMapB[shade] : (regionZone.code != 15 && regionZone.code != 18) ? shadeMapA[shade] : -7;

            if (rowStart)
            {
              textureWork[texSide][texIndex - 1] = edgeMap[shade];
              rowStart = false;
            }

            maskHit = true;
          }
          else if (maskHit)
          {
            if (!rowStart)
            {
              rowStart = true;
            }

            textureWork[texSide][texIndex] = edgeMap[shade];
            maskHit = false;
          }

          ++column;

          // Region 0 wraps round the texture edge: it scans columns 0 to 35, then jumps to 500 and
          // continues to the end of its range.
          if (regionIndex == 0 && column == 36)
          {
            column = 500;
          }

          // Region 26 also wraps: columns 0 to 11, then from 448 on.
          if (regionIndex == 26 && column == 12)
          {
            column = 448;
          }
        }

        // Every row starts again at the region's first column with the edge state reset.
        column = startX * 2;
        rowStart = true;
        maskHit = false;
      }
    }

    // New Texture objects are built from the work bytes on every rebuild and replace the globes'
    // textures.
    Texture westTexture = new Texture(textureWork[0], true);
    Texture eastTexture = new Texture(textureWork[1], true);
    westGlobe.setTexture(westTexture);
    eastGlobe.setTexture(eastTexture);
  }

  private void createLight() throws IOException
  {
    // One directional light plus ambient light, turned into the single Effect3D shared by every
    // renderFigure call.
    Light light = new Light(new Vector3D(2, 3, 7), 3276, 819);
    lightEffect = new Effect3D(light, 0, true, null);
  }

  /**
   * Picks the city closest to the given view position by straight-line distance in yaw and pitch
   * units, taking yaw the shorter way round: view yaw 100 against city yaw 4000 gives min(3900,
   * 196) = 196. Ties keep the lower index. Only cities nearer than 10000 qualify; with none, or an
   * empty list, nearestCity keeps its value.
   */
  private void findNearestCity(int yaw, int pitch)
  {
    prevNearest = nearestCity;
    bestDistance = 10000;

    for (int index = 0; index < cities.size(); ++index)
    {
      // yaw wraps at 4096, so the shorter way round is used
      int dyaw = Math.abs(yaw - ((City) cities.elementAt(index)).yaw);
      deltaX = Math.min(dyaw, Math.abs(dyaw - 4096));
      deltaY = Math.abs(pitch - ((City) cities.elementAt(index)).pitch);
      // The square root is truncated to an int, so distances differing by less than one compare
      // equal and the earlier city wins.
      distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

      if (distance < bestDistance)
      {
        bestDistance = distance;
        nearestCity = index;
      }
    }

    // A new nearest city restarts the marker animation at its segment start and becomes the
    // selected city.
    if (prevNearest != nearestCity)
    {
      markerProgress = 2 * ((City) cities.elementAt(nearestCity)).markerSlot * 65536;
      selectedCity = nearestCity;
    }
  }

  /**
   * Turns the globe to the selected city using the inverse of tick's mapping, yawAngle = 4096 −
   * yaw and tiltAngle = 1024 − pitch, then re-runs the nearest-city search so the marker matches.
   */
  private void syncViewToCity()
  {
    viewYaw = ((City) cities.elementAt(selectedCity)).yaw;
    viewPitch = ((City) cities.elementAt(selectedCity)).pitch;
    yawAngle = 4096 - viewYaw;
    tiltAngle = 1024 - viewPitch;
    findNearestCity(viewYaw, viewPitch);
  }

  /**
   * Reads the saved view written by activateMenuItem: screen 1 with yaw and tilt, or screen 3 with
   * a city index. A first value of 0 means nothing was saved and nothing changes. screenState
   * takes the saved value before the check, so any other value is kept as the screen without
   * further setup.
   */
  public final void restoreState()
  {
    int[] state = this.saveStore.readState();
    if (state[0] != 0)
    {
      screenState = state[0];

      if (screenState == 1)
      {
        yawAngle = state[1];
        tiltAngle = state[2];
        viewYaw = 4096 - yawAngle;
        viewPitch = 1024 - tiltAngle;
        updateZoneFromYaw();
      }
      else
      {
        if (screenState != 3)
        {
          return;
        }

        selectedCity = state[1];
        syncViewToCity();
      }

      // Rebuilt after the view is placed, so the recolouring follows the restored region and
      // screen.
      rebuildTexture();
    }
  }

  /**
   * The globe starts half a turn round (2048), at the start zoom, with both layouts centred on the
   * canvas. backdropLayout carries the flat backdrops: only the camera, no rotation, and its own
   * LayoutConfig scale, which replaces the zoom scale set just before.
   */
  private void initLayouts()
  {
    // tiltAngle is still 0 here, so viewPitch starts at 1024.
    int halfW = canvasWidth >> 1;
    int halfH = canvasHeight >> 1;
    yawAngle = 2048;
    viewYaw = 2048;
    viewPitch = 1024 - tiltAngle;
    zoomLevel = LayoutConfig.zoomStart;
    globeLayout = new FigureLayout();
    globeLayout.setCenter(halfW, halfH);
    globeLayout.setScale(zoomLevel, zoomLevel);
    backdropLayout = new FigureLayout();
    backdropLayout.setCenter(halfW, halfH);
    backdropLayout.setScale(zoomLevel, zoomLevel);
    sceneTrans.setRotationX(0);
    flatYawTrans.setRotationY(0);
    flatTrans.mul(sceneTrans, flatYawTrans);
    sceneTrans.mul(viewTrans, flatTrans);
    backdropLayout.setAffineTrans(sceneTrans);
    backdropLayout.setScale(LayoutConfig.scale[0], LayoutConfig.scale[1]);
  }

  /**
   * A filled icon marks the clock's current language, and < > with the selected colour mark
   * languageIndex. Rows start on the third line.
   */
  private void drawLanguageList(Graphics graphics)
  {
    int top = canvasHeight / 2 - LayoutConfig.languageListTop;
    int iconX = canvasWidth / 2 - LayoutConfig.languageListIconOffset;
    int rowBase = top + LayoutConfig.languageListRowOffset;

    // The language names are refreshed every paint of the list.
    clock.refreshLanguageNames();

    graphics.setFont(mainFont);
    graphics.setColor(textColor);
    graphics.drawString(resources.languageLabel, canvasWidth / 2,
        fontHeight + top + LayoutConfig.languageListTitleOffset, Graphics.HCENTER | Graphics.TOP);
    graphics.drawLine(LayoutConfig.languageListLineLeft, 2 * fontHeight + top + 10, LayoutConfig.languageListLineRight, 2 * fontHeight + top + 10);

    for (int language = 0; language < clock.languageNames.size(); ++language)
    {
      String languageName = (String) clock.languageNames.elementAt(language);
      // The filled icon follows the language in use, independent of the highlighted row.
      rowIconA = clock.currentLanguageIndex() == language ? filledIcon : circleIcon;

      if (languageIndex == language)
      {
        graphics.setColor(selectedColor);
        graphics.setFont(selectedFont);
        graphics.drawImage(rowIconA, iconX, rowBase + fontHeight * (3 + language), Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("< " + languageName + " >", canvasWidth / 2 - 1,
            (3 + language) * fontHeight - 1 + top - LayoutConfig.languageListTextOffset, Graphics.HCENTER | Graphics.TOP);
      }
      else
      {
        graphics.setFont(mainFont);
        graphics.setColor(textColor);
        graphics.drawImage(rowIconA, iconX, rowBase + fontHeight * (3 + language), Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(languageName, canvasWidth / 2,
            (3 + language) * fontHeight + top - LayoutConfig.languageListTextOffset, Graphics.HCENTER | Graphics.TOP);
      }
    }

    graphics.setColor(textColor);
    graphics.drawLine(LayoutConfig.languageListLineLeft, 8 * fontHeight + top + LayoutConfig.languageListBottomLineOffset, LayoutConfig.languageListLineRight, 8 * fontHeight + top + LayoutConfig.languageListBottomLineOffset);
  }

  /**
   * Draws three radio rows for the dstOn and dstOff flags of zoneInfo for a region
   * (previousScreen 1), or of currentCity for a city. Row 0 (icon C) is filled when neither flag
   * is set, row 1 (icon A) for dstOn, and row 2 (icon B) for dstOff. applyDstChoice uses the same
   * mapping.
   */
  private void drawDstChoice(Graphics graphics)
  {
    int top = canvasHeight / 2 - LayoutConfig.dstChoiceTop;
    int rowY = top + LayoutConfig.dstChoiceRowOffset;

    if (previousScreen == 1)
    {
      // zoneInfo is loaded here only on entry; the key handlers swap it for the child levels while
      // the screen is open.
      if (needsReload)
      {
        zoneInfo = saveStore.regionAt(regionIndex);
        needsReload = false;
      }

      // Labels are stacked upward: with three labels of height h they are drawn at offsets −2h, −h
      // and 0 from the title line.
      String[] labels = zoneInfo.labels;

      if (zoneInfo.dstOn)
      {
        rowIconA = filledIcon;
        rowIconB = circleIcon;
        rowIconC = circleIcon;
      }
      else if (zoneInfo.dstOff)
      {
        rowIconA = circleIcon;
        rowIconB = filledIcon;
        rowIconC = circleIcon;
      }
      else
      {
        rowIconA = circleIcon;
        rowIconB = circleIcon;
        rowIconC = filledIcon;
      }

      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      int height = mainFont.getHeight();

      for (int line = 0; line < labels.length; ++line)
      {
        graphics.drawString(labels[line], canvasWidth / 2,
            fontHeight + top + LayoutConfig.dstChoiceTitleOffset + line * height - height * (labels.length - 1),
            Graphics.HCENTER | Graphics.TOP);
      }
    }
    else
    {
      // For a city, currentCity is the one drawCityClock last read from selectedCity.
      String name = currentCity.name;

      if (currentCity.dstOn)
      {
        rowIconA = filledIcon;
        rowIconB = circleIcon;
        rowIconC = circleIcon;
      }
      else if (currentCity.dstOff)
      {
        rowIconA = circleIcon;
        rowIconB = filledIcon;
        rowIconC = circleIcon;
      }
      else
      {
        rowIconA = circleIcon;
        rowIconB = circleIcon;
        rowIconC = filledIcon;
      }

      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      graphics.drawString(name, canvasWidth / 2,
          fontHeight + top + LayoutConfig.dstChoiceTitleOffset, Graphics.HCENTER | Graphics.TOP);
    }

    graphics.drawLine(canvasWidth / 2 - LayoutConfig.dstChoiceLineLeft, 2 * fontHeight + top + 10,
        canvasWidth / 2 + LayoutConfig.dstChoiceLineRight, 2 * fontHeight + top + 10);

    int shift = LayoutConfig.dstChoiceShift;
    // Selected and plain forms of each row; the width is taken over all six, so the icons line up
    // whichever row is highlighted.
    String[] options = new String[] {
        "< " + resources.dstAutomaticLabel + " >",
        resources.dstAutomaticLabel,
        "< " + resources.dstOnLabel + " >",
        resources.dstOnLabel,
        "< " + resources.dstOffLabel + " >",
        resources.dstOffLabel
    };
    int width = maxStringWidth(options, mainFont);
    int left = canvasWidth / 2 - width / 2 - 5 + shift;

    // Rows repeat every three indices, so index 4 on the child level highlights the same middle
    // row as index 1.
    if (dstRowIndex == 0 || dstRowIndex == 3 || dstRowIndex == 6)
    {
      graphics.setColor(selectedColor);
      graphics.setFont(selectedFont);
      graphics.drawImage(rowIconC, left, rowY + fontHeight * 3, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[0], canvasWidth / 2 + shift, 3 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      graphics.drawImage(rowIconC, left, rowY + fontHeight * 3, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[1], canvasWidth / 2 + shift, 3 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }

    if (dstRowIndex == 1 || dstRowIndex == 4 || dstRowIndex == 7)
    {
      graphics.setColor(selectedColor);
      graphics.setFont(selectedFont);
      graphics.drawImage(rowIconA, left, rowY + fontHeight * 4, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[2], canvasWidth / 2 + shift, 4 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      graphics.drawImage(rowIconA, left, rowY + fontHeight * 4, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[3], canvasWidth / 2 + shift, 4 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }

    if (dstRowIndex == 2 || dstRowIndex == 5 || dstRowIndex == 8)
    {
      graphics.setColor(selectedColor);
      graphics.setFont(selectedFont);
      graphics.drawImage(rowIconB, left, rowY + fontHeight * 5, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[4], canvasWidth / 2 + shift, 5 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      graphics.drawImage(rowIconB, left, rowY + fontHeight * 5, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[5], canvasWidth / 2 + shift, 5 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }

    graphics.setColor(textColor);
    graphics.drawLine(canvasWidth / 2 - LayoutConfig.dstChoiceLineLeft, 6 * fontHeight + top + 4,
        canvasWidth / 2 + LayoutConfig.dstChoiceLineRight, 6 * fontHeight + top + 4);

    if (previousScreen == 1)
    {
      // A down arrow shows when the region has a child level to move to, and an up arrow once a
      // lower level is shown.
      if (zoneInfo.child != null)
      {
        graphics.setColor(selectedColor);
        graphics.fillTriangle(canvasWidth / 2 - 5, canvasHeight / 2 + LayoutConfig.dstChoiceArrowBase,
            canvasWidth / 2 + 5, canvasHeight / 2 + LayoutConfig.dstChoiceArrowBase, canvasWidth / 2, canvasHeight / 2 + LayoutConfig.dstChoiceArrowTip);
      }

      if (dstRowIndex > 2)
      {
        graphics.setColor(selectedColor);
        graphics.fillTriangle(canvasWidth / 2 - 5, canvasHeight / 2 - LayoutConfig.dstChoiceArrowBase,
            canvasWidth / 2 + 5, canvasHeight / 2 - LayoutConfig.dstChoiceArrowBase, canvasWidth / 2, canvasHeight / 2 - LayoutConfig.dstChoiceArrowTip);
      }
    }

  }

  /**
   * On/off choice for resources.twelveHourClock: row 0 is on, row 1 off, and the filled icon shows
   * the current value.
   */
  private void drawToggleMenu(Graphics graphics)
  {
    int top = canvasHeight / 2 - LayoutConfig.toggleMenuTop;
    int rowY = top + LayoutConfig.toggleMenuRowOffset;
    String text = resources.twelveHourLabel;

    if (resources.twelveHourClock)
    {
      rowIconA = filledIcon;
      rowIconB = circleIcon;
    }
    else
    {
      rowIconA = circleIcon;
      rowIconB = filledIcon;
    }

    graphics.setFont(mainFont);
    graphics.setColor(textColor);
    graphics.drawString(text, canvasWidth / 2, fontHeight + top, Graphics.HCENTER | Graphics.TOP);
    graphics.drawLine(canvasWidth / 2 - LayoutConfig.toggleMenuLineLeft, 2 * fontHeight + top + 10,
        canvasWidth / 2 + LayoutConfig.toggleMenuLineRight, 2 * fontHeight + top + 10);

    int shift = LayoutConfig.toggleMenuShift;
    String[] options = new String[] {
        "< " + resources.onLabel + " >",
        resources.onLabel,
        "< " + resources.offLabel + " >",
        resources.offLabel
    };
    int width = maxStringWidth(options, mainFont);
    int left = canvasWidth / 2 - width / 2 - 5 + shift;

    // The highlighted row is drawn one pixel higher than the plain one.
    if (toggleIndex == 0)
    {
      graphics.setColor(selectedColor);
      graphics.setFont(selectedFont);
      graphics.drawImage(rowIconA, left, rowY + fontHeight * 3, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[0], canvasWidth / 2 + shift, 3 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      graphics.drawImage(rowIconA, left, rowY + fontHeight * 3, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[1], canvasWidth / 2 + shift, 3 * fontHeight + top, Graphics.HCENTER | Graphics.TOP);
    }

    if (toggleIndex == 1)
    {
      graphics.setColor(selectedColor);
      graphics.setFont(selectedFont);
      graphics.drawImage(rowIconB, left, rowY + fontHeight * 4, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[2], canvasWidth / 2 + shift, 4 * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      graphics.setFont(mainFont);
      graphics.setColor(textColor);
      graphics.drawImage(rowIconB, left, rowY + fontHeight * 4, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString(options[3], canvasWidth / 2 + shift, 4 * fontHeight + top, Graphics.HCENTER | Graphics.TOP);
    }

    graphics.setColor(textColor);
    graphics.drawLine(canvasWidth / 2 - LayoutConfig.toggleMenuLineLeft, 5 * fontHeight + top + 10,
        canvasWidth / 2 + LayoutConfig.toggleMenuLineRight, 5 * fontHeight + top + 10);
  }

  /**
   * Back handling: 5 goes to 4; 6 goes to 4 with OK restored and page 1; 8, 9 and 10 go to 5,
   * resetting their indices; 4 goes to the screen the menu was opened from, with previousScreen 4
   * for the out animation. On 1, 2, 3 and 7 back does nothing.
   */
  private void handleCommand(Command command)
  {
    if (command == backCommand)
    {
      if (screenState == 5)
      {
        screenState = 4;
      }
      else if (screenState == 6)
      {
        removeCommand(blankCommand);
        addCommand(okCommand);
        helpScroll = 0;
        helpPage = 1;
        screenState = 4;
      }
      else if (screenState != 8 && screenState != 9 && screenState != 10)
      {
        // Leaving the menu returns to the screen it was opened from and sets previousScreen to 4
        // so paint plays the options out animation from frame 0.
        if (screenState == 4)
        {
          screenState = previousScreen;
          previousScreen = 4;
          removeCommand(backCommand);
          removeCommand(okCommand);
          addCommand(selectCommand);
          addCommand(menuCommand);
          addCommand(infoCommand);
          optionProgress = 0;
          cityListProgress = 0;
          frameCounter = 0;
        }
      }
      else
      {
        // Back from the daylight-saving, toggle and language screens returns to options, re-adds
        // back and resets their indices; the language highlight goes to 0, not to the current
        // language.
        screenState = 5;
        addCommand(backCommand);
        needsReload = true;
        dstRowIndex = 0;
        toggleIndex = 0;
        languageIndex = 0;
      }
    }

    if (command == menuCommand)
    {
      // The current screen is remembered in previousScreen for back to return to.
      previousScreen = screenState;
      removeCommand(infoCommand);
      removeCommand(menuCommand);
      removeCommand(selectCommand);
      addCommand(okCommand);
      addCommand(backCommand);
      optionProgress = 0;
      cityListProgress = 0;
      frameCounter = 0;
      screenState = 4;
    }

    if (command == infoCommand)
    {
      clock.showInfo();
    }

    // OK acts on the highlighted row of the menu, options, daylight-saving, toggle and language
    // screens and is ignored elsewhere.
    if (command == okCommand)
    {
      if (screenState == 4)
      {
        activateMenuItem();
      }
      else if (screenState == 5)
      {
        activateOption();
      }
      else if (screenState == 8)
      {
        applyDstChoice();
      }
      else if (screenState == 9)
      {
        toggleFlag();
      }
      else if (screenState == 10)
      {
        commitLanguage();
      }
    }

    // Select cycles 1 → 2 → 3 → 1. previousScreen records the screen left so its out animation can
    // play; texture and city work waits for the next tick.
    if (command == selectCommand)
    {
      optionProgress = 0;
      cityListProgress = 0;
      frameCounter = 0;

      if (screenState == 1)
      {
        previousScreen = 1;
        screenState = 2;
        findNearestCity(viewYaw, viewPitch);
      }
      else if (screenState == 2)
      {
        previousScreen = 2;
        screenState = 3;
      }
      else if (screenState == 3)
      {
        previousScreen = 3;
        screenState = 1;
      }

      // Set on every select, even when the screen did not change.
      repositionPending = true;
    }

    // Yes resets the saved settings, restores the options commands and returns to options; the
    // texture is rebuilt while screenState is 5, so the region recolouring runs.
    if (command == yesCommand)
    {
      removeCommand(yesCommand);
      removeCommand(noCommand);
      addCommand(backCommand);
      addCommand(okCommand);
      saveStore.resetSettings();
      resetScroll = 0;
      screenState = 5;
      rebuildTexture();
    }

    if (command == noCommand)
    {
      removeCommand(yesCommand);
      removeCommand(noCommand);
      addCommand(backCommand);
      addCommand(okCommand);
      resetScroll = 0;
      screenState = 5;
    }

    // Cancel is only offered on a first start; the clock decides what cancelling means.
    if (command == cancelCommand)
    {
      clock.cancel();
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (displayable == this)
    {
      handleCommand(command);
    }
  }

  /**
   * Draws four tick marks around the view centre, each 2 to 5 pixels out, as a dark centre line
   * flanked by two light lines. The centre moves with slideOffset. startX and endX are overwritten
   * here, which is harmless because rebuildTexture reloads them.
   */
  private void drawCrosshair(Graphics graphics)
  {
    int centerY = canvasHeight / 2 + slideOffset;
    startX = centerX;
    startY = centerY - 2;
    endX = centerX;
    endY = centerY - 5;
    graphics.setColor(tickDarkColor);
    graphics.drawLine(startX, startY, endX, endY);
    graphics.setColor(tickLightColor);
    graphics.drawLine(startX - 1, startY, endX - 1, endY);
    graphics.drawLine(startX + 1, startY, endX + 1, endY);
    startX = centerX;
    startY = centerY + 5;
    endX = centerX;
    endY = centerY + 2;
    graphics.setColor(tickDarkColor);
    graphics.drawLine(startX, startY, endX, endY);
    graphics.setColor(tickLightColor);
    graphics.drawLine(startX - 1, startY, endX - 1, endY);
    graphics.drawLine(startX + 1, startY, endX + 1, endY);
    startX = centerX + 2;
    startY = centerY;
    endX = centerX + 5;
    endY = centerY;
    graphics.setColor(tickDarkColor);
    graphics.drawLine(startX, startY, endX, endY);
    graphics.setColor(tickLightColor);
    graphics.drawLine(startX, startY - 1, endX, endY - 1);
    graphics.drawLine(startX, startY + 1, endX, endY + 1);
    startX = centerX - 5;
    startY = centerY;
    endX = centerX - 2;
    endY = centerY;
    graphics.setColor(tickDarkColor);
    graphics.drawLine(startX, startY, endX, endY);
    graphics.setColor(tickLightColor);
    graphics.drawLine(startX, startY - 1, endX, endY - 1);
    graphics.drawLine(startX, startY + 1, endX, endY + 1);
  }

  /**
   * Draws screen 1's bottom-right text upward from the corner: the
   * region's time, at most one extra time shifted by an hour, then the region's labels above.
   */
  private void drawRegionTime(Graphics graphics)
  {
    dstOffset = 0;
    lineIndex = 1;
    // The current time is read once, so every line drawn in this paint uses the same instant.
    nowMillis = System.currentTimeMillis();
    regionZone = saveStore.regionAt(regionIndex);
    clockDate.setTime(nowMillis);
    zoneKind = regionZone.kind;
    labelPending = true;
    graphics.setColor(selectedColor);
    // The first line is the region time: now plus the region's offset, at the bottom-right corner.
    clockDate.setTime(nowMillis + regionZone.offset);
    graphics.drawString(saveStore.formatTime(clockDate, clock.localeId), canvasWidth, canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
    zoneNode = regionZone;

    // Walks the zone chain; the first zone that is both active and marked draws its own time one
    // hour ahead in the highlight colour, and later matches draw nothing more.
    while (zoneNode != null)
    {
      if (zoneNode.isActive(clockDate) && zoneNode.marked)
      {
        dstOffset = 3600000;

        if (labelPending)
        {
          graphics.setColor(highlightColor);
          clockDate.setTime(nowMillis + zoneNode.offset + dstOffset);
          graphics.drawString(saveStore.formatTime(clockDate, clock.localeId), canvasWidth, canvasHeight - lineHeight * lineIndex, Graphics.BOTTOM | Graphics.RIGHT);
          ++lineIndex;
          labelPending = false;
        }
      }

      zoneNode = zoneNode.child;
    }

    // With no shifted line yet, a region of non-zero kind that is active gets its time one hour
    // ahead in the highlight colour.
    if (labelPending && zoneKind != 0 && regionZone.isActive(clockDate))
    {
      dstOffset = 3600000;
      graphics.setColor(highlightColor);
      clockDate.setTime(nowMillis + regionZone.offset + dstOffset);
      graphics.drawString(saveStore.formatTime(clockDate, clock.localeId), canvasWidth, canvasHeight - lineHeight * lineIndex, Graphics.BOTTOM | Graphics.RIGHT);
      ++lineIndex;
    }
    else if ((regionZone.code == 15 || regionZone.code == 18) && labelPending)
    {
      dstOffset = 3600000;
      graphics.setColor(cityTextColor);
      clockDate.setTime(nowMillis + regionZone.offset + dstOffset);
      graphics.drawString(saveStore.formatTime(clockDate, clock.localeId), canvasWidth, canvasHeight - lineHeight * lineIndex, Graphics.BOTTOM | Graphics.RIGHT);
      ++lineIndex;
    }

    graphics.setColor(selectedColor);
    int height = clockFont.getHeight();

    // The labels sit above the time lines; with a 16-pixel default font, lineHeight is 13 and
    // after one extra time line the last label ends at canvasHeight − 26.
    for (int line = 0; line < regionZone.labels.length; ++line)
    {
      graphics.drawString(regionZone.labels[line], canvasWidth, canvasHeight - lineHeight * lineIndex + line * height - height * (regionZone.labels.length - 1), Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  /**
   * Shows the selected city's name and time at the bottom right. It also sets currentCity, which
   * drawOptions, the daylight-saving screen and its key handlers read.
   */
  private void drawCityClock(Graphics graphics)
  {
    hasDstShift = false;
    currentCity = (City) cities.elementAt(selectedCity);
    tempDate.setTime(System.currentTimeMillis() + currentCity.utcOffset);
    displayDate = tempDate;

    // Automatic daylight saving applies unless dstOff is set. dstOn forces a shift even outside
    // DST: by dstShift when dstFlag is set, one hour otherwise. Cities without DST still get one
    // hour when dstOn is set.
    if (currentCity.hasDst)
    {
      if (currentCity.isInDst(tempDate) && !currentCity.dstOff)
      {
        hasDstShift = true;
        displayDate = new Date(tempDate.getTime() + currentCity.dstShift());
      }
      else if (currentCity.dstOn)
      {
        hasDstShift = true;
        displayDate = currentCity.dstFlag ? new Date(tempDate.getTime() + currentCity.dstShift()) : new Date(tempDate.getTime() + 3600000L);
      }
    }
    else if (currentCity.dstOn)
    {
      hasDstShift = true;
      displayDate = new Date(tempDate.getTime() + 3600000L);
    }

    cityLabel = currentCity.name;
    timeText = saveStore.formatTime(displayDate, clock.localeId);
    graphics.setColor(shadowColor);
    // The shadow copy is drawn one pixel down and right before the foreground text.
    graphics.drawString(timeText, canvasWidth + 1, canvasHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
    graphics.drawString(cityLabel, canvasWidth + 1, canvasHeight + 1 - lineHeight, Graphics.BOTTOM | Graphics.RIGHT);
    graphics.setColor(hasDstShift ? highlightColor : selectedColor);
    graphics.drawString(timeText, canvasWidth, canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
    graphics.drawString(cityLabel, canvasWidth, canvasHeight - lineHeight, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Shows rowCount − 1 city names with the selected city near the middle, wrapping round the list.
   * With rowCount 7, selectedCity 0 and 20 cities the first index is 0 − 3 + 1 = −2, so the rows
   * show cities 18, 19, 0, 1, 2, 3 and the selection is the third row.
   */
  private void drawCityList(Graphics graphics)
  {
    graphics.setFont(mainFont);
    int rowCount = LayoutConfig.cityListRows;
    int top = canvasHeight / 2 - LayoutConfig.cityListTop;

    for (int row = 0; row < rowCount - 1; ++row)
    {
      int cityIndex = row + (selectedCity - rowCount / 2 + 1);

      // The wrap corrects by one list length only, which is enough while the list has at least
      // rowCount − 1 cities.
      if (cityIndex < 0)
      {
        cityIndex = cityCount + cityIndex;
      }
      else if (cityIndex >= cityCount)
      {
        cityIndex = cityIndex - cityCount;
      }

      City city = (City) cities.elementAt(cityIndex);

      if (cityIndex == selectedCity)
      {
        graphics.setColor(selectedColor);
        graphics.setFont(selectedFont);
        graphics.drawString("< " + city.name + " >", canvasWidth / 2 - 1,
            (row + 1) * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
        graphics.setFont(mainFont);
      }
      else
      {
        graphics.setColor(textColor);
        graphics.drawString(city.name, canvasWidth / 2, (row + 1) * fontHeight + top, Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  /**
   * Draws every menu entry centred on its own row, the one at menuIndex framed in < > with the
   * selected font and colour.
   */
  private void drawMenu(Graphics graphics)
  {
    int top = canvasHeight / 2 - LayoutConfig.menuTop;

    for (int entry = 0; entry < menuCount; ++entry)
    {
      String item = (String) menuItems.elementAt(entry);

      if (entry == menuIndex)
      {
        graphics.setColor(selectedColor);
        graphics.setFont(selectedFont);
        graphics.drawString("< " + item + " >", canvasWidth / 2 - LayoutConfig.menuSelectedShift,
            (entry + 1) * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
      }
      else
      {
        graphics.setFont(mainFont);
        graphics.setColor(textColor);
        graphics.drawString(item, canvasWidth / 2, (entry + 1) * fontHeight + top, Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  /**
   * Draws the options list; the region is re-read every paint, and the key handlers for screen 5
   * rely on zoneInfo set here.
   */
  private void drawOptions(Graphics graphics)
  {
    int top = canvasHeight / 2 - LayoutConfig.optionsTop;
    zoneInfo = saveStore.regionAt(regionIndex);

    for (int option = 0; option < optionCount; ++option)
    {
      String item = (String) optionItems.elementAt(option);

      if (option == optionIndex)
      {
        graphics.setColor(selectedColor);
        graphics.setFont(selectedFont);
        graphics.drawString("< " + item + " >", canvasWidth / 2 - 1,
            (option + 1) * fontHeight - 1 + top, Graphics.HCENTER | Graphics.TOP);
      }
      else
      {
        // The daylight saving entry is greyed out where it does not apply
        if (previousScreen == 1 && !zoneInfo.hasDst && option == 1 ||
            (previousScreen == 2 || previousScreen == 3) && option == 1 && !currentCity.hasDst) {
          graphics.setFont(smallFont);
          graphics.setColor(tickLightColor);
        } else {
          graphics.setFont(mainFont);
          graphics.setColor(textColor);
        }
        graphics.drawString(item, canvasWidth / 2,
            (option + 1) * fontHeight + top, Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  /**
   * Shows up to visibleRows lines of resetLines from resetScroll, with arrows while more lies above
   * or below. With 12 lines and 5 rows, resetScroll runs 0 to 7.
   */
  private void drawResetText(Graphics graphics)
  {
    String[] lines = resources.resetLines;
    int top = canvasHeight / 2 - LayoutConfig.resetTop;
    resetLineCount = lines.length;
    graphics.setFont(mainFont);

    // Shows at most visibleRows lines, fewer when the text is shorter.
    int rows = visibleRows;
    if (resetLineCount < visibleRows) rows = resetLineCount;

    int row = 1;
    for (int line = resetScroll; line < rows + resetScroll; ++line)
    {
      graphics.setColor(textColor);
      graphics.drawString(lines[line], canvasWidth / 2, row * (fontHeight + 1) + top, Graphics.HCENTER | Graphics.TOP);
      row++;
    }

    graphics.setColor(selectedColor);

    if (resetScroll > 0)
    {
      graphics.fillTriangle(canvasWidth / 2 - 5, canvasHeight / 2 - LayoutConfig.resetUpArrowBase,
          canvasWidth / 2 + 5, canvasHeight / 2 - LayoutConfig.resetUpArrowBase, canvasWidth / 2, canvasHeight / 2 - LayoutConfig.resetUpArrowTip);
    }

    if (resetScroll < resetLineCount - visibleRows)
    {
      graphics.fillTriangle(canvasWidth / 2 - 5, canvasHeight / 2 + LayoutConfig.resetDownArrowBase,
          canvasWidth / 2 + 5, canvasHeight / 2 + LayoutConfig.resetDownArrowBase, canvasWidth / 2, canvasHeight / 2 + LayoutConfig.resetDownArrowTip);
    }

  }

  /**
   * Four scrolling pages, helpLines1 to helpLines4; any other helpPage shows two blank lines.
   * Side arrows point only towards pages that exist.
   */
  private void drawHelpPage(Graphics graphics)
  {
    String[] items = new String[] {
        " ",
        " "
    };
    if (helpPage == 1)
    {
      items = resources.helpLines1;
    }
    else if (helpPage == 2)
    {
      items = resources.helpLines2;
    }
    else if (helpPage == 3)
    {
      items = resources.helpLines3;
    }
    else if (helpPage == 4)
    {
      items = resources.helpLines4;
    }

    int top = canvasHeight / 2 - LayoutConfig.helpPageTop;
    helpLineCount = items.length;
    graphics.setFont(mainFont);

    // The number of rows shown is limited by helpPageRows, while the key handlers limit scrolling
    // by visibleRows.
    int visible = LayoutConfig.helpPageRows;
    if (helpLineCount < LayoutConfig.helpPageRows) visible = helpLineCount;

    int row = 1;
    for (int line = helpScroll; line < visible + helpScroll; ++line)
    {
      graphics.setColor(textColor);
      graphics.drawString(items[line], canvasWidth / 2, row * (fontHeight + 1) + top, Graphics.HCENTER | Graphics.TOP);
      row++;
    }

    graphics.setColor(selectedColor);

    if (helpScroll > 0)
    {
      graphics.fillTriangle(canvasWidth / 2 - 5, canvasHeight / 2 - LayoutConfig.helpPageUpArrowBase,
          canvasWidth / 2 + 5, canvasHeight / 2 - LayoutConfig.helpPageUpArrowBase, canvasWidth / 2, canvasHeight / 2 - LayoutConfig.helpPageUpArrowTip);
    }

    if (helpScroll < helpLineCount - LayoutConfig.helpPageRows)
    {
      graphics.fillTriangle(canvasWidth / 2 - 5, canvasHeight / 2 + LayoutConfig.helpPageDownArrowBase,
          canvasWidth / 2 + 5, canvasHeight / 2 + LayoutConfig.helpPageDownArrowBase, canvasWidth / 2, canvasHeight / 2 + LayoutConfig.helpPageDownArrowTip);
    }

    // Page navigation arrows
    if (helpPage == 1)
    {
      graphics.fillTriangle(canvasWidth / 2 + LayoutConfig.helpPageArrowBase, canvasHeight / 2 - 3,
          canvasWidth / 2 + LayoutConfig.helpPageArrowBase, canvasHeight / 2 + 7,
          canvasWidth / 2 + LayoutConfig.helpPageArrowTip, canvasHeight / 2 + 2);
    }
    else if (helpPage == 4)
    {
      graphics.fillTriangle(canvasWidth / 2 - LayoutConfig.helpPageArrowBase, canvasHeight / 2 - 3,
          canvasWidth / 2 - LayoutConfig.helpPageArrowBase, canvasHeight / 2 + 7,
          canvasWidth / 2 - LayoutConfig.helpPageArrowTip, canvasHeight / 2 + 2);
    }
    else
    {
      graphics.fillTriangle(canvasWidth / 2 + LayoutConfig.helpPageArrowBase, canvasHeight / 2 - 3,
          canvasWidth / 2 + LayoutConfig.helpPageArrowBase, canvasHeight / 2 + 7,
          canvasWidth / 2 + LayoutConfig.helpPageArrowTip, canvasHeight / 2 + 2);
      graphics.fillTriangle(canvasWidth / 2 - LayoutConfig.helpPageArrowBase, canvasHeight / 2 - 3,
          canvasWidth / 2 - LayoutConfig.helpPageArrowBase, canvasHeight / 2 + 7,
          canvasWidth / 2 - LayoutConfig.helpPageArrowTip, canvasHeight / 2 + 2);
    }

    graphics.drawString(helpPage + "/4", canvasWidth / 2 + LayoutConfig.helpPageLabelX,
        canvasHeight / 2 - LayoutConfig.helpPageLabelY, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Acts on menuIndex. Saving stores screen 1 with yaw and tilt, or screen 3 with the selected
   * city, then leaves the menu; restoring leaves the menu first, so restoreState's screen choice
   * is not undone by the back handling.
   */
  private void activateMenuItem()
  {
    if (menuIndex == 0)
    {
      if (previousScreen == 1)
      {
        saveStore.save(1, yawAngle, tiltAngle);
      }
      else if (previousScreen == 2 || previousScreen == 3)
      {
        saveStore.save(3, selectedCity, 0);
      }

      // Back is run through commandAction so the menu's command set and animation state are reset
      // in one place.
      commandAction(backCommand, this);
    }

    if (menuIndex == 1)
    {
      commandAction(backCommand, this);
      restoreState();
    }

    if (menuIndex == 2)
    {
      screenState = 5;
      optionIndex = 0;
    }

    if (menuIndex == 3)
    {
      // blankCommand takes OK's place on the help pages; back from them restores OK.
      removeCommand(okCommand);
      addCommand(blankCommand);
      screenState = 6;
    }
    else if (menuIndex == 4)
    {
      clock.showInfo();
    }

  }

  /**
   * Opens the screen for the highlighted option: 0 the on/off toggle, 1 daylight saving, 2 the
   * reset text, 3 the language list.
   */
  private void activateOption()
  {
    if (optionIndex == 0)
    {
      screenState = 9;
    }

    if (optionIndex == 1)
    {
      screenState = 8;
    }
    else if (optionIndex == 2)
    {
      // The reset text offers yes and no instead of OK and back. Both return to options, and yes
      // also resets the saved settings.
      removeCommand(okCommand);
      removeCommand(backCommand);
      addCommand(yesCommand);
      addCommand(noCommand);
      screenState = 7;
    }
    else if (optionIndex == 3)
    {
      screenState = 10;
    }

  }

  /**
   * A region changes only when zoneInfo hasDst. Rows 0/3/6 clear both flags, 1/4/7 set dstOn
   * and 2/5/8 set dstOff. The texture is rebuilt either way, and back returns to options.
   */
  private void applyDstChoice()
  {
    if (previousScreen == 1)
    {
      if ((dstRowIndex == 0 || dstRowIndex == 3 || dstRowIndex == 6) && zoneInfo.hasDst)
      {
        zoneInfo.dstOn = false;
        zoneInfo.dstOff = false;
      }
      else if ((dstRowIndex == 1 || dstRowIndex == 4 || dstRowIndex == 7) && zoneInfo.hasDst)
      {
        zoneInfo.dstOn = true;
        zoneInfo.dstOff = false;
      }
      else if ((dstRowIndex == 2 || dstRowIndex == 5 || dstRowIndex == 8) && zoneInfo.hasDst)
      {
        zoneInfo.dstOn = false;
        zoneInfo.dstOff = true;
      }

      rebuildTexture();
    }
    else
    {
      if (dstRowIndex == 0)
      {
        currentCity.dstOn = false;
        currentCity.dstOff = false;
      }
      else if (dstRowIndex == 1)
      {
        currentCity.dstOn = true;
        currentCity.dstOff = false;
      }
      else
      {
        currentCity.dstOn = false;
        currentCity.dstOff = true;
      }
    }

    commandAction(backCommand, this);
  }

  /**
   * Switches to the language highlighted in the list. It loads that language's resources, applies
   * them to saveStore, and rebuilds menus and commands, which also returns to screen 1. Failures
   * are printed, and the steps already done stay done.
   */
  private void commitLanguage()
  {
    try
    {
      clock.localeId = clock.localeIdAt(languageIndex);
      resources.load(clock.localeId);
      saveStore.applyLocale(resources);
      reloadResources(resources);
      commandAction(backCommand, this);
      clock.commit();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Same switch as commitLanguage for a given language index, without clock.commit.
   */
  public final void selectLanguage(int language)
  {
    try
    {
      clock.localeId = clock.localeIdAt(language);
      resources.load(clock.localeId);
      saveStore.applyLocale(resources);
      reloadResources(resources);
      commandAction(backCommand, this);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Loads the resources for the clock's current locale, applies them to saveStore and rebuilds
   * menus and commands, which leaves screen 1 active.
   */
  private void initData()
  {
    resources.load(clock.localeId);
    saveStore.applyLocale(resources);
    reloadResources(resources);
  }

  /**
   * Row 0 turns the twelve-hour flag on and any other row turns it off, then back returns to
   * options.
   */
  private void toggleFlag()
  {
    if (toggleIndex == 0) {
      resources.twelveHourClock = true;
    } else {
      resources.twelveHourClock = false;
    }

    commandAction(backCommand, this);
  }

  /**
   * Handles single key presses per screen. On most screens −1 moves the highlight back, −2
   * forward, and −5 selects or confirms; on help pages −3 and −4 change page. Screens outside 1 to
   * 10 return at once.
   */
  public final void keyPressed(int keyCode) {
      if (screenState == 1) {
          keyStates = keyCode;
          // On the globe −5 acts as select; any other key is cleared so tick's polling alone
          // drives the globe.
          if (keyStates == -5) {
              handleCommand(selectCommand);
              return;
          }
          keyStates = 0;
      }
      if (screenState == 2) {
          keyStates = keyCode;
          if (keyStates == -5) {
              handleCommand(selectCommand);
              return;
          }
          if (keyStates == -1) {
              // The city list wraps at both ends.
              selectedCity--;
              if (selectedCity < 0) {
                  selectedCity = cityCount - 1;
              }
          } else if (keyStates == -2) {
              selectedCity++;
              if (selectedCity > cityCount - 1) {
                  selectedCity = 0;
              }
          }
          // Keypad jumps are off for language ids starting with "zh".
          if (!clock.localeId.startsWith("zh")) {
              // Each keypad key owns a letter window; pressing it again steps to the next letter:
              // 2 cycles A, B, C, 3 D, E, F, and 7 P, Q, R, S.
              if (keyStates == KEY_NUM2) {
                  selectedCity = findCityByPrefix(-1, 3);
              } else if (keyStates == KEY_NUM3) {
                  selectedCity = findCityByPrefix(2, 6);
              } else if (keyStates == KEY_NUM4) {
                  selectedCity = findCityByPrefix(5, 9);
              } else if (keyStates == KEY_NUM5) {
                  selectedCity = findCityByPrefix(8, 12);
              } else if (keyStates == KEY_NUM6) {
                  selectedCity = findCityByPrefix(11, 15);
              } else if (keyStates == KEY_NUM7) {
                  selectedCity = findCityByPrefix(14, 19);
              } else if (keyStates == KEY_NUM8) {
                  selectedCity = findCityByPrefix(18, 22);
              } else if (keyStates == KEY_NUM9) {
                  selectedCity = findCityByPrefix(21, 26);
              }
          }
      } else if (screenState == 3) {
          keyStates = keyCode;
          if (keyStates == -5) {
              handleCommand(selectCommand);
              return;
          }
      } else if (screenState == 4) {
          keyStates = keyCode;
          if (keyStates == -1) {
              menuIndex--;
              if (menuIndex < 0) menuIndex = menuCount - 1;
          } else if (keyStates == -2) {
              menuIndex++;
              if (menuIndex > menuCount - 1) menuIndex = 0;
          }
          if (keyStates == -5) activateMenuItem();
      } else if (screenState == 5) {
          keyStates = keyCode;
          if (keyStates == -1) {
              optionIndex--;
              // Entry 1 is skipped when daylight saving does not apply: moving up from 2 in a
              // region without it lands on 0, and the wrap below 0 goes to the last entry.
              if (!(zoneInfo.hasDst) && optionIndex == 1 && previousScreen == 1) optionIndex--;
              if ((previousScreen == 2 || previousScreen == 3) && !currentCity.hasDst && optionIndex == 1) optionIndex--;
              if (optionIndex < 0) optionIndex = optionCount - 1;
          } else if (keyStates == -2) {
              optionIndex++;
              if (!(zoneInfo.hasDst) && optionIndex == 1 && previousScreen == 1) optionIndex++;
              if ((previousScreen == 2 || previousScreen == 3) && !currentCity.hasDst && optionIndex == 1) optionIndex++;
              if (optionIndex > optionCount - 1) optionIndex = 0;
          }
          if (keyStates == -5) activateOption();
      } else if (screenState == 6) {
          keyStates = keyCode;
          if (keyStates == -1) {
              if (helpScroll > 0) helpScroll--;
          } else if (keyStates == -2) {
              // Scrolling stops when the last visibleRows lines are shown, and does not start at
              // all for shorter pages.
              if (helpScroll < helpLineCount - visibleRows && helpLineCount > visibleRows) helpScroll++;
          } else if (keyStates == -3) {
              // Changing page starts the new page at its first line.
              if (helpPage != 1) { helpPage--; helpScroll = 0; }
          } else if (keyStates == -4) {
              if (helpPage != 4) { helpPage++; helpScroll = 0; }
          }
      } else if (screenState == 7) {
          keyStates = keyCode;
          if (keyStates == -1) {
              if (resetScroll > 0) resetScroll--;
          } else if (keyStates == -2) {
              if (resetScroll < resetLineCount - visibleRows && resetLineCount > visibleRows) resetScroll++;
          }
      } else if (screenState == 8) {
          keyStates = keyCode;
          // For regions, dstRowIndex 0–8 is three rows each for the region, its child and its
          // grandchild. zoneInfo is re-derived from the region so it always matches the level of
          // the row. For cities only rows 0–2 exist.
          if (keyStates == -1) {
              if (previousScreen == 1) {
                  zoneInfo = saveStore.regionAt(regionIndex);
                  if (dstRowIndex > 0) {
                      dstRowIndex--;
                      // Moving up crosses from row 3 back to row 2, where zoneInfo returns to the
                      // region itself.
                      if (dstRowIndex > 2 && dstRowIndex < 6) zoneInfo = zoneInfo.child;
                      else if (dstRowIndex > 5) zoneInfo = zoneInfo.child.child;
                  }
              } else if (dstRowIndex > 0) {
                  dstRowIndex--;
              }
          } else if (keyStates == -2) {
              if (previousScreen == 1) {
                  zoneInfo = saveStore.regionAt(regionIndex);
                  if (dstRowIndex < 8) {
                      dstRowIndex++;
                      // Moving down enters the child level at row 3 only if it exists; without a
                      // child the index stays at 2.
                      if (dstRowIndex > 2 && dstRowIndex < 6 && zoneInfo.child != null) zoneInfo = zoneInfo.child;
                      else if (dstRowIndex > 2 && zoneInfo.child == null) dstRowIndex = 2;
                      // Row 6 needs a grandchild; without one the index falls back to 5 and
                      // zoneInfo to the child.
                      if (dstRowIndex > 5 && zoneInfo.child.child != null) zoneInfo = zoneInfo.child.child;
                      else if (dstRowIndex > 5 && zoneInfo.child.child == null) { dstRowIndex = 5; zoneInfo = zoneInfo.child; }
                  } else {
                      dstRowIndex = 8;
                      zoneInfo = zoneInfo.child.child;
                  }
              } else if (dstRowIndex < 2) {
                  dstRowIndex++;
              }
          }
          if (keyStates == -5) applyDstChoice();
      } else if (screenState == 9) {
          keyStates = keyCode;
          // Up always selects row 0 (on) and down row 1 (off); there is no wrap.
          if (keyStates == -1) toggleIndex = 0;
          else if (keyStates == -2) toggleIndex = 1;
          if (keyStates == -5) toggleFlag();
      } else if (screenState == 10) {
          keyStates = keyCode;
          if (keyStates == -1) {
              languageIndex--;
              if (languageIndex < 0) languageIndex = clock.languageNames.size() - 1;
          } else if (keyStates == -2) {
              languageIndex++;
              if (languageIndex > clock.languageNames.size() - 1) languageIndex = 0;
          }
          if (keyStates == -5) commitLanguage();
      } else {
          return;
      }
      // The raw code is cleared so it does not linger in keyStates until the next tick reads the
      // keys.
      keyStates = 0;
  }

  /**
   * Key -11 shows info on screens 1–3. Elsewhere it acts as back, or as no on screen 7, where
   * back is not offered.
   */
  public final void keyReleased(int keyCode) {
      if (screenState == 1 || screenState == 2 || screenState == 3) {
          keyStates = keyCode;
          if (keyStates == -11) clock.showInfo();
      } else if (keyCode == -11) {
          commandAction(screenState == 7 ? noCommand : backCommand, this);
      }
      keyStates = 0;
  }

  /**
   * Repeats the arrow-key moves of keyPressed while a key is held, without selecting or
   * confirming. The list ignores every key but −1 and −2, so keypad jumps do not repeat, and page
   * changes on the help screen keep the scroll position.
   */
  public final void keyRepeated(int keyCode)
  {
      if (screenState == 2) {
          if (keyCode != -1 && keyCode != -2) return;
          keyStates = keyCode;
          if (keyStates == -1) {
              selectedCity--;
              if (selectedCity < 0) selectedCity = cityCount - 1;
          } else if (keyStates == -2) {
              selectedCity++;
              if (selectedCity > cityCount - 1) selectedCity = 0;
          }
      } else if (screenState == 4) {
          if (keyCode != -1 && keyCode != -2) return;
          keyStates = keyCode;
          if (keyStates == -1) {
              menuIndex--;
              if (menuIndex < 0) menuIndex = menuCount - 1;
          } else if (keyStates == -2) {
              menuIndex++;
              if (menuIndex > menuCount - 1) menuIndex = 0;
          }
      } else if (screenState == 5) {
          if (keyCode != -1 && keyCode != -2) return;
          keyStates = keyCode;
          if (keyStates == -1) {
              optionIndex--;
              if (!(zoneInfo.hasDst) && optionIndex == 1 && previousScreen == 1) optionIndex--;
              if ((previousScreen == 2 || previousScreen == 3) && !currentCity.hasDst && optionIndex == 1) optionIndex--;
              if (optionIndex < 0) optionIndex = optionCount - 1;
          } else if (keyStates == -2) {
              optionIndex++;
              if (!(zoneInfo.hasDst) && optionIndex == 1 && previousScreen == 1) optionIndex++;
              if ((previousScreen == 2 || previousScreen == 3) && !currentCity.hasDst && optionIndex == 1) optionIndex++;
              if (optionIndex > optionCount - 1) optionIndex = 0;
          }
      } else if (screenState == 6) {
          keyStates = keyCode;
          if (keyStates == -1) {
              if (helpScroll > 0) helpScroll--;
          } else if (keyStates == -2) {
              if (helpScroll < helpLineCount - visibleRows && helpLineCount > visibleRows) helpScroll++;
          }
          if (keyStates == -3) { if (helpPage != 1) helpPage--; }
          else if (keyStates == -4) { if (helpPage != 4) helpPage++; }
      } else if (screenState == 7) {
          keyStates = keyCode;
          if (keyStates == -1) {
              if (resetScroll > 0) resetScroll--;
          } else if (keyStates == -2) {
              if (resetScroll < resetLineCount - visibleRows && resetLineCount > visibleRows) resetScroll++;
          }
      } else if (screenState == 8) {
          keyStates = keyCode;
          if (keyStates == -1) {
              if (previousScreen == 1) {
                  zoneInfo = saveStore.regionAt(regionIndex);
                  if (dstRowIndex > 0) {
                      dstRowIndex--;
                      if (dstRowIndex > 2 && dstRowIndex < 6) zoneInfo = zoneInfo.child;
                      else if (dstRowIndex > 5) zoneInfo = zoneInfo.child.child;
                  }
              } else if (dstRowIndex > 0) {
                  dstRowIndex--;
              }
          } else if (keyStates == -2) {
              if (previousScreen == 1) {
                  zoneInfo = saveStore.regionAt(regionIndex);
                  if (dstRowIndex < 8) {
                      dstRowIndex++;
                      if (dstRowIndex > 2 && dstRowIndex < 6 && zoneInfo.child != null) zoneInfo = zoneInfo.child;
                      else if (dstRowIndex > 2 && zoneInfo.child == null) dstRowIndex = 2;
                      if (dstRowIndex > 5 && zoneInfo.child.child != null) zoneInfo = zoneInfo.child.child;
                      else if (dstRowIndex > 5 && zoneInfo.child.child == null) { dstRowIndex = 5; zoneInfo = zoneInfo.child; }
                  } else {
                      dstRowIndex = 8;
                      zoneInfo = zoneInfo.child.child;
                  }
              } else if (dstRowIndex < 2) {
                  dstRowIndex++;
              }
          }
      } else if (screenState == 10) {
          keyStates = keyCode;
          if (keyStates == -1) {
              languageIndex--;
              if (languageIndex < 0) languageIndex = clock.languageNames.size() - 1;
          } else if (keyStates == -2) {
              languageIndex++;
              if (languageIndex > clock.languageNames.size() - 1) languageIndex = 0;
          }
      } else {
          return;
      }
      keyStates = 0;
  }

  /**
   * Returns the index of the first city, in list order, whose name starts with the next letter in
   * the key's window. If no name starts with that letter, the following letter of the window is
   * tried, and so on. letterIndex keeps the result, so pressing the key again starts from the next
   * letter.
   */
  private int findCityByPrefix(int minIndex, int maxIndex) {
    int found = 0;
    boolean searching = true;
    advanceLetterIndex(minIndex, maxIndex);
    StringBuffer buffer = new StringBuffer();

    while (true) {
      String prefix = buffer.append(alphabet[letterIndex]).toString();
      while (searching) {
        // The scan runs from the end backwards, so the last match it finds, and the one kept, has
        // the lowest index.
        for (int index = cityCount - 1; index > -1; index--) {
          if (((City) cities.elementAt(index)).name.startsWith(prefix)) {
            found = index;
            searching = false;
          }
        }
        if (searching) {
          advanceLetterIndex(minIndex, maxIndex);
          buffer = new StringBuffer();
          break;
        }
      }
      // if we matched, return; otherwise we re-enter outer loop with updated buffer
      if (!searching) break;
    }

    return found;
  }

  /**
   * Steps letterIndex through minIndex + 1 .. maxIndex − 1 and wraps back to the first. For the
   * window (2, 6) it runs 3, 4, 5, 3; coming from another key's window, for example 0, it starts
   * at 3.
   */
  private void advanceLetterIndex(int minIndex, int maxIndex) {
      if (letterIndex > minIndex && letterIndex < maxIndex) {
          letterIndex++;
          if (letterIndex <= maxIndex - 1) return;
      }
      letterIndex = minIndex + 1;
  }

  /**
   * Stops the ticking while the canvas is hidden; the timer and task are dropped so showNotify can
   * create new ones.
   */
  public final void hideNotify() {
      updateTask.cancel();
      updateTimer.cancel();
      updateTask = null;
      updateTimer = null;
  }

  /**
   * Starts ticking at once and then every 50 ms at a fixed rate, about twenty ticks and repaints
   * per second, each on the timer's own thread.
   */
  public final void showNotify() {
      visible = true;
      updateTimer = new Timer();
      updateTask = new TimerTask() {
          private final WorldClockCanvas canvas;
          {
              canvas = WorldClockCanvas.this;
          }

          public final void run() {
              canvas.tick();
          }
      };
      updateTimer.scheduleAtFixedRate(updateTask, 0L, 50L);
  }

  /**
   * Returns the widest string in pixels for the font, or 0 for an empty array; used to align the
   * radio icons.
   */
  private static int maxStringWidth(String[] strings, Font font) {
      int max = 0;
      for (int index = 0; index < strings.length; index++) {
        max = Math.max(max, font.stringWidth(strings[index]));
      }
      return max;
  }
}
