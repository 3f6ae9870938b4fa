/**
 * Game frame flags <br/>
 * フレームに伴う変数 <br/>
 */
public class GameFlags {

	/** last updating time */
	public static long lastUpdateTime = 0;

	/** 是否暂停游戏 */
	/** whether pause the game */
	public static boolean isPaused = false;

	/** 是否游戏结束 */
	/** whether game is over */
	public static boolean isGameOver = false;

	/** 是否开启音乐 */
	/** whether turn on the mucis */
	public static boolean isMusicOn = true;

	/** 是否游戏震动 */
	/** whether vibrate game */
	public static boolean isVibrating = false;

	/** 是否开启声音 */
	/** whether turn on the sounds */
	public static boolean isSoundOn = true;
	
	/** show or hide the info board */
	public static boolean isVisible = true;

	/** 是否已锁定 */
	/** whether locked */
	public static boolean isLocked = false;
}
