/*
 * Holds the program's look as public static, non-final values: five small proportional fonts, a
 * pair of scale factors, zoom limits, row counts, a text width and, for each screen, a top offset
 * plus the positions of its lines and arrows. As none is final, any of them can be reassigned at
 * run time.
 */
import javax.microedition.lcdui.Font;

/**
 * Fonts, sizes and screen offsets read by WorldClockCanvas and LocalizedText. The values put every
 * screen's text inside a canvas of 176 x 176 pixels, MicroEmulator's default.
 */
public final class LayoutConfig
{
  /**
   * clockFont, selectedFont and textFont request the same face, style and size; mainFont differs
   * only in its plain style, and smallFont only in its italic style.
   */
  public static Font clockFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public static Font mainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static Font selectedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
  public static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

  public static int[] scale = {
      4096,
      4096
  };
  /**
   * zoomStart, 500, lies between zoomMin, 300, and zoomMax, 900.
   */
  public static int zoomMin = 300;
  public static int zoomMax = 900;
  public static int zoomStart = 500;
  /**
   * All three row counts are 8; the help test expects the fourth help page to hold more than 8
   * lines, so that page has to scroll.
   */
  public static int visibleRows = 8;
  public static int helpPageRows = 8;
  public static int cityListRows = 8;
  /**
   * 130 leaves 46 of the 176 pixels of the canvas width outside the text.
   */
  public static int textWidth = 130;

  public static int cityListTop = 62;

  public static int menuTop = 50;
  public static int menuSelectedShift = 1;

  public static int optionsTop = 42;

  public static int dstChoiceTop = 60;
  public static int dstChoiceRowOffset = 2;
  public static int dstChoiceTitleOffset = 0;
  /**
   * The left and right values are equal here, 60 each, and the same holds for the toggle menu
   * below.
   */
  public static int dstChoiceLineLeft = 60;
  public static int dstChoiceLineRight = 60;
  public static int dstChoiceShift = 8;
  /**
   * In every base/tip pair here and below, the tip is 8 past the base: 62 to 70, 70 to 78, 76 to
   * 84.
   */
  public static int dstChoiceArrowBase = 62;
  public static int dstChoiceArrowTip = 70;

  public static int toggleMenuTop = 50;
  public static int toggleMenuRowOffset = 2;
  public static int toggleMenuLineLeft = 60;
  public static int toggleMenuLineRight = 60;
  public static int toggleMenuShift = 8;

  public static int languageListTop = 50;
  public static int languageListIconOffset = 50;
  public static int languageListRowOffset = 2;
  public static int languageListTitleOffset = 0;
  public static int languageListTextOffset = 0;
  /**
   * 28 and 148 add up to 176, so each one is 28 from its own edge of the 176-pixel width.
   */
  public static int languageListLineLeft = 28;
  public static int languageListLineRight = 148;
  public static int languageListBottomLineOffset = 0;

  public static int resetTop = 80;
  public static int resetUpArrowBase = 70;
  public static int resetUpArrowTip = 78;
  public static int resetDownArrowBase = 70;
  public static int resetDownArrowTip = 78;

  public static int helpPageTop = 80;
  public static int helpPageUpArrowBase = 70;
  public static int helpPageUpArrowTip = 78;
  public static int helpPageDownArrowBase = 70;
  public static int helpPageDownArrowTip = 78;
  public static int helpPageArrowBase = 76;
  public static int helpPageArrowTip = 84;
  public static int helpPageLabelX = 70;
  public static int helpPageLabelY = 86;
}
