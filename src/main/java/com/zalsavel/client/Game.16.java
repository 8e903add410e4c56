package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.PetData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.client.data.TalentData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Sound;
import com.zalsavel.common.Tool;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.script.ScriptProcessor;
import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 *
 * Define the whole game
 */
public class Game extends Canvas implements Runnable, ScriptProcessor {

    public static byte state;
    int petRecodrdID = 0;
    // //////////////////////////////////// 异兽属性
    public ActionSet showRareEquip;     //膜拜神兽动作
    public Image img_rareName;          //显示装备名称

    public byte rareEquipState;         //显示异兽前的状态记录

    /////////////////////////////////cg
    public byte cgFontState;

    public static MapSprite mapPet;

    // ==========================================================================
    public static RoleData[] roleDatas;         //角色数据
    public static SkillData[] skillDatas;        //技能数据
    public static TalentData[] talentDatas;      //天赋数据
    public static PetData[] petDatas;

    public Role role;       //玩家

    public static Bag bag;  //背包
    public static Pet[] pet = new Pet[3];  //随军宠物
    public static Vector bagFire = new Vector(); //御兽魂灵珠
    public static Vector recordCoord = new Vector();
    public static Vector roleTeam = new Vector();

    private Image coverImg;

    // //////////////////////////////////// CG字体
    public byte cgFontType;
    public int cgFontSw, cgFontSh;
    public String[] cgFontText;
    public int cgFontAlpha, cftxtIndex;
    public int[] cfIndex;
    public int cgFontDrawX, cgFontDrawY, cgShowline;
    public int lGap,cgFontMove;
    public int cfBgColour = 0xffffff;
    public int cfColour = 0;
    public int cgFontMH, cfSpeed, cfOverTime;
    public boolean bAutoOff;
    public boolean bScriptPuse;

    String phaseStr = null;

    public static final int[] SCENE_NAME_COLOR =
            { -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145, -8394758, -10364945,
            -12532512, -14438449, -15622725, -15622725, -15622725 };

    /**
     * 对话信息
     */
    public static final Style STYLE_SAY = new Style(0xffffff, 0x000000, (byte) 2);
    StyledText sayText;     //当前人物对话输出内容
    public int messageW, messageH;
    //战斗对话信息
    public int fightMessWidth;
    Vector fightMessageSet = new Vector();
    Vector fgMessName = new Vector();
    public int fgMessStep;
    StyledText fgMessText;
    String fgMessSayName;
    // ///////////////////////////////////////////
    public boolean bShine;
    public int shineTime;
    public int shineTotleTime;
    public int shineSpeed;
    Image img_screenShine;

// ==========================================================
    /**
     * 购买次数
     */
    public static int buyMoneyCount = 0;        //购买银币
    public static int buyDouQiCount = 0;        //购买斗气
    public static boolean bBuyMust = false, bBuyPet = false,
    		bBuyFly = false;                    //购买高级版,是否开启宠物,是否开启逍遥游

    public static boolean bDouQiReduce = false; // 是否开启降低斗气

    /**
     * BUFF
     */
    public static boolean bDoubleExp = false;   //双倍经验BUFF
    public static boolean bDoubleMoney = false; //双倍银币BUFF
    int DQLTshowNum = 0;

    // //////////////////////////////////////////////////////////
    Sound music;

    String curMusicFile;
    int musicVolume;

    //判断是否要进行练体
    boolean bmustLianTi = false;

    public static String IMG_TYPE = ".png";
    public static String IMG_PATH = "/pic/";
    public static String ACTION_PATH = "/action/";

    boolean bAdd = false;

