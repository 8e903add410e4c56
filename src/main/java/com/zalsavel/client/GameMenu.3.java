package com.zalsavel.client;

import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;

/**
 * Holds the state of the in-game menus, including bag, equipment, skills, tasks, shop and inlay.
 * cycle() advances only the widgets used by the current state.
 */
public class GameMenu {

    /**
     * 装备需求等级名称，按装备等级/10取
     */
    public static final String[] sTR_EQUIP_LV = {"御师", "天师", "天尊", "天宗", "天精", "天虚", "天道", "天王", "天帝", "天神"};

    /**
     * 描述文字的默认样式
     */
    public static final Style STYLE_NATURE_EQUIP = new Style(0xffffff, 0x00000, (byte) 0);
    /**
     * 当前状态
     */
    public byte state;
    public int describeH;               //描述文字高度

    //背包
    private int itemLabel;          // 当前背包栏位
    //物品界面
    GameRectPack itemPack;       //背包包装器
    ScrollStyledText itemDescribe;     //物品描述器
    Item naItem;                //当前物品

    //装备界面
    public final static String[] STR_EQUIP_COLOUR={"<c=ffffff,000000,1>","<c=05e200,000000,1>",
                                        "<c=8000af,000000,1>","<c=ff6600,000000,1>",};

    Equip naEquip;              //当前装备

    GameRectPack partPack;       //部位包装器
    private int roleIndex;      //当前操作人物
    private int partIndex;      //当前部位
        public int[] StongenatureNor=new int[6];//装备属性数值
        public String[] str_EquipNature;
        int EquipNatureNum;

    //技能界面
    SkillData naSkillData;      //当前的技能
    XList skillList;
    ScrollStyledText skillDescribe;
    public int sk_roleIndex;     //当前操作人物

    private XList taskList;
    private String[] tatlePromp = new String[3];
    GameRectPack shopPack;

