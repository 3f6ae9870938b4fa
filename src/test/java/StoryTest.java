/*
 * Plays the emulated game end to end by pressing keys through Emu, then checks game fields and
 * screen pixels. Name order runs t01 to t16 in story order on one shared game. Each test either
 * calls reach or newGame to get to its start point, or goes on from what the previous one left.
 * pageOn advances dialogue only once a page can take the key, and liveScripts counts the occupied
 * script slots. t16 stops the game loop, so it has to stay last in name order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, each pressing the keys a player would in the running game. They run in story
 * order so that each can go on from where the last one stopped; each reaches its own starting
 * point when run alone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    static Object actor() throws Exception {
        return Emu.actor();
    }

    static int actorNum(String field) throws Exception {
        return Emu.num(actor(), field);
    }

    /**
     * A ten-second limit for the checks in this class, which is longer than most screen changes
     * take.
     */
    static boolean until(Emu.Check c) throws Exception {
        return Emu.until(c, 10000);
    }

    /** How many script slots hold a script. */
    static int liveScripts() throws Exception {
        // Counts the non-null slots of GameCanvas.actors. It needs a running story, because the
        // loop fails on a null array.
        int live = 0;
        for (Object s : (Object[]) Emu.get("GameCanvas", "actors")) {
            live += s == null ? 0 : 1;
        }
        return live;
    }

    /** Waits until the current dialogue page is typed out, then presses fire. */
    static void pageOn() throws Exception {
        // All four must hold before fire is pressed: a dialogue wait (actionId 6) that no longer
        // needs the game, a fully typed page and portraits at rest. Emu.step checks the same,
        // except for the portrait animation.
        assertTrue(until(() -> actorNum("actionId") == 6 && actorNum("needWait") == 0
            && Emu.num(Emu.get(Emu.canvas, "dialog"), "finished") == 1 && Emu.num("PortraitCache", "animating") == 0));
        Emu.press(Emu.FIRE);
    }

    @Test
    public void t01_startShowsBothLogosThenLoadsTheTitle() throws Exception {
        // start recorded the centre pixel at (120, 160) for as long as state stayed 0, so both
        // logo colours must have shown there.
        Emu.start();
        assertTrue("logoA", Emu.startColours.contains(0xc82828));
        assertTrue("logoB", Emu.startColours.contains(0x2828c8));
        assertTrue(Emu.until(() -> Emu.state() == 3, 10000));
        // A loadProgress of 10 means the load bar filled; pixel (230, 10) then checks the title
        // background.
        assertEquals("loading bar full", 10, Emu.num(Emu.canvas, "loadProgress"));
        assertTrue("title background", until(() -> Emu.pixel(230, 10) == 0x141e46));
    }

    @Test
    public void t02_titleArrowWrapsAndFireOrLeftSoftKeyPicks() throws Exception {
        Emu.toTitle();
        while (Emu.num(Emu.canvas, "menuSelection") != 0) {
            Emu.press(Emu.UP);
        }
        // The arrow is drawn at y 205 for entry 0 and y 305 for entry 5, 20 pixels per entry.
        assertTrue("arrow on entry 0", until(() -> Emu.pixel(104, 205) == 0xffdc00));
        // UP from entry 0 wraps to 5, and DOWN from 5 wraps back to 0.
        Emu.press(Emu.UP);
        assertTrue(until(() -> Emu.num(Emu.canvas, "menuSelection") == 5));
        assertTrue("arrow on entry 5", until(() -> Emu.pixel(104, 305) == 0xffdc00));
        Emu.press(Emu.DOWN);
        assertTrue(until(() -> Emu.num(Emu.canvas, "menuSelection") == 0));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        // Two more DOWNs reach entry 2. The left soft key picks it just as fire would and opens
        // the sound page (state 71).
        Emu.press(Emu.SOFT_LEFT);
        assertTrue(until(() -> Emu.state() == 71));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.state() == 3));
        Emu.pick(4);
        assertTrue(until(() -> Emu.state() == 73));
    }

    @Test
    public void t03_newGameRunsScriptOneFromAFreshState() throws Exception {
        Emu.toTitle();
        ((int[]) Emu.get("GameUtil", "globalValues"))[1] = 5;
        Emu.pick(0);
        assertTrue(until(() -> Emu.state() == 1));
        assertEquals(1, actorNum("scriptId"));
        assertEquals(0, Emu.num("GameCanvas", "currentActor"));
        assertArrayEquals(new int[] {0, 0, 0}, (int[]) Emu.get("GameUtil", "globalValues"));
        assertTrue(until(() -> Emu.line().startsWith("Pause(10)")));
    }

    @Test
    public void t04_dialogueTypesPagesAndSlidesPortraits() throws Exception {
        Emu.reach(1, "#(莉莉:夜泉");
        // After setHead, portrait 1 has to finish sliding to x 120 before its colour is checked at
        // (120, 150).
        assertTrue("setHead's portrait slides in", until(() -> Emu.num("PortraitCache", "heroID") == 1
            && Emu.num("PortraitCache", "curStandTransX") == 120));
        assertTrue("portrait", until(() -> Emu.pixel(120, 150) == 0x735096));
        pageOn();
        assertTrue(until(() -> Emu.line().startsWith("#(夏洛蒂")));
        // noHead leaves the old portrait in prevHeroID, and the new speaker's portrait gets id 2.
        assertEquals("noHead slid it out", 1, Emu.num("PortraitCache", "prevHeroID"));
        assertTrue("the speaker's portrait", until(() -> Emu.num("PortraitCache", "heroID") == 2));
        assertEquals("夏洛蒂", Emu.call("PortraitCache", "displayName", Emu.get(actor(), "arg")));
        assertTrue("talk bar", until(() -> Emu.pixel(230, 240) == 0x28285a));
        pageOn();
        // The second press stays on the same script line and only moves the bubble to startLine 2.
        // The third press moves on to the next speaker.
        assertTrue("second page", until(() -> Emu.num(Emu.get(Emu.canvas, "dialog"), "startLine") == 2));
        assertTrue(Emu.line().startsWith("#(夏洛蒂"));
        pageOn();
        assertTrue(until(() -> Emu.line().startsWith("#(德里克")));
    }

    static void awaitChoice() throws Exception {
        Emu.reach(1, "choose(0)");
        // actionId 17 is the choice wait set up by choose.
        assertTrue(until(() -> actorNum("actionId") == 17 && actorNum("needWait") == 0));
        assertArrayEquals(new String[] {"先问莉莉", "先问夏洛蒂"}, (String[]) Emu.get(actor(), "choiceTexts"));
    }

    @Test
    public void t05_timedChoiceTakesThePickOrTheFirstOnTimeout() throws Exception {
        awaitChoice();
        // The timer must drop below its first reading to show that the countdown runs.
        int timer = actorNum("timer");
        assertTrue("counts down", until(() -> actorNum("timer") < timer));
        Emu.press(Emu.UP);
        // UP from the first choice wraps to the last. Two DOWNs then go 1→0→1, so fire takes
        // choice 1.
        assertTrue("wraps to the last", until(() -> actorNum("choiceIndex") == 1));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertTrue(until(() -> Emu.line().startsWith("#(夏洛蒂:半夜")));
        assertEquals(1, Emu.reg("choose"));

        Emu.newGame();
        awaitChoice();
        // The selection moves to 1 but fire never comes. On timeout the register still reads 0,
        // the first choice, not the one highlighted.
        Emu.press(Emu.DOWN);
        assertTrue("time runs out", Emu.until(() -> actorNum("actionId") != 17, 15000));
        assertEquals(0, Emu.reg("choose"));
        assertTrue(until(() -> Emu.line().startsWith("#(莉莉:我昨晚")));
    }

    @Test
    public void t06_investigationReportsHotspotsUntilTheRightSoftKey() throws Exception {
        Emu.reach(1, "find(0)");
        assertTrue(until(() -> actorNum("actionId") == 18 && actorNum("needWait") == 0));
        // The search cursor starts at the middle of the 240x320 screen.
        assertEquals(120, Emu.num(Emu.canvas, "findX"));
        assertEquals(160, Emu.num(Emu.canvas, "findY"));
        Emu.press(Emu.FIRE);
        assertTrue("nothing there", until(() -> Emu.line().startsWith("#(夜泉:这里没有")));
        // A miss sets the find register to -1. The points are read here to measure addPoint
        // against them later.
        assertEquals(-1, Emu.reg("find"));
        int points = ((int[]) Emu.get("GameUtil", "globalValues"))[1];
        pageOn();
        assertTrue(until(() -> actorNum("actionId") == 18));
        // The arrows are held until the cursor passes (164, 168), where firing finds hotspot 3.
        Emu.holdUntil(Emu.RIGHT, () -> Emu.num(Emu.canvas, "findX") >= 164, 10000);
        Emu.holdUntil(Emu.DOWN, () -> Emu.num(Emu.canvas, "findY") >= 168, 10000);
        assertTrue(Emu.num(Emu.canvas, "findX") >= 164 && Emu.num(Emu.canvas, "findY") >= 168);
        Emu.press(Emu.FIRE);
        assertTrue("the footprints", until(() -> Emu.line().startsWith("#(夜泉:地毯")));
        assertEquals(3, Emu.reg("find"));
        pageOn();
        assertTrue(until(() -> actorNum("actionId") == 18));
        assertEquals("addPoint(2)", points + 2, ((int[]) Emu.get("GameUtil", "globalValues"))[1]);
        // The right soft key ends the search and sets isFindOver.
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.line().startsWith("#(德里克")));
        assertEquals(1, Emu.reg("isFindOver"));
    }

    @Test
    public void t07_callsComeBackAndTheRightSoftKeySkipsToCancel() throws Exception {
        Emu.reach(2, "#(塔克斯:我是");
        // The calling script 1 keeps its slot while script 2 runs, with isNeedFree still 0.
        Object[] slots = (Object[]) Emu.get("GameCanvas", "actors");
        Object caller = null;
        for (Object s : slots) {
            if (s != null && Emu.num(s, "scriptId") == 1) {
                caller = s;
            }
        }
        assertNotNull("the caller waits in its slot", caller);
        assertEquals(0, Emu.call(caller, "getValue", "isNeedFree"));
        assertEquals(1, actorNum("retValue"));
        assertEquals("addIcon_Cancel", 1, actorNum("fastMode"));
        // A reference to the called script is kept so its registers can be read after it leaves
        // the slots.
        Object called = actor();
        Emu.press(Emu.SOFT_RIGHT);
        Set<String> seen = new HashSet<String>();
        // Every line passed on the way is recorded to show that the right soft key jumped over the
        // briefing.
        Emu.playUntil(() -> {
            seen.add(Emu.line());
            return Emu.line().startsWith("#(*:按任意键");
        });
        assertFalse("skipped the briefing", seen.contains("#(塔克斯:现场没有找到凶器。)"));
        assertEquals("clearIcon_Cancel", 0, actorNum("fastMode"));
        Emu.playUntil(() -> actorNum("scriptId") == 1);
        assertEquals("add", 2, Emu.call(called, "getValue", "eax"));
        // Back in script 1, isNeedFree turns 1 and the called script's slot empties, leaving one
        // live script.
        assertTrue(until(() -> Emu.reg("isNeedFree") == 1));
        assertEquals("the called script is freed", 1, liveScripts());
    }

    @Test
    public void t08_scenesDrawBlackRoomThinkGateBackgroundAndMap() throws Exception {
        Emu.newGame();
        // During the opening Pause the screen is black at (120, 100).
        assertTrue("black", until(() -> Emu.line().startsWith("Pause") && Emu.pixel(120, 100) == 0));
        Emu.reach(1, "#(夜泉:这里就是");
        assertTrue("gate", until(() -> Emu.pixel(50, 80) == 0x646464 && Emu.pixel(135 + 30, 109 + 30) == 0x963232));
        Emu.reach(1, "#(莉莉:夜泉");
        Set<Integer> room = new HashSet<Integer>();
        // The room animates, so pixel (5, 25) is sampled over time until both frame colours have
        // been seen.
        assertTrue("room animates", until(() -> {
            room.add(Emu.pixel(5, 25));
            return room.contains(0x5a3c28) && room.contains(0x785a3c);
        }));
        Emu.reach(1, "#(*:究竟");
        // scrollX is read first; the think scene passes only if it changes.
        int scroll = Emu.num(Emu.canvas, "scrollX");
        assertTrue("think scrolls", until(() -> Emu.num(Emu.canvas, "scrollX") != scroll));
        Emu.reach(1, "#(夜泉:先调查");
        assertTrue("background 22", until(() -> Emu.pixel(230, 10) == 0x465a46));
        Emu.reach(1, "moveFree");
        // The tile map must fill both the far and the near corner.
        assertTrue("tile map", until(() -> Emu.pixel(230, 10) == 0x648c5a && Emu.pixel(2, 2) == 0x648c5a));
    }

    @Test
    public void t09_stagingPlacesMovesAndWaits() throws Exception {
        Emu.newGame();
        // Pause(10) shows as actionId 5. After four frames the script must still be on it, and
        // later it must go on by itself.
        assertTrue(until(() -> Emu.line().startsWith("Pause(10)") && actorNum("actionId") == 5));
        Emu.frames(4);
        assertTrue("Pause holds", Emu.line().startsWith("Pause(10)"));
        assertTrue("then goes on", until(() -> !Emu.line().startsWith("Pause(10)")));
        Emu.reach(2, "Pause_waitKey");
        // Pause_waitKey stays through eight frames and only a fire press moves it on.
        Emu.frames(8);
        assertEquals("Pause_waitKey(0)", Emu.line());
        Emu.press(Emu.FIRE);
        assertTrue(until(() -> !Emu.line().equals("Pause_waitKey(0)")));
        Emu.reach(1, "#(莉莉:我们");
        // setXY then move(R:10) ends at x 140. The follower has to be between its start at 100 and
        // the hero.
        assertEquals("setXY then move(R:10)", 140, actorNum("x"));
        assertEquals(160, actorNum("y"));
        assertEquals("setFace", 2, actorNum("direction"));
        assertEquals("follower shown", 1, actorNum("followerDirection"));
        assertTrue("the follower trails", actorNum("followerX") > 100 && actorNum("followerX") < 140);
        byte[][][] cells = (byte[][][]) Emu.get("LevelData", "cellData");
        // addNPC and loadScriptMap(0) write three-byte cells into LevelData.cellData, indexed by
        // row and then column.
        assertArrayEquals("addNPC", new byte[] {1, 2, 7}, cells[8][10]);
        assertArrayEquals("loadScriptMap(0)", new byte[] {15, 1, 15}, cells[17][3]);
    }

    @Test
    public void t10_walkingBlocksAtWallsAndRunsZoneScripts() throws Exception {
        Emu.reach(1, "moveFree");
        // actionId 35 is free walking, the same wait Emu.step answers by walking.
        assertTrue(until(() -> actorNum("actionId") == 35));
        // LEFT is held until x stays the same across three frames, which counts as standing at the
        // wall.
        assertTrue("walks to the wall", Emu.holdUntil(Emu.LEFT, () -> {
            int before = actorNum("x");
            Emu.frames(3);
            return actorNum("x") == before;
        }, 60000));
        int x = actorNum("x");
        // Holding key '1' must leave x unchanged at the wall, and key '9' must move the hero right
        // again.
        Emu.hold('1', 500);
        assertEquals("the wall holds", x, actorNum("x"));
        assertTrue(x / 16 >= 1);
        Emu.press('9');
        assertTrue(until(() -> actorNum("x") > x));
        int camera = Emu.num("GameCanvas", "cameraX");
        Emu.walkTo(5, 15);
        assertTrue("camera follows", until(() -> Emu.num("GameCanvas", "cameraX") > camera));
        // the well drawn as variant 0, through its object's second image
        ((byte[][][]) Emu.get("LevelData", "cellData"))[11][8][1] = 0;
        Emu.walkTo(11, 8);
        // Standing on the well shows the face icon; cursorX is -1 when no icon shows.
        assertTrue("face icon", until(() -> Emu.num(Emu.canvas, "cursorX") != -1));
        Emu.press(Emu.FIRE);
        assertTrue(until(() -> actorNum("scriptId") == 111));
        pageOn();
        assertTrue("comes back", until(() -> actorNum("scriptId") == 1 && actorNum("actionId") == 35));
        // After script 111 returns, the hero is still on row 11, where the well is.
        assertEquals(11, actorNum("y") / 16);
        // Tile 8,10 is the NPC that t09 saw addNPC place; firing there runs script 107.
        Emu.walkTo(8, 10);
        Emu.press(Emu.FIRE);
        assertTrue("the added object", until(() -> actorNum("scriptId") == 107));
        pageOn();
        assertTrue(until(() -> actorNum("scriptId") == 1));
        Emu.walkTo(5, 15);
        Emu.press(Emu.FIRE);
        // The back door at 5,15 runs script 199, which hands over to script 3 and frees the other
        // slots.
        assertTrue(until(() -> actorNum("scriptId") == 199));
        pageOn();
        assertTrue(until(() -> actorNum("scriptId") == 3 && Emu.line().startsWith("#(罗伯特")));
        assertEquals("freeScript_killAll", 1, liveScripts());
    }

    @Test
    public void t11_gameOverReturnsToTheTitle() throws Exception {
        Emu.reach(3, "Pause(10)");
        // Reaching this line of script 3 ends the game; the actors are dropped and the title
        // returns with entry 0 marked.
        assertTrue(until(() -> Emu.state() == 3));
        assertNull(Emu.get("GameCanvas", "actors"));
        assertTrue(until(() -> Emu.pixel(104, 205) == 0xffdc00));
    }

    @Test
    public void t12_saveAndContinue() throws Exception {
        RecordStore store = RecordStore.openRecordStore("cjc", true);
        // An existing record is reused; without one the story is played to the line where script 3
        // has saved.
        boolean saved = store.getNumRecords() > 0;
        store.closeRecordStore();
        if (!saved) {
            Emu.reach(3, "#(*:线索");
        }
        store = RecordStore.openRecordStore("cjc", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // The record is expected to hold G_state 1 at byte 3 and script 3 at byte 15.
        assertEquals("G_state", 1, record[3]);
        assertEquals("script", 3, record[15]);

        Emu.toTitle();
        // Globals are cleared before continuing, so global 0 reading 1 afterwards can only come
        // from the save.
        Emu.call("GameUtil", "resetGlobals");
        Emu.pick(1);
        assertTrue(until(() -> Emu.state() == 1 && actorNum("scriptId") == 3));
        assertTrue("resumes at RMS_start", until(() -> Emu.line().startsWith("#(*:线索")));
        assertEquals(2, Emu.reg("mapID"));
        assertEquals(1, ((int[]) Emu.get("GameUtil", "globalValues"))[0]);

        // With the store deleted, continue has nothing to load and starts script 1 as a new game.
        RecordStore.deleteRecordStore("cjc");
        Emu.toTitle();
        Emu.pick(1);
        assertTrue("no save: a new game", until(() -> Emu.state() == 1 && actorNum("scriptId") == 1));
    }

    @Test
    public void t13_pauseMenuKeepsTheSceneAndLeads() throws Exception {
        Emu.reach(1, "#(莉莉:夜泉");
        Emu.press(Emu.SOFT_LEFT);
        assertTrue(until(() -> Emu.state() == 4));
        // The script line must not move while the pause menu is open.
        int line = actorNum("lineIndex");
        Emu.frames(4);
        assertEquals("the game waits", line, actorNum("lineIndex"));
        Emu.press(Emu.FIRE);
        assertTrue("resume", until(() -> Emu.state() == 1));
        // hideNotify pauses the game by itself, as when the screen is hidden.
        Emu.call(Emu.canvas, "hideNotify");
        assertEquals("hidden", 4, Emu.state());
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.state() == 1));
        assertNotNull("scene kept", Emu.get("Assets", "sceneTile"));
        Emu.press(Emu.SOFT_LEFT);
        // Two DOWNs from the first entry reach help (state 72). Its right soft key returns to the
        // pause menu, and a second one resumes play.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertTrue("help", until(() -> Emu.state() == 72));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.state() == 4));
        Emu.press(Emu.SOFT_RIGHT);
        assertNotNull("scene kept under help", Emu.get("Assets", "sceneTile"));
        assertTrue("the room still draws", until(() -> Emu.pixel(230, 10) == 0x5a3c28));
        Emu.press(Emu.SOFT_LEFT);
        // UP from the first entry wraps to the last, which leads to the title.
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        assertTrue("main menu", until(() -> Emu.state() == 3));
    }

    static boolean playing() throws Exception {
        return (Boolean) Emu.get("MidiPlayer", "isPlaying");
    }

    @Test
    public void t14_soundSettingRulesTheMusic() throws Exception {
        Emu.toTitle();
        // The title plays track 1. Later the game plays track 0 once sound is back on.
        assertTrue("title music", until(() -> playing() && Emu.num(Emu.get(Emu.canvas, "music"), "trackId") == 1));
        Emu.pick(2);
        // Fire on the sound page turns MidiPlayer off. The next frames must then stay silent on
        // the title and in the game.
        Emu.press(Emu.FIRE);
        assertTrue(until(() -> !(Boolean) Emu.get("MidiPlayer", "enabled")));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.state() == 3));
        Emu.frames(4);
        assertFalse("off on the title", playing());
        Emu.pick(0);
        assertTrue(until(() -> Emu.state() == 1));
        Emu.frames(4);
        assertFalse("off in the game", playing());
        Emu.press(Emu.SOFT_LEFT);
        // From the pause menu, DOWN, fire and the right soft key turn sound on again inside the
        // game.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("on again in the game", until(() -> playing() && Emu.num(Emu.get(Emu.canvas, "music"), "trackId") == 0));
    }

    @Test
    public void t15_helpAndAboutScrollAndReturn() throws Exception {
        Emu.toTitle();
        Emu.pick(3);
        assertTrue(until(() -> Emu.state() == 72 && Emu.get("OptionsMenu", "items") != null));
        // The help text must wrap to more than nine lines.
        int lines = ((String[]) Emu.get("OptionsMenu", "items")).length;
        assertTrue("wrapped", lines > 9);
        for (int i = 0; i < lines; i++) {
            Emu.press(Emu.DOWN);
        }
        // Pressing DOWN once per line scrolls no further than lines - 9, and one UP goes back to
        // lines - 10.
        assertTrue("stops at the end", until(() -> Emu.num("OptionsMenu", "scroll") == lines - 9));
        Emu.press(Emu.UP);
        assertTrue(until(() -> Emu.num("OptionsMenu", "scroll") == lines - 10));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.state() == 3));
        // Leaving the page drops its wrapped lines.
        assertNull(Emu.get("OptionsMenu", "items"));

        Emu.pick(4);
        assertTrue(until(() -> Emu.state() == 73 && Emu.get("OptionsMenu", "items") != null));
        assertEquals("本应用由示例公司发行", ((String[]) Emu.get("OptionsMenu", "items"))[0]);
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(until(() -> Emu.state() == 3));
    }

    @Test
    public void t16_exitEndsTheLoopAndTheMIDlet() throws Exception {
        Emu.toTitle();
        // The thread is read before exit, because exit sets the field to null.
        Object thread = Emu.get(Emu.canvas, "gameThread");
        Emu.pick(5);
        // Exit must end the game loop's thread, clear gameThread and set stopped. Nothing can run
        // on this game afterwards.
        assertTrue(until(() -> !((Thread) thread).isAlive()));
        assertNull(Emu.get(Emu.canvas, "gameThread"));
        assertEquals(1, Emu.num(Emu.canvas, "stopped"));
    }
}