    /**
     * Types 0 and 1 wrap the text to the width. Types 2 and 3 wrap it to the height and count
     * lines across the width.
     */
    public void script_showCgFont(String str ,int type ,int x ,int y ,int width ,int height ,int lineGap) {
			cgFontType = (byte) type;
			int fontW = 0;
			 switch (cgFontType) {
			 	case 0:
				case 1:
					fontW = 17;
					lGap = 15 + lineGap;
					cgFontText = Tool.formatText(str, width, fontW);
					// A partial line does not count. Example: lineGap 5 gives lGap 20. Height 100
					// fits 5 lines, but height 110 gives 110/20 = 5, minus 1 = 4.
					if (height % lGap != 0) {
						cgShowline = height / lGap - 1;
					} else {
						cgShowline = height / lGap;
					}
					break;
				case 2:
				case 3:
					fontW = 17;
					lGap = 15 + lineGap;
					cgFontText = Tool.formatText(str, height, fontW);
					if (width % lGap != 0) {
						cgShowline = width / lGap - 1;
					} else {
						cgShowline = width / lGap;
					}
					break;
			}
			 cfIndex = new int[cgFontText.length];
			 cgFontAlpha = 1;
			 cftxtIndex = 0;
			 cgFontMH = 0;
			 cgFontMove = 0;
			 cgFontDrawX = x;
			 cgFontDrawY = y;
			 cgFontSw = width;
			 cgFontSh = height;
			 bAutoOff = true;
			 // closeCgFont resets the speed to 0, so each show falls back to 30 unless setCfParam
			 // set a speed first.
			 if(cfSpeed == 0){
				 cfSpeed = 30;

			 }
			 if(bScriptPuse){
				 	// The caller's state is saved only when not already in state 22. A second call
				 	// while showing would otherwise save 22 as the state to return to.
				 	if(state != 22){
				 		cgFontState = state;
				 		state = 22;
				 	}
				    scriptPause();
			 }
    }

	/**
	 * Call this before script_showCgFont, which reads bScriptPuse when it starts and sets bAutoOff
	 * to true itself.
	 */
	public void setCfParam(int speed, int overTime, int colour,
			int bgColour, boolean bOff, boolean bPuse) {
		cfSpeed = speed;
		cfOverTime = overTime;
		bAutoOff = bOff;
		bScriptPuse = bPuse;
		cfColour = colour;
		cfBgColour = bgColour;
	}
	public void closeCgFont(){
		cgFontText = null;
		cfIndex = null;
		cfSpeed = 0;
		cfOverTime = 0;
	}


	/**
	 * sortID indexes the static pet array. At most 3 entries are kept, one per sortID.
	 */
	public void script_addFire(int sortID) {
		if (bagFire.isEmpty()) {
			bagFire.addElement(pet[sortID]);
		} else {
			// 已有同类宠物时不重复添加
			boolean bAdd = true;
			for(int i =0; i<bagFire.size(); i++){
    			// This local hides the static array only inside the loop. The add below still
    			// reads the static pet array.
    			Pet pet = (Pet) bagFire.elementAt(i);
    			if(pet.data.sortID == sortID){
    				bAdd = false;
    			}
			}
			if (bAdd && bagFire.size() < 3){
				bagFire.addElement(pet[sortID]);
			}
		}
	}

	public void script_addRareEquipExp(int exp){
		if (bagFire.isEmpty()) {
    		return;
    	}
	    	for(int i =0; i<bagFire.size(); i++){
	    	}
	}

    public void script_showRareEquip(int sortID) {
		String file = petDatas[sortID].fightActionFile;
		String[] imgs = petDatas[sortID].fightImageFiles;
		showRareEquip = createActionSet(ACTION_PATH, file, imgs);
		// The name image is numbered from 1, so sortID 0 loads s1 under ACTION_PATH.
		img_rareName = Tool.createImage(ACTION_PATH + "s" + (sortID+1) + IMG_TYPE);
		// Keep the state from before the first show, so repeated calls do not save state 21
		// itself.
		if(state != 21){
			rareEquipState = state;
		}
		bAutoOff = false;
		state = 21;
		scriptPause();
	}

    public void script_setRareEquipLevel(int sortID, int lv) {
    	//判断是否开启了宠物
		if (bagFire.isEmpty()) {
			return;
		}
		for (int i = 0; i < bagFire.size(); i++) {
			Pet p = (Pet) bagFire.elementAt(i);
			if(p.data.sortID == sortID){
				// The level is stored as a byte, so lv must fit in -128..127. Stats are recomputed
				// right after.
				p.data.level = (byte) lv;
				p.refreshNature();
			}
		}
    }

    /**
     * oldID is an index into roleTeam, and ID is an index into roleDatas. Resources are freed and
     * reloaded so the sprites match the new data.
     */
    public void script_changeRole(int oldID, int ID) {
		Role rl = (Role) roleTeam.elementAt(oldID);
		rl.data = roleDatas[ID];
		rl.equipTypes[0] = rl.data.weaponType;//从小到大武器，衣服，挂件下部，挂件，上部，
		rl.equipTypes[1] = rl.data.armorType;
		// Slots 2 to 4 always get the fixed types 7, 5 and 6, whatever the role.
		rl.equipTypes[2] = 7;
		rl.equipTypes[3] = 5;
		rl.equipTypes[4] = 6;
		rl.sortID = rl.data.sortID;
		rl.freeRes();
		rl.loadRes();
	}