        /**
         * Counts members whose MP is neither partly drained nor, when nonzero, below max. Members
         * at full MP or at exactly 0 count. The result equals the team size when nobody has
         * partial MP loss.
         */
        public int getRoleTeamLoseMp() {
        int num=0;
        for(int i=0;i<Game.roleTeam.size();i++){
            Role role=(Role)Game.roleTeam.elementAt(i);
            if(role.mp<role.mpMaxFinal&&role.mp!=0){
               ++num;
            }
        }
        return Game.roleTeam.size()-num;
    }
        /**
     * 计算换上该装备后的角色属性
     * @param equip
     * @return int[0]：生命int[1]：蓝int[2]：攻击int[3]：防御int[4]：闪避int[5]：暴击
     */
    public int[] upDataEquipNature(Equip equip) {
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        int[] na = new int[6];
        EquipData[] eq = new EquipData[5];
        for (int j = 0; j < eq.length; j++) {
            if (role.equips[j] != null) {
                eq[j] = role.equips[j].data;
            }
            // The candidate's data replaces whatever sits in its part slot, so getSuitNature sees
            // the set as it would be after the swap.
            eq[equip.data.partType] = equip.data;
        }
        // suit is read at indices 0, 1 and 3 to 6, so it must hold at least seven entries. Index 2
        // is never read here.
        int[] suit = getSuitNature(eq);
        int[] nature = new int[6];
        if (equip != null) {
            // Stats of the worn piece with the same type are subtracted. If several match, the
            // last one wins. If none match, na stays all zero and nothing is taken off.
            for (int i = 0; i < role.equips.length; i++) {
                if (role.equips[i] != null) {
                    if (role.equips[i].data.type == equip.data.type) {
                        na[0] = role.equips[i].data.hpMax;
                        na[1] = role.equips[i].data.mpMax;
                        na[2] = role.equips[i].data.attackMax;
                        na[3] = role.equips[i].data.defend;
                        na[4] = role.equips[i].data.miss;
                        na[5] = role.equips[i].data.doubleHurt;
                    }
                }
            }
            // Example: hpMaxFinal 500, worn piece hpMax 80, candidate hpMax 120 and suit[0] 30
            // give 500 - 80 + 120 + 30 = 570.
            nature[0] = role.hpMaxFinal - na[0] + equip.data.hpMax + suit[0];
            nature[1] = role.mpMaxFinal - na[1] + equip.data.mpMax + suit[1];
            nature[2] = role.attackMaxFinal - na[2] + equip.data.attackMax + suit[3];
            nature[3] = role.defFinal - na[3] + equip.data.defend + suit[4];
            nature[4] = role.missFinal - na[4] + equip.data.miss + suit[5];
            nature[5] = role.critFinal - na[5] + equip.data.doubleHurt + suit[6];
            // suit[] is the full set bonus after the swap, so any set bonus already in the role's
            // final values is removed to avoid counting it twice. In the example, suitHp 20 gives
            // 550.
            if (role.suitHp > 0) {
                nature[0] = role.hpMaxFinal - na[0] + equip.data.hpMax + suit[0] - role.suitHp;
            }
            if (role.suitMp > 0) {
                nature[1] = role.mpMaxFinal - na[1] + equip.data.mpMax + suit[1] - role.suitMp;
            }
            if (role.suitAttMax > 0) {
                nature[2] = role.attackMaxFinal - na[2] + equip.data.attackMax + suit[3] - role.suitAttMax;
            }
            if (role.suitDef > 0) {
                nature[3] = role.defFinal - na[3] + equip.data.defend + suit[4] - role.suitDef;
            }
            if (role.suitMiss > 0) {
                nature[4] = role.missFinal - na[4] + equip.data.miss + suit[5] - role.suitMiss;
            }
            if (role.suitCrit > 0) {
                nature[5] = role.critFinal - na[5] + equip.data.doubleHurt + suit[6] - role.suitCrit;
            }
            // Only upper caps apply: hp and mp at 99999, attack and defence at 9999, miss and crit
            // at 100. Negative results pass through unchanged.
            if (nature[0] > 99999) {
                nature[0] = 99999;
            }
            if (nature[1] > 99999) {
                nature[1] = 99999;
            }
            if (nature[2] > 9999) {
                nature[2] = 9999;
            }
            if (nature[3] > 9999) {
                nature[3] = 9999;
            }
            if (nature[4] > 100) {
                nature[4] = 100;
            }
            if (nature[5] > 100) {
                nature[5] = 100;
            }
        }
        return nature;
    }
    public void getRoleNature() {
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        natureNor[0] = role.hpMaxFinal;
        natureNor[1] = role.mpMaxFinal;
        natureNor[2] = role.attackMaxFinal;
        natureNor[3] = role.defFinal;
        natureNor[4] = role.missFinal;
        natureNor[5] = role.critFinal;
    }
     /**
      * Entries are filled in the fixed order of the checks below, and only positive fields are
      * listed. EquipNatureNum is the count of valid entries. str_EquipNature is reallocated on
      * each call, but StongenatureNor is not, so its slots past the count keep values from earlier
      * calls.
      */
     public void getEquipNature(Equip ep){
         EquipNatureNum=0;
         str_EquipNature=new String[6];
         if(ep.data.hpMax>0){
            StongenatureNor[EquipNatureNum] = ep.data.hpMax;
            str_EquipNature[EquipNatureNum] = "血  ";
            EquipNatureNum++;
         }
         if(ep.data.mpMax>0){
            StongenatureNor[EquipNatureNum] = ep.data.mpMax;
            str_EquipNature[EquipNatureNum] = "蓝  ";
            EquipNatureNum++;
         }
         if(ep.data.attackMax>0){
            StongenatureNor[EquipNatureNum] = ep.data.attackMax;
            str_EquipNature[EquipNatureNum] = "攻击";
            EquipNatureNum++;
         }
         if(ep.data.defend>0){
            StongenatureNor[EquipNatureNum] = ep.data.defend;
            str_EquipNature[EquipNatureNum] = "防御";
            EquipNatureNum++;
         }
         if(ep.data.miss>0){
            StongenatureNor[EquipNatureNum] = ep.data.miss;
            str_EquipNature[EquipNatureNum] = "闪避";
            EquipNatureNum++;
         }
         if(ep.data.doubleHurt>0){
            StongenatureNor[EquipNatureNum] = ep.data.doubleHurt;
            str_EquipNature[EquipNatureNum] = "暴击";
            EquipNatureNum++;
         }
         if(ep.data.swim>0){
            StongenatureNor[EquipNatureNum] = ep.data.swim;
            str_EquipNature[EquipNatureNum] = "眩晕";
            EquipNatureNum++;
         }
         if(ep.data.poison>0){
            StongenatureNor[EquipNatureNum] = ep.data.poison;
            str_EquipNature[EquipNatureNum] = "中毒";
            EquipNatureNum++;
         }
         if(ep.data.sleep>0){
            StongenatureNor[EquipNatureNum] = ep.data.sleep;
            str_EquipNature[EquipNatureNum] = "昏睡";
            EquipNatureNum++;
         }
         if(ep.data.onceKill>0){
            StongenatureNor[EquipNatureNum] = ep.data.onceKill;
            str_EquipNature[EquipNatureNum] = "秒杀";
            EquipNatureNum++;
         }
         if(ep.data.agile>0){
            StongenatureNor[EquipNatureNum] = ep.data.agile;
            str_EquipNature[EquipNatureNum] = "敏捷";
            EquipNatureNum++;
         }
     }
    public int[] natureNor = new int[6];           //角色当前属性
    public String strSuit;          //套装属性描述
    public static int uiWidth;
    public final static String[] STR_SUIT_NUM = {"二件:", "三件:", "四件:"}; //套装描述
    ScrollStyledText equipName;
    ScrollStyledText equipDescribe;
    int equipNamelong;
    private int itemRaiseLabel;
    GameRectPack RaiseItemPack;
    GameRectPack InlatStone;
    private int titleTime;//标题跳动
    private int titleToTalTime;//标题跳动总时长
    //==================================================游戏循环

