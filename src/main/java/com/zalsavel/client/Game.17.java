package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.SmsSender;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import com.qq.sms.QQSMS;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Game extends Canvas implements Runnable, ScriptProcessor
{
    boolean bBuyLv;
    String[] RoleLvlelUptext;
    int[] lvXWid;
    int[] lvMax;
    public static String[] strLvName = new String[]
                                           {
            	        					"御师", "天师", "天尊", "天宗", "天精", "天虚", "天道", "天王", "天帝", "天神"
                                           };
	ScrollStyledText xixingMessage;
    
	public static ActionSet asMustXiXing;
    
    public String fightLoseScript = null;
    public static byte state; //本游戏的状态
    private byte scriptContinueGameState;
    public Role role; //主角
    public static Pet[] pet = new Pet[3];
    //背包
    public static Vector bagFire = new Vector();
    public static Vector roleTeam = new Vector();


    String phaseStr = null;

    String[] upLevelStr = null;

    public static final Style STYLE_MESSAGE = new Style(0xffffff, 0, (byte) 0);

    boolean bMessageAlpha = true;
    /**
     *
     *
     *购买材料次数
     *
     *
     */

    public static int buyMoneyCount = 0;
    public static int buyDouQiCount = 0;

    public static boolean bBuyMust;
    public static boolean bBuyRelive;
    public static boolean bBuyPet;
    public static boolean bBuyFly;
    public static boolean bDouQiReduce = false;
    public static boolean bDoubleMoney = false;
    public static String ACTION_PATH = "/action/";
    public Fight2 fight;


    private QQSMS qqSms;
    private int cpID = 131;
    private String gameID = "304";
    private String channelID = "Z600";
    private String sendCode;
    private String sendDest;
    private int feeMode;
    private String term;
    private String channelFirst;
    private String channelSecond;
    private String interChannel;
    private String QQ;
    byte smsBuyMustSentNum;

    byte smsType;
    ScrollStyledText smsST;
    String smsContent;
    int smsPriceTotal;
    int smsPricePer;
    byte preSmsState;

    int smsSentNumTotal;
    int smsSentNum;

	private void getSms(int moneyPer, int moneyTotal, String feeType, String feeID, int doFeeIndex)
	{
		sendCode = null;
		sendDest = null;
		smsPriceTotal = moneyTotal;
		if (feeMode == 0)
		{
			smsPricePer = moneyPer;
			String[] sendSms = qqSms.requestSMS(moneyPer);
			if (sendSms != null)
			{
				sendCode = sendSms[0] + " " + cpID + " " + gameID + " " +
						channelID + " " + channelFirst + " " + channelSecond + " " +
						interChannel + " " + term + " " + QQ + " " + feeType + " " + feeID + " " + channelID;
				sendDest = sendSms[1];
				System.out.println("sendCode = " + sendCode);
				System.out.println("sendDest = " + sendDest);
			}
		}
		else if (feeMode == 1)
		{
			smsPricePer = moneyTotal;
			String[] sendSms = qqSms.getDoFeeCode(doFeeIndex, cpID);
			if (sendSms != null)
			{
				sendCode = sendSms[0];
				sendDest = sendSms[1];
			}
		}
		smsSentNumTotal = smsPriceTotal/smsPricePer;
	}

    public void gotoSmsUI(byte type)
    {
        smsType = type;
        smsSentNum = 0;
        switch (smsType)
        {
            case 0: //开启主剧情
                smsContent =
                		"●开启全部剧情！\n●控制邪魔变身，救霜儿于危难之中。\n●邂逅玲珑，获得美女芳心。\n●超越天神强者，称霸飘渺大陆。\n●成功开启后，重新开始游戏此功能不再要求付费。";
                getSms(2, 4, "01", "01", 2);
                smsSentNum = smsBuyMustSentNum;
                break;
            case 1:
                int money = 20000 + 2000 * (buyMoneyCount + 1);
                smsContent =
                    "●获得20000两银两，并附赠“当前购买次数×2000”数额银两。\n●本次可获得" +
                    money + "两。\n●再赠送 5000个天力！重新开始游戏，将累计购买次数。";
                getSms(2, 2, "06", "02", 1);
                break;
            case 2:
                int douqi = 50000 + 5000 * (buyDouQiCount + 1);
                smsContent =
                    "●打开天力礼包，立即获得50000天力！并附赠“当前购买次数×5000”天力。\n●本次可获得" +
                    douqi + "天力！\n●再附赠3000两银两。\n重新开始游戏，将累计购买次数。";
                getSms(2, 2, "03", "03", 3);
                break;
            case 3:
                smsContent =
                    "●全员阵亡！\n英雄死于小人之手，万分惋惜！不过为时未晚，仅需区区两元，即可全员立刻原地复活！\n●附赠3000两银两！\n●赠送3000个天力！";
                getSms(2, 2, "02", "05", 4);
                break;
            case 4:
                smsContent =
                    "●敌方全灭！！\n●赠送所有角色连升两级！(等级上限为99级)\n●再附赠3000两银两，10潜能！";
                getSms(2, 2, "10", "06", 4);
                break;
            case 5:
                smsContent =
                    "●开启御珠飞行！\n●并附赠5000两银两!\n●赠送3000个天力！\n●载美人，翱翔天际，称霸飘渺！成功开启后，重新开始游戏此功能不再要求付费。";
                getSms(2, 2, "10", "04", 3);
                break;
            case 6:
                smsContent =
                    "●天力消耗减半!\n●天力炼体，使用绝技等等，天力相关系统消耗减半！\n●附赠战斗掉落双倍金钱！\n●再附赠3000两银两！";
                getSms(2, 2, "10", "06", 4);
                break;
            case 7:
                smsContent =
                    "●天兽满级!\n●无需消耗金钱道具喂养，全部天兽直接提升为天阶满级满星，获得天兽最强技能，伴君共闯飘渺大陆！\n●再附赠3000两银两！";
                getSms(2, 2, "10", "07", 4);
                break;
            case 8:
                smsContent =
                    "●角色提升一阶（10星）!\n●还在为突破境界烦恼吗？立即为角色提升一阶（10星），一日成为天下第一不再是梦!\n●再附赠3000两银两！"; 
                getSms(2, 2, "10", "08", 4);
                break;
        }
        smsUpdateInfo();

        preSmsState = state;
        state = 31;
    }

    public  void smsUpdateInfo()
    {
        String str = null;
        str = new String(smsContent);
        str += "\n只需信息费" + smsPriceTotal + "元";
        str += "\n只需发送" + smsSentNumTotal + "条短信";
        str += "\n" + smsPricePer + "元/条（不含通信费）";

        if (smsSentNum != 0 && smsSentNum < smsSentNumTotal)
        {
            str += "\n已发送" + smsSentNum + "条，还需发送" +
                (smsSentNumTotal - smsSentNum) + "条";
        }
        str += "\n是否发送？";

        smsST = new ScrollStyledText(str, 300,
                                     Common.dotFont, STYLE_MESSAGE, (byte) 1);

        smsST.setScrollParam(190, Common.dotFont.getHeight(), 2);
    }

    public void upLevel()
    {
    	if(fight.isUpRank)
    	{
			fight.isUpRank = false;
	        int id;
	        for (int i = 0; i < fight.UpRankTeam.length; i++)
	        {
	            Role role = (Role) Game.roleTeam.elementAt(i %
	                Game.roleTeam.size());
	            if (fight.UpRankTeam[i] != -1)
	            {
	            	id = role.level/ 9;
	            	if (id > 0)
	                {
	            		id--;
	                }
	                if (role.ID == fight.UpRankTeam[i])
	                {
	                	phaseStr = "从" + strLvName[role.level / 10 - 1] + "提升到" + strLvName[role.level / 10];
	                	bmustLianTi = true;
	                	script_addSpiritNature(role.ID,id,true);
	                }
	            }
	        }
    	}
    }

    public void smsHandleKey()
    {
        boolean bSendSuc;
        if (Common.isKeyPressed(10, true)) //back
        {
            state = preSmsState;
            if (smsType == 3)
            {
                if(preSmsState == 20)
                {
                	fight.fightOver();
                	if (fightLoseScript != null)
                	{
	        			scriptFinish();
                		script_call(fightLoseScript);
                		fightLoseScript = null;
                	}
                	else
                	{
                		scriptFinish();
                        gotoUploadScore();
                	}
                }
            }
            else if (smsType == 0)
            {
                buyMustToScene(false);
            }
        }
        else if (Common.isKeyPressed(9, true)) //send
        {
            if (sendCode != null && sendDest != null)
            {
                bSendSuc = SmsSender.sendSMS(sendDest, null, sendCode);
            }
            else
                bSendSuc = false;

            if (bSendSuc)
            {
                smsSentNum++;
                smsUpdateInfo();
                if (smsType == 0)
                {
                    smsBuyMustSentNum++;
                    saveGameSet();
                }
                if (smsSentNum >= smsSentNumTotal)
                {
                	startMusic();
                    state = preSmsState;
                    processBuySuccess();
                    bMessageAlpha = false;
					showMessage("购买成功！wap.share.example分享！", (byte) 1);
                }
            }
            else
            {
            	bMessageAlpha = false;
            	showMessage("短信发送失败！", (byte) 1);
            }
        }
    }

    public void processBuySuccess()
    {
        switch (smsType)
        {
            case 0:
                buyMustToScene(true);
                break;
            case 1:
                //赠送5000天力！
                buyMoneyCount++;
                addMoney(20000 + 2000 * buyMoneyCount);
                addDouQi(5000);
                saveGameSet();
                break;
            case 2:
                buyDouQiCount++;
                addDouQi(50000 + 5000 * buyDouQiCount);
                addMoney(3000);
                break;
            case 3:
                bBuyRelive = true;
                addMoney(3000);
                addDouQi(3000);
                saveGameSet();
                fight.fightRevive();
                break;
            case 5:
                bBuyFly = true;
                addMoney(5000);
                addDouQi(3000);
                saveGameSet();
                break;
            case 6:
                bDouQiReduce = true;
                addMoney(3000);
                bDoubleMoney = true;
                saveGameSet();
                try
                {
                    DoScript.setVar("DouQiReduce", 1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 7:
            	int lv;
                bBuyPet = true;
                for (int i = 0; i < pet.length; i++)
                {
                	lv = 120;
                    pet[i].initData();
                    pet[i].data.attackMax = lv;
                    pet[i].data.level = 0;
                    for (int j = 0; j < lv; j++)
                    {
                        pet[i].UpLevel();
                    }
                }
                
                int petNum = bagFire.size();
                bagFire.removeAllElements();
                for (int i = 0; i < petNum; i++)
                {
                    script_addFire(pet[i].data.sortID);
                }
                addMoney(3000);
                saveGameSet();
                break;
            case 8:
                bBuyLv = true;
                addMoney(3000);
                RoleLvlelUptext = new String[roleTeam.size()];
                upLevelStr = new String[roleTeam.size()];
                lvXWid = new int[roleTeam.size()];
                lvMax = new int[roleTeam.size()];
                for (int i = 0; i < roleTeam.size(); i++)
                {
                    RoleLvlelUptext[i] = "";
                    upLevelStr[i] = "";
                    lvMax[i] = -1;
                    Role role = (Role) roleTeam.elementAt(i);
                    int level = role.level;
                    int ln1 = role.level % 10;//等级的个位数
                    int ln2 = role.level / 10; //等级的十位数
                    if (level >= 99)
                        lvMax[i] = 1;
                    role.addLevel(10, true);
                    role.refreshNature();
                    role.getLvLearnSkill();

                    int id = role.level / 10;
                    if (id > 0)
                    {
                        id--;
                    }
                    int ln3 = role.level % 10;
                    lvXWid[i] = id;
                    RoleLvlelUptext[i] = "";
                    if (!role.learnSkills.isEmpty())
                    {
                        for (int j = 0; j < role.learnSkills.size(); j++)
                        {
                            SkillData skill = (SkillData) role.learnSkills.
                                elementAt(j);
                            role.addSkill(skill);
                            RoleLvlelUptext[i] +=
                                "\n<c=7cfa00,000000,1></c>习得" +
                                skill.toString();
                            
                        }
                    }
                    if (level < 99)
                    {
                        if (ln1 > 0)
                            upLevelStr[i] = "从<c=7cfa00,000000,1>" + ln1 +
                                "星" +
                                strLvName[ln2] + "</c>" + "\n" +
                                "提升到" + "<c=7cfa00,000000,1>" + ln3 + "星" +
                                strLvName[role.level / 10] + "</c>";
                        else if (ln3 > 0)
                            upLevelStr[i] = "从<c=7cfa00,000000,1>" +
                                strLvName[ln2] +
                                "</c>" + "\n" + "提升到" +
                                "<c=7cfa00,000000,1>" + ln3 + "星" +
                                strLvName[role.level / 10] + "</c>";
                        else
                            upLevelStr[i] = "从<c=7cfa00,000000,1>" +
                                strLvName[ln2] + "</c>" + "\n" + "提升到" +
                                "<c=7cfa00,000000,1>" +
                                strLvName[role.level / 10] + "</c>";
                    }
                    else
                        upLevelStr[i] = "等级已满";
                }
                break;
            default:
                break;
        }
    }

    public void drawSmsUI(Graphics g)
    {
        drawBgRect(g, 0, 0, 320, 240, false);
        Common.setUIClip(g);

        smsST.draw(g, 10, 10);
        smsST.cycle();

        Common.setUIClip(g);

        String str = "发送";
        Common.dotFont.drawString(g, str, 10,
                                  240 - Common.dotFont.getHeight() - 5,
                                  0xffff00, 0, (byte) 1);
        str = "取消";
        Common.dotFont.drawString(g, str,
                                  320 - 10 - Common.dotFont.stringWidth(str),
                                  240 - Common.dotFont.getHeight() - 5, 0xffff00,
                                  0, (byte) 1);
    }

    public void buyMustToScene(boolean bBuy)
    {
        bBuyMust = bBuy;
        saveGameSet();
		scriptContinueGameState = 31;
		state = 5;
		scriptContinue();
    }

    boolean bmustLianTi = false;
    public void gotoMustLianTi(){
    	if (asMustXiXing==null)
        {
    		String []strs3={"anjian"};
        	asMustXiXing=createActionSet(Game.ACTION_PATH, "anjian", strs3);
        }
        xixingMessage = new ScrollStyledText("<c=ff0000,000000,1> 0 键</c>使用天力炼体\n强化全队属性",
                                      300,
                                      Common.dotFont, STYLE_MESSAGE, (byte) 0);
        int showMaxH = xixingMessage.getLineNum() *
            Common.dotFont.getHeight();

        xixingMessage.setScrollParam(showMaxH,
                                     Common.dotFont.getHeight(), 2);
        state = 26;
        bmustLianTi = true;
        scriptPause();
    }
    
}
