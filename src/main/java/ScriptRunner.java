/*
 * Loads the script named by a number from a text resource and splits it into lines. Each line has
 * the form name(arg) or name(arg:arg2), and its name is mapped to the opcode that is its index in
 * commandNames. Flow commands (if, elif, else, endif, go) move lineIndex themselves by searching
 * for lines whose number inside the parentheses matches the block id, or for "&" labels. Variables
 * are looked up first among the local registers and then in the GameUtil globals. An unknown name
 * halts the program.
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * Runs one text script line by line. Each executeCommand call handles the line at lineIndex.
 * Commands that need the game to act set actionId, often with needWait, and leave lineIndex for
 * resume(1) to advance.
 */
public class ScriptRunner {
	/** 脚本编号 */
    public int scriptId = -1;
	/** 返回值 */
    public int retValue = -1;
	/** 等待脚本执行标记 */
	public boolean needWait;
	/** 上场人物编号 */
	public int[][]slotTable = {
			{-1,-1,-1},
			{-1,-1,-1},
			{-1,-1,-1},
			{-1,-1,-1},
			{-1,-1,-1},
			{-1,-1,-1},
			{-1,-1,-1},
			{-1,-1,-1}
	};
	/** 主角朝向 */
	public byte direction = 0;
	/** 跟随者朝向，-1 不显示跟随者 */
	public byte followerDirection = 0;
	/** 主角位置x，镜头跟随 */
	public int x;
	/** 主角位置y，镜头跟随 */
	public int y;
	/** 跟随者位置x */
	public int followerX;
	/** 跟随者位置y */
	public int followerY;
	/** 主角移动方向 */
	public int moveDirection;
	/** 主角移动的帧数 */
	public int moveSteps;
	/** 主角是否在行走 */
	public boolean moving = false;
	/** 跟随者走过的位置 {x, y, 朝向}，x 为 -1 表示未填 */
	public int[][] positionStack = {{-1,0,0},{-1,0,0},{-1,0,0},{-1,0,0},{-1,0,0},{-1,0,0},{-1,0,0},{-1,0,0}};
	/** 跳过dialg部分不等待 */
	public boolean ignoreWait = false;
	/** 要切换脚本的标志 */
	public byte pendingCode = 0;
	/** 当前指令 */
	public int actionId;
	/** 参数 */
	public int value;
	/** 脚本寄存器 */
	public String[] varNames = {"choose","isFindOver","find","isNeedFree","mapID","setHead",
			"eax","ebx","ecx","edx","eex","efx","egx","ehx"};
	/**
	 * Matches varNames by index, so varValues[5] belongs to "setHead". setHead starts at -1 and
	 * all the other registers start at 0.
	 */
	public int[] varValues = {0,0,0,0,0,-1,0,0,0,0,0,0,0,0};
	/** 脚本行号 */
    public int lineIndex;
	/** 脚本数据 */
	public String[] lines;
	/** 当前命令编号 */
	public short opcode;
	/** 命令名称 */
	public String cmdName = null;
    /** 命令参数 */
	public String arg = null;
	/** 附加参数 */
	public String arg2 = null;
    /** dialog选择项 */
	private Vector choiceList = new Vector();
	/**
	 * Kept in step with choiceList. Each addChoose call appends to both lists, so index i in each
	 * refers to the same option.
	 */
	private Vector targetList = new Vector();
	/** 选择项文本 */
	public String[]choiceTexts = null;
	/** 选择项目标 */
	public String[]choiceTargets = null;
	/** 玩家选择的编号 */
	public byte choiceIndex = 0;
	/** 选择倒计时 */
	public short timer = -1;
	/** 选择倒计时总长 */
	public short timerMax = 50;
    /** 显示对话框底图 */
    public boolean hasTalkBar = false;
	/** 跳过dialog的开关 */
	public boolean fastMode = false;
	/** gotoBranch停在了elif上，该elif要判断条件 */
	public boolean elifPending = false;
    /** 命令列表 */
    public final String[] commandNames = {
			"if","elif","else","set","get","Pause","#","add",
			"Pause_waitKey","loadScriptMap","","","endif","go",
			"&","call","","choose","find","noHead",
			"setScript_FreeSelf","freeScript_killAll","freeScript","setHead","",
			"addNPC","addIcon_Cancel","clearIcon_Cancel","freeChoose","addChoose",
			"GameOver","","addPoint","","RMS_save","moveFree","setXY","move",
			"setFace","clearTalkBack"};

