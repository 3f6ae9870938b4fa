import javax.microedition.lcdui.Image;

public class Assets {
    public static Image[] frames = null;
    public static Image[] backgrounds = null;
    public static Image[] tileSets = null;
    public static Image logo = null;
    public static Image hand = null;
    public static Image icon = null;
    public static Image[] dialogs = null;
    public static Image[][][] characters = (Image[][][]) null;
    public static Image[][][] charFaces = (Image[][][]) null;
    public static Image menu = null;
    public static Image bubble = null;
    public static Image[] items = null;
    public static Image[][] maps = (Image[][]) null;
    public static Image panel = null;
    public static Image cursor = null;
    public static Image arrow = null;
    public static Image frame = null;
    public static Image keyIcon = null;
    public static Image background = null;

    /**
     * Returns null instead of throwing when the resource is missing or unreadable, so callers must
     * check for null.
     */
    public static Image loadImage(String s) {
        Image image = null;
        try {
            image = Image.createImage("/" + s + ".png");
        } catch (Exception e1) {
            System.out.println("loadImg err:" + s + ":" + e1);
        }
        return image;
    }

    /**
     * Drops every cached image reference so the garbage collector can reclaim image memory.
     * clearFrames and clearItems each run System.gc as well, so one call collects three times.
     */
    public static void clearAll() {
        clearFrames();
        clearItems();
        // Nulling the portrait arrays makes the next loadPortrait allocate two fresh slots. lockA
        // and lockB keep their values.
        if (PortraitCache.images != null) {
            for (int idx1 = 0; idx1 < PortraitCache.images.length; idx1++) {
                if (PortraitCache.images[idx1] != null) {
                    PortraitCache.images[idx1] = null;
                }
            }
            PortraitCache.images = null;
            PortraitCache.ids = null;
        }
        if (tileSets != null) {
            for (int idx1 = 0; idx1 < tileSets.length; idx1++) {
                if (tileSets[idx1] != null) {
                    tileSets[idx1] = null;
                }
            }
            tileSets = null;
        }
        logo = null;
        hand = null;
        icon = null;
        background = null;
        menu = null;
        if (dialogs != null) {
            for (int idx1 = 0; idx1 < dialogs.length; idx1++) {
                if (dialogs[idx1] != null) {
                    dialogs[idx1] = null;
                }
            }
            dialogs = null;
        }
        if (characters != null) {
            // Every level is checked for null because these nested arrays may have gaps at any
            // depth.
            for (int idx1 = 0; idx1 < characters.length; idx1++) {
                if (characters[idx1] != null) {
                    for (int idx2 = 0; idx2 < characters[idx1].length; idx2++) {
                        if (characters[idx1][idx2] != null) {
                            for (int idx3 = 0; idx3 < characters[idx1][idx2].length; idx3++) {
                                if (characters[idx1][idx2][idx3] != null) {
                                    characters[idx1][idx2][idx3] = null;
                                }
                            }
                        }
                    }
                }
            }
            characters = (Image[][][]) null;
        }
        if (charFaces != null) {
            for (int idx1 = 0; idx1 < charFaces.length; idx1++) {
                if (charFaces[idx1] != null) {
                    for (int idx2 = 0; idx2 < charFaces[idx1].length; idx2++) {
                        if (charFaces[idx1][idx2] != null) {
                            for (int idx3 = 0; idx3 < charFaces[idx1][idx2].length; idx3++) {
                                if (charFaces[idx1][idx2][idx3] != null) {
                                    charFaces[idx1][idx2][idx3] = null;
                                }
                            }
                        }
                    }
                }
            }
            charFaces = (Image[][][]) null;
        }
        System.gc();
    }

    /**
     * Also drops the speech bubble image, so callers must reload it before drawing a bubble.
     */
    public static void clearItems() {
        if (items != null) {
            for (int idx1 = 0; idx1 < items.length; idx1++) {
                if (items[idx1] != null) {
                    items[idx1] = null;
                }
            }
            items = null;
        }
        if (maps != null) {
            for (int idx1 = 0; idx1 < maps.length; idx1++) {
                if (maps[idx1] != null) {
                    for (int idx2 = 0; idx2 < maps[idx1].length; idx2++) {
                        if (maps[idx1][idx2] != null) {
                            maps[idx1][idx2] = null;
                        }
                    }
                }
            }
            maps = (Image[][]) null;
        }
        bubble = null;
        System.gc();
    }

    public static void clearFrames() {
        // Cleared here too, so the title background goes whether this runs alone or inside
        // clearAll.
        background = null;
        if (frames != null) {
            for (int idx1 = 0; idx1 < frames.length; idx1++) {
                if (frames[idx1] != null) {
                    frames[idx1] = null;
                }
            }
            frames = null;
        }
        if (backgrounds != null) {
            for (int idx1 = 0; idx1 < backgrounds.length; idx1++) {
                if (backgrounds[idx1] != null) {
                    backgrounds[idx1] = null;
                }
            }
            backgrounds = null;
        }
        System.gc();
    }
}
