package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主菜单
 */
public class GameMenu 
{
  public static int uiWidth; //菜单大小
  public static int uiHeight;

  public static final String[] STR_OPTION = {"升级", "取消"};
  public static final String[] STR_DEMOLISH_OPTION = {"普通拆除", "完美拆除"};
  public static final String[] STR_OPTION1 = {"使用", "升级", "取消"};
  public static final String[] STR_OPTION2 = {"使用", "取消"};
  
	private int roleIndex;

  XList skillList; //技能列表
  public int skillOption; //技能使用选项
  SkillData naSkillData; //当前选中的技能
  ScrollStyledText skillDescribe; //技能描述
  public int sk_roleIndex; //技能使用角色

  
  public static final int[] RECT_STYLR_GREEN={6901004, 14595689};
  public static final int[] RECT_STYLR_BLACKBULL={4270867, 4270867};
  public static final int[] RECT_STYLR_BULL={64767, 933745};
  /*
   * 菜单状态标记
   */
  public byte state; 


  private int fireIndex = 0; //顶列花序号
  private int fireOption; //灵花选项
  private int rareLvOption; //花囊或灵性选项


  private Image img_menuNameBack;//菜单标题
  private ActionSet titleAs;//菜单标题图片
  private Image img_num_w, img_num_y; //数字
  private Image img_xiegang_w; //白色斜杠
  
  private Image[] img_head; //头像
  
  private Image[] img_skillLv; //技能层次
  private Image img_font; //字体库
  private Image img_PetYin; //阴影框

  private Image img_selectIcon;//选中项标记
  private Image img_skillIcon; //技能图标
  
  ScrollStyledText itemDescribe;//描述文本
  public Image[] img_pet_option;//灵花菜单背景图片序列
  public Image[] img_pet_raise; //灵花灵性条图片序列
  public ActionSet[] ShowPet;//灵花模型序列


  /**
   * 技能菜单
   *
   * @param g Graphics
   */
  public void drawSkill(Graphics g, int x, int y)
  {
    Common.setUIClip(g);
    // roleIndex must be a valid index into Game.roleTeam.
    Role role = (Role)Game.roleTeam.elementAt(roleIndex);
    //背景
    g.setColor(0x412b13);
    g.fillRect(x, y, uiWidth, uiHeight);
    int ih = 122;
    drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih); 
    drawBlueRect(g, x + 1, y + 16 +  ih, uiWidth - 2, uiHeight - ih -16 );
    if (itemDescribe != null) {
		itemDescribe.draw(g, x + 15, y + 16 + ih + 2);
	}	
 
    Common.setUIClip(g);
    ih = 54;    
    drawBlueBlackRect(g, x + 3, y + 16 +3, uiWidth - 6, ih);
    int skH = 59;
    drawBlueBlackRect(g, x + 3, y + 16 +5 +ih, uiWidth - 6, skH);
    // The three team columns are iw wide but step by iw - 1 so neighbouring frames share an edge.
    // With uiWidth 176, iw is 57 and the step is 56, the same as the selection box step below.
    int iw = (uiWidth - 5) / 3;
    int greenH = 31;
    int yellowH = 34;
    