    public void cycle() {
        // Once titleTime reaches titleToTalTime, upDataTitle runs on every frame in place of the
        // increment.
        if(titleTime<titleToTalTime){
            titleTime++;
        }else{
            upDataTitle();
        }
        switch (state) {
            case -7:
                if(equipName!=null){
                    equipName.cycle();
                }
                if(equipDescribe!=null){
                    equipDescribe.cycle();
                }
                break;
            case 2:
            case 9:
                if(skillList!=null){
                    skillList.cycle();
                }
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 4:
            case 20:
                if(itemPack!=null){
                    itemPack.cycle();
                }
                break;
            case 5:
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 7:
            case 8:
                if(partPack!=null){
                    partPack.cycle();
                }
                break;
            case 15:
                if(RaiseItemPack!=null){
                    RaiseItemPack.cycle();
                }
                break;
            case 23:
                // taskList has no null check, so it must be built before state 23 is entered. The
                // same holds for textST in state 33 and shopPack in states 36 to 39.
                taskList.cycle();
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 30:
            case 31:
                if(Game.instance.recordList!=null){
                    Game.instance.recordList.cycle();
                }
                break;
            case 33:
                Game.instance.textST.cycle();
                break;
            case 35:
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                shopPack.cycle();
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
                if(InlatStone!=null){
                    InlatStone.cycle();
                }
                break;
            default:
                break;
        }

    }

    /**
     * talentLv runs from -1 (none) to 9. Game.talent needs at least ten entries, and any level of
     * 9 or more shows entry 9 as the top.
     */
    private void cycleTalentPromp(){
        Role role=(Role)Game.roleTeam.elementAt(0);
        if(role.talentLv==-1){
            tatlePromp[0]="无";
            tatlePromp[1]=Game.talent[role.talentLv+1].name;
            tatlePromp[2]=""+Game.talent[role.talentLv+1].lvUpNum;
        }else if(role.talentLv<9){
            tatlePromp[0]=Game.talent[role.talentLv].name;
            tatlePromp[1]=Game.talent[role.talentLv+1].name;
            tatlePromp[2]=""+Game.talent[role.talentLv+1].lvUpNum;
        }else{
            tatlePromp[0]=Game.talent[9].name;
            tatlePromp[1]="无";
            tatlePromp[2]="";
        }
    }
    //技能
    public void useSkill() {
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        // A group skill applies to every member and costs MP once. A single-target skill costs MP
        // only when its target is below max HP. Every path resets sk_roleIndex and returns to
        // state 9.
        if(naSkillData.targetNum>1){//群体技能
            for (int i = 0; i < Game.roleTeam.size(); i++) {
                Role rl=(Role)Game.roleTeam.elementAt(i);
                rl.skillCure(naSkillData);
            }
            Game.instance.showMessage(role.data.name+"使用了"+naSkillData.name,(byte)0,(byte)0,false);
            role.mp-=naSkillData.mpUsed;
            sk_roleIndex=0;
            state=9;
        }
        else{
            Role rl = (Role) Game.roleTeam.elementAt(sk_roleIndex);
        if (rl.hp < rl.hpMaxFinal) {
            rl.skillCure(naSkillData);
            role.mp -= naSkillData.mpUsed;
            Game.instance.showMessage(role.data.name+"使用了"+naSkillData.name,(byte)0,(byte)0,false);
            sk_roleIndex=0;
            state=9;
        } else {
            Game.instance.showMessage("不需要使用这个技能",(byte)0,(byte)0,false);
            sk_roleIndex = 0;
        state = 9;
        }
        }
    }