    public void script_changeRareEquip(int raeIndex) {
		Role.changePet(raeIndex);
	}

	public void script_shineImage(int totleTime, int speed) {
		bShine = true;
		shineTime = 0;
		shineTotleTime = totleTime;
		shineSpeed = speed;
		img_screenShine = Tool.createImage(IMG_PATH
				+ "screenshine" + IMG_TYPE);
	}


	public void script_addFightMessage(String name, String str) {
		fightMessWidth = 300;
		// Rounds the width down to a whole number of characters. Example: with a 14-pixel font,
		// 300 becomes 21 * 14 = 294.
		if (fightMessWidth % Common.dotFont.getWidth() != 0) {
			fightMessWidth = fightMessWidth / Common.dotFont.getWidth() * Common.dotFont.getWidth();
		}
		// The first message shows at once. Later ones queue, and their names go into fgMessName at
		// the same index, so both vectors must be added and removed together.
		if (fgMessText == null) {
			fgMessText = new StyledText(str, fightMessWidth, Common.dotFont, STYLE_SAY, null);
			fgMessSayName = name;
		} else {
			StyledText sayText = new StyledText(str, fightMessWidth, Common.dotFont, STYLE_SAY, null);
			fightMessageSet.addElement(sayText);
			fgMessName.addElement(name);
		}
		fgMessStep = Common.dotFont.getWidth();
		updatefgMessLineTimes();
		Fight2.bfgMess = true;
	}

	/**
	 * Passing true makes the followers visible, because bDisappear gets the opposite value.
	 */
	public void script_setRoleDisappear(boolean bDis) {
		// Index 0 is the leader and is skipped. Follower i is placed i tiles above the leader, and
		// the trail history is cleared so followers restart from there.
		for (int i = 1; i < roleTeam.size(); i++) {
			Role r = (Role) roleTeam.elementAt(i);
			r.bDisappear = !bDis;
			r.recodrdID = 0;
			r.act((byte) 0);
			recordCoord.removeAllElements();
			r.mapX = role.mapX;
			r.mapY = role.mapY - i;
		}
		if (Game.mapPet != null) {
			Game.mapPet.bDisappear = !bDis;
			// The pet is repositioned only when the team is shown. It is placed 4 tiles above the
			// leader.
			if (bDis) {
				Game.mapPet.mapX = role.mapX;
				Game.mapPet.mapY = role.mapY - 4;
				Game.mapPet.recodrdID = 0;
				petRecodrdID = 0;
			}
		}
	}

	public void script_addYuanShen(int val) {
		bag.yuanShen += val;
	}

	/**
	 * @param roleID
	 * @param talentID
	 *            int
	 */
	public void script_addSpiritNature(int roleID, int talentID, boolean bShowTxt) {
		Role rl = (Role) roleTeam.elementAt(roleID);
		rl.TalentCount(talentID);
		rl.refreshNature();
		String str = "";
		// Each call uses up one pending agility line, and only while the counter is above 0.
		if (DQLTshowNum > 0){
			str = "敏捷提升1点";
			DQLTshowNum--;
		}
		if (bShowTxt) {
			showMessage(rl.data.name + "\n" + phaseStr + "\n" + addNature(talentID) + "\n" + str, (byte) 0,
					(byte) 2, false);
			if (bmustLianTi){
				scriptPause();
			}
		}
	}

	/**
	 * @param roleID
	 * @param talentID
	 * @param lv
	 * @param skill
	 */
	public void script_addSpiritNature(int roleID, int talentID, String lv, String skill, boolean bShowTxt) {
		Role rl = (Role) roleTeam.elementAt(roleID);
		rl.TalentCount(talentID);
		rl.refreshNature();
		if (bShowTxt) {
			showMessage(rl.data.name + lv + "\n" + skill + "\n" + addNature(talentID), (byte) 0,
					(byte) 3, false);
			// This overrides the message box size that showMessage set, to fit the longer lvl and
			// skill text.
			messageW = 180;
			messageH = 180;
			scriptPause();
		}
	}

