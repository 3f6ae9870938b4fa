/*
 * Holds the game's shared images in static fields and provides one loader plus three release
 * methods. loadImage reads a PNG from the application's resources and returns it. clearFrames
 * releases the title background, splash frames and backgrounds, and clearItems releases scene
 * tiles, equipment frames and the talk background. unloadAll runs both of those, then empties the
 * portrait cache arrays and the remaining map, menu, hero and help images. iconSub, sanDownImage,
 * arrowLeft, noIcon and yesIcon are not touched by any of the three release methods, so they stay
 * loaded.
 */
import javax.microedition.lcdui.Image;

public class Assets {
    public static Image[] splashFrames = null;
    public static Image[] backgrounds = null;
    public static Image[] handFrames = null;
    public static Image mapBackground = null;
    public static Image hand = null;
    public static Image faceImage = null;
    public static Image[] chooseFrames = null;
    public static Image[][][] heroFrames = null;
    public static Image[][][] helpFrames = null;
    public static Image menuBack = null;
    public static Image talkBackImage = null;
    public static Image[] sceneTile = null;
    public static Image[][] equipFrames = null;
    public static Image iconSub = null;
    public static Image sanDownImage = null;
    public static Image arrowLeft = null;
    public static Image noIcon = null;
    public static Image yesIcon = null;
    public static Image background = null;

    /**
     * Builds the resource path by adding a leading slash and a .png suffix, so "map" reads
     * /map.png. Any exception, such as a missing resource or bad image data, is printed and null
     * is returned, so callers must check the result.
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
     * clearFrames and clearItems each request garbage collection on their own, so one call here
     * asks for it three times.
     */
    public static void unloadAll() {
        clearFrames();
        clearItems();
        // Nulling the portrait arrays makes the next loadPortrait allocate two fresh slots. heroID
        // and prevHeroID keep their values.
        if (PortraitCache.images != null) {
            for (int idx1 = 0; idx1 < PortraitCache.images.length; idx1++) {
                if (PortraitCache.images[idx1] != null) {
                    PortraitCache.images[idx1] = null;
                }
            }
            PortraitCache.images = null;
            PortraitCache.ids = null;
        }
        // Each array is emptied entry by entry and then its field is set to null, so a null test
        // on the field shows that group as unloaded.
        if (handFrames != null) {
            for (int idx1 = 0; idx1 < handFrames.length; idx1++) {
                if (handFrames[idx1] != null) {
                    handFrames[idx1] = null;
                }
            }
            handFrames = null;
        }
        mapBackground = null;
        hand = null;
        faceImage = null;
        background = null;
        menuBack = null;
        if (chooseFrames != null) {
            for (int idx1 = 0; idx1 < chooseFrames.length; idx1++) {
                if (chooseFrames[idx1] != null) {
                    chooseFrames[idx1] = null;
                }
            }
            chooseFrames = null;
        }
        // heroFrames and helpFrames are three levels deep, and every level is null-checked, so
        // jagged or partly filled arrays are walked without error.
        if (heroFrames != null) {
            for (int idx1 = 0; idx1 < heroFrames.length; idx1++) {
                if (heroFrames[idx1] != null) {
                    for (int idx2 = 0; idx2 < heroFrames[idx1].length; idx2++) {
                        if (heroFrames[idx1][idx2] != null) {
                            for (int idx3 = 0; idx3 < heroFrames[idx1][idx2].length; idx3++) {
                                if (heroFrames[idx1][idx2][idx3] != null) {
                                    heroFrames[idx1][idx2][idx3] = null;
                                }
                            }
                        }
                    }
                }
            }
            heroFrames = null;
        }
        if (helpFrames != null) {
            for (int idx1 = 0; idx1 < helpFrames.length; idx1++) {
                if (helpFrames[idx1] != null) {
                    for (int idx2 = 0; idx2 < helpFrames[idx1].length; idx2++) {
                        if (helpFrames[idx1][idx2] != null) {
                            for (int idx3 = 0; idx3 < helpFrames[idx1][idx2].length; idx3++) {
                                if (helpFrames[idx1][idx2][idx3] != null) {
                                    helpFrames[idx1][idx2][idx3] = null;
                                }
                            }
                        }
                    }
                }
            }
            helpFrames = null;
        }
        // System.gc is only a request to the VM, not a guarantee that the memory is freed.
        System.gc();
    }

    /**
     * Releases the scene-level images and can also run on its own, outside unloadAll.
     */
    public static void clearItems() {
        if (sceneTile != null) {
            for (int idx1 = 0; idx1 < sceneTile.length; idx1++) {
                if (sceneTile[idx1] != null) {
                    sceneTile[idx1] = null;
                }
            }
            sceneTile = null;
        }
        if (equipFrames != null) {
            for (int idx1 = 0; idx1 < equipFrames.length; idx1++) {
                if (equipFrames[idx1] != null) {
                    for (int idx2 = 0; idx2 < equipFrames[idx1].length; idx2++) {
                        if (equipFrames[idx1][idx2] != null) {
                            equipFrames[idx1][idx2] = null;
                        }
                    }
                }
            }
            equipFrames = null;
        }
        // talkBackImage is a single image, so it is released here by nulling the field directly.
        talkBackImage = null;
        System.gc();
    }

    public static void clearFrames() {
        // Cleared here too, so the title background goes whether this runs alone or inside
        // unloadAll.
        background = null;
        if (splashFrames != null) {
            for (int idx1 = 0; idx1 < splashFrames.length; idx1++) {
                if (splashFrames[idx1] != null) {
                    splashFrames[idx1] = null;
                }
            }
            splashFrames = null;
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
