/**
 * In titlePositions, row 0 has three values and the rest have two, so reading index 2 needs a
 * length check. menuArrowY entry i is 194 + 20 * i.
 */
public class GameData
{
	
	/************************************************数据表开头***********************************************************/
	public static short[]menuArrowY = { 
		/*0*/194,/*1*/214,/*2*/234,/*3*/254,/*4*/274,/*5*/294
		};

	/** 基准Y值 */
	public static short baseY=112;

	public static byte speedA = 36;
	public static byte speedB = 13;
	public static byte talkTextX = 21;
	public static byte talkTextY = 32;
	public static byte talkNameY = 36;
	public static byte choiceTextX = 21;
	public static byte choiceTextY = 32;

	/** 标题菜单图片位置，只用第4、5行 */
	public static short[][] titlePositions =
	{
		{92,197,20},//0
		{148,194},//  1
		{168,226},//  2
		{223,225},//  3
		{99,155},//   4
		{169,155}//   5
	};

	public static short[][][]hotspotZones=
		{
			{	
				{57	,99	,26	,16		,0},
				{47,	116,44,22,	0},
				{101,	111,	29,	30,	4},
				{36	,134,9	,15,	1},
				{21	,137,9	,12	,2},
				{164	,168,76	,47	,3},
			}
		};

	public static short[][]gatePositions = {
		{39,67},
		{135,     109}
	};
	
	/**
	 * Row 0 holds -999 in both columns. Every row has two values.
	 */
	public static short[][]roomPositions = {
		{-999,-999	},//0
		{0,	19},
		{0,	18},
		{11,161},
		{10,160},
		{169,159},
		{143,144},
		{136,91},
		{85,89},
		{35,120},
		{156,120},	//10
	};

	public static short[][]timerRects = {
		{4,10,130,6},
		{134,4,40,18}
	};
}
