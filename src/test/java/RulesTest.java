/*
 * Exercises the game's script interpreter, number helpers, speech bubble paging, text wrapping,
 * saving, tile walkability and rotated drawing by calling the game's own classes through Emu's
 * reflection helpers inside the running emulator. runner builds a ScriptRunner over made-up lines,
 * and run steps it with executeCommand until the closing set(ehx:1) has set ehx. Tests that write
 * static globals call resetGlobals so that later tests start from zeros. The class-level setup
 * parks the game on the sound page, and the teardown clears globals and returns to the title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run on the game's own classes inside the emulator while the game
 * waits on the sound page, where nothing it paints shares state with these tests.
 */
public class RulesTest {

    /**
     * Title entry 2 leads to state 71. The wait's result is ignored, so a slow switch does not
     * fail the class here. The key test calls this again to come back after using the title.
     */
    @BeforeClass
    public static void soundPage() throws Exception {
        Emu.toTitle();
        Emu.pick(2);
        Emu.until(() -> Emu.state() == 71, 3000);
    }

    @AfterClass
    public static void title() throws Exception {
        // Globals go back to zero before leaving, so values written here do not carry into
        // whatever runs next on the same game.
        Emu.call("GameUtil", "resetGlobals");
        Emu.toTitle();
    }

    /** A script runner holding the given lines, after the header line the split drops. */
    static Object runner(String... lines) throws Exception {
        // The script id "1" only gives the constructor something to load; the lines it read are
        // replaced on the next line.
        Object r = Emu.cls("ScriptRunner").getConstructor(String.class).newInstance("1");
        // split drops the first line and the last line when no newline follows it, so "head" and
        // "end" both go. For runner("a", "b") the lines become {"a", "b", "set(ehx:1)"}.
        Emu.set(r, "lines", Emu.call("ScriptRunner", "split", "head\r\n" + String.join("\r\n", lines) + "\r\nset(ehx:1)\r\nend", "\n", -1));
        return r;
    }

    /** Runs commands until the closing set(ehx:1) has run. */
    static Object run(Object r) throws Exception {
        // The cap of 200 commands keeps a looping or waiting script from hanging the test; the
        // assert below then fails instead.
        for (int i = 0; i < 200 && (Integer) Emu.call(r, "getValue", "ehx") == 0; i++) {
            Emu.call(r, "executeCommand");
        }
        assertEquals("script ran to its end", 1, Emu.call(r, "getValue", "ehx"));
        return r;
    }

    /**
     * Reads a register, or a G_ global, through the runner's own lookup.
     */
    static int value(Object r, String name) throws Exception {
        return (Integer) Emu.call(r, "getValue", name);
    }

    @Test
    public void conditionsCompareLiteralsRegistersAndGlobals() throws Exception {
        // G_point is set through setValue like a register, but it lands in GameUtil.globalValues,
        // so the test clears it at the end.
        Object r = runner();
        Emu.call(r, "setValue", "eax", 3);
        Emu.call(r, "setValue", "G_point", 2);
        // With eax 3 and G_point 2, every comparison operator is tried both ways. The empty
        // condition is expected to be false.
        String[] isTrue = {"eax==3", "eax!=2", "eax>2", "eax<4", "eax>=3", "eax<=3", "G_point<eax", "5>=G_point"};
        String[] isFalse = {"eax==2", "eax!=3", "eax>3", "eax<3", "eax>=4", "eax<=2", "G_point>eax", ""};
        for (String c : isTrue) {
            assertTrue(c, (Boolean) Emu.call(r, "evalCondition", c));
        }
        for (String c : isFalse) {
            assertFalse(c, (Boolean) Emu.call(r, "evalCondition", c));
        }
        Emu.call("GameUtil", "resetGlobals");
    }

    @Test
    public void ifElifElseTakeOneBranchAndSkipNestedOnes() throws Exception {
        // the second branch ends on an endif, not a set; a short line stands in the last
        String[] script = {"if(eax==1:1)", "set(ebx:10)", "elif(eax==2:1)", "if(ecx==0:2)", "set(ebx:20)", "endif(:2)",
            "elif(eax==3:1)", "set(ebx:30)", "else(:1)", "&(a)", "set(ebx:40)", "endif(:1)"};
        // The expected results are eax 1 → 10, 2 → 20 (the nested if holds because ecx is 0), 3 →
        // 30, and 4 → 40 through else. The else case must pass over the &(a) label line.
        for (int eax = 1; eax <= 4; eax++) {
            Object r = runner(script);
            Emu.call(r, "setValue", "eax", eax);
            assertEquals(eax * 10, value(run(r), "ebx"));
        }
    }

