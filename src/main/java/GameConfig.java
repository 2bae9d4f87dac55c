import javax.microedition.lcdui.Font;

/**
 * Shared layout constants and tables. The derived values are computed once when the class
 * initialises, so assigning screenHeight later does not update menuTop, menuRowHeight or footerY.
 */
public class GameConfig {
  /**
   * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
   */
  static final Font font = Font.getFont(0, 0, 8);
  /**
   * Width of one CJK glyph. The line layout below assumes every character is this wide.
   */
  static final byte cjkCharWidth = (byte) font.charWidth('正');
  static final byte fontHeight = (byte) font.getHeight();
  static final byte lineHeight = (byte) (fontHeight + 2);
  /**
   * Centres the glyph in its row. The row is two pixels taller than the font, so the offset is
   * always 1.
   */
  static final byte textBaseline = (byte) ((lineHeight - fontHeight) / 2);
  static byte lineSpacing = (byte) 16;
  static short screenHeight = (short) 320;
  /**
   * Centres a 204-pixel block: (320 - 204) / 2 = 58.
   */
  static short menuTop = (short) ((screenHeight - 204) / 2);
  /**
   * Rounds the height down to whole 24-pixel rows and adds two rows: (320 / 24 + 2) * 24 = 360.
   */
  static short menuRowHeight = (short) ((screenHeight / 24 + 2) * 24);
  /**
   * A line fits in 210 pixels. With 12-pixel glyphs that is 17 characters, and the next line
   * centres them: (240 - 204) / 2 = 18.
   */
  static final int charsPerLine = 210 / cjkCharWidth;
  static int textOffsetX = (240 - charsPerLine * cjkCharWidth) / 2;
  /**
   * Leaves room for two text rows plus a 12-pixel margin at the bottom. A 14-pixel font gives 320
   * - 12 - 28 = 280.
   */
  static int footerY = screenHeight - 12 - (fontHeight * 2);
  static final String[] heroNames = new String[]{"龍建飛", "小雪", "古雷", "朱元璋", "馬秀英", "麥克", "常遇春", "", "昊天", "神秘人"};
  static final String[] pressOkText = new String[]{"請按確定鍵繼續"};
  static final String[] creditLines = new String[]{"真龍紀_隔世情緣", "星辰遊戲工作室", "榮譽出品 demo01 XY", "版本號1.0", "2011發行", "客服email：", "services@", "studio.example"};
  /**
   * Paired with swayY, the four steps trace a one-pixel diamond: (0,-1), (1,0), (0,1), (-1,0).
   */
  static final byte[] swayX = new byte[]{(byte) 0, (byte) 1, (byte) 0, (byte) -1};
  static final byte[] swayY = new byte[]{(byte) -1, (byte) 0, (byte) 1, (byte) 0};
  static Skill[] spriteTable;
  static final int[] colors = new int[]{16711680, 0, 16777215};
  static final byte[] levelTable = new byte[]{(byte) 15, (byte) 16, (byte) 7, (byte) 9, (byte) 7, (byte) 7, (byte) 7, (byte) 7, (byte) 9, (byte) 12, (byte) 10, (byte) 9, (byte) 17, (byte) 6, (byte) 12, (byte) 10, (byte) 5, (byte) 5, (byte) 11, (byte) 14, (byte) 6, (byte) 17, (byte) 13, (byte) 6};
  static Equipment[] itemTable;
  /**
   * Each entry is a pair of shorts. Within every row the second value never decreases.
   */
  static final short[][][] stageData = new short[][][]{new short[][]{new short[]{1, (short) 0}, new short[]{2, (short) 0}, new short[]{3, (short) 0}, new short[]{4, (short) 0}, new short[]{16, (short) 1}, new short[]{17, (short) 1}, new short[]{18, (short) 1}, new short[]{19, (short) 1}, new short[]{40, (short) 3}, new short[]{41, (short) 3}, new short[]{54, (short) 5}, new short[]{55, (short) 5}, new short[]{67, (short) 7}, new short[]{68, (short) 7}, new short[]{69, (short) 7}}, new short[][]{new short[]{2, (short) 0}, new short[]{3, (short) 0}, new short[]{4, (short) 0}, new short[]{5, (short) 0}, new short[]{6, (short) 0}, new short[]{7, (short) 0}, new short[]{17, (short) 1}, new short[]{18, (short) 1}, new short[]{19, (short) 1}, new short[]{20, (short) 1}, new short[]{21, (short) 1}, new short[]{22, (short) 1}, new short[]{41, (short) 3}, new short[]{42, (short) 3}, new short[]{43, (short) 3}, new short[]{55, (short) 5}, new short[]{56, (short) 5}, new short[]{57, (short) 5}, new short[]{67, (short) 7}, new short[]{68, (short) 7}, new short[]{69, (short) 7}, new short[]{70, (short) 7}, new short[]{71, (short) 7}, new short[]{72, (short) 7}}, new short[][]{new short[]{5, (short) 0}, new short[]{6, (short) 0}, new short[]{7, (short) 0}, new short[]{8, (short) 0}, new short[]{9, (short) 0}, new short[]{10, (short) 0}, new short[]{20, (short) 1}, new short[]{21, (short) 1}, new short[]{22, (short) 1}, new short[]{23, (short) 1}, new short[]{24, (short) 1}, new short[]{25, (short) 1}, new short[]{31, (short) 2}, new short[]{32, (short) 2}, new short[]{33, (short) 2}, new short[]{34, (short) 2}, new short[]{42, (short) 3}, new short[]{43, (short) 3}, new short[]{44, (short) 3}, new short[]{45, (short) 3}, new short[]{49, (short) 4}, new short[]{50, (short) 4}, new short[]{56, (short) 5}, new short[]{57, (short) 5}, new short[]{58, (short) 5}, new short[]{59, (short) 5}, new short[]{63, (short) 6}, new short[]{64, (short) 6}, new short[]{70, (short) 7}, new short[]{71, (short) 7}, new short[]{72, (short) 7}, new short[]{73, (short) 7}, new short[]{74, (short) 7}, new short[]{75, (short) 7}}, new short[][]{new short[]{8, (short) 0}, new short[]{9, (short) 0}, new short[]{10, (short) 0}, new short[]{11, (short) 0}, new short[]{12, (short) 0}, new short[]{13, (short) 0}, new short[]{23, (short) 1}, new short[]{24, (short) 1}, new short[]{25, (short) 1}, new short[]{26, (short) 1}, new short[]{27, (short) 1}, new short[]{28, (short) 1}, new short[]{32, (short) 2}, new short[]{33, (short) 2}, new short[]{34, (short) 2}, new short[]{35, (short) 2}, new short[]{36, (short) 2}, new short[]{37, (short) 2}, new short[]{44, (short) 3}, new short[]{45, (short) 3}, new short[]{46, (short) 3}, new short[]{49, (short) 4}, new short[]{50, (short) 4}, new short[]{51, (short) 4}, new short[]{58, (short) 5}, new short[]{59, (short) 5}, new short[]{60, (short) 5}, new short[]{63, (short) 6}, new short[]{64, (short) 6}, new short[]{65, (short) 6}, new short[]{73, (short) 7}, new short[]{74, (short) 7}, new short[]{75, (short) 7}, new short[]{76, (short) 7}, new short[]{77, (short) 7}, new short[]{78, (short) 7}}, new short[][]{new short[]{80, (short) 8}, new short[]{81, (short) 8}, new short[]{82, (short) 8}, new short[]{83, (short) 8}, new short[]{84, (short) 8}, new short[]{85, (short) 8}, new short[]{86, (short) 8}, new short[]{87, (short) 8}, new short[]{96, (short) 10}, new short[]{97, (short) 10}}};
  static final short[][] skillTable = new short[][]{new short[]{12, (short) 10, (short) 3, (short) 2, (short) 3, (short) 4, (short) 1, (short) 0}, new short[]{15, (short) 8, (short) 4, (short) 4, (short) 1, (short) 3, (short) 0, (short) 1}, new short[]{10, (short) 15, (short) 2, (short) 2, (short) 4, (short) 4, (short) 0, (short) 1}};
}
