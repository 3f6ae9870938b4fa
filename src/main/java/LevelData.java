// Level Data Management
public class LevelData {
	// Level selection
	public static int currentLevel = -1;

	// Cell data
	public static byte[][][] cellData = new byte[20][20][3];

	// Level data
	public static final byte[][][] levelData =  {
		{ {17, 3, 15, 1, 15}, 
		{15, 4, 0, 0, 15}, 
		{15, 5, 0, 0, 15}, 
		{15, 6, 0, 0, 15}, 
		{16, 6, 0, 0, 15}, 
		{16, 7, 0, 0, 15}, 
			
		{11, 8, 11, 2, 11}, 
		{11, 7, 0, 0, 11}, 
		{12, 7, 0, 0, 11}, 
		{12, 8, 0, 0, 11}, 
			
		{11, 11, 3, 3, 3}, 
		{11, 12, 0, 0, 3}, 
		{12, 11, 0, 0, 3}, 
		{12, 12, 0, 0, 3}, 
			
		{5, 13, 12, 3, 12}, 
		{5, 14, 0, 0, 12}, 
		{6, 13, 0, 0, 12}, 
		{6, 14, 0, 0, 12}, 
	
		{5, 15, 0, 0, 99}, 
		{5, 16, 0, 0, 99}, 
		{6, 16, 0, 0, 99}, 
		{6, 17, 0, 0, 99}, 

		}	,

	//Level 2
		{ {6, 7, 3, 3, 22},
		{6, 8, 0, 0, 22}, 
		{7, 7, 0, 0, 22}, 
		{7, 8, 0, 0, 22}, 
			
		{15, 7, 4, 3, 21}, 
		{14, 8, 0, 0, 21}, 
		{15, 8, 0, 0, 21}, 
		{16, 8, 0, 0, 21}, 
			
		{11, 19, 12, 2, 23}, 
		{11, 18, 0, 0, 23}, 
		{12, 18, 0, 0, 23}, 
		{12, 19, 0, 0, 23}, 
	
		{16, 16, 15, 2, 23}, 
		{16, 17, 14, 2, -1}, 
		{18, 17, 5, 2, 20}, 
			
		{16, 15, 0, 0, 20}, 
		{17, 15, 0, 0, 20}, 
		{18, 15, 0, 0, 20}, 
		{17, 16, 0, 0, 20}, 
		{18, 16, 0, 0, 20}, 
			
		{5, 9, 0, 0, 98}, 
		{5, 10, 0, 0, 98}, 
		{6, 10, 0, 0, 98}, 
		{6, 11, 0, 0, 98}		},
			
		{{6, 7, 3, 3, 22},		
		{15, 7, 4, 3, 21}, 
						
		{11, 19, 12, 2, 23}, 
		{16, 17, 5, 2, 50}, 
			
		{17, 15, 0, 0, 50}},
			
		{{6, 8, 1, 2, 43}, 	
		{6, 7, 0, 0, 43}, 
		{7, 7, 0, 0, 43}, 
		{7, 8, 0, 0, 43}, 
			
		{4, 14, 1, 2, 41}, 
		{5, 14, 0, 0, 41}, 
		{5, 15, 0, 0, 41}, 
		{4, 12, 0, 0, 41}, 
							
		{9, 2, 13, 1, 42}, 
		{9, 3, 0, 0, 42}, 
		{9, 4, 0, 0, 42}, 
		{8, 3, 0, 0, 42}, 
			
		{16, 17, 6, 2, 44}, 
		{15, 16, 0, 0, 44}, 
		{16, 15, 0, 0, 44}, 
		{16, 16, 0, 0, 44}, 
		{17, 17, 0, 0, 44}, 
			
		{5, 15, 0, 0, 70}, 
		{5, 16, 0, 0, 70}, 
		{6, 16, 0, 0, 70}, 
		{6, 17, 0, 0, 70}}, 

		{{16, 16, 15, 2, 23},
		{16, 17, 2, 2, -1}, 
		{18, 17, 5, 2, 20}, 
		}
	};

	/**
	 * Sets currentLevel first, then zeroes every cell of the 20x20x3 grid, then writes each row of
	 * levelData[level] through setCell. Each row is read as {y, x, icon, mask, color}, so the
	 * first row of level 0, {17, 3, 15, 1, 15}, sets cellData[17][3] to {15, 1, 15}. Only levels 0
	 * to 4 exist; a larger index throws after currentLevel is set and the grid is cleared. A later
	 * row with the same coordinates overwrites an earlier one.
	 */
	public static void loadLevel(int level)	{
		currentLevel = level;
		// Clear level data
		for (int y = 0; y < cellData.length; y++)
			for (int x = 0; x < cellData[0].length; x++)
				for (int i = 0; i < cellData[0][0].length; i++)
					cellData[y][x][i] = 0;

		// Set level data
		for (int i = 0; i < levelData[currentLevel].length; i++)
			setCell(levelData[currentLevel][i][1], levelData[currentLevel][i][0], levelData[currentLevel][i][2],
					levelData[currentLevel][i][3], levelData[currentLevel][i][4]);
	}

	/**
	 * The parameters come as x then y, but the array is indexed [y][x]; both must lie in 0 to 19.
	 * Values such as -1 or 99 are stored unchanged.
	 */
	public static void setCell(int x, int y, byte icon, byte mask, byte color) {
		cellData[y][x][0] = icon;
		cellData[y][x][1] = mask;
		cellData[y][x][2] = color;
	}
}