    for (int i = 0; i < 3; i++) {
  	drawStrokeRect(g, x+4+i*(iw-1), y+16+4, iw, greenH, RECT_STYLR_GREEN);
  	g.setColor(0x594520);
		g.fillRect(x + 5 +i*(iw-1), y + 16 + 4 +greenH, iw-2, yellowH-15);
	}
    //队伍信息
    int hpBackW = 47;
    int hpw=45;
    int mpw=45;
    for (int i=0;i<Game.roleTeam.size();i++){
    	Common.setUIClip(g);
    	// img_head is indexed by team position, so it needs an image for every member.
    	Tool.drawImage(g, img_head[i],  x+10+i*(iw-1), y+16+8, 0);
    	
    	Role rl = (Role)Game.roleTeam.elementAt(i);
		Common.setUIClip(g);
		g.setColor(0x06131f);
		g.fillRect(x + 9+i*(iw-1), y + 16+41 , hpBackW, 5);
		g.fillRect(x + 9+i*(iw-1), y + 16+38 +11, hpBackW, 5);
       	Common.setUIClip(g);
       	// The bar length is hp scaled into 45 px with integer division, e.g. 30 of 60 hp gives 22
       	// px.
       	drawHpRect(g, x+10+i*(iw-1), y+16+42, rl.hp*hpw/rl.hpMaxFinal);
       	drawMpRect(g, x+10+i*(iw-1), y+16+50, rl.mp*mpw/rl.mpMaxFinal);
       	String hpStr=""+rl.hp;
       	// Each digit is taken as 5 px wide, so the current value is shifted left by its own width
       	// to end just before the slash, e.g. 120 needs 15 px.
       	int hpLenght=hpStr.length()*5;//数字长度
       	
    	drawImageNum(g, img_num_w, rl.hp, x+8+hpw/2-hpLenght-1+i*(iw-1), y + 16+35); //血量
    	Tool.drawImage(g, img_xiegang_w, x+8+hpw/2+i*(iw-1)-1, y+16+35, 0);
    	drawImageNum(g, img_num_w, rl.hpMaxFinal, x+9+hpw/2+img_xiegang_w.getWidth()-2+i*(iw-1), y + 16+35);
    	
       	String mpStr=""+rl.mp;
       	int mpLenght=mpStr.length()*5;//数字长度
    	drawImageNum(g, img_num_w, rl.mp, x+8+mpw/2-mpLenght-1+i*(iw-1), y + 16+44); //蓝量
    	Tool.drawImage(g, img_xiegang_w, x+8+mpw/2+i*(iw-1)-1, y+16+44, 0);
    	drawImageNum(g, img_num_w, rl.mpMaxFinal, x+9+mpw/2+img_xiegang_w.getWidth()-2+i*(iw-1), y + 16+44);
	}
    //绘制队员选框
    Common.setUIClip(g);
    
    
    iw = 168;
    ih =26;
    if (state==2)
    {
      drawSelectIcon(g, x + 7 + roleIndex * 56, y + (ih - 5), 52, 27);
    }
    if (state==12){
    	drawSelectIcon(g, x + 7+sk_roleIndex*56, y + (ih-5), 52, 27);

    }
    

    //技能列表
    iw=150;
    ih=15;
    Common.setUIClip(g);
    for (int i = 0; i < 3; i++) {
      drawBlackRect(g, x + 6 , y + 16+ 65 + i * (ih+1), iw, ih);
    }
    
    if (skillList!=null) {
	  for (int i =0;i<skillList.getItemNumShown();i++) {
		  int index= i+skillList.getFirstIndexShown();  
	        // The list only holds positions, and the data comes from role.skillsMenu at the same
	        // index. Both must list the same skills in the same order.
	        SkillData skData = (SkillData) role.skillsMenu.elementAt(index);
	        Common.setUIClip(g);
	        // Every possible level gets an empty mark 8 px apart, and a filled mark is drawn over
	        // the ones the skill has reached.
	        for (int j = 0;j<skData.maxLv;j++) {
	            Tool.drawImage(g, img_skillLv[1],
	            		           x+105+8* j, y+16+69+ i * ih, 0);
	            if (j<skData.level) {
		            Tool.drawImage(g, img_skillLv[0],
			            		    x+105+8*j, y+16+69+ i * ih, 0);
				}
			}
	        Tool.drawTile(g, img_skillIcon, skData.iconID, 12,12,0, x+8, y+16+67+ i * (ih+1));
	
		}
	    int[] fomat={0xfeff4c,0,1};
	    int[] focusFomat={0xfeff4c,0,1};
	    // In states 9 and 10 the focused skill is drawn in red instead of yellow.
	    if (state==9 || state==10) {
	    	focusFomat[0] = 0xff0000; 
		}
	    skillList.draw(g, x + 35, y + 16+65, fomat, focusFomat, (byte) 1);
		   
	    //绘制滚动条
	    int barH = 47;
	    int skillRow = 0;
	    // The row count passed to the scroll bar is the item count minus one, raised to 1 when the
	    // list has a single item.
	    skillRow = skillList.getItemNum()-1;
	    if(skillRow == 0) {
	    	skillRow = 1;
	    }
	    	 
	    drawScrollBar(g,x +160, y + 16+65, barH, skillRow, skillList.getFocusIndex());
	}
    //技能选项
    
