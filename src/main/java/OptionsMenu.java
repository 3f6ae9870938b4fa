/*
 * Shows the help text or the about text as a scrolling page of up to nine centred lines. On its
 * first call after a reset, draw wraps the text chosen by screen code 72 or 73 into items and
 * caches it. It then paints lines from scroll onward over the background. scrollUp and scrollDown
 * move the view by one line, and reset drops the wrapped lines so that the next draw wraps the
 * text again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionsMenu {
    public static String helpText = "游戏方式：\n"
            + "游戏通过与人物对话触发剧情，调查现场获得线索，调查地图获得证物。\n"
            + "操作帮助：\n"
            + "导航／2，4，6，8键：控制角色行走。\n"
            + "确定键：与行人对话。\n"
            + "现场调查环节：\n"
            + "导航／2，4，6，8键：控制手指移动。\n"
            + "确定键：调查手指指向地点。\n";

    public static String aboutText = "本应用由示例公司发行\n" + "公司主页:\n" + "www.publisher.example\n" + "电子邮件：\n"
            + "service@publisher.example\n" + "客服电话：\n" + "00000000000\n";

    public static byte lineGap = 2;
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static String[] items = null;
    public static byte scroll = 0;
    /**
     * Vertically centres nine font-height rows in 310 pixels; the line gaps are not counted. With
     * a font height of 20, this gives (310 - 180) / 2 = 65.
     */
    public static final int firstY = (310 - 9 * font.getHeight()) / 2;

    /**
     * Returns true only when the view is already at the top and nothing moved.
     */
    public static boolean scrollUp() {
        if (scroll > 0) {
            scroll--;
            return false;
        }
        return true;
    }

    /**
     * items must already be wrapped. The lowest start is items.length - 9, so with 12 lines scroll
     * stops at 3. With nine or fewer lines it never moves and always returns true.
     */
    public static boolean scrollDown() {
        if (scroll < items.length - 9) {
            scroll++;
            return false;
        }
        return true;
    }

    public static void reset() {
        items = null;
        scroll = 0;
        System.gc();
    }

    public static void draw(Graphics graphics, Image background, byte screen) {
        if (items == null) {
            switch (screen) {
            case 72:
                items = wrap(helpText, font, 240);
                break;
            case 73:
                items = wrap(OptionsMenu.aboutText, font, 240);
                break;
            }
        }
        if (background != null)
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xffffff);
        for (int i = OptionsMenu.scroll; i < OptionsMenu.scroll + 9 && i < items.length; i++) {
            // Each row's y is firstY plus (font height + lineGap) times its offset from scroll,
            // and x 120 is the centre of the 240-pixel width passed to wrap.
            GraphicsUtil.drawBorderedString(graphics, items[i], 120, firstY + (font.getHeight() + lineGap) * (i - OptionsMenu.scroll), 0,
                    0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
        }
        GraphicsUtil.drawArrow(graphics, 0, 0, (byte) 1);
    }

    /**
     * Subtracts an 8-pixel margin from the width, then raises it to at least one wide glyph's
     * width. Null input returns null.
     */
    public static final String[] wrap(String s, Font font, int i) {
        i -= 8;
        if (s == null) {
            return null;
        }
        if (i < font.charWidth('哈')) {
            i = font.charWidth('哈');
        }
        int i1 = 0;
        int i2 = 0;
        Vector vector = new Vector();
        int space = 32;
        // i1 indexes the unscanned remainder of s and i2 holds its pixel width. A tab is replaced
        // in place and rescanned. A newline ends the line and is dropped. If the next character
        // would pass the limit, the line ends before that character, which starts the next line.
        // With width 240, the limit is 232, so 16-pixel glyphs break after 14 characters (224
        // pixels).
        while ((s.length() > i1)) {
            char charAt;
            if ((charAt = s.charAt(i1)) == '\t') {
                StringBuffer buffer = new StringBuffer(s);
                buffer.deleteCharAt(i1);
                buffer.insert(i1, "　　");
                s = buffer.toString();
                continue;
            } else if (charAt == '\n') {
                vector.addElement(s.substring(0, i1));
                s = s.substring(i1 + 1);
                i2 = 0;
                i1 = 0;
                continue;
            }
            if (i2 + font.charWidth(charAt) > i) {
                vector.addElement(s.substring(0, i1));
                s = s.substring(i1);
                i2 = 0;
                i1 = 0;
                continue;
            }
            i2 += font.charWidth(charAt);
            i1++;
        }
        // The remainder becomes the final line, so text ending in a newline yields a trailing
        // empty line.
        vector.addElement(s);
        String[] ss = new String[vector.size()];
        vector.copyInto(ss);
        return ss;
    }
}