    @Test
    public void goJumpsToLabelsAndAddSums() throws Exception {
        // The loop runs eax 0→1→2→3 and stops when eax<3 fails. The last line then stores 3 + 4 =
        // 7 into global slot 1.
        Object r = run(runner("&(top)", "add(eax:eax:1)", "if(eax<3:1)", "go(top)", "endif(:1)", "add(G_point:eax:4)"));
        assertEquals(3, value(r, "eax"));
        assertEquals(7, ((int[]) Emu.get("GameUtil", "globalValues"))[1]);
        Emu.call("GameUtil", "resetGlobals");

        // The label "top" sits at index 0, so a forward search from index 3 finds nothing and
        // leaves the line alone. From index 0 it finds the label where it already stands.
        Emu.set(r, "lineIndex", 3);
        Emu.call(r, "gotoLabel", "nowhere");
        assertEquals("an unknown label leaves the line", 3, Emu.num(r, "lineIndex"));
        assertFalse((Boolean) Emu.call(r, "searchPositionForward", "top"));
        assertEquals(3, Emu.num(r, "lineIndex"));
        Emu.set(r, "lineIndex", 0);
        assertTrue((Boolean) Emu.call(r, "searchPositionForward", "top"));
        assertEquals(0, Emu.num(r, "lineIndex"));
    }

    @Test
    public void splitDropsHeaderCommentsBlankLinesAndTheUnfinishedLast() throws Exception {
        // The header, the // comment, the blank line and the unfinished "tail" are all dropped,
        // and each "\r" goes with them.
        String[] lines = (String[]) Emu.call("ScriptRunner", "split", "header\r\n//note\r\nset(a:1)\r\n\r\nPause(3)\r\ntail", "\n", -1);
        assertArrayEquals(new String[] {"set(a:1)", "Pause(3)"}, lines);
        Object r = runner("#(莉莉:你好:再见)", "call(ret)");
        // parseLine splits only at the first colon: arg gets the speaker and arg2 keeps the rest,
        // later colons included.
        Emu.call(r, "parseLine");
        assertEquals("#", Emu.get(r, "cmdName"));
        assertEquals("莉莉", Emu.get(r, "arg"));
        assertEquals("你好:再见", Emu.get(r, "arg2"));
    }

    @Test
    public void commandsThatWaitHandTheGameTheirWork() throws Exception {
        Object r = runner("call(ret)", "freeChoose(40)", "addChoose(甲:0)", "addChoose(乙:1)", "choose(0)");
        // call(ret) puts retValue in place of "ret", so arg reads "7". actionId 15 with needWait 1
        // means the runner stops and hands the call to the game.
        Emu.set(r, "retValue", 7);
        Emu.call(r, "executeCommand");
        assertEquals("7", Emu.get(r, "arg"));
        assertEquals(15, Emu.num(r, "actionId"));
        assertEquals(1, Emu.num(r, "needWait"));
        // After resume(1), four commands run freeChoose(40), the two addChoose lines and
        // choose(0). They leave the texts, a 40-tick timer and actionId 17, the choice wait.
        Emu.call(r, "resume", 1);
        for (int i = 0; i < 4; i++) {
            Emu.call(r, "executeCommand");
        }
        assertArrayEquals(new String[] {"甲", "乙"}, (String[]) Emu.get(r, "choiceTexts"));
        assertEquals(40, Emu.num(r, "timer"));
        assertEquals(17, Emu.num(r, "actionId"));
    }

    @Test
    public void aQuickPressCountsOnceAndAHeldKeyDoesNotRepeatInMenus() throws Exception {
        Emu.toTitle();
        // The title has six entries, so the expected selection wraps modulo 6.
        int sel = Emu.num(Emu.canvas, "menuSelection");
        // Press and release arrive in the same moment, yet the move still counts once after three
        // frames.
        Emu.display().keyPressed(Emu.DOWN);
        Emu.display().keyReleased(Emu.DOWN);
        Emu.frames(3);
        assertEquals((sel + 1) % 6, Emu.num(Emu.canvas, "menuSelection"));
        // Holding the key for 800 ms moves the selection by only one more entry. soundPage then
        // restores the class's starting page.
        Emu.hold(Emu.DOWN, 800);
        assertEquals((sel + 2) % 6, Emu.num(Emu.canvas, "menuSelection"));
        soundPage();
    }

