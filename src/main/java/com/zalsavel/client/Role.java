/*
 * Keeps one character's numbers, worn equipment, skill lists and animation state, and derives the
 * effective stats that combat and display read. Base values come from RoleData in initData and
 * grow step by step in setLevel through refreshGrowUp. refreshNature then adds equipment, gem
 * stones, item-raised limits, talent and suit bonuses into the *Final fields and caps them.
 * setLevel, changeEquip and removeEquip each end by calling refreshNature, and it also rebuilds
 * gemSkills. The learned-skill list stays sorted by sortID and holds at most one skill per
 * contrastType; Game.bag, Game.suitDatas and the static pet are shared with the rest of the game.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Tool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Title: Role类</p>
 * <p>
 * 玩家或怪物角色
 * </p>
 * <p>Description:角色数值操作 </p>
 */

public class Role extends MapSprite {
    /** 最大级数 */
    public static final byte LV_MAX = 99;
    /** 生命与魔法上限的最大数 */
    public static final int LIFE_NUM_MAX = 99999;
    /** 最大攻击数 */
    public static final int ATT_NUM_MAX = 9999;
    /** 最大特殊属性数 */
    public static final int NATURE_NUM_MAX = 100;
    /** 天赋中间段所需等级 */
    public static final int TALENT_LEVEL = 10;
    /** 角色数据 */
    public RoleData data;
    //装备
    public static final byte EQUIP_PART_WEAPON = 0;
    public static final byte EQUIP_PART_ARMOR = 1;
    public static final byte EQUIP_PART_JEWELRY = 2;
    public static final byte EQUIP_PART_HAT = 3;
    public static final byte EQUIP_PART_SHOES = 4;
    /**
     * Size of equips and equipTypes; the EQUIP_PART_* constants 0..4 index both arrays.
     */
    public static final int EQUIP_NUM = 5;
    /** 装备栏 */
    public Equip[] equips = new Equip[EQUIP_NUM];
    /** 装备种类 */
    public byte[] equipTypes = new byte[EQUIP_NUM];
    /** 宠物 */
    public static Pet pet;
    /** 当前经验值 */
    public int curExp, nextExp;
    //各种属性的上限数值
    /**体力上限*/
    public int toplimitHp;
    /**魔力上限*/
    public int toplimitMp;
    /**攻击上限*/
    public int toplimitAtt;
    /**防御上限*/
    public int toplimitDef;
    /**暴击上限*/
    public int toplimitCrit;
    /**闪避上限*/
    public int toplimitMiss;

    //装备套装增加数值
    /**套装提高体力*/
    public int suitHp;
    /**套装提高魔力*/
    public int suitMp;
    /**套装提高最小攻击数值*/
    public int suitAtt;
    /**套装提高最大攻击*/
    public int suitAttMax;
    /**套装提高防御*/
    public int suitDef;
    /**套装提高闪避*/
    public int suitMiss;
    /**套装提高暴击*/
    public int suitCrit;
    /**套装提高体技*/
    public int suitAgile;

    /**记录ID*/
    public int recordID;
    /** 等级 */
    public int level;
    /** 体力 */
    public int hp;
    /** 体力上限 */
    public int hpMax;
    /**
     * Effective HP ceiling set by refreshNature from hpMax plus equipment, stones, toplimitHp,
     * talent and suit, capped at LIFE_NUM_MAX; addHp, fullStatus and skillCure clamp against this,
     * not hpMax.
     */
    public int hpMaxFinal;
    /** 魔力 */
    public int mp;
    /** 魔力上限 */
    public int mpMax;
    /**
     * Effective MP ceiling built like hpMaxFinal and capped at LIFE_NUM_MAX.
     */
    public int mpMaxFinal;
    /** 攻击 */
    public int attack;
    /**
     * Minimum attack after bonuses; toplimitAtt and TalentAttack are added to both this and
     * attackMaxFinal.
     */
    public int attackFinal;
    /** 攻击上限 */
    public int attackMax;
    /**
     * Maximum attack after bonuses, capped at ATT_NUM_MAX; getFinalAtt reports this value.
     */
    public int attackMaxFinal;
    /** 防御 */
    public int def;
    public int defFinal;
    /** 暴击率 */
    public int crit;
    /**
     * Crit after bonuses, capped at ATT_NUM_MAX rather than NATURE_NUM_MAX.
     */
    public int critFinal;
    /** 秒杀 */
    public int onceKill;
    public int onceKillFinal;
    /** 闪避率 */
    public int miss;
    /**
     * Miss after bonuses, capped at NATURE_NUM_MAX (100).
     */
    public int missFinal;
    /** 水属性 */
    public int swim;
    /**
     * Only base plus equipment feed swimFinal, poisonFinal and onceKillFinal; no talent, suit or
     * item limit applies.
     */
    public int swimFinal;
    /** 毒属性 */
    public int poison;
    public int poisonFinal;
    /** 异常破坏 */
    public byte immuneType;

