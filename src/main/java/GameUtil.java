/*
 * Groups the helpers used by scripts and saves. globalNames and globalValues form a store of named
 * integers matched by index. parseInt reads decimal text and, instead of throwing, returns
 * -999999999 for text that is not digits, so callers can treat that text as a variable name. Also
 * included are a pass that counts a resource's bytes, a digit picker, a power of ten and a halt
 * that never returns.
 */
import java.io.DataInputStream;
import java.util.Random;

public class GameUtil {

	/** 出错画面上显示为 err1 */
	public static byte errorFlag;

	public static String errorText;
	
	public static String gameStateName;

	// 全局变量
	/** 全局变量名 c:G_state G_point G_已问过_夏洛蒂_事发当时 */
	public static String[] globalNames = {
		"G_state","G_point","G_is已问过_夏洛蒂_事发当时"
	};
	/** 全局变量数值 */
	public static int[] globalValues = {
		0,0,0
	};

	/** 随机数对象 */
	public static Random random = new Random();

	/**
	 * Sets every value to zero and keeps the names, so a variable's index stays the same.
	 */
	public static void resetGlobals()
    {
		for (int i = 0; i < globalValues.length; i++)
		{
				globalValues[i] = 0;
		}
    }

	/*
	 * 说明：取出digit指定位数 a:数值 b:数值长度 c:位数
	 */
	public static int digitAt(int a, int b, int c) {
		// With a=1234, b=10 and c=10: 1234 % 100 = 34 and 34 / 10 = 3, the tens digit.
		return (a % (b * c)) / b;
	}

	/**
	 * Reads the stream one byte at a time until readByte throws at its end, so the count is the
	 * full length. If the stream cannot be opened, the result is 0.
	 */
	public static int resourceSize(String res) {
		int size = 0;
		try {
			DataInputStream fis = new DataInputStream(res.getClass()
					.getResourceAsStream(res));
			try {
				while (true) {
					fis.readByte();
					size++;
				}
			} catch (Exception e) {
				System.out.println("ava err1:"+e);
			}
			fis.close();
		} catch (Exception e) {
			System.out.println("ava err2:"+e);
		}
			System.out.println("size:"+size);
		return size;
	}

	/**
	 * Reads digits from right to left, adding digit times 10^position. For "305" that is 5*1 +
	 * 0*10 + 3*100 = 305. If the text contains any minus sign, its first character is dropped and
	 * the result is negated. An empty string gives 0.
	 */
	public static int parseInt(String src)
    {
		int index = 0;
		int value = 0;
		int basi_pow = 0;//次方数值
		boolean isNegative = false;//false正数 true负数

		if (src.indexOf("-", 0) != -1)//将负数变正数进行解析。需要的话再变负
		{
			isNegative = true;
			src = src.substring(1, src.length());
		}
		index = src.length()-1;
		for (int i = index; i>=0; i--)
		{
			switch (src.charAt(i))
			{
				case '0':
					break;

				case '1':
					value += 1 * GameUtil.pow10(basi_pow);
					break;
				case '2':
					value += 2 * GameUtil.pow10(basi_pow);
					break;
				case '3':
					value += 3 * GameUtil.pow10(basi_pow);
					break;
				case '4':
					value += 4 * GameUtil.pow10(basi_pow);
					break;
				case '5':
					value += 5 * GameUtil.pow10(basi_pow);
					break;
				case '6':
					value += 6 * GameUtil.pow10(basi_pow);
					break;
				case '7':
					value += 7 * GameUtil.pow10(basi_pow);
					break;
				case '8':
					value += 8 * GameUtil.pow10(basi_pow);
					break;
				case '9':
					value += 9 * GameUtil.pow10(basi_pow);
					break;

				default:
					System.out.println("other");
					return -999999999;//非数字
			}
			basi_pow++;
		}
		if (isNegative)
		{
			value = -value;
		}
			return value;
	}
	/**
	 * 求次方函数
	 * @param value 次方值
	 */
	public static int pow10(int value)//return 10^value
	{
		if (value == 0)
		{
			return 1;
		}
		int back = 1;
		for (int i = 0; i < value; i++)
		{
			back *= 10;
		}
			return back;
	}
	/** 致命错误，停在此处 */
	public static void halt()
	{
		// Prints forever and never returns, so no code placed after a call to halt ever runs.
		while(true)
		{
        	System.out.println("err-code_stopHere");
		}
	}

}