	public String addNature(int id) {
		String strNature = "";
		if (talentDatas[id].hpMax > 0)
			strNature += "生命上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].hpMax + "</c>" + "\n";
		else if (talentDatas[id].hpMax < 0)
			strNature += "生命上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].hpMax + "</c>" + "\n";
		;
		if (talentDatas[id].mpMax > 0)
			strNature += "真气上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].mpMax + "</c>" + "\n";
		else if (talentDatas[id].mpMax < 0)
			strNature += "真气上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].mpMax + "</c>" + "\n";
		;
		if (talentDatas[id].attack > 0)
			strNature += "攻击上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].attack + "</c>" + "\n";
		else if (talentDatas[id].attack < 0)
			strNature += "攻击上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].attack + "</c>" + "\n";
		;
		if (talentDatas[id].defend > 0)
			strNature += "防御上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].defend + "</c>" + "\n";
		else if (talentDatas[id].defend < 0)
			strNature += "防御上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].defend + "</c>" + "\n";
		;
		if (talentDatas[id].crit > 0)
			strNature += "暴击上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].crit + "</c>" + "\n";
		else if (talentDatas[id].crit < 0)
			strNature += "暴击上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].crit + "</c>" + "\n";
		;
		if (talentDatas[id].miss > 0)
			strNature += "闪避上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].miss + "</c>" + "\n";
		else if (talentDatas[id].miss < 0)
			strNature += "闪避上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].miss + "</c>" + "\n";
		;

		// This drops the trailing newline. At least one stat of the talent must be nonzero, or the
		// end index is -1.
		strNature = strNature.substring(0, strNature.length() - 1);
		return strNature;
	}




    public void startMusic(String file) {
        this.startMusic(file, true);
    }

    public void startMusic(String file, boolean bLoop) {
        curMusicFile = file;
        // With volume 0, only the file is remembered, so the no-argument startMusic can play it
        // once volume is raised.
        if (musicVolume > 0) {
            String str = "/mid/" + file + ".mid";
            if (music == null) {
                music = new Sound(str, "audio/midi", bLoop);
            } else if (music.soundFile.compareTo(str) != 0) {
                music.setSound(str, "audio/midi", bLoop);
            }

            music.setVolume(musicVolume);
            music.start();
        }
    }

    public void startMusic() {
        if (curMusicFile != null) {
            startMusic(curMusicFile);
        }
    }

    public void closeMusic() {
        if(music != null){
            music.close();
            // Cleared so the next start builds a new Sound.
            music = null;
        }
    }

