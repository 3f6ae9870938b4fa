/*
 * Runs a phone game on a fixed 240x320 drawing area. A thread calls run, which each frame picks
 * the background music for the current state, then, while the canvas is shown, calls updateGame
 * and repaints before sleeping out the rest of an 80 ms frame. Key events are mapped into the
 * shared keysCurrent and keysLast arrays; updateGame reads them in handleInput and only then steps
 * them with advanceKeyTimers. The byte state selects the paint branch, the input handler and the
 * music, and setState resets the keys and usually unloads Assets before changing it. In state 1 a
 * ScriptRunner in the actors array drives the scene through its actionId: updateMapAction and
 * handleActorAction carry out the waiting action and hand control back by clearing actionId or
 * jumping in the script.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static DirectGraphics directGraphics = null;
    private MainMIDlet midletRef;
    /**
     * Every draw helper below uses this shared reference instead of taking a parameter, so each
     * one relies on paint having stored the current Graphics here first.
     */
    public static Graphics graphics;
    /**
     * Target frame length in milliseconds. run sleeps for whatever part of it the update and
     * repaint did not use, so 80 gives at most 12.5 frames per second.
     */
    public static int frameDelay = 80;
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Measured width of one CJK glyph in the small proportional font, cast to byte. Like
     * fontHeight it is fixed at construction, although paint fetches the font again on every
     * frame.
     */
    public final byte chineseCharWidth = (byte) font.stringWidth("字");
    public final byte fontHeight = (byte) font.getHeight();
    public final byte spacing = 2;

    /**
     * Read only by the debounce in keyPressed, which drops presses that come within 300 ms of this
     * time while holdkey_locked is set.
     */
    public static long lastKeyTime = 0L; // 上次按键时间
    public static boolean keysEnabled = true;
    /**
     * Starts true, so keyPressed applies the 300 ms debounce. The first press that passes it
     * clears both this flag and lastKeyTime.
     */
    public boolean holdkey_locked = true;
    /**
     * Counts updates since the last recorded key press. advanceKeyTimers adds one per frame, and
     * keyPressed and resetKeys set it back to 0.
     */
    public static int holdkey_lastframe;
    public static int lastKey = -1; // 上一个按键
    /**
     * keyPressed copies lastKey here before it stores the new index, so this holds the key index
     * pressed before the latest one; -1 means none.
     */
    public static int prevKey = -1; // 之前的按键
    /**
     * These constants are indexes into keysCurrent and keysLast, one per mapped key. keyPressed
     * and keyReleased translate platform key codes into them, and advanceKeyTimers treats indexes
     * 5, 6, 7, 12 and 13 as keys that last for one update only.
     */
    public final byte KEY_UP = 0;
    public final byte KEY_DOWN = 1;
    public final byte KEY_LEFT = 2;
    public final byte KEY_RIGHT = 3;
    public final byte KEY_FIRE = 4;
    public final byte KEY_SOFT_RIGHT = 5;
    public final byte KEY_SOFT_LEFT = 6;
    public final byte KEY_DIGIT0 = 7;
    public final byte KEY_DIGIT1 = 8;
    public final byte KEY_DIGIT3 = 9;
    public final byte KEY_DIGIT7 = 10;
    public final byte KEY_DIGIT9 = 11;
    public final byte KEY_STAR = 12;
    public final byte KEY_POUND = 13;
    /**
     * Values read by the handlers: 1 means pressed since the last update, 2 held, -1 released
     * since the last update, 0 idle. A 1 lasts exactly one update, because advanceKeyTimers turns
     * it into 2 after handleInput has read it.
     */
    public static byte[] keysCurrent = new byte[14]; // 当前按键状态数组
    /**
     * Holds a transition that arrived while the opposite one was still unread: a press during -1,
     * or a release during 1, is queued here. For the keys that advanceKeyTimers steps, the queued
     * value is copied into keysCurrent on the next update, so both edges are seen for at least one
     * update.
     */
    public static byte[] keysLast = new byte[14]; // 待处理的按键状态数组
    /**
     * drawScene compares this with the script's mapID and calls changeMap when they differ.
     * startNew sets it to -1 so that the first scene always loads its map.
     */
    public byte mapId = -1; // 当前地图ID
    /**
     * Selects the paint branch, the handleInput branch and the music. setState is the usual way to
     * change it, but the pause menu and changeMap assign it directly so that setState's resets are
     * skipped.
     */
    public byte state = 0; // 当前游戏状态
    public static byte mapResId = 0;
    /**
     * Top-left of the view in map pixels; drawWorldMap, drawActor and MapRenderer.drawMap subtract
     * it. scrollCamera keeps it between 0 and one less than scrollLimitX.
     */
    public static int cameraX; // 摄像机X坐标
    public static int cameraY; // 摄像机Y坐标
    public static int maxCameraX = 224; // 摄像机最大X坐标
    public static int maxCameraY = 224; // 摄像机最大Y坐标
    /**
     * 224 - 240 gives -16, so the camera cannot move right or down until changeMap sets real
     * limits for a tile map.
     */
    public static int scrollLimitX = maxCameraX - 240; // 滚动限制X
    public static int scrollLimitY = maxCameraY - 240; // 滚动限制Y
    /**
     * run advances this once per loop and wraps it, and the animations take it modulo small
     * periods. setState(1), setState(10), startNew and startRMS reset it to 0.
     */
    public static int frameCounter = 0; // 帧计数器
    /**
     * Runs from 0 to 10. setState(7) sets it to 0, each advanceLoading call adds one up to a cap
     * of 10, and drawLoading scales its bar by it.
     */
    public byte loadProgress = 0;  // 加载进度
    public static byte startLevel = 1;
    /**
     * Shared by the title and pause menus and used to index GameData.menuArrowY. setState resets
     * it for states 1, 3, 4, 71 and 72.
     */
    public byte menuSelection; // 菜单选择项
    /**
     * The field holds one player at a time. releaseMusic stops and drops it, and run replaces it
     * when the state asks for a different trackId.
     */
    public MidiPlayer music = null; // 音乐播放器
    private SaveManager saveStore = null; // 存档管理器
    /**
     * Index of the slot that is running. Every update and draw step in state 1 reads
     * actors[currentActor], so in that state it must point at a non-null slot; switchToSlot is
     * what moves it.
     */
    public static byte currentActor = 0; // 当前剧本id
    /**
     * startNew and startRMS create five slots, with the starting script in slot 0. switchToSlot
     * fills the other slots, and freeOtherActors, freeMarkedActors and action 30 clear them.
     */
    public static ScriptRunner[] actors = null; // 剧本数组
    /**
     * Action 6 rebuilds this from the script's arg2. drawTalkBar draws it and confirmDialog pages
     * through it.
     */
    public SpeechBubble dialog = null; // 对话框实例
    /**
     * Action 17 builds one bubble per choice text, in the same order as choiceTexts, so
     * choiceIndex selects the matching bubble.
     */
    public SpeechBubble[] choiceDialogs = null; // 选择分支对话框
    public byte[] choices = null;
    /**
     * Position of the hand cursor for action 18, in screen pixels over mapBackground. handleFind
     * keeps x between 0 and 236 and y between 0 and the background height.
     */
    public short findX; // 查找光标X坐标
    public short findY; // 查找光标Y坐标
    /**
     * Stays 999 until drawTalkBackground first loads its image, so any layout using 320 -
     * talkBarHeight lands far above the screen before then. After that it keeps the image height,
     * even if the image is later unloaded.
     */
    public short talkBarHeight = 999; // 对话框高度
    /**
     * Offsets of the staggered background in drawThinkScene. They move 8 px up and left each frame
     * and wrap by the tile size, so they stay between minus one tile and 0.
     */
    public int scrollX = 0; // 滚动X偏移量
    public int scrollY = 0; // 滚动Y偏移量
    private final byte halfTile = 8;
    /**
     * Side of one LevelData.cellData cell in pixels. drawWorldMap converts between cells and
     * pixels with it and places objects at the cell's centre, 8 px in.
     */
    public final byte cellSize = 16; // 格子大小
    /**
     * Screen position for the icon drawn by drawFace. drawWorldMap sets both to -1 every frame and
     * fills them in when an object shares the player's cell group; drawFace draws nothing while
     * cursorX is -1.
     */
    public short cursorX = -1; // 光标X坐标
    public short cursorY = -1; // 光标Y坐标

    // 主菜单选项数量
    public byte MAIN_MENU_ITEMS = 6;

    // 图片资源
    public Image tiaoImage = null;
    /**
     * The five pause-menu entries drawn by drawOptionsMenu; handlePauseMenu wraps its selection at
     * 5 to match. Entry 1 is rebuilt on every paint with a suffix that depends on
     * MidiPlayer.enabled.
     */
    public String[] menuItems = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3:", "\u5e2e\u52a9", "\u5173\u4e8e",
            "\u56de\u4e3b\u83dc\u5355"};
    /**
     * The state handleHelpMenu returns to when the right soft key closes state 72 or 73. The title
     * menu sets it to 3 and the pause menu sets it to 4.
     */
    public byte returnToState = 0;

    public MainMIDlet midlet;
    // 游戏线程实例
    public Thread gameThread;
    public Random random = new Random();
    /**
     * Ends run's loop at its next test, after which run calls midlet.restart. States 10 and the
     * last title-menu entry set it.
     */
    public boolean stopped = false;

    public GameCanvas(MainMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Drops only the reference. The loop in run keeps going until stopped is set.
     */
    public final void stopThread() {
        gameThread = null;
        System.gc();
    }

    /**
     * The platform calls this when the canvas leaves the screen. Outside the pause menu it
     * releases the music, and during play (state 1) it opens the pause menu, so a key press is
     * needed to resume. setState(4) keeps the scene's assets loaded.
     */
    public void hideNotify() {
        if (state != 4) {
            releaseMusic();
            if (state == 1) {
                setState((byte) 4);
            }
        }
    }

    public void showNotify() {
    }


    // 绘制方法（继承自Canvas）
    public final void paint(Graphics g) {
        // Stored for the draw helpers, which all use the static field. The font is fetched and set
        // again on every paint.
        graphics = g;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);

        // Any exception thrown while drawing is printed and swallowed, so a failing draw leaves
        // that frame partly drawn and later paints still run.
        try {
            // 根据当前游戏状态调用不同的绘制方法
            switch (state) {
                case 0:
                    drawLogo();
                    break;
                // Layer order: scene and portraits first, then the talk bar background when the
                // current map set hasTalkBar, then the overlay for the waiting action, and finally
                // the soft-key icons with the clip reset to the full area.
                case 1:
                    drawScene();
                    if (actors[currentActor].hasTalkBar) {
                        drawTalkBackground();
                    }
                    drawCurrentSlot();
                    graphics.setClip(0, 0, 240, 320);
                    GraphicsUtil.drawSoftKeyIcons(graphics, 1, 0, 0);
                    break;
                case 3:
                    drawSplashFrames();
                    break;
                case 4:
                    GraphicsUtil.fillColorRect(graphics, 0, 0, 240, 320, 0x000000);
                    drawOptionsMenu();
                    break;
                case 7:
                    drawLoading();
                    break;
                case 8:
                    drawDebugInfo();
                    break;
                case 9:
                    drawLoadingSound();
                    break;
                // State 10 paints nothing and stops the loop, the same thing handleInput does for
                // it.
                case 10:
                    stopped = true;
                    break;
                case 71:
                    drawSoundMenu();
                    break;
                // States 72 and 73 share the tiled top bar; OptionsMenu draws the content for
                // whichever state is passed in.
                case 72:
                case 73:
                    drawMenuBar();
                    OptionsMenu.draw(graphics, null, state);
                    break;
                default:
                    break;
            }
            if (GameFlags.isMusicOn) {
                drawOverlay();
            }

        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    public void releaseMusic() {
        if (music != null) {
            music.stop();
            music = null;
            System.gc();
        }
    }

    // 线程执行（Runnable接口）
    public final void run() {
        // Progress marker that drawDebugInfo shows after a failure.
        GameUtil.errorFlag = 1;

        long frameStartTime = 0, elapsedTime = 0;

        try {
            while (!stopped) {

                frameStartTime = System.currentTimeMillis();

                // The wrap keeps the count between 0 and 1999998, so the modulo-based animations
                // never see a negative value.
                frameCounter = (frameCounter + 1) % 1999999;

                // 管理背景音乐播放
                switch (state) {
                    // Each frame, state 1 wants track 0 and state 3 wants track 1. When sound is
                    // enabled and nothing is playing, an existing player for that track is
                    // restarted; otherwise the player is released and replaced by a new one. If
                    // sound is off while something plays, the player is released, and every other
                    // state releases it on every frame.
                    case 1:
                        if (MidiPlayer.enabled) {
                            if (!MidiPlayer.isPlaying) {
                                if (music != null && (music == null || music.trackId == 0)) {
                                    music.playMusic();
                                } else {
                                    releaseMusic();
                                    music = new MidiPlayer(0, "/back.mid");
                                }
                            }
                        } else if (MidiPlayer.isPlaying) {
                            releaseMusic();
                        }
                        break;
                    case 3:
                        if (MidiPlayer.enabled) {
                            if (!MidiPlayer.isPlaying) {
                                if (music != null && (music == null || music.trackId == 1)) {
                                    music.playMusic();
                                } else {
                                    releaseMusic();
                                    music = new MidiPlayer(1, "/menu.mid");
                                }
                            }
                        } else if (MidiPlayer.isPlaying) {
                            releaseMusic();
                        }
                        break;
                    default:
                        releaseMusic();
                        break;
                }

                // Game logic and drawing run only while the canvas is shown, so a hidden game
                // stays frozen while this loop keeps ticking and sleeping. serviceRepaints waits
                // for the pending paint, so drawing time is counted in the frame.
                if (isShown()) {
                    updateGame();
                    repaint();
                    serviceRepaints();
                }

                // 计算帧时间并延迟
                elapsedTime = System.currentTimeMillis() - frameStartTime;
                // Example: if the update and paint take 30 ms, the thread sleeps 50 ms and stores
                // 50 here. A frame that overruns keeps 9999 and does not sleep.
                GameFlags.lastUpdateTime = 9999L;
                if (elapsedTime < frameDelay) {
                    GameFlags.lastUpdateTime = frameDelay - elapsedTime;
                    Thread.sleep(frameDelay - elapsedTime);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, including one from Thread.sleep. The state and message
            // are saved in GameUtil for drawDebugInfo, and state is set to 8 before the restart
            // below.
            System.out.println("e1:" + e.toString());
            System.out.println("e2:" + GameUtil.errorFlag);
            System.out.println("state:" + state);
            GameUtil.gameStateName = "" + state;
            GameUtil.errorText = "" + e;
            state = 8;
            e.printStackTrace();
        }

        // Reached both when stopped is set and after an exception.
        midlet.restart();
    }

    /*******************************************************************************/
    /** 输入处理 */
    /*******************************************************************************/

    // 按键按下处理（继承自Canvas）
    public void keyPressed(int keyCode) {
        // While action 37 fakes direction keys, real presses are ignored so that they cannot
        // disturb the saved and restored key values.
        switch (state) {
            case 1:
                switch (actors[currentActor].actionId) {
                    case 37:
                        return;
                }
                break;
        }

        if (!keysEnabled) {
            return;
        }

        // 处理按键防抖
        if (holdkey_locked) {
            // Only applies while locked. Example: lastKeyTime starts at 0, so the current time is
            // far past 300 ms and the first press unlocks at once.
            if (System.currentTimeMillis() - lastKeyTime <= 300L) {
                return;
            }
            holdkey_locked = false;
            lastKeyTime = 0L;
        }

        // Unmapped codes leave -1 and are dropped. The negative codes are the FullCanvas
        // navigation and soft keys, and digits arrive as their character codes, so 2, 4, 6, 8 and
        // 5 double as directions and fire.
        int keyIndex = -1;

        // 映射键码到按键索引
        switch (keyCode) {
            case -7:
                keyIndex = KEY_SOFT_RIGHT;
                break;
            case -6:
                keyIndex = KEY_SOFT_LEFT;
                break;
            case -5:
            case '5':
                keyIndex = KEY_FIRE;
                break;
            case -4:
            case '6':
                keyIndex = KEY_RIGHT;
                break;
            case -3:
            case '4':
                keyIndex = KEY_LEFT;
                break;
            case -2:
            case '8':
                keyIndex = KEY_DOWN;
                break;
            case -1:
            case '2':
                keyIndex = KEY_UP;
                break;
            case '#':
                keyIndex = KEY_POUND;
                break;
            case '*':
                keyIndex = KEY_STAR;
                break;
            case '0':
                keyIndex = KEY_DIGIT0;
                break;
            case '1':
                keyIndex = KEY_DIGIT1;
                break;
            case '3':
                keyIndex = KEY_DIGIT3;
                break;
            case '7':
                keyIndex = KEY_DIGIT7;
                break;
            case '9':
                keyIndex = KEY_DIGIT9;
                break;
            default:
                break;
        }

        if (keyIndex > -1) {
            // 处理长按连续检测
            if (state == 1 && lastKey == keyIndex &&
                (lastKey == -6 || lastKey == -7) &&
                holdkey_lastframe <= 4) {
                keysCurrent[keyIndex] = 3;
            } else {
                // A normal press resets the hold counter, shifts lastKey into prevKey and records
                // the edge. If this key's release has not been read yet (-1), the press is queued
                // in keysLast so that the release is seen for one update first; otherwise it takes
                // effect at once and any queued value is dropped.
                holdkey_lastframe = 0;
                prevKey = lastKey;
                lastKey = keyIndex;

                if (keysCurrent[keyIndex] == -1) {
                    keysLast[keyIndex] = 1;
                } else {
                    keysCurrent[keyIndex] = 1;
                    keysLast[keyIndex] = 0;
                }
            }
        }
    }

    // 按键释放处理（继承自Canvas）
    public void keyReleased(int keyCode) {
        if (!keysEnabled) {
            return;
        }

        int keyIndex = -1;

        switch (keyCode) {
            case -7:
                keyIndex = KEY_SOFT_RIGHT;
                break;
            case -6:
                keyIndex = KEY_SOFT_LEFT;
                break;
            case -5:
            case '5':
                keyIndex = KEY_FIRE;
                break;
            case -4:
            case '6':
                keyIndex = KEY_RIGHT;
                break;
            case -3:
            case '4':
                keyIndex = KEY_LEFT;
                break;
            case -2:
            case '8':
                keyIndex = KEY_DOWN;
                break;
            case -1:
            case '2':
                keyIndex = KEY_UP;
                break;
            case '#':
                keyIndex = KEY_POUND;
                break;
            case '*':
                keyIndex = KEY_STAR;
                break;
            case '0':
                keyIndex = KEY_DIGIT0;
                break;
            case '1':
                keyIndex = KEY_DIGIT1;
                break;
            case '3':
                keyIndex = KEY_DIGIT3;
                break;
            case '7':
                keyIndex = KEY_DIGIT7;
                break;
            case '9':
                keyIndex = KEY_DIGIT9;
                break;
            default:
                break;
        }

        if (keyIndex > -1) {
            // A release that arrives before any update has read the press (still 1) is queued, so
            // the press is still seen once; otherwise the key goes to -1 at once. Releases have no
            // debounce.
            if (keysCurrent[keyIndex] == 1) {
                keysLast[keyIndex] = -1;
            } else {
                keysCurrent[keyIndex] = -1;
                keysLast[keyIndex] = 0;
            }
        }
    }

    // 更新按键状态
    public static void advanceKeyTimers() {
        holdkey_lastframe++;

        // Runs once per update, after handleInput. Example for the up key: a press gives 1, the
        // next call makes it 2, and it stays 2 while held; a release gives -1, and the next call
        // makes it 0. A queued value in keysLast replaces the current value instead and is then
        // cleared.
        for (int i = 0; i <= 13; i++) {
            switch (i) {
                // The soft keys, 0, star and pound are not stepped. The loops below zero them on
                // every call, so they only read as a fresh 1 or -1 for the one update after the
                // event and never as held.
                case 5:
                case 6:
                case 7:
                case 12:
                case 13:
                    break;
                default:
                    if (keysLast[i] == 0) {
                        if (keysCurrent[i] == 1) {
                            keysCurrent[i] = 2;
                        } else if (keysCurrent[i] == -1) {
                            keysCurrent[i] = 0;
                        }
                    } else {
                        keysCurrent[i] = keysLast[i];
                        keysLast[i] = 0;
                    }
                    break;
            }
        }

        // 重置特殊按键状态
        for (int i = 5; i <= 7; i++) {
            keysCurrent[i] = 0;
        }
        for (int i = 12; i <= 13; i++) {
            keysCurrent[i] = 0;
        }
    }

    // 重置所有按键状态
    public static void resetKeys() {
        // Clears every key and the hold counter. setState calls this, so a key held down across a
        // state change counts only after it is pressed again, because only keyPressed sets a 1.
        holdkey_lastframe = 0;
        lastKey = -1;

        for (int i = 0; i < keysCurrent.length; i++) {
            keysCurrent[i] = 0;
            keysLast[i] = 0;
        }
    }

    // 处理各游戏状态的输入
    public final void handleInput() {
        // Runs before advanceKeyTimers in updateGame, so each handler here sees a fresh press as 1
        // exactly once.
        switch (state) {
            case 1:
                // With fastMode set, the right soft key skips the script forward to its "Cancel"
                // label.
                if (keysCurrent[KEY_SOFT_RIGHT] == 1 && actors != null &&
                    actors[currentActor] != null && actors[currentActor].fastMode) {
                    actors[currentActor].searchPositionForward("Cancel");
                }
                // The left soft key opens the pause menu. Otherwise the waiting action, if there
                // is one, gets the keys; with actionId -1 no keys are read here and the script
                // runs on in updateGame.
                if (keysCurrent[KEY_SOFT_LEFT] == 1) {
                    setState((byte) 4);
                } else if (actors[currentActor].actionId != -1) {
                    handleActorAction();
                }
                break;
            case 3:
                handleMainMenu();
                break;
            case 4:
                handlePauseMenu();
                break;
            case 8:
                 midlet.restart();
                break;
            case 10:
                stopped = true;
                break;
            case 71:
                handleSoundMenu();
                break;
            case 72:
            case 73:
                 handleHelpMenu();
                break;
            default:
                break;
        }
    }

    // 启动画面：先加载两帧标志图，之后按帧计数轮流显示，结束后进入标题
    public void drawLogo() {
        // The first paint only loads the two images and draws nothing. After that, frames 0 to 29
        // show the first image and frames 30 to 59 the second, both centred on white; from frame
        // 60 on, the canvas switches to state 3.
        if (Assets.splashFrames == null) {
            Assets.splashFrames = new Image[2];
            Assets.splashFrames[0] = Assets.loadImage("logoA");
            Assets.splashFrames[1] = Assets.loadImage("logoB");
        } else if (frameCounter < 60) {
            GraphicsUtil.fillColorRect(graphics, 0, 0, 240, 320, 0xffffff);
            graphics.drawImage(Assets.splashFrames[frameCounter / 30],
                    (240 - Assets.splashFrames[frameCounter / 30].getWidth()) / 2,
                    (320 - Assets.splashFrames[frameCounter / 30].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            setState((byte) 3);
        }
    }

    public void drawTalkBar() {
        graphics.setClip(0, 0, 240, 320);

        // 绘制对话框框
        int nameBoxHeight = font.getHeight() + 2 + 6;
        // PortraitCache.displayName turns the script's speaker argument into the name drawn at x
        // 32, just above the talk bar and shifted by GameData.talkNameY.
        String displayName = PortraitCache.displayName(actors[currentActor].arg);
        int nameBoxWidth = font.stringWidth(displayName) + 2 + 6;

        graphics.setColor(0xffffff);
        graphics.drawString(displayName,
                32, 320 - talkBarHeight - nameBoxHeight + GameData.talkNameY, Graphics.TOP | Graphics.LEFT);

        int dialogTextColor = 0xffffff;
        if (actors[currentActor].arg.equals("*")) {
            dialogTextColor = 0x32CCD9;
        }
        // The text starts 8 px plus one character height below the top of the talk bar, plus the
        // GameData offsets. A speaker of "*" gets a different colour.
        dialog.drawAll(graphics, 1, GameData.talkTextX,
                320 - talkBarHeight + 8 + dialog.charHeight + GameData.talkTextY, dialogTextColor);

        // Once the bubble reports finished, a continue marker is drawn centred and bobbing: its
        // bottom edge cycles through 314, 313, 312 and 311 as frameCounter % 4 goes 0 to 3.
        if (dialog.finished) {
            if (Assets.sanDownImage == null) {
                Assets.sanDownImage = Assets.loadImage("san_down");
            }
            graphics.drawImage(Assets.sanDownImage, 120, 314 - frameCounter % 4, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // 绘制对话框背景，首次加载时记录其高度
    public void drawTalkBackground() {
        graphics.setClip(0, 0, 240, 320);
        // The image is loaded lazily and drawn flush with the bottom of the 320-pixel area. The
        // first load also fixes talkBarHeight, which the talk bar, the portraits and the choice
        // layout use for vertical placement.
        if (Assets.talkBackImage == null) {
            Assets.talkBackImage = Assets.loadImage("talkBack");
            talkBarHeight = (short) Assets.talkBackImage.getHeight();
        }
        graphics.drawImage(Assets.talkBackImage, 0, 320 - Assets.talkBackImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Drawn in state 8. It shows the progress marker, the state name and the exception text that
     * run's catch block stored.
     */
    public void drawDebugInfo() {
        GraphicsUtil.fillColorRect(graphics, 0, 0, 240, 320, 0xffffff);
        graphics.setColor(0);
        graphics.drawString("err1:" + GameUtil.errorFlag,
                0, 20, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("game_state:" + GameUtil.gameStateName,
                0, 60, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("err2:" + GameUtil.errorText,
                0, 80, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 9999999; i++) {
        }
    }

    public void drawOverlay() {
        resetTranslate();
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        graphics.setClip(0, 0, 240, 320);

        GraphicsUtil.fillColorRect(graphics, 240, 0, canvasWidth - 240, 320, 0xff);
        GraphicsUtil.fillColorRect(graphics, 0, 320, canvasWidth, canvasHeight - 320, 0xff);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        graphics.setColor(0xff);
        if (actors != null) {
        }
    }

    /**
     * Translating by the negated offsets brings the shared Graphics back to absolute coordinates;
     * nothing happens when there is no offset.
     */
    public void resetTranslate() {
        if (graphics.getTranslateX() != 0 || graphics.getTranslateY() != 0) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        }
    }


    /**
     * One logic step per frame: input handlers, then key stepping, then in state 1 the camera
     * eases toward the current actor and either the waiting action advances or the script runs its
     * next command. If an input handler changed state, the rest of this step already sees the new
     * state.
     */
    public void updateGame() {
        handleInput();

        // 更新按键状态
        advanceKeyTimers();

        // 根据状态更新游戏逻辑
        switch (state) {
            case 1:
                scrollCamera(actors[currentActor].x, actors[currentActor].y);
                // actionId -1 means nothing is waiting, so the runner executes its next command;
                // any other value is advanced by updateMapAction.
                if (actors[currentActor].actionId != -1) {
                    updateMapAction();
                } else {
                    actors[currentActor].executeCommand();
                }
                return;
            default:
                return;
        }
    }

    public void updateMapAction() {
        switch (actors[currentActor].actionId) {
            case 5:
                // Decrements before testing, so a value of 3 waits three updates. The count must
                // start positive to end.
                actors[currentActor].value--;
                if (actors[currentActor].value == 0) {
                    actors[currentActor].jumpToElseLabel(5);
                    actors[currentActor].actionId = -1;
                }
                break;
            case 6:
                // needWait is set only on the first update of a new dialogue action. The bubble is
                // built once here and the flag cleared, after which drawCurrentSlot draws it and
                // handleActorAction pages through it.
                if (actors[currentActor].needWait) {
                    actors[currentActor].moving = false;
                    dialog = null;
                    System.gc();
                    dialog = new SpeechBubble(actors[currentActor].arg2, 3);
                    dialog.reset(0, 1, 2);
                    actors[currentActor].needWait = false;

                    // The script's setHead value is tried first; if it is -1 or already current,
                    // the speaker's portrait index is tried instead. On a change the old portrait
                    // becomes the previous one at x 120, the new one starts at x 360, beyond the
                    // 240-pixel width, and drawPortraits runs the slide.
                    int newHeroID = actors[currentActor].getValue("setHead");
                    byte newHeroIndex = PortraitCache.idOf(actors[currentActor].arg);

                    if (newHeroID != PortraitCache.heroID && newHeroID != -1) {
                        if (PortraitCache.heroID != -1) {
                            PortraitCache.prevHeroID = PortraitCache.heroID;
                            PortraitCache.prevStandTransX = 120;
                        }
                        PortraitCache.heroID = newHeroID;
                        PortraitCache.curStandTransX = 360;
                        PortraitCache.animating = true;
                    } else if (newHeroIndex != PortraitCache.heroID && newHeroIndex != -1) {
                        if (PortraitCache.heroID != -1) {
                            PortraitCache.prevHeroID = PortraitCache.heroID;
                            PortraitCache.prevStandTransX = 120;
                        }
                        PortraitCache.heroID = newHeroIndex;
                        PortraitCache.curStandTransX = 360;
                        PortraitCache.animating = true;
                    }
                }
                break;
            case 15:
                switchToSlot();
                break;
            case 17:
                if (actors[currentActor].needWait) {
                    // One bubble per menu entry, built once, so drawTimerScreen can index
                    // choiceDialogs by choiceIndex.
                    choiceDialogs = new SpeechBubble[actors[currentActor].choiceTexts.length];
                    for (byte i = 0; i < choiceDialogs.length; i++) {
                        initTimerDialog(i, actors[currentActor].choiceTexts[i]);
                    }
                    actors[currentActor].needWait = false;
                }
                break;
            case 18:
                // Entering find mode puts the cursor at x 120 and half the background height when
                // the script's efx value is 0; otherwise the last cursor position is kept.
                if (actors[currentActor].needWait) {
                    if (actors[currentActor].getValue("efx") == 0) {
                        findX = 120;
                        findY = (short) (Assets.mapBackground.getHeight() / 2);
                    }
                    actors[currentActor].needWait = false;
                }
                break;
            case 19:
                // The current portrait becomes the previous one, sliding from x 120, and no
                // current portrait is left; the script then resumes.
                if (PortraitCache.heroID != -1) {
                    PortraitCache.prevHeroID = PortraitCache.heroID;
                    PortraitCache.prevStandTransX = 120;
                    PortraitCache.heroID = -1;
                    PortraitCache.animating = true;
                }
                actors[currentActor].resume(1);
                break;
            case 21:
                if (actors[currentActor].needWait) {
                    // On the first update, case 21 frees every other slot and case 22 only those
                    // flagged isNeedFree; the current slot is never freed.
                    freeOtherActors();
                    actors[currentActor].resume(1);
                }
                break;
            case 22:
                if (actors[currentActor].needWait) {
                    freeMarkedActors();
                    actors[currentActor].resume(1);
                }
                break;
            case 30:
                // Drops every script slot and goes back to the title, where setState(3) reloads
                // the title images.
                for (int i = 0; i < actors.length; i++) {
                    actors[i] = null;
                }
                actors = null;
                setState((byte) 3);
                break;
            case 34:
                // A SaveManager is built for this save only and dropped afterwards. The script
                // then moves to its next line with the action cleared.
                if (saveStore == null) {
                    saveStore = new SaveManager(this);
                }
                saveStore.save();
                saveStore = null;
                System.gc();
                actors[currentActor].lineIndex++;
                actors[currentActor].actionId = -1;
                break;
            case 37:
                // 模拟按下方向键来自动行走
                switch (actors[currentActor].moveDirection) {
                    // Each update fakes one direction key for a single handleDirectionalMove call
                    // and then restores the real value. moveDirection 0, 1, 2 and 3 press up,
                    // down, left and right, which handleDirectionalMove turns into directions 3,
                    // 2, 0 and 1.
                    case 0: {
                        byte saved = keysCurrent[KEY_UP];
                        keysCurrent[KEY_UP] = 1;
                        handleDirectionalMove();
                        keysCurrent[KEY_UP] = saved;
                        break;
                    }
                    case 1: {
                        byte saved = keysCurrent[KEY_DOWN];
                        keysCurrent[KEY_DOWN] = 1;
                        handleDirectionalMove();
                        keysCurrent[KEY_DOWN] = saved;
                        break;
                    }
                    case 2: {
                        byte saved = keysCurrent[KEY_LEFT];
                        keysCurrent[KEY_LEFT] = 1;
                        handleDirectionalMove();
                        keysCurrent[KEY_LEFT] = saved;
                        break;
                    }
                    case 3: {
                        byte saved = keysCurrent[KEY_RIGHT];
                        keysCurrent[KEY_RIGHT] = 1;
                        handleDirectionalMove();
                        keysCurrent[KEY_RIGHT] = saved;
                        break;
                    }
                    default:
                        break;
                }
                // moveSteps counts updates, not pixels. Each update moves at most 2 px in x and 1
                // px in y, so 10 steps cover at most 20 by 10 px. A count already at 0 or below
                // still makes one move before the script continues.
                actors[currentActor].moveSteps--;
                if (actors[currentActor].moveSteps <= 0) {
                    actors[currentActor].lineIndex++;
                    actors[currentActor].actionId = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nulls every slot except the current one, so their ScriptRunner objects become unreachable.
     */
    public void freeOtherActors() {
        for (int i = 0; i < actors.length; i++) {
            if (i != currentActor && actors[i] != null) {
                actors[i] = null;
            }
        }
    }

    /**
     * Frees the other slots whose isNeedFree value is 1. switchToSlot calls this after every
     * switch, so a script that sets the flag is dropped as soon as control leaves it, unless
     * willBack has cleared it.
     */
    public void freeMarkedActors() {
        for (int i = 0; i < actors.length; i++) {
            if (i != currentActor && actors[i] != null
                && actors[i].getValue("isNeedFree") == 1) {
                    actors[i] = null;
            }
        }
    }

    public void switchToSlot() {
        // Remembered so that the target slot can copy the position, facing and follower data of
        // the slot that made the call.
        byte curActor = currentActor;
        if (actors[currentActor].needWait) {
            boolean found = false;
            int existingIndex = 0;
            // A script whose scriptId matches the numeric name is reused before a new slot is taken.
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null && actors[i].scriptId == GameUtil.parseInt(actors[currentActor].arg)) {
                    found = true;
                    existingIndex = i;
                    break;
                }
            }
            if (found) {
                int returnPoint = -1;
                // "willBack" makes the target return to the caller's scriptId. isNeedFree is cleared
                // on the caller so freeMarkedActors below keeps it.
                if (actors[currentActor].arg2 != null && actors[currentActor].arg2.equals("willBack")) {
                    returnPoint = actors[currentActor].scriptId;
                    actors[currentActor].setValue("isNeedFree", 0);
                }
                actors[currentActor].actionId = -1;
                currentActor = (byte) existingIndex;
                if (returnPoint != -1) {
                    actors[currentActor].retValue = returnPoint;
                }
            } else {
                // No slot runs the requested script, so the first empty slot gets a new
                // ScriptRunner for the name in arg. If all five slots are full, newSlot stays 0
                // and control moves to slot 0 without loading anything.
                int newSlot = 0;

                for (int i = 0; i < actors.length; i++) {
                    if (actors[i] == null) {
                        actors[i] = new ScriptRunner(actors[currentActor].arg);
                        newSlot = i;
                        break;
                    }
                }

                int returnPoint = -1;
                if (actors[currentActor].arg2 != null && actors[currentActor].arg2.equals("willBack")) {
                    returnPoint = actors[currentActor].scriptId;
                    actors[currentActor].setValue("isNeedFree", 0);
                }

                // Unlike the reuse branch, this one also clears the caller's needWait and moves it
                // to its else label for action 15 before control passes to the new slot.
                actors[currentActor].actionId = -1;
                actors[currentActor].needWait = false;
                actors[currentActor].jumpToElseLabel(15);
                currentActor = (byte) newSlot;
                if (returnPoint != -1) {
                    actors[currentActor].retValue = returnPoint;
                }
            }
        }
        // Runs on every call. When needWait was false the slot is unchanged and these copies have
        // no effect.
        actors[currentActor].x = actors[curActor].x;
        actors[currentActor].y = actors[curActor].y;
        actors[currentActor].direction = actors[curActor].direction;
        actors[currentActor].followerX = actors[curActor].followerX;
        actors[currentActor].followerY = actors[curActor].followerY;
        actors[currentActor].followerDirection = actors[curActor].followerDirection;
        freeMarkedActors();
    }

    // 绘制当前剧本动作的界面层
    public void drawCurrentSlot() {
        if (actors[currentActor].actionId == -1) {
            switch (actors[currentActor].actionId) {
                default:
                    break;
            }
        } else {
            // Each overlay is drawn only once needWait is false, that is, after updateMapAction
            // has built the bubble, the choice bubbles or the cursor position. This keeps the
            // first frame of an action from drawing stale data.
            switch (actors[currentActor].actionId) {
                case 6:
                    if (!actors[currentActor].needWait) {
                        drawTalkBar();
                    }
                    break;
                case 17:
                    if (!actors[currentActor].needWait) {
                        drawTimerScreen();
                    }
                    break;
                case 18:
                    if (!actors[currentActor].needWait) {
                        drawFindCursor();
                    }
                    break;
                default:
                    break;
            }
        }
        // A soft-key icon is drawn while fastMode is on, which is also the flag that lets
        // handleInput skip to the Cancel label.
        if (actors[currentActor].fastMode) {
            GraphicsUtil.drawSoftKeyIcons(graphics, 0, 0, 1);
        }
    }

    // 绘制查找模式的手形光标，指向热点时闪烁
    public void drawFindCursor() {
        // The frames are loaded lazily. Over a hotspot the cursor alternates between the two
        // images each frame; elsewhere it stays on the second. findHotspot is called on every
        // paint.
        if (Assets.handFrames == null) {
            Assets.handFrames = new Image[2];
            Assets.handFrames[0] = Assets.loadImage("hand1");
            Assets.handFrames[1] = Assets.loadImage("hand2");
        }
        if (findHotspot() != -1 && frameCounter % 2 == 0) {
            graphics.drawImage(Assets.handFrames[0], findX, findY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(Assets.handFrames[1], findX, findY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 绘制限时选择界面：倒计时条与选项列表
    public void drawTimerScreen() {
        // The timer counts paints, not updates: each paint takes one off. handleActorAction
        // accepts choices only while it is above 5, and at 5 or below the selection is forced to
        // 0, so the last ticks always lead to the first choice.
        if (actors[currentActor].timer >= 0) {
            actors[currentActor].timer--;
            if (actors[currentActor].timer < 0) {
                // 超时后自动确认当前选项
                byte saved = keysCurrent[KEY_FIRE];
                // On timeout a fire press is faked for one handleChoice call, which commits the
                // current choiceIndex.
                keysCurrent[KEY_FIRE] = 1;
                handleChoice();
                keysCurrent[KEY_FIRE] = saved;
                return;
            }
            if (actors[currentActor].timer <= 5 && actors[currentActor].choiceIndex != 0) {
                actors[currentActor].choiceIndex = 0;
            }
            graphics.setColor(11842740);
            graphics.fillRect(GameData.timerRects[0][0], GameData.timerRects[0][1], GameData.timerRects[0][2], GameData.timerRects[0][3]);
            graphics.fillRect(GameData.timerRects[1][0], GameData.timerRects[1][1], GameData.timerRects[1][2], GameData.timerRects[1][3]);
            graphics.setColor(0);
            graphics.fillRect(GameData.timerRects[0][0] + 1, GameData.timerRects[0][1] + 1, GameData.timerRects[0][2] - 1, GameData.timerRects[0][3] - 2);
            graphics.fillRect(GameData.timerRects[1][0] + 1, GameData.timerRects[1][1] + 1, GameData.timerRects[1][2] - 2, GameData.timerRects[1][3] - 2);
            // remaining is the timer minus the 5 locked ticks, and the bar width scales it by
            // timerMax. With a rectangle 110 wide, remaining 50 and timerMax 100, the bar is 100 *
            // 50 / 100 = 50 px. Once remaining is 0 or less the width is not positive, so fillRect
            // draws nothing.
            int remaining = actors[currentActor].timer - 5;
            graphics.setColor(6998729);
            graphics.fillRect(GameData.timerRects[0][0] + 5, GameData.timerRects[0][1] + 2,
                    (GameData.timerRects[0][2] - 10) * remaining / actors[currentActor].timerMax, 1);
            graphics.setColor(96381);
            graphics.fillRect(GameData.timerRects[0][0] + 5, GameData.timerRects[0][1] + 3,
                    (GameData.timerRects[0][2] - 10) * remaining / actors[currentActor].timerMax, 1);
            // Two digits of remaining / 10, a colon, then the last digit and a trailing 0.
            // remaining 123 gives "12:30", and 45 gives "04:50".
            String timeText = (remaining / 10 < 10 ? "0" + remaining / 10 : "" + remaining / 10)
                    + ":" + remaining % 10 + "0";
            if (remaining <= 0) {
                timeText = "00:00";
            }
            GraphicsUtil.drawBorderedString(graphics, timeText, GameData.timerRects[1][0] + GameData.timerRects[1][2] / 2,
                    GameData.timerRects[1][1] - 1, 96381, 6998729, Graphics.TOP | Graphics.HCENTER);
        }
        // Rows start at y 24 and are spaced by the frame height plus 8. The selected row gets the
        // highlight frame on top and a different outline colour, and the bubble below shows the
        // text for the selected choice.
        if (Assets.chooseFrames == null) {
            Assets.chooseFrames = new Image[2];
            Assets.chooseFrames[0] = Assets.loadImage("chooseBack");
            Assets.chooseFrames[1] = Assets.loadImage("chooseBack_hot");
        }
        for (int i = 0; i < actors[currentActor].choiceTexts.length; i++) {
            int outlineColor = 5921113;
            graphics.drawImage(Assets.chooseFrames[0], 1, 24 + (8 + Assets.chooseFrames[0].getHeight()) * i,
                    Graphics.TOP | Graphics.LEFT);
            if (i == actors[currentActor].choiceIndex) {
                outlineColor = 96382;
                graphics.drawImage(Assets.chooseFrames[1], 1, 24 + (8 + Assets.chooseFrames[0].getHeight()) * i,
                        Graphics.TOP | Graphics.LEFT);
            }
            GraphicsUtil.drawBorderedString(graphics, actors[currentActor].choiceTexts[i], 1 + Assets.chooseFrames[1].getWidth() / 2,
                    24 + (8 + Assets.chooseFrames[0].getHeight()) * i + 4, 16777215, outlineColor,
                    Graphics.TOP | Graphics.HCENTER);
        }
        choiceDialogs[actors[currentActor].choiceIndex].drawAll(graphics, 1, GameData.choiceTextX,
                GameData.choiceTextY + 320 - talkBarHeight + 8 + choiceDialogs[actors[currentActor].choiceIndex].charHeight,
                actors[currentActor].arg.equals("*") ? 65280 : 16777215);
    }

    // 按地图ID绘制当前场景，地图变化时先加载资源
    public void drawScene() {
        // The script's mapID picks the scene: 0 clears to black, and a changed id loads through
        // changeMap and draws only portraits that frame. Ids below 20 are custom scenes, 20 to 39
        // a full-screen background, and 40 to 59 the tile map with objects, actors and the face
        // icon. Other ids draw nothing but portraits.
        byte sceneId = (byte) actors[currentActor].getValue("mapID");
        if (sceneId == 0) {
            GraphicsUtil.fillColorRect(graphics, 0, 0, 240, 320, 0);
        } else if (mapId != sceneId) {
            changeMap(sceneId);
        } else if (sceneId < 20) {
            switch (sceneId) {
                case 1:
                    drawRoomScene();
                    break;
                case 2:
                    drawThinkScene();
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    drawGateScene();
                    break;
                default:
                    break;
            }
        } else if (sceneId < 40) {
            graphics.drawImage(Assets.mapBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (sceneId < 60) {
            graphics.setClip(0, 0, 240, 320);
            MapRenderer.drawMap(cameraX, cameraY);
            graphics.setClip(0, 0, 240, 320);
            drawWorldMap();
            drawCharacterLayer();
            drawFace();
        }
        // Portraits are drawn last, over every scene type.
        drawPortraits();
    }

    public void drawThinkScene() {
        // These two images are loaded lazily here, because changeMap loads nothing for map 2. The
        // area above the talk bar is filled, the tiles are drawn at the scroll offset, and the
        // head image is anchored to the bottom-right corner of that area.
        if (Assets.sceneTile == null) {
            Assets.sceneTile = new Image[2];
            Assets.sceneTile[0] = Assets.loadImage("head_think");
            Assets.sceneTile[1] = Assets.loadImage("map_think");
        }
        graphics.setColor(3700166);
        graphics.fillRect(0, 0, 240, 320 - talkBarHeight);
        drawThinkTiles(scrollX, scrollY);
        // Scrolling pauses while a choice menu is open. Java's % keeps the sign, so with a
        // 40-pixel tile scrollX goes 0, -8, -16, -24, -32, and then -40 % 40 gives 0 again.
        if (actors[currentActor].choiceTexts == null) {
            scrollX -= 8;
            scrollY -= 8;
            scrollX %= Assets.sceneTile[1].getWidth();
            scrollY %= Assets.sceneTile[1].getHeight();
        }
        graphics.drawImage(Assets.sceneTile[0], 240, 320 - talkBarHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // 交错平铺背景图块
    public void drawThinkTiles(int offsetX, int offsetY) {
        // A staggered grid: each row draws every other column position, and odd rows are shifted
        // by one tile width, so the tiles form a checkerboard starting at the offset.
        for (int row = 0; row < 240 / Assets.sceneTile[1].getHeight() + 1; row++) {
            for (int col = 0; col < (320 - talkBarHeight) / Assets.sceneTile[1].getWidth() + 1; col++) {
                graphics.drawImage(Assets.sceneTile[1], offsetX + (col * 2 + row % 2) * Assets.sceneTile[1].getWidth(),
                        offsetY + row * Assets.sceneTile[1].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the two images that changeMap loads for maps 10 to 13 at fixed GameData positions,
     * under the tiled top bar.
     */
    public void drawGateScene() {
        drawMenuBar();
        graphics.drawImage(Assets.sceneTile[0], GameData.gatePositions[0][0], GameData.gatePositions[0][1], Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Assets.sceneTile[1], GameData.gatePositions[1][0], GameData.gatePositions[1][1], Graphics.TOP | Graphics.LEFT);
    }

    public void drawRoomScene() {
        graphics.drawImage(Assets.sceneTile[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        // A three-frame cycle: frame 0 adds no overlay, frame 1 tiles 1, 3 and 5, frame 2 tiles 2
        // to 6. It needs the seven images and the equipFrames that changeMap loads for map 1.
        switch (frameCounter % 3) {
            case 1:
                graphics.drawImage(Assets.sceneTile[1], GameData.roomPositions[1][0], GameData.roomPositions[1][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.sceneTile[3], GameData.roomPositions[3][0], GameData.roomPositions[3][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.sceneTile[5], GameData.roomPositions[5][0], GameData.roomPositions[5][1], Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.drawImage(Assets.sceneTile[2], GameData.roomPositions[2][0], GameData.roomPositions[2][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.sceneTile[3], GameData.roomPositions[3][0], GameData.roomPositions[3][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.sceneTile[4], GameData.roomPositions[4][0], GameData.roomPositions[4][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.sceneTile[5], GameData.roomPositions[5][0], GameData.roomPositions[5][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.sceneTile[6], GameData.roomPositions[6][0], GameData.roomPositions[6][1], Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        // A second cycle from GameUtil.digitAt animates equipFrames[0] and [1] at positions 9 and
        // 10: values 1 and 3 draw their first frames, 2 their second, and other values draw
        // nothing.
        switch (GameUtil.digitAt(frameCounter, 5, 4)) {
            case 1:
            case 3:
                graphics.drawImage(Assets.equipFrames[0][0], GameData.roomPositions[9][0], GameData.roomPositions[9][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.equipFrames[1][0], GameData.roomPositions[10][0], GameData.roomPositions[10][1], Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.drawImage(Assets.equipFrames[0][1], GameData.roomPositions[9][0], GameData.roomPositions[9][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.equipFrames[1][1], GameData.roomPositions[10][0], GameData.roomPositions[10][1], Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        // During dialogue, the speaker's first character picks an animated figure. "*" or one
        // listed character animates equipFrames[2] at position 7, another listed character
        // animates equipFrames[3] at position 8, and any other speaker adds nothing.
        if (actors[currentActor].actionId == 6) {
            if (!actors[currentActor].arg.substring(0, 1).equals("\u591c")
                    && !actors[currentActor].arg.substring(0, 1).equals("*")) {
                if (actors[currentActor].arg.substring(0, 1).equals("\u8389")) {
                    switch (GameUtil.digitAt(frameCounter, 2, 4)) {
                        case 1:
                        case 3:
                            graphics.drawImage(Assets.equipFrames[3][0], GameData.roomPositions[8][0], GameData.roomPositions[8][1], Graphics.TOP | Graphics.LEFT);
                            return;
                        case 2:
                            break;
                        default:
                            return;
                    }
                    graphics.drawImage(Assets.equipFrames[3][1], GameData.roomPositions[8][0], GameData.roomPositions[8][1], Graphics.TOP | Graphics.LEFT);
                }
            } else {
                switch (GameUtil.digitAt(frameCounter, 3, 3)) {
                    case 1:
                        graphics.drawImage(Assets.equipFrames[2][0], GameData.roomPositions[7][0], GameData.roomPositions[7][1], Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(Assets.equipFrames[2][1], GameData.roomPositions[7][0], GameData.roomPositions[7][1], Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 让摄像机逐步靠近目标点，使其位于屏幕中心附近
    public void scrollCamera(int targetX, int targetY) {
        // The value 120 is used for both axes, so the target settles 120 px from the top as well
        // as from the left. A target within 8 px of that point counts as reached on that axis, and
        // the loop stops early once both axes are reached. Example: target x 400 with cameraX 0 is
        // 280 px off, so one call brings cameraX to 32 if the limit allows.
        int center = 120;
        int doneX = 0;
        int doneY = 0;
        // Each call moves the camera at most 32 px horizontally and 16 px vertically. The eight
        // calls in changeMap therefore reach at most 256 and 128 px from the origin.
        for (int step = 0; step < 16; step++) {
            for (int j = 0; j < 2; j++) {
                if (Math.abs(targetX - (cameraX + center)) <= 8) {
                    doneX = 1;
                } else if (targetX - cameraX > center && cameraX < scrollLimitX - 1) {
                    cameraX++;
                } else if (targetX - cameraX < center && cameraX > 0) {
                    cameraX--;
                }
            }
            if (Math.abs(targetY - (cameraY + center)) <= 8) {
                doneY = 1;
            } else if (targetY - cameraY > center && cameraY < scrollLimitY - 1) {
                cameraY++;
            } else if (targetY - cameraY < center && cameraY > 0) {
                cameraY--;
            }
            if (doneX != 0 && doneY != 0) {
                break;
            }
        }
    }

    /**
     * Points left of or above the map, or beyond the first mapWidth - 2 or mapHeight - 2 tiles,
     * are blocked. Inside, the flags are read row by row, and a low nibble of 2 blocks the tile.
     * Example with 16-pixel tiles and mapWidth 30: point (35, 20) reads entry 1 * 30 + 2 = 32.
     */
    public boolean isWalkable(int px, int py) {
        if (px >= 0 && py >= 0 && px <= (MapRenderer.mapWidth - 2) * MapRenderer.tileWidth
                && py <= (MapRenderer.mapHeight - 2) * MapRenderer.tileHeight) {
            if ((MapRenderer.tileFlags[py / MapRenderer.tileHeight * MapRenderer.mapWidth + px / MapRenderer.tileWidth] & 0xf) == 2) {
                return false;
            }
            return true;
        }
        return false;
    }

    // 绘制人物立绘，并推进立绘的滑入滑出动画
    public void drawPortraits() {
        // While animating, both slides step once per paint. The previous portrait is drawn only
        // during the slide, and the current one is drawn after it so that it appears on top; both
        // are anchored by their bottom centre to the top of the talk bar. The animation ends when
        // neither step reports movement.
        if (PortraitCache.prevHeroID != -1 || PortraitCache.heroID != -1) {
            if (PortraitCache.animating) {
                boolean currentSliding = false;
                boolean prevSliding = false;
                if (PortraitCache.heroID != -1) {
                    currentSliding = PortraitCache.animateCurrent();
                }
                if (PortraitCache.prevHeroID != -1) {
                    int index = PortraitCache.getSlot(PortraitCache.prevHeroID);
                    graphics.drawImage(PortraitCache.images[index], PortraitCache.prevStandTransX, 320 - talkBarHeight,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    prevSliding = PortraitCache.animatePrevious();
                }
                if (!currentSliding && !prevSliding) {
                    PortraitCache.animating = false;
                }
            }
            if (PortraitCache.heroID != -1) {
                int index = PortraitCache.getSlot(PortraitCache.heroID);
                graphics.drawImage(PortraitCache.images[index], PortraitCache.curStandTransX, 320 - talkBarHeight,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    // 绘制地图物件
    public void drawWorldMap() {
        graphics.setClip(0, 0, 240, 320);
        // Visible cells run from one cell before the camera to the screen width in cells plus
        // three beyond it. With cameraX 100 that is columns 5 up to 23 exclusive, before clamping
        // to cellData.
        int tileStartX = cameraX / cellSize - 1;
        int tileStartY = cameraY / cellSize - 1;
        int tileEndX = tileStartX + (240 / cellSize + 2) + 1;
        int tileEndY = tileStartY + (320 / cellSize + 2) + 1;

        if (tileStartX < 0) {
            tileStartX = 0;
        }
        if (tileStartY < 0) {
            tileStartY = 0;
        }
        if (tileEndX > LevelData.cellData[0].length) {
            tileEndX = LevelData.cellData[0].length;
        }
        if (tileEndY > LevelData.cellData.length) {
            tileEndY = LevelData.cellData.length;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x00ff00);
        cursorX = -1;
        cursorY = -1;

        for (int row = tileStartY; row < tileEndY; row++) {
            for (int col = tileStartX; col < tileEndX; col++) {
                // Each cell has three layers: [0] an object id (0 for none), [1] a draw mode, and
                // [2] an interaction group. The id is split into tens and units: 12 selects
                // helpFrames[1][1] and 5 selects helpFrames[0][4].
                if (LevelData.cellData[row][col][0] != 0) {
                    if (Assets.helpFrames == null) {
                        loadMapCell();
                    }
                    byte tile = LevelData.cellData[row][col][0];
                    graphics.setClip(0, 0, 240, 320);
                    // Modes 0 and 1 use the second image of the pair, modes 2 and 3 the first.
                    // Modes 1 and 3 go through GraphicsUtil.drawRotatedImage and the others
                    // through drawImage, all positioned at the cell's centre point.
                    switch (LevelData.cellData[row][col][1]) {
                        case 0:
                            graphics.drawImage(
                                Assets.helpFrames[tile / 10][tile % 10 - 1][1],
                                col * cellSize + 8 - cameraX,
                                row * cellSize + 8 - cameraY,
                                Graphics.BOTTOM | Graphics.HCENTER
                            );
                            break;
                        case 1:
                            GraphicsUtil.drawRotatedImage(
                                graphics,
                                Assets.helpFrames[tile / 10][tile % 10 - 1][1],
                                0, 0,
                                Assets.helpFrames[tile / 10][tile % 10 - 1][1].getWidth(),
                                Assets.helpFrames[tile / 10][tile % 10 - 1][1].getHeight(),
                                2,
                                col * cellSize + 8 - cameraX,
                                row * cellSize + 8 - cameraY,
                                1,
                                32
                            );
                            break;

                        case 2:
                            graphics.drawImage(
                                Assets.helpFrames[tile / 10][tile % 10 - 1][0],
                                col * cellSize + 8 - cameraX,
                                row * cellSize + 8 - cameraY,
                                Graphics.BOTTOM | Graphics.HCENTER
                            );
                            break;
                        case 3:
                            GraphicsUtil.drawRotatedImage(
                                    graphics,
                                    Assets.helpFrames[tile / 10][tile % 10 - 1][0],
                                    0, 0,
                                    Assets.helpFrames[tile / 10][tile % 10 - 1][0].getWidth(),
                                    Assets.helpFrames[tile / 10][tile % 10 - 1][0].getHeight(),
                                    2,
                                    col * cellSize + 8 - cameraX,
                                    row * cellSize + 8 - cameraY,
                                    1,
                                    32
                            );
                            break;
                        default:
                            break;
                    }
                    // An object in the same interaction group as the cell the current actor stands
                    // on gets the face icon 40 px above it. Skipping frames where frameCounter % 8
                    // is 0 makes the icon blink, and if several objects match, the last one
                    // scanned wins.
                    if (LevelData.cellData[actors[currentActor].y / cellSize][actors[currentActor].x / cellSize][2]
                        == LevelData.cellData[row][col][2] && frameCounter % 8 != 0) {
                        cursorX = (short) (col * cellSize + 8 - cameraX);
                        cursorY = (short) (row * cellSize + 8 - cameraY - 40);
                    }
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    // 绘制可交互物件上方的表情图标
    public void drawFace() {
        if (cursorX == -1) {
            return;
        }
        if (Assets.faceImage == null) {
            Assets.faceImage = Assets.loadImage("face");
        }
        graphics.drawImage(Assets.faceImage, cursorX, cursorY,
            Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void loadMapCell() {
        // Builds the [2][6][2] table in the order drawWorldMap indexes it by object id. Entries
        // without a second image of their own point at an image already loaded, and [1][5] stays
        // empty.
        Assets.helpFrames = new Image[2][6][2];
        Assets.helpFrames[0][0][0] = Assets.loadImage("Q1_a");
        Assets.helpFrames[0][0][1] = Assets.loadImage("Q1_b");
        Assets.helpFrames[0][1][0] = Assets.loadImage("Q2_a");
        Assets.helpFrames[0][1][1] = Assets.loadImage("Q2_b");
        Assets.helpFrames[0][2][0] = Assets.loadImage("Q3_a");
        Assets.helpFrames[0][2][1] = Assets.loadImage("Q3_b");
        Assets.helpFrames[0][3][0] = Assets.loadImage("Q4_a");
        Assets.helpFrames[0][3][1] = Assets.helpFrames[0][3][0];
        Assets.helpFrames[0][4][0] = Assets.loadImage("Q5_a");
        Assets.helpFrames[0][4][1] = Assets.loadImage("Q5_b");
        Assets.helpFrames[0][5][0] = Assets.loadImage("Q6_a");
        Assets.helpFrames[0][5][1] = Assets.helpFrames[0][5][0];
        Assets.helpFrames[1][0][0] = Assets.loadImage("Q11_a");
        Assets.helpFrames[1][0][1] = Assets.helpFrames[1][0][0];
        Assets.helpFrames[1][1][0] = Assets.loadImage("Q12_a");
        Assets.helpFrames[1][1][1] = Assets.helpFrames[1][1][0];
        Assets.helpFrames[1][2][0] = Assets.loadImage("Q13_a");
        Assets.helpFrames[1][2][1] = Assets.helpFrames[1][1][0];
        Assets.helpFrames[1][3][0] = Assets.loadImage("Q14_a");
        Assets.helpFrames[1][3][1] = Assets.helpFrames[1][1][0];
        Assets.helpFrames[1][4][0] = Assets.loadImage("Q15_a");
        Assets.helpFrames[1][4][1] = Assets.loadImage("Q15_b");
    }


    // 精灵层绘制（支持翻转）
    public void drawCharacterLayer() {
        if (Assets.heroFrames == null) {
            // Frames per role (0 leader, 1 follower) and per axis (0 left/right, 1 up/down). Index
            // 0 is the standing frame drawActor uses when the actor is not moving.
            Assets.heroFrames = new Image[2][2][5];
            Assets.heroFrames[0][0][0] = Assets.loadImage("hero_LR_0");
            Assets.heroFrames[0][0][1] = Assets.loadImage("hero_LR_1");
            Assets.heroFrames[0][0][2] = Assets.loadImage("hero_LR_2");
            Assets.heroFrames[0][0][3] = Assets.loadImage("hero_LR_3");
            Assets.heroFrames[0][0][4] = Assets.loadImage("hero_LR_4");
            Assets.heroFrames[0][1][0] = Assets.loadImage("hero_UD_0");
            Assets.heroFrames[0][1][1] = Assets.loadImage("hero_UD_1");
            Assets.heroFrames[0][1][2] = Assets.loadImage("hero_UD_2");
            Assets.heroFrames[0][1][3] = Assets.loadImage("hero_UD_3");
            Assets.heroFrames[0][1][4] = Assets.loadImage("hero_UD_4");
            Assets.heroFrames[1][0][0] = Assets.loadImage("lili_LR_0");
            Assets.heroFrames[1][0][1] = Assets.loadImage("lili_LR_1");
            Assets.heroFrames[1][0][2] = Assets.loadImage("lili_LR_2");
            Assets.heroFrames[1][0][3] = Assets.loadImage("lili_LR_3");
            Assets.heroFrames[1][0][4] = Assets.loadImage("lili_LR_4");
            Assets.heroFrames[1][1][0] = Assets.loadImage("lili_UD_0");
            Assets.heroFrames[1][1][1] = Assets.loadImage("lili_UD_1");
            Assets.heroFrames[1][1][2] = Assets.loadImage("lili_UD_2");
            Assets.heroFrames[1][1][3] = Assets.loadImage("lili_UD_3");
            Assets.heroFrames[1][1][4] = Assets.loadImage("lili_UD_4");
        }
        drawActor(0, actors[currentActor].direction, actors[currentActor].x, actors[currentActor].y);
        // Direction -1 hides the follower. Otherwise it is drawn at the position that pushPosition
        // last handed to it.
        if (actors[currentActor].direction != -1) {
            drawActor(1, actors[currentActor].followerDirection, actors[currentActor].followerX, actors[currentActor].followerY);
            // 主角在跟随者下方时重画主角，使其位于前面
            if (actors[currentActor].y > actors[currentActor].followerY) {
                drawActor(0, actors[currentActor].direction, actors[currentActor].x, actors[currentActor].y);
            }
        }
    }

    public void drawActor(int roleIndex, int dir, int x, int y) {
        // The follower reads the animation cycle one frame ahead, so the two do not step in
        // unison. The moving flag belongs to the current actor, so both roles walk or stand
        // together.
        int animFrame = GameUtil.digitAt(frameCounter, 2, 4) + 1;
        if (roleIndex == 1) {
          animFrame = GameUtil.digitAt(frameCounter + 1, 2, 4) + 1;
        }
        // Direction 0 uses the up/down frames and direction 2 the left/right frames with
        // drawImage. Direction 1 uses the left/right frames and direction 3 the up/down frames
        // through drawRotatedImage. Sprites are placed by their bottom centre 2 px below the
        // actor's point.
        switch (dir) {
            case 0:
                if (actors[currentActor].moving) {
                  graphics.drawImage(Assets.heroFrames[roleIndex][1][animFrame], x - cameraX, y - cameraY + 2, Graphics.BOTTOM | Graphics.HCENTER);
                  break;
                }
                graphics.drawImage(Assets.heroFrames[roleIndex][1][0], x - cameraX, y - cameraY + 2, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 1:
                if (actors[currentActor].moving) {
                  GraphicsUtil.drawRotatedImage(graphics, Assets.heroFrames[roleIndex][0][animFrame], 0, 0,
                      Assets.heroFrames[roleIndex][0][animFrame].getWidth(),
                      Assets.heroFrames[roleIndex][0][animFrame].getHeight(),
                      2, x - cameraX, y - cameraY + 2, 1, 32);
                  break;
                }
                GraphicsUtil.drawRotatedImage(graphics, Assets.heroFrames[roleIndex][0][0], 0, 0,
                      Assets.heroFrames[roleIndex][0][0].getWidth(),
                      Assets.heroFrames[roleIndex][0][0].getHeight(),
                      2, x - cameraX, y - cameraY + 2, 1, 32);
                break;
            case 2:
                if (actors[currentActor].moving) {
                  graphics.drawImage(Assets.heroFrames[roleIndex][0][animFrame], x - cameraX, y - cameraY + 2, Graphics.BOTTOM | Graphics.HCENTER);
                  break;
                }
                graphics.drawImage(Assets.heroFrames[roleIndex][0][0], x - cameraX, y - cameraY + 2, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 3:
                if (actors[currentActor].moving) {
                  GraphicsUtil.drawRotatedImage(graphics, Assets.heroFrames[roleIndex][1][animFrame], 0, 0,
                      Assets.heroFrames[roleIndex][1][animFrame].getWidth(),
                      Assets.heroFrames[roleIndex][1][animFrame].getHeight(),
                      2, x - cameraX, y - cameraY + 2, 1, 32);
                  break;
                }
                GraphicsUtil.drawRotatedImage(graphics, Assets.heroFrames[roleIndex][1][0], 0, 0,
                      Assets.heroFrames[roleIndex][1][0].getWidth(),
                      Assets.heroFrames[roleIndex][1][0].getHeight(),
                      2, x - cameraX, y - cameraY + 2, 1, 32);
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public void drawLoadingSound() {
        String loadingText = "\u6b63\u5728\u8f7d\u5165\u58f0\u97f3";
        GraphicsUtil.drawBorderedString(graphics, loadingText, (240 - font.stringWidth(loadingText)) / 2,
                (320 - font.getHeight()) / 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSplashFrames() {
        graphics.drawImage(Assets.splashFrames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        // A 23-frame cycle. Frames 0 to 2 show only the base image; then 3 to 5 use set A, 6 to 10
        // set B, 11 to 20 set C, 21 set B and 22 set A, so the animation plays forward and back.
        // Set A is images 1, 4 and 5, B is 2, 6 and 7, and C is 3, 8 and 9, all loaded by
        // setState(3).
        int animCycle = frameCounter % 23;
        int frameType = 0;
        if (animCycle >= 3) {
            if (animCycle < 6) {
                frameType = 2;
            } else if (animCycle < 11) {
                frameType = 3;
            } else if (animCycle < 21) {
                frameType = 4;
            } else if (animCycle < 22) {
                frameType = 5;
            } else {
                frameType = 6;
            }
        }
        switch (frameType) {
            case 2:
            case 6:
                graphics.drawImage(Assets.splashFrames[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.splashFrames[4], GameData.titlePositions[4][0], GameData.titlePositions[4][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.splashFrames[5], GameData.titlePositions[5][0], GameData.titlePositions[5][1], Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
            case 5:
                graphics.drawImage(Assets.splashFrames[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.splashFrames[6], GameData.titlePositions[4][0], GameData.titlePositions[4][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.splashFrames[7], GameData.titlePositions[5][0], GameData.titlePositions[5][1], Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                graphics.drawImage(Assets.splashFrames[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.splashFrames[8], GameData.titlePositions[4][0], GameData.titlePositions[4][1], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(Assets.splashFrames[9], GameData.titlePositions[5][0], GameData.titlePositions[5][1], Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        // The arrow sits at the height stored for menuSelection and shifts right by a small amount
        // driven by the frame count.
        GraphicsUtil.drawArrow(graphics, 96 + GameUtil.digitAt(frameCounter, 2, 3), GameData.menuArrowY[menuSelection] + 3, (byte) 3);
    }

    // 绘制声音设置菜单
    public void drawSoundMenu() {
        String soundSubtext;
        drawMenuBar();
        // One centred box, holding a label chosen by MidiPlayer.enabled and centred vertically in
        // it.
        int menuY = drawMenuBox(1);
        String soundState = "声音：";
        if (!MidiPlayer.enabled) {
          soundSubtext = soundState + "开启";
        } else {
          soundSubtext = soundState + "关闭";
        }
        graphics.setColor(0xffffff);
        graphics.drawString(soundSubtext, 120, menuY + (Assets.menuBack.getHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        GraphicsUtil.drawSoftKeyIcons(graphics, 0, 1, 1);
    }

    // 绘制菜单选择栏
    public void drawMenuBar() {
        if (tiaoImage == null) {
             tiaoImage = Assets.loadImage("tiao");
        }

        // Enough copies to cover 240 px: with a 50-pixel image, 240 / 50 + 1 = 5 copies cover 250
        // px.
        int numTiles = 240 / tiaoImage.getWidth() + 1;
        for (int i = 0; i < numTiles; i++) {
            graphics.drawImage(tiaoImage, tiaoImage.getWidth() * i, 0,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    // 绘制菜单匡
    public int drawMenuBox(int numItems) {
        if(Assets.menuBack == null)
            Assets.menuBack = Assets.loadImage("sub_back");
        // Stacks numItems copies of sub_back centred on the screen and returns the top y. With a
        // height of 30 and 5 items, that is (320 - 150) / 2 = 85.
        int posX = (240 - Assets.menuBack.getWidth()) / 2;
        int startY = (320 - Assets.menuBack.getHeight() * numItems) / 2;
        for (int i = 0; i < numItems; i++) {
            graphics.drawImage(Assets.menuBack, posX, startY + Assets.menuBack.getHeight() * i,
                Graphics.TOP | Graphics.LEFT);
        }
        return startY;
    }

    // 绘制选项菜单
   public void drawOptionsMenu() {
        // Entry 1 is rebuilt from its base text on every paint, so the suffix never piles up.
        menuItems[1] = "声音:";
        if (!MidiPlayer.enabled) {
            menuItems[1] += "开";
        } else {
            menuItems[1] += "关";
        }

        drawMenuBar();
        int menuY = drawMenuBox(menuItems.length);
        for (int i = 0; i < menuItems.length; i++) {
            graphics.setColor(i == menuSelection ? 16777215 : 13537601);


            graphics.drawString(menuItems[i], 120,
                menuY + Assets.menuBack.getHeight() * i +
                (Assets.menuBack.getHeight() - font.getHeight()) / 2,
                Graphics.TOP | Graphics.HCENTER);
        }

        // 绘制软键指示
        GraphicsUtil.drawSoftKeyIcons(graphics, 0, 1, 1);
    }

    // 处理主菜单输入
    public void handleMainMenu() {
        // 向上
        if (keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_LEFT] == 1) {
            // Adding the count minus one is a wrap-around decrement, so 0 goes to 5. Up and down
            // fresh in the same update cancel each other.
            menuSelection = (byte) ((menuSelection + (MAIN_MENU_ITEMS - 1)) % MAIN_MENU_ITEMS);
        }
        // 向下
        if (keysCurrent[KEY_DOWN] == 1 || keysCurrent[KEY_RIGHT] == 1) {
            menuSelection = (byte) ((menuSelection + 1) % MAIN_MENU_ITEMS);
        }

        // Entry 1 falls back to a new game when no save loads, and entry 5 stops the loop. Entries
        // 3 and 4 record 3 as the state to come back to.
        if (keysCurrent[KEY_FIRE] == 1 || keysCurrent[KEY_SOFT_LEFT] == 1){
            switch(menuSelection){
                case 0:
                    startNew();
                    break;
                case 1:
                    if(!startRMS()){
                        startNew();
                    }
                    break;
                case 2:
                    setState((byte) 71);
                    break;
                case 3:
                    returnToState = 3;
                    setState((byte) 72);
                    break;
                case 4:
                    returnToState = 3;
                    setState((byte) 73);
                    break;
                case 5:
                    stopped = true;
                    break;
                default:
                    break;
            }
        }
    }

    // 处理声音设置菜单输入
    public void handleSoundMenu() {
        // The right soft key goes back to the title. Fire or the left soft key toggles sound,
        // which run acts on at its next frame by starting or releasing music.
        if (keysCurrent[KEY_SOFT_RIGHT] == 1) {
            setState((byte) 3);
        }
        if (keysCurrent[KEY_FIRE] == 1 || keysCurrent[KEY_SOFT_LEFT] == 1) {
            MidiPlayer.enabled = !MidiPlayer.enabled;
        }
    }

    public void handleHelpMenu() {
        // Scrolling and closing are left to OptionsMenu. Closing resets it and returns to the
        // state that opened the screen.
        if (keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_LEFT] == 1) {
            OptionsMenu.scrollUp();
        }
        if (keysCurrent[KEY_DOWN] == 1 || keysCurrent[KEY_RIGHT] == 1) {
            OptionsMenu.scrollDown();
        }
        if (keysCurrent[KEY_SOFT_RIGHT] == 1) {
            OptionsMenu.reset();
            setState(returnToState);
        }
    }

    // 处理游戏中暂停菜单输入
    public void handlePauseMenu() {
        // Five entries, wrapping at 5 like menuItems.
        if (keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_LEFT] == 1) {
            menuSelection = (byte) ((menuSelection + 4) % 5);
        }

        if (keysCurrent[KEY_DOWN] == 1 || keysCurrent[KEY_RIGHT] == 1) {
            menuSelection = (byte) ((menuSelection + 1) % 5);
        }
        // Returns to the game by writing state directly. setState(1) would also reset the
        // portraits, frameCounter and keys and unload the scene's assets.
        if (keysCurrent[KEY_SOFT_RIGHT] == 1) {
            state = 1;
        }

        if (keysCurrent[KEY_FIRE] == 1 || keysCurrent[KEY_SOFT_LEFT] == 1) {
            switch (menuSelection) {
                case 0:
                    state = 1;
                    break;
                case 1:
                    // Toggles sound; the label is rebuilt on the next paint.
                    MidiPlayer.enabled = !MidiPlayer.enabled;
                    break;
                case 2:
                    returnToState = 4;
                    setState((byte) 72);
                    break;
                case 3:
                    returnToState = 4;
                    setState((byte) 73);
                    break;
                // Leaves for the title. The script slots stay allocated until startNew or startRMS
                // replaces them.
                case 4:
                    setState((byte) 3);
                    break;
                default:
                    break;
            }
        }
    }

    // 检查任意按键是否被按下
    public boolean anyKeyPressed() {
        // True for a fresh press (1) of any of 12 keys. Star and pound are not checked, and held
        // keys (2) do not count.
        return keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_DOWN] == 1 ||
               keysCurrent[KEY_LEFT] == 1 || keysCurrent[KEY_RIGHT] == 1 ||
               keysCurrent[KEY_FIRE] == 1 || keysCurrent[KEY_SOFT_RIGHT] == 1 ||
               keysCurrent[KEY_SOFT_LEFT] == 1 || keysCurrent[KEY_DIGIT0] == 1 ||
               keysCurrent[KEY_DIGIT1] == 1 || keysCurrent[KEY_DIGIT3] == 1 ||
               keysCurrent[KEY_DIGIT7] == 1 || keysCurrent[KEY_DIGIT9] == 1;
    }

    // 处理精灵动作
    public void handleActorAction() {
        // Input side of the waiting action; updateMapAction handles its per-update side.
        switch (actors[currentActor].actionId) {
            case 6:
                if (!actors[currentActor].needWait) {
                    // The dialogue advances only after portraits stop sliding and the bubble
                    // reports finished, except for the one speaker named here, which skips both
                    // checks.
                    if (!PortraitCache.animating && dialog.finished || actors[currentActor].arg.equals("闪光统计")) {
                        confirmDialog();
                    }
                }
                break;
            case 8:
                // Waits for any fresh key, then clears the action and jumps to the else label for
                // action 8.
                if (anyKeyPressed()) {
                    actors[currentActor].actionId = -1;
                    actors[currentActor].jumpToElseLabel(8);
                }
                break;
            case 17:
                // Choices are locked once the timer is 5 or below; drawTimerScreen then commits
                // choice 0 when it runs out.
                if (actors[currentActor].timer > 5) {
                    handleChoice();
                }
                break;
            case 18:
                handleFind();
                break;
            case 35:
                handleDirectionalMove();
                break;
            default:
                break;
        }
    }

    // 处理现场调查：移动手形光标，确认或退出
    public void handleFind() {
        // At most one direction moves per update, checked in the order up, down, left, right. Each
        // moves up to 4 px while the key is fresh or held, and x stops at 236 while y stops at the
        // background height.
        int movementSpeed = 4;
        if (keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_UP] == 2) {
            // 上移
            for (int i = 0; i < movementSpeed && findY > 0; i++) {
                findY--;
            }
        } else if (keysCurrent[KEY_DOWN] == 1 || keysCurrent[KEY_DOWN] == 2) {
            // 下移
            for (int i = 0; i < movementSpeed && findY < Assets.mapBackground.getHeight(); i++) {
                findY++;
            }
        } else if (keysCurrent[KEY_LEFT] == 1 || keysCurrent[KEY_LEFT] == 2) {
            // 左移
            for (int i = 0; i < movementSpeed && findX > 0; i++) {
                findX--;
            }
        } else if (keysCurrent[KEY_RIGHT] == 1 || keysCurrent[KEY_RIGHT] == 2) {
            // 右移
            for (int i = 0; i < movementSpeed && findX < 236; i++) {
                findX++;
            }
        }

        // 返回按键（关闭场景）
        if (keysCurrent[KEY_SOFT_RIGHT] == 1) {
            // Leaving marks isFindOver for the script and steps to the next line.
            actors[currentActor].setValue("isFindOver", 1);
            actors[currentActor].actionId = -1;
            actors[currentActor].lineIndex++;
        }

        // 确认按键（交互）
        if (keysCurrent[KEY_FIRE] == 1 || keysCurrent[KEY_SOFT_LEFT] == 1
            || keysCurrent[KEY_FIRE] == 2 || keysCurrent[KEY_SOFT_LEFT] == 2) {
            // Confirming stores the hotspot id under find, or -1 when the cursor is over none, and
            // also steps to the next line.
            int clickID = findHotspot();
            actors[currentActor].setValue("find", clickID);
            actors[currentActor].actionId = -1;
            actors[currentActor].lineIndex++;
        }
    }

    // 查找点击区域
    public int findHotspot() {
        // Zones are rows of {x, y, width, height, id}. The first zone containing the cursor wins,
        // and the edges are half-open: zone {10, 20, 30, 40, 5} gives 5 for x 39 and misses x 40.
        int zoneGroupIndex = mapIndex();
        short hitIndex = -1;
        for (int i = 0; i < GameData.hotspotZones[zoneGroupIndex].length; i++) {
            if (findX >= GameData.hotspotZones[zoneGroupIndex][i][0]
                && findX < GameData.hotspotZones[zoneGroupIndex][i][0] + GameData.hotspotZones[zoneGroupIndex][i][2]
                && findY >= GameData.hotspotZones[zoneGroupIndex][i][1]
                && findY < GameData.hotspotZones[zoneGroupIndex][i][1] + GameData.hotspotZones[zoneGroupIndex][i][3]) {
                hitIndex = GameData.hotspotZones[zoneGroupIndex][i][4];
                break;
            }
        }
        return hitIndex;
    }

    public int mapIndex() {
        int zoneGroupIndex;
        // Map 22 uses zone group 0; every other map uses group 1.
        switch (actors[currentActor].getValue("mapID")) {
            case 22:
                zoneGroupIndex = 0;
                break;
            default:
                zoneGroupIndex = 1;
                break;
        }
        return zoneGroupIndex;
    }

    // 处理选择
    public void handleChoice() {
        // Up or left steps back and wraps to the last choice; down or right steps forward modulo
        // the count, so with 3 choices index 2 goes to 0.
        if (keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_LEFT] == 1) {
            actors[currentActor].choiceIndex--;
            if (actors[currentActor].choiceIndex < 0) {
                actors[currentActor].choiceIndex = (byte) (actors[currentActor].choiceTexts.length - 1);
            }
        }

        // 向下
        if (keysCurrent[KEY_DOWN] == 1 || keysCurrent[KEY_RIGHT] == 1) {
            actors[currentActor].choiceIndex =
                (byte) ((actors[currentActor].choiceIndex + 1) % actors[currentActor].choiceTexts.length);
        }

        // 确认
        if (keysCurrent[KEY_FIRE] == 1 || keysCurrent[KEY_SOFT_LEFT] == 1) {
            // Stores the chosen index for the script. Clearing choiceTexts also lets the thinking
            // background scroll again.
            actors[currentActor].setValue("choose", actors[currentActor].choiceIndex);
            actors[currentActor].choiceTexts = null;
            actors[currentActor].actionId = -1;
            actors[currentActor].jumpToElseLabel(17);
        }
    }

    // 初始化分支对话
    public void initTimerDialog(byte index, String text) {
        // Replaces the bubble at this index, using the same reset arguments as the dialogue bubble
        // of action 6.
        if (choiceDialogs[index] != null) {
            choiceDialogs[index] = null;
        }
        choiceDialogs[index] = new SpeechBubble(text, 3);
        choiceDialogs[index].reset(0, 1, 2);
    }

    // 处理方向移动
    public void handleDirectionalMove() {
        // Each pressed direction moves diagonally in map pixels, 2 px in x and 1 px in y: left or
        // 1 goes up-left, right or 9 down-right, down or 7 down-left, and up or 3 up-right. Every
        // key block runs independently, so two held keys can both apply in one update.
        actors[currentActor].moving = false;
        int stepSize = 4;

        if (keysCurrent[KEY_LEFT] == 1 || keysCurrent[KEY_LEFT] == 2
                || keysCurrent[KEY_DIGIT1] == 1 || keysCurrent[KEY_DIGIT1] == 2) {
                // The full diagonal is tried first, then x alone, then y alone, so the actor
                // slides along a blocked edge. Each test checks three probe points near the actor,
                // spaced 4 px (stepSize) apart along each axis.
                actors[currentActor].moving = true;
                // 设置朝向并记录位置
                actors[currentActor].direction = 0;
                // The position is pushed before moving, even when every move below turns out to be
                // blocked, so walking into a wall still advances the follower along the stack.
                if (actors[currentActor].direction != -1) {
                    pushPosition();
                }

                // 检查可行走方向并移动
                if (isWalkable(actors[currentActor].x - 2 - 2,
                        actors[currentActor].y - 1 - 2)
                        && isWalkable(actors[currentActor].x - 2 - 2 + stepSize,
                            actors[currentActor].y - 1 - 2)
                            && isWalkable(actors[currentActor].x - 2 - 2,
                                actors[currentActor].y - 1 - 2 + stepSize)) {
                    actors[currentActor].x -= 2;
                    actors[currentActor].y--;
                } else if (isWalkable(actors[currentActor].x - 2 - 2,
                        actors[currentActor].y - 2)
                        && isWalkable(actors[currentActor].x - 2 - 2 + stepSize,
                            actors[currentActor].y - 2)
                            && isWalkable(actors[currentActor].x - 2 - 2,
                                actors[currentActor].y - 2 + stepSize)) {
                    actors[currentActor].x -= 2;
                } else if (isWalkable(actors[currentActor].x - 2,
                        actors[currentActor].y - 1 - 2)
                        && isWalkable(actors[currentActor].x - 2 + stepSize,
                            actors[currentActor].y - 1 - 2)
                            && isWalkable(actors[currentActor].x - 2,
                                actors[currentActor].y - 1 - 2 + stepSize)) {
                    actors[currentActor].y--;
                }
        }
        if (keysCurrent[KEY_RIGHT] == 1 || keysCurrent[KEY_RIGHT] == 2
        		|| keysCurrent[KEY_DIGIT9] == 1 || keysCurrent[KEY_DIGIT9] == 2) {
            actors[currentActor].moving = true;
            // 设置朝向并记录位置
            actors[currentActor].direction = 1;
            if (actors[currentActor].direction != -1) {
                pushPosition();
            }

            // 检查可行走方向并移动
            if (isWalkable(actors[currentActor].x + 2 + 2 - 1,
                    actors[currentActor].y + 1 + 2 - 1)
                    && isWalkable(actors[currentActor].x + 2 + 2 - 1 - stepSize,
                        actors[currentActor].y + 1 + 2 - 1)
                        && isWalkable(actors[currentActor].x + 2 + 2 - 1,
                            actors[currentActor].y + 1 + 2 - 1 - stepSize)) {
                actors[currentActor].x += 2;
                actors[currentActor].y++;
            } else if (isWalkable(actors[currentActor].x + 2 + 2 - 1,
                    actors[currentActor].y + 2 - 1)
                    && isWalkable(actors[currentActor].x + 2 + 2 - 1 - stepSize,
                        actors[currentActor].y + 2 - 1)
                        && isWalkable(actors[currentActor].x + 2 + 2 - 1,
                            actors[currentActor].y + 2 - 1 - stepSize)) {
                actors[currentActor].x += 2;
            } else if (isWalkable(actors[currentActor].x + 2 - 1,
                    actors[currentActor].y + 1 + 2 - 1)
                    && isWalkable(actors[currentActor].x + 2 - 1 - stepSize,
                        actors[currentActor].y + 1 + 2 - 1)
                        && isWalkable(actors[currentActor].x + 2 - 1,
                            actors[currentActor].y + 1 + 2 - 1 - stepSize)) {
                actors[currentActor].y++;
            }
        }
        if (keysCurrent[KEY_DOWN] == 1 || keysCurrent[KEY_DOWN] == 2
        		|| keysCurrent[KEY_DIGIT7] == 1 || keysCurrent[KEY_DIGIT7] == 2) {
            actors[currentActor].moving = true;
            // 设置朝向并记录位置
            actors[currentActor].direction = 2;
            if (actors[currentActor].direction != -1) {
                pushPosition();
            }

            // 检查可行走方向并移动
            if (isWalkable(actors[currentActor].x - 2 - 2,
                    actors[currentActor].y + 1 + 2 - 1)
                    && isWalkable(actors[currentActor].x - 2 - 2 + stepSize,
                        actors[currentActor].y + 1 + 2 - 1)
                        && isWalkable(actors[currentActor].x - 2 - 2,
                            actors[currentActor].y + 1 + 2 - 1 - stepSize)) {
                actors[currentActor].x -= 2;
                actors[currentActor].y++;
            } else if (isWalkable(actors[currentActor].x - 2 - 2,
                    actors[currentActor].y + 2 - 1)
                    && isWalkable(actors[currentActor].x - 2 - 2 + stepSize,
                        actors[currentActor].y + 2 - 1)
                        && isWalkable(actors[currentActor].x - 2 - 2,
                            actors[currentActor].y + 2 - 1 - stepSize)) {
                actors[currentActor].x -= 2;
            } else if (isWalkable(actors[currentActor].x - 2,
                    actors[currentActor].y + 1 + 2 - 1)
                    && isWalkable(actors[currentActor].x - 2 + stepSize,
                        actors[currentActor].y + 1 + 2 - 1)
                        && isWalkable(actors[currentActor].x - 2,
                            actors[currentActor].y + 1 + 2 - 1 - stepSize)) {
                actors[currentActor].y++;
            }
        }
        if (keysCurrent[KEY_UP] == 1 || keysCurrent[KEY_UP] == 2
        		|| keysCurrent[KEY_DIGIT3] == 1 || keysCurrent[KEY_DIGIT3] == 2) {
            actors[currentActor].moving = true;
            // 设置朝向并记录位置
            actors[currentActor].direction = 3;
            if (actors[currentActor].direction != -1) {
                pushPosition();
            }
            // 检查可行走方向并移动
            if (isWalkable(actors[currentActor].x + 2 + 2 - 1,
                    actors[currentActor].y - 1 - 2)
                    && isWalkable(actors[currentActor].x + 2 + 2 - 1 - stepSize,
                        actors[currentActor].y - 1 - 2)
                        && isWalkable(actors[currentActor].x + 2 + 2 - 1,
                            actors[currentActor].y - 1 - 2 + stepSize)) {
                actors[currentActor].x += 2;
                actors[currentActor].y--;
            } else if (isWalkable(actors[currentActor].x + 2 + 2 - 1,
                    actors[currentActor].y - 2)
                    && isWalkable(actors[currentActor].x + 2 + 2 - 1 - stepSize,
                        actors[currentActor].y - 2)
                        && isWalkable(actors[currentActor].x + 2 + 2 - 1,
                            actors[currentActor].y - 2 + stepSize)) {
                actors[currentActor].x += 2;
            } else if (isWalkable(actors[currentActor].x + 2 - 1,
                    actors[currentActor].y - 1 - 2)
                    && isWalkable(actors[currentActor].x + 2 - 1 - stepSize,
                        actors[currentActor].y - 1 - 2)
                        && isWalkable(actors[currentActor].x + 2 - 1,
                            actors[currentActor].y - 1 - 2 + stepSize)) {
                actors[currentActor].y--;
            }
        }

        // 确认按键（交互）
        if (keysCurrent[KEY_FIRE] == 1) {
            // Fire reads the interaction layer of the cell under the actor. A nonzero value n
            // starts or reuses script 100 + n with willBack, so the called script gets this one's
            // scriptId as its return value: a value of 3 asks for "103". lineIndex is stepped back
            // by one before the switch.
            actors[currentActor].moving = false;
            byte cellValue = LevelData.cellData[actors[currentActor].y
                / MapRenderer.tileHeight][actors[currentActor].x / MapRenderer.tileWidth][2];
            if (cellValue != 0) {
                byte oldActor = currentActor;

                actors[currentActor].needWait = true;
                actors[currentActor].arg = String.valueOf(100 + cellValue);
                actors[currentActor].arg2 = "willBack";
                actors[currentActor].lineIndex--;

                // 切换到新场景槽位
                switchToSlot();

                // 清理旧槽位
                actors[oldActor].needWait = false;
                actors[oldActor].arg = null;
                actors[oldActor].arg2 = null;
            }
            actors[currentActor].actionId = -1;
        }
    }

    /**
     * A fixed-length shift register of x, y and direction, newest at index 0. Before the shift,
     * the oldest entry becomes the follower's position, so with a stack of length 4 the follower
     * stands where the leader was four pushes ago. An entry whose x is -1 counts as empty and
     * leaves the follower where it is.
     */
    public void pushPosition() {
        if (actors[currentActor].direction == -1) {
            return;
        }

        int i;
        int lastIndex = actors[currentActor].positionStack.length - 1;

        // 栈底元素成为跟随者的位置
        if (actors[currentActor].positionStack[lastIndex][0] != -1) {
            actors[currentActor].followerX = actors[currentActor].positionStack[lastIndex][0];
            actors[currentActor].followerY = actors[currentActor].positionStack[lastIndex][1];
            actors[currentActor].followerDirection =
                (byte) actors[currentActor].positionStack[lastIndex][2];
        }

        // 从后向前移动元素
        for (i = lastIndex; i > 0; i--) {
            actors[currentActor].positionStack[i][0] = actors[currentActor].positionStack[i - 1][0];
            actors[currentActor].positionStack[i][1] = actors[currentActor].positionStack[i - 1][1];
            actors[currentActor].positionStack[i][2] = actors[currentActor].positionStack[i - 1][2];
        }

        // 保存当前位置到栈顶
        actors[currentActor].positionStack[0][0] = actors[currentActor].x;
        actors[currentActor].positionStack[0][1] = actors[currentActor].y;
        actors[currentActor].positionStack[0][2] = actors[currentActor].direction;
    }


    // 确认对话框
    public void confirmDialog() {
        // A fresh press turns the page. When nextPage returns false, the dialogue ends and the
        // script continues past it.
        if (anyKeyPressed() && !dialog.nextPage()) {
            actors[currentActor].actionId = -1;
            actors[currentActor].jumpToElseLabel(6);
        }
    }

    // 切换地图
    public void changeMap(byte newMapId) {
        // Called from drawScene during paint. It switches to the loading state so that
        // advanceLoading's repaints show the bar while images load, and at the end restores the
        // saved state by direct assignment, which avoids another key reset and unload. The
        // setState(7) call itself still unloads Assets and resets the keys.
        byte currentState = state;
        setState((byte) 7);
        advanceLoading();
        String mapResName = "b" + newMapId;
        actors[currentActor].hasTalkBar = false;
        advanceLoading();
        Assets.clearItems();
        advanceLoading();
        if (newMapId < 20) {
            switch (newMapId) {
                case 1:
                    actors[currentActor].hasTalkBar = true;
                    Assets.sceneTile = new Image[7];
                    Assets.sceneTile[0] = Assets.loadImage("1");
                    Assets.sceneTile[1] = Assets.loadImage("2-1");
                    Assets.sceneTile[2] = Assets.loadImage("3-1");
                    Assets.sceneTile[3] = Assets.loadImage("2-2");
                    Assets.sceneTile[4] = Assets.loadImage("3-2");
                    Assets.sceneTile[5] = Assets.loadImage("2-3");
                    Assets.sceneTile[6] = Assets.loadImage("3-3");
                    Assets.equipFrames = new Image[4][2];
                    Assets.equipFrames[0][0] = Assets.loadImage("deng_L1");
                    Assets.equipFrames[0][1] = Assets.loadImage("deng_L2");
                    Assets.equipFrames[1][0] = Assets.loadImage("deng_R1");
                    Assets.equipFrames[1][1] = Assets.loadImage("deng_R2");
                    Assets.equipFrames[2][0] = Assets.loadImage("hero_1");
                    Assets.equipFrames[2][1] = Assets.loadImage("hero_2");
                    Assets.equipFrames[3][0] = Assets.loadImage("lili_1");
                    Assets.equipFrames[3][1] = Assets.loadImage("lili_2");
                    break;
                case 2:
                    actors[currentActor].hasTalkBar = true;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    Assets.sceneTile = new Image[2];
                    Assets.sceneTile[0] = Assets.loadImage("gate_1");
                    // Gate maps 10 to 13 load gate_1 plus an image named after the id, for example
                    // "12".
                    Assets.sceneTile[1] = Assets.loadImage("" + newMapId);
                    break;
                default:
                    break;
            }
        } else if (newMapId < 40) {
            actors[currentActor].hasTalkBar = true;
            if (Assets.mapBackground != null) {
                Assets.mapBackground = null;
                System.gc();
            }
            Assets.mapBackground = Assets.loadImage(mapResName);
        } else {
            if (Assets.mapBackground != null) {
                Assets.mapBackground = null;
                System.gc();
            }
            // Maps 40 and up load mapCell_ plus the id, with map 43 sharing the image of 41, then
            // the binary map /map<id>.bin. The camera limits are the map size minus two tiles,
            // minus the 240x320 view: 30 columns of 16 px give 30 * 16 - 240 = 240.
            Assets.mapBackground = Assets.loadImage("mapCell_" + (newMapId == 43 ? 41 : newMapId));
            MapRenderer.initView(240, 320);
            MapRenderer.loadMap("/map" + newMapId + ".bin");
            MapRenderer.cacheDirty = true;
            maxCameraX = (MapRenderer.mapWidth - 2) * MapRenderer.tileWidth - 240;
            scrollLimitX = maxCameraX;
            maxCameraY = (MapRenderer.mapHeight - 2) * MapRenderer.tileHeight - 320;
            scrollLimitY = maxCameraY;
            cameraX = 0;
            cameraY = 0;

            for (int i = 0; i < 8; i++) {
                scrollCamera(actors[currentActor].x, actors[currentActor].y);
            }
        }
        // Ten advanceLoading calls in all take loadProgress from 0 to 10.
        advanceLoading();
        advanceLoading();
        advanceLoading();
        advanceLoading();
        advanceLoading();
        advanceLoading();
        // mapId is updated before the state is restored, so the next drawScene treats the map as
        // current and does not call changeMap again.
        mapId = newMapId;
        advanceLoading();
        state = currentState;
    }


    // 开始新游戏
    public void startNew() {
        // Clears assets, music and globals, then creates five empty slots with script "1" in slot
        // 0. mapId -1 makes the first drawScene load whatever map that script names.
        Assets.unloadAll();
        releaseMusic();
        GameUtil.resetGlobals();
        actors = null;
        actors = new ScriptRunner[5];
        actors[0] = new ScriptRunner("1");
        currentActor = 0;
        mapId = -1;
        frameCounter = 0;
        setState((byte) 1);
    }

    // 加载存档
    public boolean startRMS() {
        // When no save loads it returns false and leaves actors as they were, although Assets,
        // music and globals have already been reset. On success the script named by saveVersion
        // starts and is searched forward to its RMS_start label.
        Assets.unloadAll();
        releaseMusic();
        GameUtil.resetGlobals();
        if (saveStore == null) {
            saveStore = new SaveManager(this);
        }
        if (!saveStore.load()) {
            return false;
        }
        actors = null;
        actors = new ScriptRunner[5];
        actors[0] = new ScriptRunner(String.valueOf(saveStore.saveVersion));
        currentActor = 0;
        actors[currentActor].searchPositionForward("RMS_start");
        currentActor = 0;
        frameCounter = 0;
        setState((byte) 1);
        return true;
    }


    // 绘制加载界面
    public void drawLoading() {
        // The bar is 160 px wide starting at x 40 and is filled by loadProgress tenths, so
        // progress 4 gives 64 px. The outline rectangle sits a couple of pixels outside the fill.
        int loadingBarWidth = 160;   // 加载进度条总宽度
        int barX = (240 - loadingBarWidth) / 2;
        int textBaseY = 160;
        // 清屏
        GraphicsUtil.fillColorRect(graphics, 0, 0, 240, 320, 0x000000);
        String loadingTitle = "正在载入资源";
        String loadingTip = "请稍候";
        // 绘制文字标题
        graphics.setColor(0xffffff);
        graphics.drawString(loadingTitle, (240 - font.stringWidth(loadingTitle)) / 2,
                textBaseY - fontHeight - 8, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(loadingTip, (240 - font.stringWidth(loadingTip)) / 2,
                textBaseY - fontHeight - 8 + 2 + fontHeight, Graphics.TOP | Graphics.LEFT);
        // 绘制进度条
        int barY = 240;
        int loadingBarHeight = 4;    // 加载进度条高度
        // 边框
        graphics.setColor(0xff0000);
        graphics.drawRect(barX - 1 - 1, barY, loadingBarWidth + 2 + 1, loadingBarHeight + 2 + 1);
        // 进度条填充
        GraphicsUtil.fillColorRect(graphics, barX, barY + 1 + 1, loadingBarWidth * loadProgress / 10, loadingBarHeight, 0xff0000);
    }

    // 更新加载进度
    public void advanceLoading() {
        // Callers run their steps inside a single update or paint rather than across frames, so
        // repaint plus serviceRepaints asks for the loading screen to be drawn for each step now.
        if (loadProgress >= 10) {
            loadProgress = 10;
            return;
        }
        loadProgress++;
        // 立即重绘
        repaint();
        serviceRepaints();
    }

    // 切换游戏状态
    public void setState(byte newState) {
        // Every change clears the keys. Assets are unloaded for every new state except 4, 71, 72
        // and 73.
        resetKeys();

        if (newState != 4 && newState != 73 && newState != 72 && newState != 71) {
            Assets.unloadAll();
        }

        switch (newState) {
            case 1:
                menuSelection = 0;
                frameCounter = 0;
                PortraitCache.reset();
                break;
            case 3:
                // The title state first enters the loading state so that progress shows while its
                // ten images load. advanceLoading runs ten times in all, and when the switch ends
                // state becomes 3.
                setState((byte) 7);
                advanceLoading();
                advanceLoading();
                menuSelection = 0;
                advanceLoading();
                Assets.splashFrames = new Image[10];
                Assets.splashFrames[0] = Assets.loadImage("logo");
                Assets.splashFrames[1] = Assets.loadImage("001");
                Assets.splashFrames[2] = Assets.loadImage("002");
                Assets.splashFrames[3] = Assets.loadImage("003");
                Assets.splashFrames[4] = Assets.loadImage("0001");
                Assets.splashFrames[5] = Assets.loadImage("0001_r");
                Assets.splashFrames[6] = Assets.loadImage("0002");
                Assets.splashFrames[7] = Assets.loadImage("0002_r");
                Assets.splashFrames[8] = Assets.loadImage("0003");
                Assets.splashFrames[9] = Assets.loadImage("0003_r");
                advanceLoading();
                advanceLoading();
                advanceLoading();
                advanceLoading();
                advanceLoading();
                advanceLoading();
                advanceLoading();
                break;
            case 4:
                menuSelection = 0;
                break;
            case 7:
                loadProgress = 0;
                break;
            case 10:
                frameCounter = 0;
                break;
            case 23:
                menuSelection = 1;
                break;
            case 71:
                // Only frame images are dropped for states 71 and 72, because the wider unload
                // above was skipped for them.
                Assets.clearFrames();
                menuSelection = 0;
                break;
            case 72:
                Assets.clearFrames();
                menuSelection = 0;
                break;
            default:
                break;
        }
        System.gc();
        state = newState;
        System.out.println("gone");
    }

}