    /**
     * The text "12" gives scriptId 12 and loads "/12.txt". isNeedFree is set to 1 here, so the
     * script is marked for freeing when it finishes unless a later command changes that.
     */
    public ScriptRunner(String str) {
        scriptId = GameUtil.parseInt(str);
        String str2 = "/" + str + ".txt";
        System.out.println("file:" + str2);
        String str3 = readScript(str2);
		
		// 检查是否已锁定
        if(GameFlags.isLocked){
            System.out.println(new StringBuffer().append("codeTemp:").append(str3).toString());//需要编译列表的数据
        }
        // A maxSize of -1 removes the limit on how many segments are made.
        lines = split(str3, "\n", -1);
        str3 = null;
        lineIndex = 0;
        actionId = -1;
        needWait = false;
        setValue("isNeedFree", 1);//默认执行完自动删除
    }

    /**
     * Handles exactly one line. Cases that set actionId without advancing lineIndex depend on the
     * game calling resume(1) to move past them.
     */
    public void executeCommand() {
        parseLine();
        int oldLine = 0;
        switch (opcode) {
			// "if(a>b:3)" gives arg "a>b" and arg2 "3", the block id. When the condition fails,
			// gotoBranch looks for the next elif, else or endif that carries id 3.
			case 0://if(act1):每行都这样子，标签需要处理
				if (evalCondition(arg)) {
					lineIndex++;
				} else {
					gotoBranch(0, GameUtil.parseInt(arg2));
				}
				break;

			case 1://elif(a>b)
				// Only an elif that gotoBranch stopped on is evaluated. One reached by finishing
				// the branch above jumps to the matching endif, as else does.
				if (!elifPending) {
					skipToEndif(GameUtil.parseInt(arg2));
				} else if (evalCondition(arg)) {
					elifPending = false;
					lineIndex++;
				} else {
					elifPending = false;
					gotoBranch(1, GameUtil.parseInt(arg2));
				}
				break;

			// When "else(2)" is reached by running off the end of the branch above, its arg "2"
			// has no operator, so the condition is false and control skips to endif(2). gotoBranch
			// steps over an else line itself, so this line only runs at the end of an earlier
			// branch.
			case 2://else
				if (evalCondition(arg)) {
					lineIndex++;
				}else{
					oldLine = parseIfValue(lines[lineIndex].substring(lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0)));
					skipToEndif(oldLine);
				}
				break;

			// arg2 is only parsed as a number, so text that is not digits stores -999999999.
			// jumpToElseLabel then moves to the next line and, if that line starts an elif or
			// else, skips to the matching endif. This keeps a branch that ends in set from running
			// into the next branch.
			case 3://set(b:10)
				oldLine = GameUtil.parseInt(arg2);
				setValue(arg, oldLine);
				jumpToElseLabel(opcode);
				break;

			case 4://get(b)
				oldLine = getValue(arg);
				jumpToElseLabel(opcode);
				break;

			// Leaves lineIndex in place. The pause length goes in value for the game to use before
			// it calls resume.
			case 5://Pause(20)
				actionId = opcode;
				value = GameUtil.parseInt(arg);
				break;

			case 6://#
				hasTalkBar = true;
				actionId = opcode;
				needWait = true;
				break;

			// Each operand is either a number or a variable name. With ebx = 4, "add(eax:3:ebx)"
			// sets eax to 3 + 4 = 7.
			case 7://add(G_whj:取值间接1:取值间接)
				String art = arg2.substring(arg2.indexOf(":",0) + 1, arg2.length());//数值c
				arg2 = arg2.substring(0, arg2.indexOf(":",0));//提取数值a
				int tmpNumA = GameUtil.parseInt(arg2);
				int tmpNumB = GameUtil.parseInt(art);
				if (tmpNumA == -999999999) {
					tmpNumA = getValue(arg2);
				}
				if (tmpNumB == -999999999) {
					tmpNumB = getValue(art);
				}
				setValue(arg, tmpNumA + tmpNumB);
				jumpToElseLabel(opcode);
				break;

			case 8://Pause_waitKey
				actionId = opcode;
				break;

			// Advances lineIndex itself, so this command needs no resume.
			case 9://loadScriptMap
				LevelData.loadLevel(GameUtil.parseInt(arg));
				lineIndex++;
				break;

			case 11:
				actionId = opcode;
				break;

			case 14://& 标签行
				lineIndex++;
				break;

			// gotoLabel stops on the "&(name)" line. That line then runs as case 14 and only moves
			// to the next line.
			case 13://go
				gotoLabel(arg);
				break;

			case 12://endif
				lineIndex++;
				break;

			// "ret" is replaced by the text of retValue, so the game receives a number and not the
			// word.
			case 15://call
				if (arg.equals("ret"))
				{
					arg = null;
					arg = String.valueOf(retValue);//转换一下的
				}
				actionId = opcode;
				needWait = true;
				break;

			// Copies the options built by addChoose into arrays for display and resets "choose" to
			// 0 before the game records the player's pick.
			case 17://choose
				choiceTexts = new String[choiceList.size()];
				choiceTargets = new String[targetList.size()];
				for (int i = 0; i < choiceList.size(); i++) {
					choiceTexts[i] = (String)choiceList.elementAt(i);
					choiceTargets[i] = (String)targetList.elementAt(i);
				}
				choiceIndex = 0;//玩家的选择结果后面处理
				setValue("choose", 0);
				actionId = opcode;
				needWait = true;
				break;

			case 18://find
				setValue("find", 0);
				setValue("isFindOver", 0);
				actionId = opcode;
				needWait = true;
				break;

			case 19://noHead
				setValue("setHead", -1);
				actionId = opcode;
				break;

			case 20://setScript_FreeSelf
				setValue("isNeedFree", 1);
				lineIndex++;
				break;

			case 21://freeScript_killAll
				actionId = opcode;
				needWait = true;
				break;

			case 22://freeScript
				actionId = opcode;
				needWait = true;
				break;

			case 23://setHead
				setValue("setHead", PortraitCache.idOf(arg));
				lineIndex++;
				break;

			case 25://addNPC(a:b:c:d:e)
				String vaule_3 = arg2.substring(arg2.indexOf(":",0) + 1, arg2.length());
				arg2 = arg2.substring(0, arg2.indexOf(":",0));

				String vaule_4 = vaule_3.substring(vaule_3.indexOf(":",0) + 1, vaule_3.length());
				vaule_3 = vaule_3.substring(0, vaule_3.indexOf(":",0));

				String vaule_5 = vaule_4.substring(vaule_4.indexOf(":",0) + 1, vaule_4.length());
				vaule_4 = vaule_4.substring(0, vaule_4.indexOf(":",0));

				LevelData.setCell((byte)GameUtil.parseInt(arg),
						(byte)GameUtil.parseInt(arg2),
						(byte)GameUtil.parseInt(vaule_3),
						(byte)GameUtil.parseInt(vaule_4),
						(byte)GameUtil.parseInt(vaule_5));
				lineIndex++;
				break;

			case 26://fastMode on
				fastMode = true;
				lineIndex++;
				break;

			case 27://fastMode off
				fastMode = false;
				lineIndex++;
				break;

			case 28://freeChoose
				// Non-numeric text makes Short.parseShort throw NumberFormatException. timer and
				// timerMax both take the same value.
				timer = Short.parseShort(arg);
				timerMax = timer;
				{
					// Clears both lists so that the addChoose lines that follow start a new set of
					// options.
					choiceList = null;
					targetList = null;
					choiceTexts = null;
					choiceTargets = null;
					System.gc();
					choiceList = new Vector();
					targetList = new Vector();
				}
				lineIndex++;
				break;

			// "addChoose(text:target)" adds the text and its target at the same index.
			case 29://addChoose
				choiceList.addElement(arg);
				targetList.addElement(arg2);
				lineIndex++;
				break;

			case 30:
				actionId = opcode;
				break;

			// G_point is not among the local registers, so it resolves to
			// GameUtil.globalValues[1]. For example, "addPoint(5)" raises it by 5.
			case 32:
				System.out.println("G_point_1:" + getValue("G_point"));
				setValue("G_point", GameUtil.parseInt(arg) + getValue("G_point"));
				System.out.println("G_point_2:" + getValue("G_point"));
				lineIndex++;
				break;

			case 34:
				actionId = opcode;
				break;

			case 35:
				hasTalkBar = false;
				actionId = opcode;
				break;

			case 36://setXY(0:294:206:17)
				// setXY(slot:x:y:face) needs all four parts. Slot 0 sets the hero's position and
				// facing and also puts -1 in followerDirection. Slot 1 sets only the follower's,
				// and any other slot only advances the line.
				String valueC = arg2.substring(arg2.indexOf(":",0) + 1, arg2.length());
				arg2 = arg2.substring(0, arg2.indexOf(":",0));//提取数值x

				String vaule_Z = valueC.substring(valueC.indexOf(":",0) + 1, valueC.length());
				valueC = valueC.substring(0, valueC.indexOf(":",0));//提取数值y

				switch (GameUtil.parseInt(arg))
				{
				case 0:
						x = GameUtil.parseInt(arg2);
						y = GameUtil.parseInt(valueC);
						direction = (byte)GameUtil.parseInt(vaule_Z);
						followerDirection = -1;//消除1号状态
					break;
				case 1:
					followerX = GameUtil.parseInt(arg2);
					followerY = GameUtil.parseInt(valueC);
					followerDirection = (byte)GameUtil.parseInt(vaule_Z);
					break;
				}
				lineIndex++;
				break;

			case 37://move(U:1)
				hasTalkBar = false;
				moveDirection = 0;
				// Only the last letter counts. Text ending in none of U, D, L or R keeps moveDirection
				// 0, the same as U. With no colon, moveSteps takes arg2 left over from an earlier
				// line.
				if (arg.endsWith("U"))
				{
					moveDirection = 0;
				}
				else if (arg.endsWith("D"))
				{
					moveDirection = 1;
				}else if (arg.endsWith("L"))
				{
					moveDirection = 2;
				}else if (arg.endsWith("R"))
				{
					moveDirection = 3;
				}
				moveSteps = GameUtil.parseInt(arg2);
				actionId = opcode;
				break;

			case 38:
				{
					// Same slots as setXY: 0 sets direction, 1 sets followerDirection, and other
					// slots change nothing.
					switch (GameUtil.parseInt(arg))
					{
						case 0:
							direction = (byte)GameUtil.parseInt(arg2);
							break;
						case 1:
							followerDirection = (byte)GameUtil.parseInt(arg2);
							break;			
					}
					lineIndex++;
				}
				break;

			case 39://clearTalkBack
				hasTalkBar = false;
				lineIndex++;
				break;
		}
	}

    /**
     * On the last line this returns without advancing. Otherwise the next line must have at least
     * four characters, or substring throws.
     */
    public void jumpToElseLabel(int start) {
        int tmpValue_1 = 0;
        if (lineIndex + 1 >= lines.length) {
            return;
        } else {
			lineIndex++;//向下行走
			if(lines[lineIndex].substring(0, 4).equals("elif")
					|| lines[lineIndex].substring(0, 4).equals("else")){
				tmpValue_1 = parseIfValue(lines[lineIndex].substring(lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0)));
				skipToEndif(tmpValue_1);
			}
        }
    }

    /**
     * Searches forward for an endif whose number matches start and passes over any endif that
     * carries another id, such as one from a nested block. It then steps one line past the match.
     * With start 3, "endif(2)" is passed over and "endif(3)" ends the search. If no match exists,
     * lineIndex runs past the end and the array index throws.
     */
    public void skipToEndif(int start) {
        do {
			lineIndex++;
			//目标行
			if(lines[lineIndex].startsWith("endif")){
				int tmpValue = parseIfValue(lines[lineIndex].substring(
				lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0)));
				//与目标值相同
				if(tmpValue == start){
					break;
				}
			}
        }while (true);
        lineIndex++;
    }

    /**
     * Both values of i perform the same search. The search looks at each line's number inside the
     * parentheses, not only at flow lines. For example, after "if(a>b:3)" fails, "set(eax:5)"
     * gives 5 and is passed over, and "elif(a==b:3)" gives 3 and stops there with elifPending set
     * so its condition is checked next. An else or endif with the matching id is stepped over
     * instead. Every line searched must contain '(' and ')'.
     */
    public void gotoBranch(int i, int start) {
        switch (i) {
			case 0:
				while (true) {
					lineIndex++;//向下行走
					if(parseIfValue(lines[lineIndex].substring(
							lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0))) == start){
						if(lines[lineIndex].substring(0, 4).equals("elif")){
							elifPending = true;
							break;
						}else if(lines[lineIndex].substring(0, 4).equals("else"))
						{
							lineIndex++;
							break;
						}else if(lines[lineIndex].startsWith("endif"))
						{
							lineIndex++;
							break;
						}
					}
				}
				break;
			case 1:
				while (true) {
					lineIndex++;//向下行走
					if(parseIfValue(lines[lineIndex].substring(lines[lineIndex].indexOf("(",0) + 1,
													lines[lineIndex].indexOf(")",0))) == start){
						if(lines[lineIndex].substring(0, 4).equals("elif")){
							elifPending = true;
							break;
						}else if(lines[lineIndex].substring(0, 4).equals("else"))
						{
							lineIndex++;
							break;
						}else if(lines[lineIndex].startsWith("endif"))
						{
							lineIndex++;
							break;
						}
					}
				}
				break;
        }
    }

    /**
     * Uses the text after the first colon, or the whole text if there is none. "a>b:3" gives 3,
     * "2" gives 2 and "eax" gives -999999999.
     */
    public int parseIfValue(String str) {
        int num = -999999999;
        int numindex = -1;
        String num_if = str;//取出括号内的字符
        if (num_if.indexOf(":", 0) != -1) { //if的变量
            numindex = num_if.indexOf(":", 0);
            num_if = num_if.substring(numindex + 1, num_if.length());//取出数值
        }
        num = GameUtil.parseInt(num_if);
        System.out.println("num_if:" + num);
        return num;
    }

    public void gotoLabel(String arg) {
        int recordLine = lineIndex;
        lineIndex = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[lineIndex].substring(0, lines[lineIndex].indexOf("(",0)).equals("&")) {
                String labelName = lines[lineIndex].substring(
								  lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0));
                if (labelName.equals(arg)){
					break;
				}
            }
			lineIndex++;
        }
		if(lineIndex == lines.length)
		{
			lineIndex = recordLine;
		}
    }

	/**
	 * Starts at the current line and stops before the last line. When it returns true, lineIndex
	 * is left on the label. When it returns false, the starting line is restored.
	 */
	public boolean searchPositionForward(String label)
	{
		int recordLine = lineIndex;
		for (int i = lineIndex; i<lines.length - 1; i++)
		{
			if (lines[lineIndex].substring(0, lines[lineIndex].indexOf("(",0)).equals("&")) {
                String labelName = lines[lineIndex].substring(
								  lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0));
                if (labelName.equals(label)){
					return true;
				}
            }
			lineIndex++;
		}
		lineIndex = recordLine;
		return false;
	}

    /**
     * "set(b:10)" gives cmdName "set", arg "b", arg2 "10" and opcode 3. Only the first colon
     * splits the text, so in "add(eax:3:ebx)" arg2 becomes "3:ebx".
     */
    public void parseLine() {
        cmdName = lines[lineIndex].substring(0, lines[lineIndex].indexOf("(",0));
        arg = lines[lineIndex].substring(lines[lineIndex].indexOf("(",0) + 1, lines[lineIndex].indexOf(")",0));//附加参数：if、set等
        if (arg.indexOf(":", 0) != -1) {
            arg2 = arg.substring(arg.indexOf(":", 0) + 1, arg.length());
            arg = arg.substring(0, arg.indexOf(":", 0));
        }
        for (short i = 0; i < commandNames.length; i++) {
            if (cmdName.equals(commandNames[i])) {
                opcode = i;
                break;
            }
        }
    }

    /**
     * Returns false when there is no operator. Each side is read as a number, or as a variable if
     * it is not one. "eax>=3" matches both ">" and ">=" at index 3; the ">" entry is cleared, so
     * case 4 compares eax >= 3.
     */
    public boolean evalCondition(String condition) {
        String leftValue = "";
        String rightValue = "";
        //匹配的字符排序  ==!= 、>  <、 >=  <=
        int[][] indexs = new int[][]{{0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 2}};//索引、特征字符长度
        //求索引
        indexs[0][0] = condition.indexOf("==", 0);
        indexs[1][0] = condition.indexOf("!=", 0);
        indexs[2][0] = condition.indexOf(">", 0);
        indexs[3][0] = condition.indexOf("<", 0);
        indexs[4][0] = condition.indexOf(">=", 0);
        indexs[5][0] = condition.indexOf("<=", 0);
        // ">=" 与 "<=" 优先于 ">" 与 "<"
        if (indexs[4][0] != -1) {
            indexs[2][0] = -1;
        }
        if (indexs[5][0] != -1) {
            indexs[3][0] = -1;
        }

        // Picks the first operator found in table order: ==, !=, >, <, >=, <=.
        int i = 0;
        while (true) {
            if (i<indexs.length && indexs[i][0] == -1) {
                i++;
                continue;
            }
            break;
        }
        //没有比较符
        if (i >= indexs.length) {
            return false;
        }

        leftValue = condition.substring(0, indexs[i][0]);
        rightValue = condition.substring(indexs[i][0] + indexs[i][1], condition.length());

        int leftValueNum = GameUtil.parseInt(leftValue);
        int rightValueNum = GameUtil.parseInt(rightValue);

        // Only text that is not a number is looked up, and an unknown name halts the program.
        if (leftValueNum == -999999999) {
            leftValueNum = getValue(leftValue);
        }
        if (rightValueNum == -999999999) {
            rightValueNum = getValue(rightValue);
        }
        switch (i) {
            case 0:
                if (leftValueNum == rightValueNum) {
                    return true;
                } else {
                    return false;
                }

            case 1:
                if (leftValueNum != rightValueNum) {
                    return true;
                } else {
                    return false;
                }
            case 2:
                if (leftValueNum > rightValueNum) {
                    return true;
                } else {
                    return false;
                }
            case 3:
                if (leftValueNum < rightValueNum) {
                    return true;
                } else {
                    return false;
                }
            case 4:
                if (leftValueNum >= rightValueNum) {
                    return true;
                } else {
                    return false;
                }
            case 5:
                if (leftValueNum <= rightValueNum) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Local registers are checked first, so a local register hides a global with the same name.
     * Because halt never returns, the final return is never reached.
     */
    public int getValue(String nameStr) {
        for (int i = 0; i < varNames.length; i++) {
            if (nameStr.equals(varNames[i])) {
                return varValues[i];
            }
        }
        for (int i = 0; i < GameUtil.globalNames.length; i++) {
            if (nameStr.equals(GameUtil.globalNames[i])) {
                return GameUtil.globalValues[i];
            }
        }
        GameUtil.halt();
        return -999999999;
    }

    /**
     * Follows the same lookup order as getValue. Assigning to a name that appears in neither list
     * halts the program.
     */
    public void setValue(String nameStr, int val) {
        for (int i = 0; i < varNames.length; i++) {
            if (nameStr.equals(varNames[i])) {
                varValues[i] = val;
                return;
            }
        }
        for (int i = 0; i < GameUtil.globalNames.length; i++) {
            if (nameStr.equals(GameUtil.globalNames[i])) {
                GameUtil.globalValues[i] = val;
                return;
            }
        }
        GameUtil.halt();
    }

    /**
     * flag 1 moves past the waiting command. Any other value keeps lineIndex, so the same line
     * runs again. Both cases clear the wait state.
     */
    public void resume(int flag) {
        if (flag == 1) {
            lineIndex++;
        }
        needWait = false;
        actionId = -1;
    }

    /**
     * The array is sized from the full stream length. If anything throws, the method returns null.
     */
    public String readScript(String res) {
        String result = null;
        try {
            InputStream is = getClass().getResourceAsStream(res);
            byte[] data = new byte[GameUtil.resourceSize(res)];
            is.skip(3L);
            // One read may return fewer bytes than asked, so it is repeated until the stream ends.
            int got = 0, n;
            while (got < data.length && (n = is.read(data, got, data.length - got)) > 0) {
                got += n;
            }
            is.close();
            result = new String(data, 0, data.length, "UTF-8");
            data = null;
            is = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("load txt err:" + e);
        }
        return result;
    }

    /**
     * valuePos moves one place past each separator, so seg is treated as a single character. A
     * separator found right at valuePos would give an end before the start and make substring
     * throw, so each segment must hold at least one character.
     */
    public static String[] split(String src, String seg, int maxSize) {
        Vector vector = new Vector();
        int valuePos = 0;//读取字符串位置
        int index = 0;//使用分隔符位置
        int count = 0;//已分离的段数
        boolean flag = false;//分离变量结束标记

        do {
            index = src.indexOf(seg, valuePos);
            if (index == -1) {
                index = src.length();
                flag = true;
            }
            // Ends one character before the separator. With seg "\n", "ab\ncd\nef" gives "a", "c"
            // and "e".
            vector.addElement(src.substring(valuePos, index - 1));
            valuePos = index + 1;
            count++;
            if (maxSize != -1 && count >= maxSize) {
                flag = true;
            }
        } while (!flag);

        // The first and last segments are dropped whatever they hold, so in the example above only
        // "c" remains. Fewer than two segments makes these removals throw.
        vector.removeElementAt(0);
        vector.removeElementAt(vector.size() - 1);
        src = null;
        for (int i = 0; i < vector.size(); i++) {
            String v = (String) vector.elementAt(i);
            //去除注释、空行
            if ((v.length() >= 2) && (v.substring(0, 2).equals("//"))) {
                vector.removeElementAt(i);
                i--;
                continue;
            }
            if (v.equals("")) {
                vector.removeElementAt(i);
                i--;
                continue;
            }
        }

        String str[] = new String[vector.size()];
        for (int index1 = 0; index1 < vector.size(); index1++) {
            str[index1] = (String) vector.elementAt(index1);
        }

        vector = null;
        return str;
    }
}
