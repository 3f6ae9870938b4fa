/*
 * Saves and loads progress in a single record of the record store "cjc". save deletes the store,
 * fills a new buffer with four big-endian ints and adds it as one record. load reads record 1 back
 * in the same order. writeInt and readInt share the buffer_pos cursor, so it must be set to 0
 * before each pass.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 存档管理器
 */
public class SaveManager {

	public GameCanvas game;
	public RecordStore rs;
	public int buffer_pos = 0;
	public int saveVersion = -1;
	public byte buffer[] = null;
	

	public SaveManager(GameCanvas game) {
		this.game = game;
		buffer_pos = 0;
	}

	/** 删除数据库"cjc" */
	public void deleteStore() {
		try {
			String storeName = "cjc";
			rs.deleteRecordStore(storeName);
		} catch (RecordStoreException e) {
			System.out.println("DelRMS err");
		}
	}

	/** 读取存档
	 * @return 若存在数据则返回TRUE
	 * */
	public boolean load() {
		try {
			String storeName = "cjc";
			// openRecordStore is static, so this call works even while rs is null.
			rs = rs.openRecordStore(storeName, true);
			if (rs.getNumRecords() == 0) {
				System.out.println("cr a RMS");
				rs.closeRecordStore();
				return false;
			} else {
				// Record 1 is the first record added after deleteStore, which is the one save
				// writes.
				byte[] temp = rs.getRecord(1);//仅读起始存档
				buffer_pos = 0;
				restoreState(temp);//恢复状态
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("RMS-1 err"+e);
			return false;
		}
		rs = null;
		System.gc();
		return true;
	}

	/** 保存 */
	public void save() {     /* 游戏状态保存 */
		try {
			deleteStore();
			String storeName = "cjc";
			rs = RecordStore.openRecordStore(storeName, true);
			buffer = null;
			System.gc();
			buffer_pos = 0;
			fillBuffer();
			rs.addRecord(buffer, 0, buffer.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save RMS err"+e);
		}
		rs = null;
		System.gc();
	}
	/*
	 * 整数转字节
	 */
	public void writeInt(int value) {
		// Writes the high byte first. For example, 258 becomes 00 00 01 02.
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (0xff & (value >> 24));
		bytes[1] = (byte) (0xff & (value >> 16));
		bytes[2] = (byte) (0xff & (value >> 8));
		bytes[3] = (byte) (0xff & (value >> 0));
		for (int i = 0; i < 4; i++) {
			buffer[buffer_pos++] = bytes[i];
		}
	}

	/*
	 * 字节转整数
	 */
	public int readInt(byte[] buf) {
		// The masks remove the sign extension that comes from shifting a byte. Byte 0xFF shifts to
		// -1, and -1 & 0xff gives 255, so the bytes 00 00 00 FF read back as 255.
		int num = 0;
		num += (0xff000000 & (buf[buffer_pos++] << 24));
		num += (0x00ff0000 & (buf[buffer_pos++] << 16));
		num += (0x0000ff00 & (buf[buffer_pos++] << 8));
		num += (0x000000ff & (buf[buffer_pos++] << 0));
		return num;
	}

	public void fillBuffer() {
		// Only the first 16 bytes are written, so the remaining bytes stay zero.
		int length = 4 * 4
					+10
					+1;
		buffer = new byte[length];
		writeInt(GameUtil.globalValues[0]);
		writeInt(GameUtil.globalValues[1]);
		writeInt(GameUtil.globalValues[2]);
		writeInt(GameCanvas.actors[GameCanvas.currentActor].scriptId);
	}

	/*
	 * 恢复状态
	 */
	public void restoreState(byte[] temp) {
		GameUtil.globalValues[0] = readInt(temp);
		GameUtil.globalValues[1] = readInt(temp);
		GameUtil.globalValues[2] = readInt(temp);
		// The fourth int is the scriptId that fillBuffer wrote from the current actor.
		saveVersion = readInt(temp);
	}

}