    @Test
    public void parseIntAndDigitAt() throws Exception {
        assertEquals(-42, Emu.call("GameUtil", "parseInt", "-42"));
        assertEquals(120, Emu.call("GameUtil", "parseInt", "120"));
        assertEquals(0, Emu.call("GameUtil", "parseInt", ""));
        // Text that is not a number gives -999999999, not 0; only the empty string gives 0.
        assertEquals(-999999999, Emu.call("GameUtil", "parseInt", "4x"));
        // Both expectations fit value / second % third: 1234 / 10 % 10 = 3 and 7 / 2 % 4 = 3.
        assertEquals(3, Emu.call("GameUtil", "digitAt", 1234, 10, 10));
        assertEquals(3, Emu.call("GameUtil", "digitAt", 7, 2, 4));
    }

    @Test
    public void speechBubbleTypesAPageThenPagesOn() throws Exception {
        Object b = Emu.cls("SpeechBubble").getConstructor(String.class, int.class).newInstance("一二三四五六七八九十一二三四五六七八九十一二三四五", 3);
        Emu.call(b, "reset", 0, 1, 2);
        // The Graphics comes from an off-screen 240x320 image, so drawing here leaves the
        // emulator's screen untouched.
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 10; i++) {
            Emu.call(b, "drawAll", g, 1, 0, 0, 0);
        }
        // Ten draws type only part of the page; thirty more finish it.
        assertEquals("still typing", 0, Emu.num(b, "finished"));
        for (int i = 0; i < 30; i++) {
            Emu.call(b, "drawAll", g, 1, 0, 0, 0);
        }
        assertEquals("page shown", 1, Emu.num(b, "finished"));
        assertTrue((Boolean) Emu.call(b, "nextPage"));
        assertEquals(2, Emu.num(b, "startLine"));
        assertEquals(0, Emu.num(b, "curChars"));
        assertFalse("last page", (Boolean) Emu.call(b, "nextPage"));
    }

    @Test
    public void wrapBreaksAtNewlinesTabsAndWidth() throws Exception {
        Object font = Emu.get("OptionsMenu", "font");
        // A trailing newline yields a final empty line, and a tab becomes two full-width spaces.
        assertArrayEquals(new String[] {"甲乙", "丙", ""}, (String[]) Emu.call("OptionsMenu", "wrap", "甲乙\n丙\n", font, 240));
        assertArrayEquals(new String[] {"　　甲"}, (String[]) Emu.call("OptionsMenu", "wrap", "\t甲", font, 240));
        String text = "字字字字字字字字字字字字字字字字字字字字字字字字字字字字字字";
        String[] lines = (String[]) Emu.call("OptionsMenu", "wrap", text, font, 100);
        assertTrue(lines.length > 1);
        for (String l : lines) {
            // Each line must stay within 92 of the 100 allowed. Joining the lines must give back
            // the whole text, so wrapping drops no characters.
            assertTrue(l, ((javax.microedition.lcdui.Font) font).stringWidth(l) <= 92);
        }
        assertEquals(text, String.join("", lines));
    }

    @Test
    public void saveRoundTripKeepsGlobalsAndScript() throws Exception {
        try {
            // The store may not exist yet; that failure is ignored on purpose.
            RecordStore.deleteRecordStore("cjc");
        } catch (Exception none) {
        }
        Object save = Emu.cls("SaveManager").getConstructor(Emu.cls("GameCanvas")).newInstance(Emu.canvas);
        assertFalse("no save yet", (Boolean) Emu.call(save, "load"));
        // Five slots with script 3 in slot 0 give save a current script to record. currentActor is
        // a byte field, so it needs a Byte value.
        Object actors = java.lang.reflect.Array.newInstance(Emu.cls("ScriptRunner"), 5);
        Object r = Emu.cls("ScriptRunner").getConstructor(String.class).newInstance("3");
        java.lang.reflect.Array.set(actors, 0, r);
        Emu.set("GameCanvas", "actors", actors);
        Emu.set("GameCanvas", "currentActor", (byte) 0);
        int[] globals = (int[]) Emu.get("GameUtil", "globalValues");
        globals[0] = 1;
        globals[1] = -300;
        globals[2] = 70000;
        Emu.call(save, "save");
        Emu.call("GameUtil", "resetGlobals");
        Object again = Emu.cls("SaveManager").getConstructor(Emu.cls("GameCanvas")).newInstance(Emu.canvas);
        assertTrue((Boolean) Emu.call(again, "load"));
        // This checks the array fetched before resetGlobals and load. It passes only if both wrote
        // into that same array.
        assertArrayEquals(new int[] {1, -300, 70000}, globals);
        assertEquals(3, Emu.num(again, "saveVersion"));
        // The fake actors and the store are removed so that later tests see no game in progress
        // and no save.
        Emu.set("GameCanvas", "actors", null);
        RecordStore.deleteRecordStore("cjc");
    }

    @Test
    public void tilesFlaggedTwoBlockAndTheMapEdgeBlocks() throws Exception {
        // The map's background image is loaded before loadMap is called.
        Emu.set("Assets", "mapBackground", Emu.call("Assets", "loadImage", "mapCell_40"));
        assertTrue((Boolean) Emu.call("MapRenderer", "loadMap", "/map40.bin"));
        byte[] flags = (byte[]) Emu.get("MapRenderer", "tileFlags");
        // isWalkable takes pixel coordinates, and tiles are 16 pixels. (100, 100) is tile 6,6, x =
        // 10 is column 0 and y = 310 is row 19.
        assertTrue((Boolean) Emu.call(Emu.canvas, "isWalkable", 100, 100));
        assertFalse("wall column 0", (Boolean) Emu.call(Emu.canvas, "isWalkable", 10, 100));
        assertFalse("wall row 19", (Boolean) Emu.call(Emu.canvas, "isWalkable", 100, 310));
        assertFalse("off the map", (Boolean) Emu.call(Emu.canvas, "isWalkable", -1, 100));
        // Map 40 is 22 tiles wide, so tile 6,6 is flag 6 * 22 + 6. A low nibble of 2 blocks while
        // 3 does not, whatever the high nibble holds.
        flags[6 * 22 + 6] = 0x12;
        assertFalse("low nibble 2 blocks", (Boolean) Emu.call(Emu.canvas, "isWalkable", 100, 100));
        flags[6 * 22 + 6] = 0x13;
        assertTrue((Boolean) Emu.call(Emu.canvas, "isWalkable", 100, 100));
        flags[6 * 22 + 6] = 0;
        // a map 24 tiles wide and 20 high: rows are 24 flags apart
        Emu.set("MapRenderer", "mapWidth", 24);
        Emu.set("MapRenderer", "mapHeight", 20);
        Emu.set("MapRenderer", "tileFlags", new byte[24 * 20]);
        ((byte[]) Emu.get("MapRenderer", "tileFlags"))[6 * 24 + 6] = 2;
        assertFalse((Boolean) Emu.call(Emu.canvas, "isWalkable", 100, 100));
    }

    /** Draws region (1,0) 2x1 of a 3x3 image turned by face at (5,5); returns the 2x2 pixels there. */
    static int[] turned(int face) throws Exception {
        // Pixel i holds (i + 1) * 0x100000. After dividing, each output reads as its source index
        // plus one, and the black background reads 0.
        int[] src = new int[9];
        for (int i = 0; i < 9; i++) {
            src[i] = 0x100000 * (i + 1);
        }
        Image dst = Image.createImage(12, 12);
        Graphics g = dst.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 12, 12);
        // The call draws source x 1, y 0, width 2 and height 1, which holds the values 2 and 3. It
        // lands at (5, 5) with a top-left anchor.
        Emu.call("GraphicsUtil", "drawRotatedImage", g, Image.createRGBImage(src, 3, 3, false), 1, 0, 2, 1, face, 5, 5,
            Graphics.LEFT, Graphics.TOP);
        int[] out = new int[4];
        dst.getRGB(out, 0, 2, 5, 5, 2, 2);
        for (int i = 0; i < 4; i++) {
            // Alpha is masked off before dividing. The largest value, 9 * 0x100000, still fits in
            // 24 bits.
            out[i] = (out[i] & 0xffffff) / 0x100000;
        }
        return out;
    }

    @Test
    public void rotatedRegionsLandWhereCallersExpect() throws Exception {
        // Pixel (1,0) of the source is 2 and (2,0) is 3; 0 is untouched background.
        assertArrayEquals(new int[] {2, 3, 0, 0}, turned(0));
        // Faces 0 and 1 keep the order, and faces 2 and 3 mirror it to 3, 2. Face 5 stands the
        // region up with 2 over 3, and face 6 with 3 over 2.
        assertArrayEquals(new int[] {2, 3, 0, 0}, turned(1));
        assertArrayEquals(new int[] {3, 2, 0, 0}, turned(2));
        assertArrayEquals(new int[] {3, 2, 0, 0}, turned(3));
        assertArrayEquals("clockwise", new int[] {2, 0, 3, 0}, turned(5));
        assertArrayEquals("anticlockwise", new int[] {3, 0, 2, 0}, turned(6));
    }
}