    public void loadGameSet() {
        RecordStore rs = null;
        ByteArrayInputStream bin = null;
        DataInputStream din = null;
        try {
            // Record 1 holds every setting. The read order here must match the write order in
            // saveGameSet field for field: a byte, two ints, six booleans, a byte. Note that
            // bBuyFly comes before bBuyPet. Reordering either side breaks existing saves.
            String RECODRNAME = "TianZhuSet";
            rs = RecordStore.openRecordStore(RECODRNAME, true);
            // An empty store skips the read, so every setting keeps its field default.
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);

                bin = new ByteArrayInputStream(data);
                din = new DataInputStream(bin);

                musicVolume = din.readByte();
                buyMoneyCount = din.readInt();
                buyDouQiCount = din.readInt();
                bBuyMust = din.readBoolean();
                bBuyFly = din.readBoolean();
                bBuyPet = din.readBoolean();
                bDouQiReduce = din.readBoolean();
                bDoubleExp = din.readBoolean();
                bDoubleMoney = din.readBoolean();
                smsBuyMustSentNum = din.readByte();

                data = null ;
                din.close();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) din.close();
                if (bin != null) bin.close();
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // ///////////////////////////////////////////////////////////////
    public void saveGameSet() {
        RecordStore rs = null;
        ByteArrayOutputStream bout = null;
        DataOutputStream dout = null;
        try {
            String RECODRNAME = "TianZhuSet";
            rs = RecordStore.openRecordStore(RECODRNAME, true);
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            dout.writeByte(musicVolume);
            dout.writeInt(buyMoneyCount);
            dout.writeInt(buyDouQiCount);
            dout.writeBoolean(bBuyMust);
            dout.writeBoolean(bBuyFly);
            dout.writeBoolean(bBuyPet);
            dout.writeBoolean(bDouQiReduce);
            dout.writeBoolean(bDoubleExp);
            dout.writeBoolean(bDoubleMoney);
            dout.writeByte(smsBuyMustSentNum);
            dout.flush();
            bout.flush();

            byte[] b = bout.toByteArray();
            // A new store gets this record from addRecord, which RMS numbers 1. After that it is
            // overwritten in place, so the store only ever holds one record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (dout != null) {
                    dout.close();
                }
                if (bout != null) {
                    bout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawStartMusic(Graphics g) {
        if(coverImg != null){
            Tool.drawImage(g, coverImg, 0, 0, 0);
            // Dims the cover on the fixed 320x240 screen before the dialog is drawn.
            Tool.fillAlphaRect(g, 0x88000000, 0, 0, 320, 240);
        }
        drawBgRect(g, 0, 0, 320, 240, true);
        Common.setUIClip(g);
        String str = "是否开启音乐？";
        Common.dotFont.drawString(g, str, (320 - Common.dotFont.stringWidth(str)) >> 1, 96, SCENE_NAME_COLOR, (byte) (0));

        str = "开启";
        // The two answers sit at the left and right bottom corners, 18 pixels in and 5 above the
        // bottom edge.
        Common.dotFont.drawString(g, str, 18, 240 - Common.dotFont.getHeight() - 5, -1, 0xff0000ff, (byte) 2);
        str = "关闭";
        Common.dotFont.drawString(g, str, 320 - Common.dotFont.stringWidth(str) - 18, 240 - Common.dotFont.getHeight() - 5, -1, 0xff0000ff, (byte) 2);

    }


    /**
     * Maps a skill to its position in skillDatas by sortID, or -1 when no entry matches.
     */
    int getSkillSrcID(SkillData sd) {
		for (int i = 0; i < skillDatas.length; i++) {
			if (sd.sortID == skillDatas[i].sortID) {
				return i;
			}
		}
		return -1;
	}


	private int cpID = 131; //游戏p_id
	private String gameID = "304";
	private String channelID = "Z600"; //大码

	/**
	 * This is stored in the settings record, so it survives restarts.
	 */
	byte smsBuyMustSentNum;

	/**
	 * These are the values for smsType.
	 */
	public static final byte SMS_BUY_MUST = 0;
    public static final byte SMS_MONEY = 1;
    public static final byte SMS_DOUQI = 2;
    public static final byte SMS_RELIVE = 3;
    public static final byte SMS_KILLALL = 4;
    public static final byte SMS_FLY = 5;
    public static final byte SMS_DOUQIREDUCE = 6;
    public static final byte SMS_PET= 7;
    public static final byte SMS_LVUP= 8;

    byte smsType;
    ScrollStyledText smsST;
    String smsContent;
   int smsPriceTotal;
   int smsPricePer;

    //接受短信信息
    byte preSmsState;
	int smsSentNumTotal, smsSentNum;

	private QQSMS qqSms;
	private int feeMode;
	private String freeCode;
	private String freeDest;
	private String term;
	private String channelFirst;
	private String channelSecond;
	private String interChannel;
	private String QQ;

	 private void initQQSms(){

		 qqSms = new QQSMS(DoMidlet.instance);
		 //获取计费方式
		 feeMode = qqSms.getFeeMode();
		 //获取上传的替换PID短信号码
		 String[] freesms = qqSms.getFreeCode();
		 // The first entry is the code and the second is the destination. Both stay null when
		 // nothing is returned.
		 if(freesms != null){
			freeCode = freesms[0];
			freeDest = freesms[1];
		 }
		//获取产品名称
		 term = qqSms.getTerm();
		//获取备通道信息1
		 channelFirst = qqSms.getChannelFirst();
		//获取备通道信息2
		 channelSecond = qqSms.getChannelSecond();
		//获取跨平台通道信息
		 interChannel = qqSms.getInterChannel();
		//获取cp客服QQ
		QQ = qqSms.getQQ();

		System.out.println("freeCode = " + freeCode);
		System.out.println("freeDest = " + freeDest);
		System.out.println("term = " + term);
		System.out.println("channelFirst = " + channelFirst);
		System.out.println("channelSecond = " + channelSecond);
		System.out.println("interChannel = " + interChannel);
		System.out.println("QQ = " + QQ);
	}
}