    public boolean isUseItem() {//判断能否使用道具
        boolean bDie = false;//人物是否濒临死亡
        boolean bLoseHp = false;//人物是否失血
        // Revive items are checked first. An abnormal-clearing item is then rejected before the
        // stat and heal checks, even if it also raises stats.
        if (naItem.data.relive && (getRoleTeamActive() < Game.roleTeam.size() || bDie)) {//复生
            return true;
        }
        if (naItem.data.abnormal) {//解除异常
            return false;
        }
        if (isUpNature(naItem)) {//提升属性
            return true;
        }
        if (isIstHp(naItem) && (getRoleTeamLoseHp() < Game.roleTeam.size() || bLoseHp)) {//加血
            return true;
        }
        return false;
    }

    public boolean isUpNature(Item item) {//addAttack、addDefend、addHpMax、addMpMax、addCrit、addMiss
        if (item.data.addAttack > 0 || item.data.addDefend > 0 || item.data.addHpMax > 0 || item.data.addMpMax > 0 || item.data.addCrit > 0 || item.data.addMiss > 0) {
            return true;
        }else{
            return false;
        }
    }

    public boolean isIstHp(Item item) {
        if ((item.data.addHpValue > 0 || item.data.addHpRate > 0)&&!naItem.data.relive) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isIstMp(Item item) {
        if ((item.data.addMpValue > 0 || item.data.addMpRate > 0)&&!naItem.data.relive) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isIstSp(Item item) {
        if ((item.data.addsp > 0)&&!naItem.data.relive) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Number of members with hp above 0.
     */
    public int getRoleTeamActive() {
        int num = 0;
        for (int i = 0; i < Game.roleTeam.size(); i++) {
            Role role = (Role) Game.roleTeam.elementAt(i);
            if (role.hp <= 0) {
                ++num;
            }
        }
        return Game.roleTeam.size() - num;
    }

    /**
     * Same rule for HP: members at full HP or at 0 HP count. A value below the team size means at
     * least one living member is hurt.
     */
    public int getRoleTeamLoseHp() {
        int num = 0;
        for (int i = 0; i < Game.roleTeam.size(); i++) {
            Role role = (Role) Game.roleTeam.elementAt(i);
            if(role.hp<role.hpMaxFinal&&role.hp!=0){
                ++num;
            }
        }
        return Game.roleTeam.size()-num;
    }

    public void initSkillLevelUpDescribe() {
        int sw = GameMenu.uiWidth - 10;
        int ih = Common.dotFont.getHeight()+2;
        skillDescribe = new ScrollStyledText(getNextLeveSkill(naSkillData).toDescribe(true), sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        skillDescribe.setScrollParam(120, ih, 2);
    }
//获取下一级技能

    private SkillData getNextLeveSkill(SkillData data) {

        // Assumes the next level of a skill is stored at the following index. The last entry in
        // skillDatas has no successor.
        return Game.skillDatas[data.sortID + 1];
    }

    public void upDataEquipDescribe(Equip equip, int step) {
        if(equip==null){
            return;
        }
        int colourID = equip.data.quality;
        int sw = uiWidth-50;
        int ih = Common.dotFont.getHeight()+2;
        // level/10 indexes the ten rank names, so level must be 0 to 99. For example, level 37
        // gives index 3, "天宗". quality indexes STR_EQUIP_COLOUR, so it must be 0 to 3. strSuit
        // must already be set, to an empty string for a non-suit piece.
        itemDescribe = new ScrollStyledText(STR_EQUIP_COLOUR[colourID]+equip.data.name+"（需"+sTR_EQUIP_LV[equip.data.level/10]+"）"+"</c>\n"+equip.toNature()+strSuit, sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        // The box height is the line count times the row height, which is font height plus 2.
        describeH = itemDescribe.getLineNum() * ih;
        itemDescribe.setScrollParam(describeH,ih, step);
    }
    public void upDataRaiseEquipDescribe(Equip equip, int step) {
        if(equip==null){
            return;
        }
        int colourID = equip.data.quality;
        int sw = uiWidth-50;
        int ih = Common.dotFont.getHeight()+2;
        // Integer division: price 123 shows 24 points.
        String str="喂养度: "+Integer.toString( equip.data.price/5*1)+"点";
        itemDescribe = new ScrollStyledText(STR_EQUIP_COLOUR[colourID]+equip.data.name+"（"+"等级"+equip.data.level+"）"+"</c>\n"+str, sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        describeH = itemDescribe.getLineNum() * ih;
        itemDescribe.setScrollParam(describeH,ih, step);
    }
    public void upDataNatruEquipDescribe(Equip equip, int step) {
        if(equip==null){
            return;
        }
        int colourID = equip.data.quality;
        int sw = uiWidth-50;
        int ih = Common.dotFont.getHeight()+2;
        String str=equip.GetString();
        // Width is measured on the plain text, without the colour tags.
        equipNamelong=Common.dotFont.stringWidth(equip.data.name+"（"+"等级"+equip.data.level+"）");
        equipName=new ScrollStyledText(STR_EQUIP_COLOUR[colourID]+equip.data.name+"（"+"等级"+equip.data.level+"）"+"</c>\n", sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        equipDescribe=new ScrollStyledText(str, sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        describeH = equipName.getLineNum() * ih;
        equipName.setScrollParam(describeH,ih, step);
        // describeH is reused and ends up holding the description height, not the name height.
        describeH = equipDescribe.getLineNum() * ih;
        equipDescribe.setScrollParam(describeH,ih, step);
    }
    public void upDataPartEquip() {
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        if (role.equips[partIndex] != null) {
            naEquip = role.equips[partIndex];

            strSuit = "";
            if (naEquip.data.suitType != -1) {
                strSuit+="\n"+STR_EQUIP_COLOUR[naEquip.data.quality]+"套装属性(额外增加)"+"</c>"+"\n";
                for (int i = 0; i < STR_SUIT_NUM.length; ++i) {
                    // Only the tier whose piece count equals the worn count is shown in green. The
                    // other tiers are grey.
                    if (role.getSuitNum(naEquip.data) == i + 2) {
                        strSuit += STR_SUIT_NUM[i] + "<c=05e300,000000,1>" +getSuitDescribe(Game.getSuit(naEquip, i + 2))+"</c>"+"\n";
                    } else {
                        strSuit += STR_SUIT_NUM[i] + "<c=7c7c7c,000000,1>" +getSuitDescribe(Game.getSuit(naEquip, i + 2))+"</c>"+"\n";
                    }
                }
                // Drops the newline after the last tier line.
                strSuit=strSuit.substring(0,strSuit.length()-1);
            }
            upDataEquipDescribe(naEquip,1);
        } else {
            itemDescribe=null;
        }
    }


    //==================================================刷新各界面
    public void upDataBagEquip() {
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        // eqList is taken from the bag, so nothing here counts as worn and every suit tier is
        // shown grey.
        Vector eqList = Game.bag.matchingEquip(role.equipTypes[partIndex]);
        partPack.upDataSize(eqList.size());
        if (!eqList.isEmpty()) {
            // upDataSize runs first so the focus index stays inside the new list size.
            naEquip = (Equip) eqList.elementAt(partPack.getFocusIndex());
            strSuit = "";
            if (naEquip.data.suitType != -1) {
                strSuit +="\n"+ STR_EQUIP_COLOUR[naEquip.data.quality]+"套装属性(额外增加)"+"</c>"+"\n";
                for (int i = 0; i < STR_SUIT_NUM.length; ++i) {
                    strSuit += STR_SUIT_NUM[i] + "<c=7c7c7c,000000,1>" +getSuitDescribe(Game.getSuit(naEquip, i + 2))+"</c>"+"\n";
                }
                strSuit=strSuit.substring(0,strSuit.length()-1);
            }
            upDataEquipDescribe(naEquip,1);
        } else {
            itemDescribe=null;
        }
    }

    public void upDataBagItem() {
        Vector item = Game.bag.items[itemLabel];
        itemPack.upDataSize(item.size());
        if (!item.isEmpty()) {
            naItem = (Item) item.elementAt(itemPack.getFocusIndex());
            upDataItemDescribe(naItem, 1);
        } else {
            itemDescribe = null;
        }
    }

    public void upDataBagRaiseItem() {
        Vector item = Game.bag.getRaiseItem()[itemRaiseLabel];
        RaiseItemPack.upDataSize(item.size());
        // Label 0 holds items and label 1 holds equipment. Any other label leaves naItem, naEquip
        // and itemDescribe unchanged.
        if(itemRaiseLabel==0){//道具
            if (!item.isEmpty()) {
            naItem = (Item) item.elementAt(RaiseItemPack.getFocusIndex());
            upDataRaiseItemDescribe(naItem, 1);
        } else {
            itemDescribe = null;
        }
        }else if(itemRaiseLabel==1){//装备
            if (!item.isEmpty()) {
            naEquip = (Equip) item.elementAt(RaiseItemPack.getFocusIndex());
            upDataRaiseEquipDescribe(naEquip, 1);
        } else {
            itemDescribe = null;
        }
        }

    }
}
