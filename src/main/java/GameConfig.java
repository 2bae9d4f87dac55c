/*
 * Holds shared layout constants and static tables for a 240-pixel-wide screen. Font metrics come
 * from one small plain system font, and the line, menu and footer positions are derived from them
 * and from screenHeight. Static initialisers run in declaration order, so each derived field must
 * stay below the fields it reads. The non-final ones are computed once at class load, and a later
 * change to screenHeight does not move menuTop, menuRowHeight or footerY.
 */
import javax.microedition.lcdui.Font;

public class GameConfig {
  static final Font font = Font.getFont(0, 0, 8);
  /**
   * Width of one CJK glyph, the cell size used to fit text to lines.
   */
  static final byte cjkCharWidth = (byte) font.charWidth('正');
  static final byte fontHeight = (byte) font.getHeight();
  static final byte lineHeight = (byte) (fontHeight + 2);
  /**
   * Offset that centres a glyph row in its line: fontHeight 12 gives lineHeight 14 and an offset
   * of 1.
   */
  static final byte textBaseline = (byte) ((lineHeight - fontHeight) / 2);
  static byte lineSpacing = 16;
  static short screenHeight = 320;
  /**
   * Top of a 204-pixel block centred vertically: (320 - 204) / 2 = 58.
   */
  static short menuTop = (short) ((screenHeight - 204) / 2);
  /**
   * With 320: (13 + 2) * 24 = 360, a whole number of 24-pixel rows.
   */
  static short menuRowHeight = (short) ((screenHeight / 24 + 2) * 24);
  /**
   * Glyphs that fit in 210 pixels: a 12-pixel glyph gives 17, and textOffsetX then centres them as
   * (240 - 204) / 2 = 18.
   */
  static final int charsPerLine = 210 / cjkCharWidth;
  static int textOffsetX = (240 - charsPerLine * cjkCharWidth) / 2;
  /**
   * Two text lines plus a 12-pixel margin up from the bottom: with fontHeight 12, 320 - 12 - 24 =
   * 284.
   */
  static int footerY = screenHeight - 12 - (fontHeight * 2);
  static final String[] heroNames = new String[]{"龍建飛", "小雪", "古雷", "朱元璋", "馬秀英", "麥克", "常遇春", "", "昊天", "神秘人"};
  static final String[] pressOkText = new String[]{"請按確定鍵繼續"};
  static final String[] creditLines = new String[]{"真龍紀_隔世情緣", "星辰遊戲工作室", "榮譽出品 demo01 XY", "版本號1.0", "2011發行", "客服email：", "services@", "studio.example"};
  /**
   * Four-step offsets. MenuScreen steps through swayX with frameCount / 3 % 4 to nudge its arrows
   * one pixel back and forth.
   */
  static final byte[] swayX = new byte[]{0, 1, 0, -1};
  static final byte[] swayY = new byte[]{-1, 0, 1, 0};
  /**
   * Stays null until it is filled elsewhere. MenuScreen.loadGeneralData reads it, so it must be
   * set first.
   */
  static Skill[] skillTable;
  static final int[] colors = new int[]{16711680, 0, 16777215};
  static final byte[] levelTable = new byte[]{15, 16, 7, 9, 7, 7, 7, 7, 9, 12, 10, 9, 17, 6, 12, 10, 5, 5, 11, 14, 6, 17, 13, 6};
  static Equipment[] itemTable;
  static final short[][][] stageData = new short[][][]{new short[][]{new short[]{1, 0}, new short[]{2, 0}, new short[]{3, 0}, new short[]{4, 0}, new short[]{16, 1}, new short[]{17, 1}, new short[]{18, 1}, new short[]{19, 1}, new short[]{40, 3}, new short[]{41, 3}, new short[]{54, 5}, new short[]{55, 5}, new short[]{67, 7}, new short[]{68, 7}, new short[]{69, 7}}, new short[][]{new short[]{2, 0}, new short[]{3, 0}, new short[]{4, 0}, new short[]{5, 0}, new short[]{6, 0}, new short[]{7, 0}, new short[]{17, 1}, new short[]{18, 1}, new short[]{19, 1}, new short[]{20, 1}, new short[]{21, 1}, new short[]{22, 1}, new short[]{41, 3}, new short[]{42, 3}, new short[]{43, 3}, new short[]{55, 5}, new short[]{56, 5}, new short[]{57, 5}, new short[]{67, 7}, new short[]{68, 7}, new short[]{69, 7}, new short[]{70, 7}, new short[]{71, 7}, new short[]{72, 7}}, new short[][]{new short[]{5, 0}, new short[]{6, 0}, new short[]{7, 0}, new short[]{8, 0}, new short[]{9, 0}, new short[]{10, 0}, new short[]{20, 1}, new short[]{21, 1}, new short[]{22, 1}, new short[]{23, 1}, new short[]{24, 1}, new short[]{25, 1}, new short[]{31, 2}, new short[]{32, 2}, new short[]{33, 2}, new short[]{34, 2}, new short[]{42, 3}, new short[]{43, 3}, new short[]{44, 3}, new short[]{45, 3}, new short[]{49, 4}, new short[]{50, 4}, new short[]{56, 5}, new short[]{57, 5}, new short[]{58, 5}, new short[]{59, 5}, new short[]{63, 6}, new short[]{64, 6}, new short[]{70, 7}, new short[]{71, 7}, new short[]{72, 7}, new short[]{73, 7}, new short[]{74, 7}, new short[]{75, 7}}, new short[][]{new short[]{8, 0}, new short[]{9, 0}, new short[]{10, 0}, new short[]{11, 0}, new short[]{12, 0}, new short[]{13, 0}, new short[]{23, 1}, new short[]{24, 1}, new short[]{25, 1}, new short[]{26, 1}, new short[]{27, 1}, new short[]{28, 1}, new short[]{32, 2}, new short[]{33, 2}, new short[]{34, 2}, new short[]{35, 2}, new short[]{36, 2}, new short[]{37, 2}, new short[]{44, 3}, new short[]{45, 3}, new short[]{46, 3}, new short[]{49, 4}, new short[]{50, 4}, new short[]{51, 4}, new short[]{58, 5}, new short[]{59, 5}, new short[]{60, 5}, new short[]{63, 6}, new short[]{64, 6}, new short[]{65, 6}, new short[]{73, 7}, new short[]{74, 7}, new short[]{75, 7}, new short[]{76, 7}, new short[]{77, 7}, new short[]{78, 7}}, new short[][]{new short[]{80, 8}, new short[]{81, 8}, new short[]{82, 8}, new short[]{83, 8}, new short[]{84, 8}, new short[]{85, 8}, new short[]{86, 8}, new short[]{87, 8}, new short[]{96, 10}, new short[]{97, 10}}};
  static final short[][] statGrowth = new short[][]{new short[]{12, 10, 3, 2, 3, 4, 1, 0}, new short[]{15, 8, 4, 4, 1, 3, 0, 1}, new short[]{10, 15, 2, 2, 4, 4, 0, 1}};
}