    public byte agile;
    /**
     * Computed in int and cast to byte, so a sum above 127 wraps negative.
     */
    public byte agileFinal;

    /** 天赋加成 */
    //当前天赋级数
    public int talentLv = -1;
    /** 体力成长 */
    public int TalentHpMax;
    /** 魔力成长 */
    public int TalentMpMax;
    /** 攻击成长 */
    public int TalentAttack;
    /** 防御成长 */
    public int TalentDefend;
    /** 暴击率成长 */
    public int TalentCrit;
    /** 闪避率成长 */
    public int TalentMiss;

    /**玩家使用*/
    public boolean bShowSword;
    /**
     * True while swordCurPosIndex is 6 or more; set in cycleAction to choose whether the sword is
     * in front of the sprite.
     */
    boolean bSwordFront;
    /**
     * Twelve points of an orbit around the sprite, paired index by index with SWORD_D_Ys;
     * drawSword scales x by 7 and y by 2, so index 2 gives offset (7, -6).
     */
    static final int[] SWORD_D_Xs = {3, 2, 1, 0, -1, -2, -3, -2, -1, 0, 1, 2};
    static final int[] SWORD_D_Ys = {0, -2, -3, -4, -3, -2, 0, 2, 3, 4, 3, 2};

    /** 当前剑道点序号 */
    int swordCurPosIndex;
    /** 剑道点序号 */
    int swordNextPosIndex;
    /** 升级显示 */
    public boolean bShowLevelUp;
    /** 升级显示时间 */
    int showLevelUpTime;
    /** 战斗序号 */
    public byte order = 1;

    /** 属性序号 */
    public int propIndex;


    /** 技能列表 */
    public Vector skills = new Vector();
    /** 战斗技能列表 */
    public Vector skillsMenu = new Vector();
    /** 魔力技能列表 */
    public Vector mp_skill = new Vector();
    /** sp技能列表 */
    public Vector sp_skill = new Vector();
    /** 学习技能列表 */
    public Vector learnSkills = new Vector();
    /** 宝石技能 */
    public Vector gemSkills = new Vector();
    /** 学习技能光标位置 */
    public int skillIndex;
    /** 技能幻化序号 */
    public int skillHuan;



    /** 创建一个角色 */
    public Role() {
        // level starts at 0 here, so setLevel(1) takes its level-1 branch: curExp 0, nextExp 1*1+3
        // = 4, with no growth steps and no RoleData needed.
        initCountTime();
        setLevel(1);
        type = 0;
    }

    public Role(RoleData data) {
        initCountTime();
        type = 0;

        // data must be set before initData and before checkSkillToLearn, which both read it.
        this.data = data;
        initData();
        // initData already set level to 1, so this only resets experience (curExp 0, nextExp 4)
        // and refreshes the Final values.
        setLevel(1);

        //添加相应级数要学的技能
        checkSkillToLearn();
    }

    /**
     * Copies base stats from data and fills current hp and mp to their base maxima; weapon and
     * armor slot types come from the role data, the other three slots get fixed types that
     * changeEquip checks against.
     */
    public void initData() {
        sortID = data.sortID;
        ID = data.sortID;

        equipTypes[EQUIP_PART_WEAPON] = data.weaponType;
        equipTypes[EQUIP_PART_ARMOR] = data.armorType;
        equipTypes[EQUIP_PART_JEWELRY] = EquipData.EQUIP_TYPE_JEWELRY;
        equipTypes[EQUIP_PART_HAT] = EquipData.EQUIP_TYPE_HAT;
        equipTypes[EQUIP_PART_SHOES] = EquipData.EQUIP_TYPE_SHOES;

        level = 1;
        hp = data.hp;
        hpMax = data.hp;

        mp = data.mp;
        mpMax = data.mp;

        attack = data.attack;
        attackMax = data.attackMax;
        def = data.defend;
        crit = data.doubleHurt;
        miss = data.miss;
        agile = data.agile;

        // Derives the Final values before any level growth, so the role is usable right after
        // construction.
        refreshNature();

        bCheckMapBlock = true;
    }

    public void loadRes() {
        // Requires data to be set; initAct runs after the resources load.
        loadRes(data.actionFile, data.imageFiles);
        initAct();
    }

