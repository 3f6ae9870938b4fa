/*
 * Draws text as a typewriter-style box that cuts it into fixed 11-character lines and shows
 * linesPerPage lines per page. Characters appear one at a time, with one step on each frame where
 * GameCanvas.frameCounter is divisible by charDelay. After reset sets the page size, delay and
 * cursor line, each frame's drawAll calls render. render draws the revealed lines and lets advance
 * move the cursor. finished turns true once the page's last line is fully shown, and nextPage then
 * moves startLine to the next page.
 */
import javax.microedition.lcdui.Graphics;

public class SpeechBubble {

    public String text = null;

    public int textLength;
    public int charsPerLine;
    public int lineChars;
    public int maxLines;
    public int totalLines;
    public int charHeight;
    public int lineSpacing;
    public int startLine;
    public int linesPerPage;
    public int curLine;
    public int curChars;
    public int charDelay;
    public boolean finished;

    /**
     * reset must run before drawAll. linesPerPage and charDelay start at zero, and advance
     * divides by charDelay.
     */
    public SpeechBubble(String text, int lineSpacing) {
        this.text = text;

        textLength = this.text.length();
        charsPerLine = 11;
        maxLines = 8;
        this.lineSpacing = lineSpacing;
        // This is a ceiling division: 25 characters give 2 full lines plus 1 partial line, so 3.
        // Empty text gives 0 lines.
        totalLines = (textLength / charsPerLine) + ((textLength % charsPerLine) != 0 ? 1 : 0);
        startLine = 0;
    }

    public void drawAll(Graphics graphics, int mode, int x, int y, int color) {
        charHeight = GameCanvas.font.getHeight();
        graphics.setColor(color);

        switch (mode) {
            case 1:
                // A frame between typing steps (-1) keeps the page's state.
                int shown = render(graphics, x, y, startLine);
                if (shown != -1) {
                    finished = shown == 1;
                }
                break;
        }
    }

    public int render(Graphics graphics, int x, int y, int firstLine) {
        int result = -1;
        int last = 0;
        int endLine = firstLine + linesPerPage < totalLines ? firstLine + linesPerPage : totalLines;
        for (int line = firstLine; line < endLine; line++) {
            // Lines after the cursor are not revealed yet, so drawing stops with 0.
            if (line > curLine) {
                return 0;
            }
            if (textLength < (line * charsPerLine) + charsPerLine) {
                lineChars = textLength - (line * charsPerLine);
                last = 1;
            } else {
                lineChars = charsPerLine;
            }
            try {
                graphics.drawSubstring(text, line * charsPerLine, (line == curLine ? curChars : lineChars),
                        x, y, Graphics.LEFT | Graphics.TOP);

                if (line == curLine) {
                    // Passes the page's last line index, so advance can return 1 only when the
                    // cursor line is the last one on the page.
                    result = advance(endLine - 1, lineChars);
                }
            } catch (Exception e) {
                System.out.println("GameString err:" + e);
            }
            if (last != 0) {
                break;
            }
            y += charHeight + lineSpacing;
        }

        return result;
    }

    /**
     * Returns -1 on skipped frames; with a delay of 3, only frames 0, 3, 6 and so on step. After
     * the line is full, one more step moves to the next line, or returns 1 on the last line of the
     * page.
     */
    public int advance(int lastLine, int lineCharLimit) {
        if (GameCanvas.frameCounter % charDelay != 0) {
            return -1;
        }

        if (curChars < lineCharLimit) {
            curChars++;
        } else {
            if (curLine >= lastLine) {
                return 1;
            } else {
                curLine++;
                curChars = 0;
            }
        }

        return 0;
    }

    public void reset(int line, int delay, int pageSize) {
        this.linesPerPage = pageSize;
        this.curLine = line;
        curChars = 0;
        this.charDelay = delay;
        finished = false;
    }

    public boolean nextPage() {
        if (startLine + linesPerPage < totalLines) {
            startLine += linesPerPage;
            curLine = startLine;
            curChars = 0;
            finished = false;
            return true;
        } else {
            return false;
        }
    }
}
