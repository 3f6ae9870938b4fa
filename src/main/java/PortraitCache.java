/*
 * Caches character portraits in a two-slot image array and tracks the slide-in offsets of the
 * current and previous portrait. A speaker string's first character is looked up in names to give
 * a byte id, which selects the resource /p<id>.png. loadPortrait fills the first empty slot.
 * getSlot returns the slot holding an id, loading it when it is missing and evicting a slot whose
 * id matches neither heroID nor prevHeroID when both slots are full. reset clears the ids and the
 * animation flag but keeps the loaded images.
 */
import javax.microedition.lcdui.Image;

public class PortraitCache {
    public static boolean animating = false;
    public static int curStandTransX;
    public static int prevStandTransX;
    public static int heroID = -1;
    public static int prevHeroID = -1;
    public static Image[] images = null;
    public static byte[] ids = null;
    /**
     * The array index is the id that idOf returns, except that index 0 is reported as -1.
     */
    public static String[] names = {"\u591c", "\u8389", "\u590f", "\u5fb7", "\u5854", "\u6851", "\u7f57", "\u8b66", "\u5c3c"};

    public static void reset() {
        heroID = -1;
        prevHeroID = -1;
        animating = false;
    }

    /**
     * Every id starts at -1, but loadPortrait treats a slot as free only when its image is null.
     */
    public static void allocate(int size) {
        images = new Image[size];
        ids = new byte[size];
        for (int idx = 0; idx < ids.length; idx++) {
            ids[idx] = -1;
        }
    }

    /**
     * Creates the two slots on first use. Returns true only when a free slot was found and its
     * image loaded. Returns false when both slots are full or when an exception occurs, which is
     * printed.
     */
    public static boolean loadPortrait(String s) {
        boolean result = false;
        try {
            if (images == null) {
                allocate(2);
            }
            for (int i = 0; i < images.length; i++) {
                if (images[i] == null) {
                    ids[i] = idOf(s);
                    images[i] = Image.createImage("/p" + idOf(s) + ".png");
                    return true;
                }
            }
            return result;
        } catch (Exception e) {
            System.out.println("L NPC-err");
        }
        return result;
    }

    /**
     * Compares only the first character. A match at index k returns k, so names[2] gives 2. A
     * match at index 0, or no match, gives -1. An empty string throws from substring.
     */
    public static byte idOf(String s) {
        byte id = -1;
        String first = s.substring(0, 1);
        int idx = 0;
        while (idx < names.length) {
            if (!first.equals(names[idx])) {
                idx++;
                continue;
            }
            id = (byte) idx;
            if (id == 0) {
                id = -1;
            }
            break;
        }
        return id;
    }

    /**
     * An index at or past names.length returns a fixed error string instead of throwing.
     */
    public static String nameOf(int i) {
        if (i >= names.length) {
            return "\u4eba\u540d\u9519\u8bef";
        }
        return names[i];
    }

    /**
     * A leading "*" and a leading names[0] both produce the same full name. The other listed first
     * characters map to fixed longer names, and any other input is returned unchanged.
     */
    public static String displayName(String s) {
        String original = s;
        String first = s.substring(0, 1);
        String result;
        if (!first.equals("*") && !first.equals("\u591c")) {
            if (first.equals("\u8389")) {
                result = "\u8389\u8389";
            } else if (first.equals("\u590f")) {
                result = "\u590f\u6d1b\u8482";
            } else if (first.equals("\u5fb7")) {
                result = "\u5fb7\u91cc\u514b";
            } else if (first.equals("\u5854")) {
                result = "\u5854\u514b\u65af";
            } else if (first.equals("\u6851")) {
                result = "\u6851\u8fea";
            } else if (first.equals("\u7f57")) {
                result = "\u7f57\u4f2f\u7279";
            } else if (first.equals("\u8b66")) {
                result = "\u8b66\u5bdf";
            } else {
                result = original;
            }
        } else {
            result = "\u591c\u6cc9";
        }
        return result;
    }

    /**
     * On a miss it evicts the first slot whose id is neither heroID nor prevHeroID, loads again, then
     * searches again through the recursive call.
     */
    public static int getSlot(int id) {
        int slot = -1;
        if (images != null && ids != null) {
            for (int idx = 0; idx < images.length; idx++) {
                if (ids[idx] == id) {
                    slot = idx;
                    break;
                }
            }
        }
        if (slot == -1) {
            String s = nameOf(id);
            if (!loadPortrait(s)) {
                for (int idx = 0; idx < images.length; idx++) {
                    if (ids[idx] != heroID && ids[idx] != prevHeroID) {
                        images[idx] = null;
                        ids[idx] = -1;
                        break;
                    }
                }
                loadPortrait(s);
            }
            // Repeats the search after a load. For example, with ids {2, 5}, heroID 2 and
            // prevHeroID -1, a request for 4 misses and the load fails. Slot 1 holding 5 is then
            // evicted and 4 is loaded there, so the recursive call returns 1.
            slot = getSlot(id);
        }
        return slot;
    }

    /**
     * Moves the offset left by up to 14 pixels per call and returns false only when it hits
     * exactly 120. Starting from 148, the first call stops at 134 and returns true, and the next
     * call reaches 120 and returns false.
     */
    public static boolean animateCurrent() {
        for (byte step = 0; step < 14; step++) {
            if (--curStandTransX == 120) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scheme counting up to 360. Reaching it also releases prevHeroID.
     */
    public static boolean animatePrevious() {
        for (byte step = 0; step < 14; step++) {
            if (++prevStandTransX == 360) {
                prevHeroID = -1;
                return false;
            }
        }
        return true;
    }
}