    /**
     * Swaps the RoleData and IDs without re-reading stats, unlike initData.
     */
    public void setData(RoleData data) {
        this.data = data;
        sortID = data.sortID;
        ID = data.sortID;
    }

    /** 检查防具修正 */
    public void checkProperty() {
        if (equips[EQUIP_PART_ARMOR] == null) {
            return;
        }
    }

    /**
     * 检查该角色能够学会的技能
     * do 将学会的技能加入到这个角色的技能列表
     */
    public void checkSkillToLearn() {
        // Each skillLearnData row holds the required level at index 0 and skill IDs after it;
        // every skill of every row at or below the current level goes through addSkill, which
        // refuses duplicates and keeps the list sorted.
        for (int i = 0; i < data.skillLearnData.length; i++) {
            if (data.skillLearnData[i][0] <= level) {
                for (int j = 1; j < data.skillLearnData[i].length; j++) {
                    addSkill(Game.getSkillData(data.skillLearnData[i][j]));
                }
            }
        }
    }

    /**
     * 当角色升级,就要把新学习的技能显示在升级界面
     */
    public void getLvLearnSkill() {
        // Reads the same rows as checkSkillToLearn but fills learnSkills for the level-up screen
        // instead of the real skill list.
        learnSkills.removeAllElements(); //要先删除原有元素
        for (int i = 0; i < data.skillLearnData.length; i++) {
            if (data.skillLearnData[i][0] <= level) {
                for (int j = 1; j < data.skillLearnData[i].length; j++) {
                    addLearnSkill(Game.getSkillData(data.
                            skillLearnData[i][j]));
                }
            }
        }
    }

    /**
     * A skill with a higher sortID and the same contrastType displaces the older one from skills
     * itself; a same-type entry with an equal or higher sortID makes the call return false without
     * listing it.
     */
    public boolean addLearnSkill(SkillData skill) {
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (sk.sortID < skill.sortID && sk.contrastType == skill.contrastType) {
                //更新技能
                removeSkill(sk);
            } else if (sk.contrastType == skill.contrastType) {
                return false;
            }
        }

