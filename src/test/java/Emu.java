import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the game in MicroEmulator, headless, once per JVM, and reaches its classes by reflection in
 * the MIDlet's class loader, where the emulator serves the game's resources.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static ClassLoader loader;
    static Object canvas;

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml", "MainMIDlet"});
        Object midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        canvas = get(midlet, "canvas");
        while (state() == 0) {
            startColours.add(pixel(120, 160));
            Thread.sleep(20);
        }
    }

    /** The colours seen in the middle of the screen while the game showed its logos. */
    static final java.util.Set<Integer> startColours = new java.util.HashSet<Integer>();

    static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of an object, or a static one when target is a Class or a class name. */
    static Object get(Object target, String name) throws Exception {
        if (target instanceof String) {
            target = cls((String) target);
        }
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int num(Object target, String name) throws Exception {
        Object v = get(target, name);
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof String) {
            target = cls((String) target);
        }
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        if (target instanceof String) {
            target = cls((String) target);
        }
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int state() throws Exception {
        return num(canvas, "state");
    }

    /** The script the game runs now. */
    static Object actor() throws Exception {
        Object actors = get("GameCanvas", "actors");
        return actors == null ? null : Array.get(actors, num("GameCanvas", "currentActor"));
    }

    static int reg(String name) throws Exception {
        return (Integer) call(actor(), "getValue", name);
    }

    /** The line the current script stands on. */
    static String line() throws Exception {
        Object a = actor();
        return ((String[]) get(a, "lines"))[num(a, "lineIndex")];
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A quick press: down for one whole update of the game, then up for one more. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        frames(2);
        display().keyReleased(key);
        frames(2);
    }

    static void hold(int key, long ms) throws Exception {
        holdUntil(key, () -> false, ms);
    }

    /** Holds a key until the check holds, at most the given time; true if it held. */
    static boolean holdUntil(int key, Check c, long ms) throws Exception {
        display().keyPressed(key);
        boolean held = until(c, ms);
        display().keyReleased(key);
        frames(2);
        return held;
    }

    /** Waits until the game loop has begun n more frames, so n - 1 whole updates ran in between. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            int frame = num("GameCanvas", "frameCounter");
            until(() -> num("GameCanvas", "frameCounter") != frame || num(canvas, "stopped") == 1, 5000);
        }
    }

    static boolean waitFor(BooleanSupplier cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean until(Check c, long ms) throws Exception {
        return waitFor(() -> {
            try {
                return c.ok();
            } catch (Exception e) {
                return false;
            }
        }, ms);
    }

    /** The colour of a pixel of the emulator's screen, as last painted. */
    static int pixel(int x, int y) {
        int[] rgb = {-1};
        MutableImage screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        if (screen != null) {
            screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        }
        return rgb[0] & 0xffffff;
    }

    /** Back to the title the way a player goes: the pause menu's last entry, or a page's back key. */
    static void toTitle() throws Exception {
        start();
        until(() -> state() == 1 || state() == 3 || state() == 4 || state() >= 71, 10000);
        if (state() == 1) {
            press(SOFT_LEFT);
            until(() -> state() == 4, 5000);
        }
        if (state() >= 71) {
            press(SOFT_RIGHT);
            until(() -> state() < 71, 5000);
        }
        if (state() == 4) {
            press(UP);
            until(() -> num(canvas, "menuSelection") == 4, 5000);
            press(FIRE);
        }
        if (!until(() -> state() == 3, 5000)) {
            throw new AssertionError("not on the title: state " + state());
        }
        // the title's first ticks load it and its music; a player's key comes after that
        frames(12);
    }

    /** Title entry n (0 new game ... 5 exit), picked with the arrow keys and fire. */
    static void pick(int entry) throws Exception {
        while (num(canvas, "menuSelection") != entry) {
            int at = num(canvas, "menuSelection");
            press(DOWN);
            until(() -> num(canvas, "menuSelection") != at, 5000);
        }
        press(FIRE);
    }

    static void newGame() throws Exception {
        toTitle();
        pick(0);
        if (!until(() -> state() == 1 && num(actor(), "scriptId") == 1, 5000)) {
            throw new AssertionError("no new game");
        }
    }

    /** Where a script line stands in the story: script 1 up to call(2), 2, the rest of 1, 1xx, 3. */
    static int storyPos(int script, int index, String[] lines) {
        if (script == 1) {
            int call = 0;
            while (!lines[call].startsWith("call(2")) {
                call++;
            }
            return index <= call ? index : 2000 + index;
        }
        return (script == 2 ? 1000 : script == 3 ? 5000 : 3000) + index;
    }

    /**
     * Plays the story as a player would until the given script waits on a line that starts with
     * the given text: fire pages dialogues and takes choices, the right soft key ends an
     * investigation, and on the map the hero walks to the yard's back door. A new game starts
     * first when the story is not running or is already past that line.
     */
    static void reach(int script, String prefix) throws Exception {
        start();
        String[] goalLines = (String[]) get(cls("ScriptRunner").getConstructor(String.class).newInstance("" + script), "lines");
        int goalLine = 0;
        while (!goalLines[goalLine].startsWith(prefix)) {
            goalLine++;
        }
        int goal = storyPos(script, goalLine, goalLines);
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            Object a = actor();
            if (state() == 7) {
                Thread.sleep(20);
                continue;
            }
            if (state() != 1 || a == null) {
                newGame();
                continue;
            }
            int id = num(a, "scriptId");
            int at = num(a, "lineIndex");
            if (id == script && at == goalLine) {
                return;
            }
            if (id < 100 && storyPos(id, at, (String[]) get(a, "lines")) > goal) {
                newGame();
                continue;
            }
            step(a);
        }
        throw new AssertionError("never reached " + script + ":" + prefix + ", at " + line());
    }

    /** One move of a player in the story; see reach. */
    static void step(Object a) throws Exception {
        int op = num(a, "actionId");
        Object dialog = get(canvas, "dialog");
        if (op == 8 || op == 17 || (op == 6 && dialog != null && num(dialog, "finished") == 1 && num(a, "needWait") == 0)) {
            press(FIRE);
        } else if (op == 18) {
            press(SOFT_RIGHT);
        } else if (op == 35) {
            walkTo(5, 15);
            press(FIRE);
        } else {
            Thread.sleep(20);
        }
    }

    /** Plays on as in reach until the check holds. */
    static void playUntil(Check c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("stuck at " + line());
            }
            step(actor());
        }
    }

    /** Walks the hero with the arrow keys until it stands on the given tile. */
    static void walkTo(int row, int col) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Object a = actor();
            int x = num(a, "x"), y = num(a, "y");
            if (x / 16 == col && y / 16 == row) {
                return;
            }
            int dx = col * 16 + 8 - x, dy = row * 16 + 8 - y;
            boolean down = dy > 0 || (dy == 0 && (dx > 0) == (x % 4 == 0));
            press(down ? (dx > 0 ? RIGHT : DOWN) : (dx > 0 ? UP : LEFT));
        }
        throw new AssertionError("could not walk to " + row + "," + col);
    }
}