    if (state == 10)
    {
      drawSkillOption(g, x + 59, y + 75, skillOption);
    }
    else if (state == 12)
    {
      Common.setUIClip(g);
      if (naSkillData.targetNum > 1)
      {
    	  for (int i = 0;i<Game.roleTeam.size();i++) {
    	  }
      }
    }
    
    drawButton(g, x, y);
    //标题
    Common.setUIClip(g);
    Tool.drawImage(g, img_menuNameBack,
    		       x + (uiWidth - img_menuNameBack.getWidth()) / 2, y-8, 0);
    titleAs.drawFrame(g, 15, x + uiWidth/2+5, y + 5, false);
  }
 
  /**
   * 技能升级
   *
   * @param g Graphics
   * @param x int
   * @param y int
   */
  public void drawSkillLevelUp(Graphics g, int x, int y)
  {
	    Common.setUIClip(g); 
	    g.setColor(0x412b13);
	    g.fillRect(x, y, uiWidth, uiHeight);
	    drawBlueRect(g, x + 1, y + 16, uiWidth - 2, uiHeight- 16);
	    drawStrokeRect(g, x + 3, y + 16+2, uiWidth - 6, uiHeight-16-6, RECT_STYLR_BLACKBULL);
	    
	    // Both labels are drawn from img_font with the same character list, and every character of
	    // each label occurs in that list.
	    Tool.drawImageString(g, img_font, "升级价格","等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+9,y+16+2+120, 0, 0);
	    drawImageNum(g, img_num_y, naSkillData.levelPrice, x + 69, y + 16 +6 +120);
	    
	    Tool.drawImageString(g, img_font, "金钱","等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+9,y+16+2+15+120, 0, 0);
	    drawImageNum(g, img_num_y, Game.bag.money, x + 69, y + 16 +6+15 +120);
	    skillDescribe.draw(g, x + 5, y+16+2);
	    drawButton(g, x, y);
	    titleAs.drawFrame(g, 15, x + uiWidth/2+5, y + 5, false); 
  }

  /**
   * 技能确认
   *
   * @param g Graphics
   * @param x int
   * @param y int
   */
  public void drawSkillOption(Graphics g, int x, int y, int index)
  {
    Common.setUIClip(g);
    // The options offered depend on whether the skill can be used and whether it can be upgraded.
    // index must fit the array chosen here. When neither is true, no box is drawn.
    if (isSkillUse())
    {
      if (isSkillLevel())
      {
        drawOptionRect(g, x, y, STR_OPTION1, index);
      }
      else
      {
        drawOptionRect(g, x, y, STR_OPTION2, index);
      }
    }
    else
    {
      if (isSkillLevel())
      {
        drawOptionRect(g, x, y, STR_OPTION, index);
      }
    }

  }

  public void drawDemolishOption(Graphics g, int x, int y, int index) {
		Common.setUIClip(g);
		drawOptionRect(g, x, y, STR_DEMOLISH_OPTION, index);
  }
  
  public void drawItemOption(Graphics g, int x, int y, int index)
  {
    Common.setUIClip(g);
    drawOptionRect(g, x, y, STR_OPTION2, index);
  }
  //灵花菜单
  public void drawPetOption(Graphics g, int x, int y, int index){
	    Common.setUIClip(g);
	    drawOptionRect(g, x, y, STR_OPTION, index);
  }

  //菜单绘制
  public void drawOptionRect(Graphics g, int x, int y, String[] option, int index) {
     // The box is four dotFont widths plus 10 wide and one row per option plus 9 tall. For
     // example, with a font height of 12, two options give 13 * 2 + 9 = 35.
     int dw = Common.dotFont.getWidth() * 4 + 10;
     int ih = Common.dotFont.getHeight() + 1;
     int dh = ih * option.length + 9;
     drawStrokeRect(g, x, y, dw, dh, RECT_STYLR_BULL);

     for (int i = 0; i < option.length; i++) {
	       if (i == index) 
	        {
	          Common.dotFont.drawString(g, option[i], x + (dw - Common.dotFont.stringWidth(option[i])) / 2,
	                    y + i * ih + 5, 0xff0000, 0, (byte) 1);
	          Tool.drawImage(g, img_selectIcon,
	              x + 32 + (dw - Common.dotFont.stringWidth(option[i])) / 2, y + i * (ih + 4) + 5, 0);
	        }
	        else
	        {
		  Common.setUIClip(g);
		  Common.dotFont.drawString(g, option[i], x + (dw - Common.dotFont.stringWidth(option[i])) / 2,
	                                    y + i * ih + 5, 0xffff3b, 0, (byte) 1);
	        }
	     }
  }


  public void drawPetRaise(Graphics g, int x, int y) {


  }

  //灵花菜单绘制
  public void drawPet(Graphics g, int x, int y)
  {
    Common.setUIClip(g);
    //背景
    g.setColor(0x412b13);
    g.fillRect(x, y, uiWidth, uiHeight);

    Common.setUIClip(g);
    int px = x;
    Common.setUIClip(g);
    drawBlueRect(g, x, y+15, uiWidth, 157);
    drawBlueRect(g, x, y+15+157, uiWidth, uiHeight-172);
    for (int j=0;j<3;j++){
      px = x + j * 58 + 1;
      Pet pet = null;
      // Slots past the end of Game.bagFire keep pet null and are drawn as empty frames.
      if(Game.bagFire.isEmpty()) {
        pet = null;
      } else {
        if(j < Game.bagFire.size()) {
        pet=(Pet)Game.bagFire.elementAt(j);
        }
      }
      int ih = 15;
      Common.setUIClip(g);
      // The focus highlight is drawn only when there is at least one pet.
      if ((fireIndex == j) && Game.bagFire.size() > 0) {
        Tool.fillRect(g, px+1 , y + 2 + ih, uiWidth / 3 - 2, 86, 0x096751, 0x1c9377, true);
        Tool.fillRect(g, px+3, y + 4 + ih, uiWidth / 3 - 6, 82, 0x33cc99, 0x33cc99, true);

      } else {
        Tool.fillRect(g, px+1 , y + 2 + ih, uiWidth / 3 - 2, 86, 0xdcb669, 0x432c17, true);

      }
      //绘制模型
      if (pet != null) {
    	ShowPet[j].drawFrameCycle(g, 0, Tool.countTimes, px+20, y+16+55, false);
	  }


      int yinY = 96; //精灵阴影Y坐标
      yinY = 66;
      if(Role.pet != null) {
        Tool.drawImage(g, img_PetYin,  x + 38 + Role.pet.data.sortID * 60, yinY, 0);
      }
      
      int pl = 0;
      if(pet == null) {
        pl = 0;
      } else {
       pl = pet.data.level;
      }
      
      // The level is grouped by tens and then by threes into a quality tile, e.g. level 75 gives 7
      // and quality 2. Level 120 or more is forced to 3, the last of the four tiles cut from
      // img_pet_option[3].
      int level = pl/10;

      int quality = level / 3;//灵花品质转换
      
      //灵花菜单背景
      int img_w = img_pet_option[3].getWidth();
      int img_h = img_pet_option[3].getHeight();
      if (pl >= 120) {
	      quality = 3;
      }
      Tool.drawImage(g, img_pet_option[2], px, y+ih, 0);
      
      //品质背景
      if (j<=(Game.bagFire.size() - 1)) {
	      Tool.drawTile(g, img_pet_option[3], quality, img_w/4, img_h, 0, px+7, y+8+ih);
	      //灵性条
	      Common.setUIClip(g);
	      // Capping at 11 keeps the index inside the 12-entry steps table. The table repeats
	      // 1,2,3, so the mark count is level % 3 + 1, e.g. level 7 gives 2 marks.
	      if (level >= 12) {
		      level = 11;
	      }
	      int[] steps = {1,2,3,1,2,3,1,2,3,1,2,3};
	      int l = steps[level];
	      int lw, lh;
	      lw = img_pet_option[5].getWidth();
	      lh = img_pet_option[5].getHeight() ;
	      for (int i = 0; i < l; i++) {
	         Tool.drawImage(g, img_pet_option[4],  px + 15+img_w/4 + i * (img_pet_option[4].getWidth()+2), y+6+ih, 0);
		      }
	      //等级个位数的刻度，前5格画在第一行，其余画在第二行
	      int lv = pl % 10;
	      if (pl >= 120) {
	          lv = 10;
	      }
	      int stepw = 15+img_w/4;
	      int steph = img_pet_option[5].getHeight() + 2;
	      int lv_id = 0;
	      for (int i = 0; i < lv; i++) {
	        if (i > 4) {
	          // From the sixth mark on, stepw pulls the row back by five cells and steph moves it
	          // down a row, so marks 5 to 9 sit under marks 0 to 4, 3 px further right, using tile
	          // 1.
	          stepw = -(5 * (lw/2 + 1)) + 18 + img_w/4;
	          steph = (img_pet_option[5].getHeight() + 2) * 2-1;
	          lv_id = 1;
	        }
	        Tool.drawTile(g, img_pet_option[5], lv_id, lw/2, lh, 0, px + i * (lw/2 + 1) + stepw -1, y + 16 + (steph) + ih -7);
	      }
    }

      //攻击
      int rh = 70;
      Common.setUIClip(g);
      Tool.fillRect(g, px + 3,y+16+rh, 52, 16, 0x3a1a00, 0x3a1a00, true);
      Common.dotFont.drawString(g, "攻", px + 5, y + 16+ rh + 2, -463454);
      int att;
      if(pet == null) {
        att = 0;
      } else {
       att = pet.data.attackMax;
      }
      String temp = Integer.toString(att);
      Tool.fillRect(g, px+16, y+16+rh+1, 40, 14,  0x594721, 0x594721, true);
      // The attack digits are centred in a 40 px box. A digit is taken as one tenth of the
      // img_num_w width.
      drawImageNum(g, img_num_w, att, px+16+ (40-temp.length()*(img_num_w.getWidth()/10))/2, y+16+rh+5);
      
      //灵性条
      Common.setUIClip(g);
      int rw = img_pet_raise[1].getWidth();
      int rah = img_pet_raise[1].getHeight();
      Common.setUIClip(g);
      Tool.drawTile(g, img_pet_raise[1], 0, rw/4, rah, 0, px+3, y+16+rh-5);
      // The raise frame is a left cap, 16 middle tiles 3 px apart and a right cap at +48.
      for (int i = 0; i < 16; i++) {
	      Common.setUIClip(g);
	      Tool.drawTile(g, img_pet_raise[1], 1, rw/4, rah, 0, px+6+i*3, y+16+rh-5);
      }
      Common.setUIClip(g);
      Tool.drawTile(g, img_pet_raise[1], 3, rw/4, rah, 0, px+5+48, y+16+rh-5);
      if(pet != null) {
        int r = pet.data.nowRaise;
        int ur = pet.data.raiseNumber;
        if (r > 0) {
          Common.setUIClip(g);
          Tool.drawTile(g, img_pet_raise[0], 0, 1, 4, 0, px+6, y+16+rh-4);
        // The fill width is nowRaise scaled into 52 px, e.g. 30 of 60 gives 26 px. Segments are
        // drawn one per pixel after a start cap, and a closing cap is added only once the value
        // reaches raiseNumber.
        int raise_barNumpe = (r * 52 / ur);
          for (int i = 0; i < raise_barNumpe; i++) {
	          Common.setUIClip(g);
	          Tool.drawTile(g, img_pet_raise[0], 1, 1, 4, 0, px+6 + i, y+16+rh-4);
          }
          if (r >= ur) {
	          Tool.drawTile(g, img_pet_raise[0], 0, 1, 4, 0, px+6 + raise_barNumpe, y+16+rh-4);
          }
        }
        temp = Integer.toString(r);
              
        Common.setUIClip(g);
        // The current value moves 3 px left per digit and the maximum moves right, so both stay
        // clear of the slash.
        drawImageNum(g, img_num_w, r, px+21 - (temp.length() * 3), y + 16+ rh -8);
        Common.setUIClip(g);
        drawImageNum(g, img_num_w, ur, px+28 + (temp.length()), y + 16+ rh -8);
        Tool.drawImage(g, img_xiegang_w, px+24 + (temp.length()), y+16+ rh -8, 0);
      }
    

      
      if (state == 14) {
        drawPetOption(g, px + 59, y + 105, rareLvOption);
      }

    int opx = px - 1;
    Common.setUIClip(g);

     int opy = 88;
    int rareBackH = img_pet_option[1].getHeight() / 2;
    Tool.fillRect(g, px + 1, y + 16+opy, 56, 64, 0x432c17, 0x432c17, true);
    for (int i = 0; i < 3; i++) {
      Tool.drawTile(g, img_pet_option[1], 0,  img_pet_option[1].getWidth(), rareBackH,
            0,  opx + 4, y +16+ opy + i * (rareBackH + 1));
      // The pressed frame of an option is shown only in state 13, for the focused slot and the
      // selected option.
      if ((state == 13) && (fireIndex == j) && (fireOption == i)) {
        Common.setUIClip(g);
        Tool.drawTile(g, img_pet_option[1], 1,  img_pet_option[1].getWidth(), img_pet_option[1].getHeight()/2,
                      0,  opx + 4, y +16+ opy + i * (rareBackH + 1));
      }
      Tool.drawTile(g, img_pet_option[0], i, img_pet_option[0].getWidth(), img_pet_option[0].getHeight()/3, 0, opx + 16, y +16+opy+3 + i * (rareBackH + 1));
     }
    //等级提升描述
    if (state == 16) {
      drawPetLvAff(g, x, y+60);
    }
    //帮助信息描述
    Common.setUIClip(g);
    Common.setUIClip(g);
    if (state == 13 || state == 3 || state ==16) {
       itemDescribe.draw(g, x + 8, y+16+opy+rareBackH*3+6);
    }
    }
    //标题
    Tool.drawImage(g, img_menuNameBack,
    		       x + (uiWidth - img_menuNameBack.getWidth()) / 2, y-8, 0);
    titleAs.drawFrame(g, 16, x + uiWidth/2+5, y + 5, false);
  }

  //灵花等级提升效果
  public void drawPetLvAff(Graphics g, int x, int y)
  {
	    // fireIndex must be a valid index into Game.bagFire when state 16 is drawn.
	    Pet pet = (Pet)Game.bagFire.elementAt(fireIndex);
		Common.setUIClip(g); 
		drawStrokeRect(g, x, y, uiWidth, uiHeight/3, RECT_STYLR_BLACKBULL);
		
		int levelNum = pet.data.raiseNumber;
		Common.dotFont.drawString(g, "需要金钱:"+levelNum, x + (uiWidth - Common.dotFont.stringWidth("需要金钱:"+levelNum)) / 2, y + 10, 0xffff3b, 0x1937, (byte) 1);
		Common.dotFont.drawString(g, "持有金钱:"+Game.bag.money, x + (uiWidth - Common.dotFont.stringWidth("需要金钱:"+Game.bag.money)) / 2, y + 35, 0xffff3b, 0x1937, (byte) 1);
		drawLvAndReturn(g, x, y-uiHeight+uiHeight/3);
  }
}