        learnSkills.addElement(skill);
        return true;
    }

    /**
     * Rebuilds skillsMenu as a new Vector: learned skills that cost MP, then gem skills that cost
     * MP or SP; when both source lists are empty it returns false and leaves the old menu in
     * place.
     */
    public boolean setMenuShowSkill() {
        if (skills.isEmpty() && gemSkills.isEmpty()) {
            return false;
        }

        skillsMenu = new Vector();
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (sk.mpUsed > 0) {
                skillsMenu.addElement(sk);
            }
        }
        for (int i = 0; i < gemSkills.size(); i++) {
            SkillData sk = (SkillData) gemSkills.elementAt(i);
            if (sk.mpUsed > 0 || sk.spUsed > 0) {
                skillsMenu.addElement(sk);
            }
        }
        return true;
    }

    /** 增加一个技能 */
    public boolean addSkill(SkillData skill) {
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (sk.sortID < skill.sortID && sk.contrastType == skill.contrastType) {
                //更新技能
                removeSkill(sk);
            } else if (sk.contrastType == skill.contrastType) {
                return false;
            }
        }

        // Stays 0 for an empty list, so the first skill is inserted at index 0.
        int insertIndex = 0;
        // Finds the first entry with a larger sortID; e.g. sortIDs [2, 5, 9] and new 6 give index
        // 2, while a new 10 ends at -1 and is appended.
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (skill.sortID < sk.sortID) {
                insertIndex = i;
                break;
            } else {
                insertIndex = -1;
            }
        }

        if (insertIndex != -1) {
            skills.insertElementAt(skill, insertIndex);
        } else {
            skills.addElement(skill);
        }
        return true;

    }

    /** 增加一个技能 */
    public boolean addSkill(SkillData skill, int place) {
        // Rejects a skill whose sortID is already learned; place must be between 0 and
        // skills.size() or insertElementAt throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (sk.sortID == skill.sortID) {
                return false;
            }
        }
        skills.insertElementAt(skill, place);
        // Keeps the battle menu in step with the manual insert.
        setMenuShowSkill();
        return true;
    }

    /** 删除一个技能 */
    public SkillData removeSkill(SkillData skill) {
        // Matches by sortID and returns the removed list instance, which may be a different object
        // than the argument; null when nothing matched.
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (sk.sortID == skill.sortID) {
                skills.removeElementAt(i);
                return sk;
            }
        }
        return null;
    }

    /** 取得一个技能在列表中的序号 */
    public int getSkillPlace(SkillData skill) {
        // Returns 0 when the skill is absent, the same value as a match at the first position.
        for (int i = 0; i < skills.size(); i++) {
            SkillData sk = (SkillData) skills.elementAt(i);
            if (sk.sortID == skill.sortID) {
                return i;
            }
        }
        return 0;
    }

    /** 角色动作序列 */
    public boolean act(byte act) {
        // Asking for the running action is a no-op and returns false.
        if (actID == act) {
            return false;
        }

        // A new action starts only once the current one is finished; stand and walk are marked
        // finished at once, so they can be interrupted right away while other actions block
        // changes until they end.
        if (bActFinished) {
            actID = act;
            curFrameIndex = 0;
            if (actID == ACT_STAND
                    || actID == ACT_WALK) {
                bActFinished = true;
            } else {
                bActFinished = false;
            }

            //对于循环动画就设定某循环播放的初始时间
            curActionLoopTotalTime = -1;

            updateFrameCurData();
            return true;
        }
        return false;
    }

    public void setDir(byte dir) {
        // Negative directions are ignored.
        if (dir < 0) {
            return;
        }
        curDir = dir;
        // Passing false only moves the target point, so cycleAction glides the sword there one
        // step per cycle.
        setSwordPos(false);
    }

    public void showSword(boolean bShow) {
        if (!bShowSword && bShow) {
            // Coming from hidden to shown, the sword snaps straight to its target instead of
            // gliding.
            setSwordPos(true);
        }
        bShowSword = bShow;
    }

    public void setSwordPos(boolean bSet) {
        // Directions 0 and 2 aim at point 0 (behind), other directions at point 6 (in front).
        if (curDir == 0 || curDir == 2) {
            swordNextPosIndex = 0;
        } else {
            swordNextPosIndex = 6;
        }
        if (bSet) {
            swordCurPosIndex = swordNextPosIndex;
        }
    }

    public void updateFrameCurData() {
        if (actionSet == null) {
            return;
        }
        // Each action owns four direction entries, so the index is actID*4 + curDir; e.g. actID 2
        // facing 1 reads entry 9.
        curAction = actionSet.actionDatas[ (actID << 2) + curDir];
        curFrame = actionSet.frameDatas[curAction.frameID[curFrameIndex]];
        this.curVy = curAction.vY[curFrameIndex];
        // A mirrored sprite moves the opposite way horizontally, so the frame's x speed is
        // negated.
        if (bMirror) {
            curVx = -curAction.vX[curFrameIndex];
        } else {
            curVx = curAction.vX[curFrameIndex];
        }
    }

    /** 下一个动作 */
    public void processNextAction() {
        curFrameIndex++;
        // Past the last frame the outcome depends on curActionLoopTotalTime: 0 loops endlessly, a
        // positive value loops that many times then calls initAct, and a negative value leaves the
        // index past the end except for stand and walk, which restart.
        if (curFrameIndex >= curAction.frameNum) { //为动作最后一帧且动作结束
            if (curActionLoopTotalTime == 0) { //为无间隔循环
                curFrameIndex = 0;
            } else if (curActionLoopTotalTime > 0) { //为有间隔循环
                curActionLoopTime++;
                if (curActionLoopTime < curActionLoopTotalTime) { //为一次间隔循环未完成
                    curFrameIndex = 0;
                } else { //为此间隔循环完成
                    initAct();
                }
            } else { //不为循环动画
                if (actID == ACT_STAND || actID == ACT_WALK) {
                    curFrameIndex = 0;
                }
            }
        }
    }

    public void cycleActionCurData() {
        // An index past the last frame, left by processNextAction for a finished non-looping
        // action, resets through initAct instead of reading frame data out of range.
        if (curFrameIndex >= curAction.frameNum) {
            initAct();
        } else {
            updateFrameCurData();
        }
    }

    public void cycleAction() {
        cycleActionCurData();
        // The sword moves one orbit point per cycle, wrapping at 12, until it reaches its target;
        // from 0 to 6 it takes six cycles.
        if (swordCurPosIndex != swordNextPosIndex) {
            swordCurPosIndex++;
            swordCurPosIndex %= SWORD_D_Xs.length;
        }
        if (swordCurPosIndex < 6) {
            bSwordFront = false;
        } else {
            bSwordFront = true;
        }
    }

    public void drawSword(Graphics g, int drawX, int drawY) {
        if (!bShowSword) {
            return;
        }
        int sx = SWORD_D_Xs[swordCurPosIndex];
        int sy = SWORD_D_Ys[swordCurPosIndex];
        // Stretches the orbit wide and flat, then adds a vertical bob taken from Tool.WAVE_POS,
        // stepping once every two ticks of Tool.countTimes.
        sx *= 7;
        sy *= 2;
        sy += Tool.WAVE_POS[ (Tool.countTimes >> 1) % Tool.WAVE_POS.length];
    }

    public void drawBack(Graphics g, int drawX, int drawY) {
        if (bDisappear) {
            return;
        }
    }

    public void drawFront(Graphics g, int drawX, int drawY) {
        if (bDisappear) {
            return;
        }
        if (bShowLevelUp) {
        }
    }

    /** 取得信息 */
    public String getInfo() {
        // Shows current HP and MP against the base hpMax and mpMax, not the Final maxima.
        String info = "LV " + level;
        info += "\n生命 " + hp + "/"
                + hpMax;
        info += "\n魔法 " + mp + "/" + mpMax;
        return info;
    }

    /** 设置等级 */
    public void setLevel(int lev) {
        int bfLevel = level;
        level = lev;

        // Level 1 resets experience: curExp 0 and nextExp 4.
        if (level == 1) {
            curExp = 0;
            nextExp = (level * level) + 3;
        } else {
            // Applies growth once per level gained and subtracts each threshold from curExp; e.g.
            // 1 to 3 subtracts 4 then 7 and ends with nextExp 3*3+3 = 12. A lower or equal level
            // skips the loop and changes no stats.
            for (int i = 1; i <= (level - bfLevel); i++) {
                int upLevel = bfLevel + i;
                int percent = getPerCent(upLevel); //取出当前等级所对应的经验百分比
                refreshGrowUp(upLevel);
                curExp -= nextExp;
                nextExp = (upLevel * upLevel) + percent;
            }
        }
        // Experience left negative by the subtractions is floored at 0.
        curExp = curExp > 0 ? curExp : 0;

        // The cap is checked after the loop, so growth for every step past LV_MAX has already been
        // applied.
        if (level > LV_MAX) {
            level = LV_MAX;
            curExp = 0;
            nextExp = 100;
        }

        // Rebuilds the Final values and pulls hp and mp down to them after the growth steps
        // refilled them.
        refreshNature();
    }

    /** 增加等级 */
    public void addLevel(int lv, boolean bShowLv) {
        setLevel(level + lv);

        if (bShowLv) {
            showLevelUp();
        }
    }

    /** 升级显示 */
    public void showLevelUp() {
        bShowLevelUp = true;
        showLevelUpTime = 0;
    }

    /** 加血 */
    public void addHp(int value) {
        // Only the upper bound is enforced; a negative value can take hp below zero.
        hp += value;
        if (hp > hpMaxFinal) {
            hp = hpMaxFinal;
        }
    }

    /** 加魔法 */
    public void addMp(int value) {
        mp += value;
        if (mp > mpMaxFinal) {
            mp = mpMaxFinal;
        }
    }

    public void addSp(int value) {

    }

    /** 加经验值 */
    public void addExp(int exp) {
        // No level-up happens here; bLevelUp and getLevelNum compare curExp with nextExp for that.
        curExp += exp;
    }

    //计算升级后的属性
    public int[] levelUpNature(int lv) {
        // Same arithmetic as refreshGrowUp without changing the role, for previewing: index 0 HP
        // max, 1 MP max, 2 attack, 3 defense. With lv 4 and hpGrowUp 5 the HP max rises by 4+5-2 =
        // 7.
        int[] nature = new int[4];
        nature[0] = hpMax + (lv + data.hpGrowUp) - (lv / 2);
        nature[1] = mpMax + (lv + data.mpGrowUp) - (lv / 2);
        // Integer division by attackGrowUp (and defendGrowUp below), so those data values must be
        // nonzero; with attackGrowUp 2 and lv 4 the gain is 1+2+20 = 23.
        int upAtt = 1 + lv / data.attackGrowUp + 20;
        nature[2] = attack + upAtt;
        int upDef = 1 + lv / data.defendGrowUp + 10;
        nature[3] = def + upDef;
        return nature;
    }

    //计算升级属性
    public void refreshGrowUp(int lv) {
        // Raises the base maximum and refills hp and mp to it; refreshNature later clamps them to
        // the Final maxima.
        hp = hpMax = hpMax + (lv + data.hpGrowUp) - (lv / 2);
        mp = mpMax = mpMax + (lv + data.mpGrowUp) - (lv / 2);
        int upAtt = 1 + lv / data.attackGrowUp + 20;
        attack += upAtt;
        // Minimum and maximum attack rise by the same amount.
        attackMax += upAtt;
        int upDef = 1 + lv / data.defendGrowUp + 10;
        def += upDef;
    }

    /** 是否升级 */
    public boolean bLevelUp() {
        if (curExp >= nextExp) {
            return true;
        }
        return false;
    }

    /** 取得可升级数目 用于升级*/
    public int getLevelNum() {
        // Simulates the setLevel loop on copies without changing state; e.g. level 1, curExp 12,
        // nextExp 4 counts 2 levels (12-4 = 8 reaches 7, 8-7 = 1 falls short of 12).
        int exp = curExp;
        int nExp = nextExp;
        int lv = level;
        int i = 0;
        while (exp >= nExp) {
            i++;
            lv++;
            //所加的百分比就是下一等级对应的经验
            int percent = getPerCent(lv);
            exp -= nExp;
            nExp = (lv * lv) + percent;
        }
        return i;
    }

    //取得当前级数对应的百分比
    private int getPerCent(int level) {
        int per = 0;
        // Added to level squared for the next threshold: 3 up to level 9, 30 for 10-29, 300 for
        // 30-49, 3000 for 50-69, 7000 beyond; level 10 therefore needs 100+30 = 130.
        if (level <= 9) {
            per = 3;
        } else if (level >= 10 && level < 30) {
            per = 30;
        } else if (level >= 30 && level < 50) {
            per = 300;
        } else if (level >= 50 && level < 70) {
            per = 3000;
        } else {
            per = 7000;
        }
        return per;
    }

    /** 刷新特殊属性 */
    public void refreshNature() {
        //装备加成子集
        int[] nature = new int[11];
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                // Stone values are read by index: 0 adds to max attack, 1 to defense, 2 to HP max
                // and 3 to MP max.
                int[] stoneNature = equips[i].getStoneNature();
                nature[0] += equips[i].data.hpMax + stoneNature[2];
                nature[1] += equips[i].data.mpMax + stoneNature[3];
                nature[2] += equips[i].data.doubleHurt;
                nature[3] += equips[i].data.attackMin;
                nature[4] += equips[i].data.attackMax + stoneNature[0];
                nature[5] += equips[i].data.defend + stoneNature[1];
                nature[6] += equips[i].data.miss;
                nature[7] += equips[i].data.swim;
                nature[8] += equips[i].data.poison;
                nature[9] += equips[i].data.onceKill;
                nature[10] += equips[i].data.agile;
            }
        }

        //装备套装加成
        refreshSuit();
        hpMaxFinal = hpMax + nature[0] + toplimitHp + TalentHpMax + suitHp;
        mpMaxFinal = mpMax + nature[1] + toplimitMp + TalentMpMax + suitMp;
        critFinal = crit + nature[2] + TalentCrit + toplimitCrit + suitCrit;
        attackFinal = attack + nature[3] + toplimitAtt + TalentAttack + suitAtt;
        attackMaxFinal = attackMax + nature[4] + toplimitAtt + TalentAttack +
                suitAttMax;
        defFinal = def + nature[5] + toplimitDef + TalentDefend + suitDef;
        missFinal = miss + nature[6] + toplimitMiss + TalentMiss + suitMiss;
        swimFinal = swim + nature[7];
        poisonFinal = poison + nature[8];
        onceKillFinal = onceKill + nature[9];
        agileFinal = (byte) (agile + nature[10] + suitAgile);

        // Caps run after summing, then the gem-skill list follows the current equipment.
        upDataLimits();
        refreshGemSkills();
    }

    /** 刷新角色各项属性的上限 */
    public void upDataLimits() {
        // Caps bound each value from above only; negative sums pass through.
        if (hpMaxFinal > LIFE_NUM_MAX) {
            hpMaxFinal = LIFE_NUM_MAX;
        }
        if (mpMaxFinal > LIFE_NUM_MAX) {
            mpMaxFinal = LIFE_NUM_MAX;
        }
        if (critFinal > ATT_NUM_MAX) {
            critFinal = ATT_NUM_MAX;
        }
        if (attackFinal > ATT_NUM_MAX) {
            attackFinal = ATT_NUM_MAX;
        }
        if (attackMaxFinal > ATT_NUM_MAX) {
            attackMaxFinal = ATT_NUM_MAX;
        }
        if (defFinal > ATT_NUM_MAX) {
            defFinal = ATT_NUM_MAX;
        }
        if (missFinal > NATURE_NUM_MAX) {
            missFinal = NATURE_NUM_MAX;
        }
        if (swimFinal > NATURE_NUM_MAX) {
            swimFinal = NATURE_NUM_MAX;
        }
        if (poisonFinal > NATURE_NUM_MAX) {
            poisonFinal = NATURE_NUM_MAX;
        }
        if (onceKillFinal > NATURE_NUM_MAX) {
            onceKillFinal = NATURE_NUM_MAX;
        }

        // A lowered maximum, for instance after unequipping, drags current hp and mp down with it.
        if (hp > hpMaxFinal) {
            hp = hpMaxFinal;
        }
        if (mp > mpMaxFinal) {
            mp = mpMaxFinal;
        }
    }

    public void refreshSuit() {
        // suitID holds each slot's suit or -1 for an empty slot; type and num collect the distinct
        // suits and their piece counts.
        int[] suitID = new int[equips.length];
        int[] num = new int[equips.length];
        int[] type = new int[equips.length];

        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                suitID[i] = equips[i].data.suitType; //取得身上每件装备的套装ID
            } else {
                suitID[i] = -1;
            }
            num[i] = 0;
            type[i] = -1;
        }

        int index = 0;
        int counter = 0;
        // Each pass takes the first remaining suit ID, records it in type[index] with its count in
        // num[index], and marks those slots -1; it ends when every slot is -1.
        do {
            counter = 0;
            //找出当前数组中不为-1 的ID
            int tp = 0;
            // Picks the first still-unclaimed suit ID; once all slots are -1, tp stays 0 and
            // matches nothing.
            for (int i = 0; i < suitID.length; i++) {
                if (suitID[i] != -1) {
                    tp = suitID[i];
                    break;
                }
            }

            //扫描数组一遍，得到与当前装备含有相同套装ID的数量
            for (int i = 0; i < suitID.length; i++) {
                if (tp == suitID[i]) {
                    type[index] = suitID[i];
                    num[index]++;
                    suitID[i] = -1;
                }
            }
            for (int i = 0; i < suitID.length; i++) {
                if (suitID[i] == -1) {
                    counter++;
                }
            }
            index++;
        } while (counter < suitID.length);

        // A suit bonus applies only when the count matches a table entry exactly; the bonuses of
        // all matching groups are added up, starting from none.
        suitHp = suitMp = suitAtt = suitAttMax = suitDef = suitMiss = suitCrit = suitAgile = 0;
        for (int i = 0; i < type.length; i++) {
            if (type[i] != -1) {
                for (int j = 0; j < Game.suitDatas.length; j++) {
                    //判断套装ID是不是一样,并且套装个数是不是一样
                    if (type[i] == Game.suitDatas[j].type &&
                        num[i] == Game.suitDatas[j].num) {
                        suitHp += Game.suitDatas[j].hpMax;
                        suitMp += Game.suitDatas[j].mpMax;
                        suitAtt += Game.suitDatas[j].attack;
                        suitAttMax += Game.suitDatas[j].attackMax;
                        suitDef += Game.suitDatas[j].defend;
                        suitMiss += Game.suitDatas[j].miss;
                        suitCrit += Game.suitDatas[j].doubleHurt;
                        suitAgile += Game.suitDatas[j].agile;
                    }
                }
            }
        }
    }

    /**
     * Counts worn pieces sharing data's suit; a null argument gives 0.
     */
    public int getSuitNum(EquipData data) {
        if (data == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                if (equips[i].data.suitType == data.suitType) {
                    num++;
                }
            }
        }
        return num;
    }

    /** 技能使用，治疗 */
    public void skillCure(SkillData data) {
        hp += data.addHpValue;
        //按最大生命的百分比加血
        hp += data.addHpRate * hpMaxFinal / 100;

        if (hp > hpMaxFinal) {
            hp = hpMaxFinal;
        }
    }

    /**
     * Restores HP and MP by flat plus percent amounts and permanently raises the toplimit fields;
     * those limits only reach the Final values at the next refreshNature call.
     */
    public boolean itemUseToMe(Item item) {
        //使用物品时长数生命
        int hp = item.data.addHpValue + (item.data.addHpRate * hpMaxFinal / 100);
        int mp = item.data.addMpValue + (item.data.addMpRate * mpMaxFinal / 100);
        int sp = item.data.addsp;

        addHp(hp);
        addMp(mp);
        addSp(sp);

        //增加各项属性上限
        toplimitHp += item.data.addHpMax;
        toplimitMp += item.data.addMpMax;
        toplimitAtt += item.data.addAttack;
        toplimitDef += item.data.addDefend;
        toplimitCrit += item.data.addCrit;
        toplimitMiss += item.data.addMiss;

        // Returns true when Game.bag.addItem(item.data, -1) reports a positive result.
        if (Game.bag.addItem(item.data, -1) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void changeEquip(int eqIndex, Equip eq) {
        // Indices outside 0..4 are ignored.
        if (eqIndex < 0
                || eqIndex >= EQUIP_NUM) {
            return;
        }
        // The current piece goes back to the bag when the slot is emptied or a piece of the
        // slot's type replaces it.
        if (equips[eqIndex] != null
                && (eq == null || eq.data.type == equipTypes[eqIndex])) {
            Game.bag.addEquip(equips[eqIndex], 1);
        }

        // A piece whose type does not match the slot leaves the slot and bag untouched; a matching
        // one is worn and passed to the bag with -1.
        if (eq != null) {
            if (eq.data.type == equipTypes[eqIndex]) {
                equips[eqIndex] = eq;
                Game.bag.addEquip(eq, -1);
            }
        } else {
            equips[eqIndex] = null;
        }

        // Runs for every in-range call, including refused swaps.
        refreshNature();
    }

    public boolean IsCanAddSkill(int skillId) {
        // Returns false when a gem skill with this sortID is already listed, so two pieces
        // carrying one skill add it once.
        for (int i = 0; i < gemSkills.size(); i++) {
            SkillData sk = (SkillData) gemSkills.elementAt(i);
            if (skillId == sk.sortID) {
                return false;
            }
        }
        return true;
    }

    public void refreshGemSkills() {
        // Rebuilt from scratch from the pieces whose skillID is 0 or above.
        gemSkills.removeAllElements();
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                if (equips[i].skillID >= 0) {
                    //加到技能里
                    if (IsCanAddSkill(equips[i].skillID)) {
                        SkillData sk = Game.getSkillData(equips[i].
                                skillID);
                        gemSkills.addElement(sk);
                    }
                }
            }
        }
    }

    public int getEquip(EquipData equipData) {
        int equipNum = 0;
        // Counts worn pieces with this exact sortID, not suit.
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                if (equips[i].data.sortID == equipData.sortID) {
                    equipNum++;
                }
            }
        }
        return equipNum;
    }

    public void removeEquip(EquipData data) {
        if (data == null) {
            return;
        }

        // Every slot holding this sortID is emptied, and each adds a new Equip(data) to the bag
        // instead of the worn instance.
        for (int i = 0; i < EQUIP_NUM; i++) {
            if (equips[i] != null) {
                if (equips[i].data.sortID == data.sortID) {
                    equips[i] = null;
                    Game.bag.addEquip(new Equip(data), 1);
                }
            }
        }

        refreshNature();
    }

    public boolean getPartEquip(int partID) {
        // partID must be 0..4 or the array access throws.
        if (equips[partID] != null) {
            return true;
        }

        return false;
    }


    /**
     * A negative index clears the shared pet and the map pet; otherwise the pet is taken from
     * Game.bagFire at that index and Pet.setMapPet places it.
     */
    public static void changePet(int raeIndex) {
        if (raeIndex < 0) {
            pet = null;
            Game.mapPet = null;
            Game.instance.deletMapPet();
        } else {
            pet = (Pet) Game.bagFire.elementAt(raeIndex);
            Pet.setMapPet(raeIndex);
        }
    }

    /**
     * True whenever a pet is set.
     */
    public static boolean bRareEquip() {
        if (pet != null) {
            return true;
        }

        return false;
    }

    public void fullStatus() {
        // Refills to the effective maxima, so refreshNature must have run first.
        hp = hpMaxFinal;
        mp = mpMaxFinal;
    }

    public int getFinalLv() {
        return level;
    }

    public int getFinalHp() {
        return hpMaxFinal;
    }

    public int getFinalMp() {
        return mpMaxFinal;
    }

    public int getFinalAtt() {
        return attackMaxFinal;
    }

    public int getFinalDef() {
        return defFinal;
    }

    public int getFinalCrit() {
        return critFinal;
    }

    /**
     * 天赋加属性
     * @param id 此参数为天赋内容ID
     */
    public void TalentCount(int id) {

        // Adds up across calls, so applying one id twice doubles its bonus; the totals reach the
        // Final values at the next refreshNature, and id must index Game.talentDatas.
        TalentHpMax += Game.talentDatas[id].hpMax;
        TalentMpMax += Game.talentDatas[id].mpMax;
        TalentAttack += Game.talentDatas[id].attack;
        TalentDefend += Game.talentDatas[id].defend;
        TalentCrit += Game.talentDatas[id].crit;
        TalentMiss += Game.talentDatas[id].miss;

    }

}
