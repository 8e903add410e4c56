/*
 * Runs one battle skill from release to finish. releaseSkill loads the skill's action set through
 * the shared Fight2.resCacheFight cache, records the caster and its targets, and builds particles
 * placed according to the skill's group. Each tick, cycle advances those particles and stages the
 * SK_FNHL caster animation and the three-step SK_DYYS chain. When the last particle outlives its
 * life, cycle applies status effects and steals, restores the first target's position and calls
 * skillFinish. magicForceAttack turns visible hitting particles into damage, healing or a hurt
 * reaction. releaseSkill must run first, because cycle, draw and the hit methods read data,
 * fireRole and targetTeam.
 */
package com.zalsavel.fight2;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.Game;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of the one skill that is running. Each release overwrites it and skillFinish
 * clears it, so at most one skill animates per instance.
 */
public class FightSkill2 {
    boolean bMetamorphose;
    SkillData data;
    /**
     * Particles of the running skill. Null means there is nothing to cycle or draw. cycle treats
     * the skill as done when the last element's aliveTimes exceeds its life.
     */
    Particle[] attackPars;
    ActionSet roleAS;
    /**
     * Frame position inside action 0 of roleAS, used only while the SK_FNHL caster is hidden. It
     * stops at frameNum - 1, and reaching 31 spawns that skill's particle.
     */
    int roleFrameIndex;
    /**
     * Index of the particle currently revealed by upDataPars. It is reset to 0 whenever a new
     * particle array is built.
     */
    public int parIndex;
    /**
     * Copied from data.type in initData. It selects damage, support or hurt-only handling in
     * magicForceAttack.
     */
    public byte type;
    public static final byte   TYPE_ATT = 0;
    public static final byte   TYPE_IST = 1;
    public static final byte   TYPE_OTHER = 2;
    /**
     * Set by forceAttack and cleared on a TYPE_ATT tick with no hit, or by skillFinish. While it
     * is true, upDataScreen redraws the fill every tick.
     */
    public boolean bShineScreen;
    public boolean bRandomBuff;
    public boolean bShowLine;
    public byte targetNum;
    public static final byte   TARGET_NONE = 1;
    /**
     * Shared by every particle of the skill. It is loaded in loadRes before any particle is built.
     */
    public ActionSet actionSet;
    public int moveID;
    FightSprite2[] targetTeam;
    /**
     * First target's position at release. It is restored at finish because the leaf sway and the
     * SK_DYYS lift move that target each tick.
     */
    int ttY,ttX;
    FightSprite2 fireRole;
    /**
     * Toggles between 0 and 1 on every even Tool.countTimes. The third SK_DYYS step feeds it to
     * setActionDir, so the first target flips back and forth.
     */
    int targetDir = 0;
    public static final short   XCOORD = 240;
    /**
     * Flat x,y pairs offset from XCOORD. For example, the first pair is (250, 60) and the last is
     * (240, 120).
     */
    public static final short[] coord = {
        XCOORD + 10, 60, 
        XCOORD - 45, 90, 
        XCOORD - 45, 150, 
        XCOORD + 10, 180, 
        XCOORD, 120};
    public static byte LEAF_IMAGE_NUM = 2;
    public static byte LEAF_TOTLE_TIME = 90;
    private static int leafParNum;
    static int[] leafParX;
    static int[] leafParY;
    static int[] leafParSize;
    static int[] leafParVx;
    static int[] leafParVy;
    static int[] parCounter;
    /**
     * Horizontal sway offsets, indexed by Tool.countTimes % 24. Each value lasts three ticks
     * (0,-1,-2,-1,0,1,2,1), and one full cycle sums to zero, so a sprite ends where it began.
     */
    static int[] sprMove = {
        0,0,0,
        -1,-1,-1,
        -2,-2,-2,
        -1,-1,-1,
        0,0,0,
        1,1,1,
        2,2,2,
        1,1,1
    };
    static int leafTime;
    /**
     * One flag per SK_DQSY, SK_DQKJ and SK_DQHY, stored at index sortID - 1.
     */
    public static boolean[] bRelease = new boolean[3];
    /**
     * Skill ids that are compared against data.sortID to choose how particles are built and
     * staged.
     */
    public static final short   SK_FNHL = 0;
    public static final short   SK_DQSY = 1;
    public static final short   SK_DQKJ = 2;
    public static final short   SK_DQHY = 3;
    public static final short   SK_JLCH_1 = 4;
    public static final short   SK_JLCH_2 = 5;
    public static final short   SK_JLCH_3 = 6;
    public static final short   SK_FHTX_1 = 7;
    public static final short   SK_FHTX_2 = 8;
    public static final short   SK_FHTX_3 = 9;
    public static final short   SK_TDTM_1 = 10;
    public static final short   SK_TDTM_2 = 11;
    public static final short   SK_TDTM_3 = 12;
    public static final short   SK_XHZ_1 = 13;
    public static final short   SK_XHZ_2 = 14;
    public static final short   SK_XHZ_3 = 15;
    public static final short   SK_BJB_1 = 16;
    public static final short   SK_BJB_2 = 17;
    public static final short   SK_BJB_3 = 18;
    public static final short   SK_BB_1 = 19;
    public static final short   SK_BB_2 = 20;
    public static final short   SK_BB_3 = 21;
    public static final short   SK_YFSL_1 = 22;
    public static final short   SK_YFSL_2 = 23;
    public static final short   SK_YFSL_3 = 24;
    public static final short   SK_DYJ_1 = 25;
    public static final short   SK_DYJ_2 = 26;
    public static final short   SK_DYJ_3 = 27;
    public static final short   SK_YN_1 = 28;
    public static final short   SK_YN_2 = 29;
    public static final short   SK_YN_3 = 30;
    public static final short   SK_DB_1 = 31;
    public static final short   SK_DB_2 = 32;
    public static final short   SK_DB_3 = 33;
    public static final short   SK_DYYS_1 = 34;
    public static final short   SK_DYYS_2 = 35;
    public static final short   SK_DYYS_3 = 36;
    public static final short   SK_DQBD_1 = 37;
    public static final short   SK_DQBD_2 = 38;
    public static final short   SK_DQBD_3 = 39;
    public static final short   SK_LHSF_1 = 40;
    public static final short   SK_LHSF_2 = 41;
    public static final short   SK_LHSF_3 = 42;
    public static final short   SK_YLBD_1 = 43;
    public static final short   SK_YLBD_2 = 44;
    public static final short   SK_YLBD_3 = 45;
    public static final short   SK_KBDL_1 = 46;
    public static final short   SK_KBDL_2 = 47;
    public static final short   SK_KBDL_3 = 48;
    public static final short   SK_DB_ENEMY = 49;
    public static final short   SK_YFSLC_ENEMY = 50;
    public static final short   SK_DYJ_ENEMY = 51;
    public static final short   SK_BJB_ENEMY = 52;
    public static final short   SK_KBDL_ENEMY = 53;
    public static final short   SK_XHZ_ENEMY_1 = 54;
    public static final short   SK_XHZ_ENEMY_2 = 55;
    /**
     * Reset when a skill is released and set only in cycle once the skill has completed.
     */
    boolean bSkillFinish;
    
    public FightSkill2() {}
    
    /**
     * Starts a skill for role against role.target. The target array must hold at least one sprite,
     * because the first target is read for ttX/ttY and for most particle placements.
     */
    public void releaseSkill(SkillData skData,FightSprite2 role) {
        bSkillFinish = false;
        data = skData;
        // Loads the action set before the switch, because every particle below is built from
        // actionSet.
        loadRes(skData);
        fireRole = role;
        // SK_FNHL hides the caster and swaps in its own animation built from three fixed images.
        // That set is built directly and is not stored in the cache under its .a2 path.
        if(data.sortID == SK_FNHL) {
            fireRole.bShowRole = false;
            roleFrameIndex = 0;
            String[] imgstr = {"e_mohua", "t_yan", "y"};
            Image[] imgs = new Image[imgstr.length];
            for (int i = 0; i < imgs.length; i++) {
                String tempfile = "/action/" + imgstr[i] + Game.IMG_TYPE;
                imgs[i] = getImageFromCacheFight(tempfile);
            }
            String actionFile = "/action/e_mohua.a2";
            roleAS = ActionSet.createActionSet(actionFile, imgs);
        }
        bMetamorphose = true;
        targetTeam = role.target;
        ttY = targetTeam[0].finalPosY;
        ttX = targetTeam[0].finalPosX;
        initData();
        // Full-screen skills start with a downward fill in colour 0.
        if(data.bFullScreen)
            Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0);
        System.out.println("技能+++++++++++++++++++========="+data.sortID);
        switch(data.sortID) {
        case SK_FNHL:                
            if(roleFrameIndex > 15) {}
            break;
        case SK_DQSY:                          
        case SK_DQKJ:              
        case SK_DQHY:                   
            // Builds one particle per target at the target's position, with an extra true argument
            // that the other groups omit.
            attackPars = new Particle[targetTeam.length];
            for (int i = 0; i < targetTeam.length; i++)
                attackPars[i] = new Particle(actionSet
                                             ,data.actionID
                                             ,targetTeam[i].finalPosX
                                             ,targetTeam[i].finalPosY
                                             ,0,0,false,true);
            // Marks which of the three skills fired. For example, SK_DQKJ (2) sets bRelease[1].
            bRelease[data.sortID - 1] = true;
            parIndex = 0;
            break;
        case SK_JLCH_1:                     
        case SK_JLCH_2:              
        case SK_JLCH_3:
        case SK_FHTX_1:              
        case SK_FHTX_2:          
        case SK_FHTX_3:              
        case SK_TDTM_1:         
        case SK_TDTM_2:                 
        case SK_TDTM_3:              
        case SK_XHZ_1:           
        case SK_XHZ_2:                  
        case SK_XHZ_3:              
        case SK_BJB_1:              
        case SK_BJB_2:         
        case SK_BJB_3:          
        case SK_DYJ_1:          
        case SK_DYJ_2:           
        case SK_DYJ_3:     
        case SK_YN_1:                   
        case SK_YN_2:                      
        case SK_YN_3:                  
        case SK_DB_1:                          
        case SK_DB_2:                  
        case SK_DB_3:                  
        case SK_DQBD_1:
        case SK_DQBD_2:
        case SK_DQBD_3:
        case SK_LHSF_1:
        case SK_LHSF_2:
        case SK_LHSF_3:
        case SK_YLBD_1:
        case SK_YLBD_2:
        case SK_YLBD_3:
        case SK_KBDL_1:
        case SK_KBDL_2:
        case SK_KBDL_3:
        case SK_DB_ENEMY:
        case SK_BJB_ENEMY:
        case SK_DYJ_ENEMY:
        case SK_KBDL_ENEMY:
        case SK_XHZ_ENEMY_1:
        case SK_XHZ_ENEMY_2:
            // Shared case for most skills: one particle sits on each target.
            attackPars = new Particle[targetTeam.length];
            for (int i = 0; i < attackPars.length; i++)
                attackPars[i] = new Particle(actionSet
                                             ,data.actionID
                                             ,targetTeam[i].finalPosX
                                             ,targetTeam[i].finalPosY
                                             ,0,0,false);
            break; 
        case SK_BB_1:                              
        case SK_BB_2:                         
        case SK_BB_3:                              
            // The SK_BB skills play a single particle on the first target only.
            attackPars = new Particle[1];
            attackPars[0] = new Particle(actionSet
                                         ,data.actionID
                                         ,targetTeam[0].finalPosX
                                         ,targetTeam[0].finalPosY
                                         ,0,0,false);
            break;           
        case SK_YFSL_1:                   
        case SK_YFSL_2:
        case SK_YFSL_3:      
        case SK_YFSLC_ENEMY:        
            // Single particle at the first target's X but at a fixed Y of 160, whatever the
            // target's height.
            attackPars = new Particle[1];
            attackPars[0] = new Particle(actionSet
                                         ,data.actionID
                                         ,targetTeam[0].finalPosX
                                         ,160
                                         ,0,0,false);
            parIndex = 0;
            break;           
        case SK_DYYS_1: 
        case SK_DYYS_2: 
        case SK_DYYS_3: 
            // First SK_DYYS step: one TYPE_ATT particle per target, all starting at the caster
            // offset by (+30, +20). cycle replaces them with the next step when the first one
            // ends.
            attackPars = new Particle[targetTeam.length];
            for (int i = 0; i < attackPars.length; i++) {
                attackPars[i] = new Particle(actionSet
                                             ,FightSkill2.TYPE_ATT
                                             ,fireRole.finalPosX + 30
                                             ,fireRole.finalPosY + 20
                                             ,0,0,false);
            }
            parIndex = 0;
            break;
        default:
            break;
        }
    }
    
    /**
     * Ends the skill. Every role is shown again, the caster is flagged as done, and skill state is
     * cleared. fireRole is read before it is nulled here, so callers must not use it afterwards.
     */
    public void skillFinish() {
        for (int i = 0; i < Game.instance.fight.roleTeam.length; i++)
            Game.instance.fight.roleTeam[i].bShowRole = true;
        actionSet = null;
        attackPars = null;
        bRandomBuff = false;
        fireRole.bShowRole = true;
        data = null;
        fireRole.bAttackOver = true;
        bShineScreen = false;
        fireRole = null;
        targetTeam = null;
        moveID = 0;
        // Fight2.stealTime is reset to 10 on every finish, whether or not a steal ran.
        Fight2.stealTime = 10;
    }
    
    /**
     * Caches the skill's type and action id. releaseSkill calls it after data is set.
     */
    public void initData() {
        type = data.type;
        moveID = data.actionID;
    }
    
    /**
     * Runs one tick of the falling-leaf effect. leafParNum, the leaf arrays and leafTime must be
     * prepared before the first call, and targetTeam must still be set.
     */
    public void upDataLeaf() {
        leafTime --;
        for (int i = 0; i < leafParNum; i++) {
            // A leaf respawns once it reaches the left edge or falls past the screen bottom.
            if(leafParX[i] <= 0 || leafParY[i] >= Common.uiHeight) {
                // Even leaves restart higher (-80 to -40) within the width. Odd leaves restart
                // nearer the top (-40 to 0) and up to 20 px past the right edge, which staggers
                // their arrival.
                if((i & 1) == 0) {
                    leafParX[i] = Tool.getNextRnd(0, Common.uiWidth);
                    leafParY[i] = Tool.getNextRnd(-80, -40);
                }else {
                    leafParX[i] = Tool.getNextRnd(0, Common.uiWidth + 20);
                    leafParY[i] = Tool.getNextRnd(-40, 0);
                }
                leafParVx[i] = Tool.getNextRnd(-2, 2);
                leafParVy[i] = Tool.getNextRnd(4, 7);
            }
            // The leaf image is re-rolled every tick, not just on respawn.
            leafParSize[i] = Tool.getNextRnd(0, LEAF_IMAGE_NUM);
            leafParX[i] += leafParVx[i];
            leafParY[i] += leafParVy[i];
        }
        for (int i = 0; i < targetTeam.length; i++)
            targetTeam[i].finalPosX += sprMove[Tool.countTimes % sprMove.length];
        // When the countdown passes zero, targets return to their base positions, each is hit, the
        // first target's saved position and facing are restored, status effects are applied, and
        // the skill finishes.
        if(leafTime < 0) {
            for (int i = 0; i < targetTeam.length; i++)
                targetTeam[i].initPos();
            for (int i = 0; i < targetTeam.length; i++)
                forceAttack(targetTeam[i]);
            targetTeam[0].finalPosY = ttY;
            targetTeam[0].finalPosX = ttX;
            targetTeam[0].setActionDir(0);  
            upDataTargetBuff();
            skillFinish();
        }
    }
        
    /**
     * Colours the screen while bShineScreen is set: shineType 0 gives a red downward fill, 1 a
     * white one, 2 a white border, and any other value does nothing.
     */
    public void upDataScreen() {
        if(bShineScreen) {
            switch(data.shineType) {
            case 0:
                Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0xff0000);
                break;
            case 1:
                Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0xffffff);
                break;  
            case 2:
                Fight2.setFillScreen(Fight2.SCREEN_BORDER, 0xffffffff);
                break;   
            default:
                break;   
            }
        }
    }
    
    /**
     * Advances particle reveal for skills that show particles in turn. It runs from cycle before
     * the particles tick.
     */
    public void upDataPars() {
        switch(data.sortID) {
        case SK_FNHL:                         
        case SK_BJB_1:                 
        case SK_BJB_2:              
        case SK_BJB_3:           
            // Sequential reveal: when the current particle vanishes, the next one is unhidden. The
            // guard stops at the last index, so parIndex never runs past the array.
            if(parIndex < attackPars.length - 1) {
                if(attackPars[parIndex].bDisappear) {
                    parIndex ++;
                    attackPars[parIndex].bDisappear = false;
                }                
            }
            break;
        case SK_DQSY:                          
        case SK_DQKJ:              
        case SK_DQHY:  
            // Reveals the last targetTeam.length particles together. Here the array is one per
            // target, so with 3 targets the loop starts at 0 and moves parIndex from 0 to 3, after
            // which the range test fails and it does not repeat.
            if(parIndex >= (attackPars.length - targetTeam.length) 
                    && parIndex < attackPars.length){
                for (int i = attackPars.length - targetTeam.length
                                                                                                        ; i < attackPars.length; i++) {
                    attackPars[i].bDisappear = false;
                    parIndex ++;
                }
            }
            break;  
        }
    }
    
    /**
     * Advances the running skill by one tick. It returns at once when no skill is set or no
     * particles exist yet.
     */
    public void cycle() {
        if(data == null)return;
        // While the SK_FNHL caster is hidden, its own animation advances, and at frame 31 the
        // skill's single particle appears at (160, 120).
        if(!fireRole.bShowRole && data.sortID == SK_FNHL) {
            if(roleFrameIndex < roleAS.actionDatas[0].frameNum - 1)
                roleFrameIndex ++;
            if(roleFrameIndex == 31) {
                attackPars = new Particle[1];
                attackPars = new Particle[1];
                attackPars[0] = new Particle(actionSet
                                             ,data.actionID
                                             ,160
                                             ,120
                                             ,0,0,false);
                parIndex = 0;
            }
        }
        if (attackPars == null) 
            return;
        // Moves SK_DYYS to its next step when the first particle's action ends. ATT is followed by
        // IST particles fired from the caster offset, and IST by OTHER particles 50 px below each
        // target.
        if(data.sortID == SK_DYYS_1 
                || data.sortID == SK_DYYS_2 
                || data.sortID == SK_DYYS_3) {
            if(attackPars[0].actOver() && attackPars[0].actID == TYPE_ATT) {
                attackPars = new Particle[targetTeam.length];
                for (int i = 0; i < attackPars.length; i++) {
                    // The velocity comes from spriteAttMove toward the first target, so every IST
                    // particle moves along the same vector.
                    int[] xy = spriteAttMove(targetTeam[0].finalPosX
                                             , targetTeam[0].finalPosY);
                    attackPars[i] = new Particle(actionSet
                                                 ,TYPE_IST
                                                 ,fireRole.finalPosX + 30
                                                 ,fireRole.finalPosY + 20
                                                 ,xy[0],xy[1],false);
                }
                parIndex = 0;
            }else if(attackPars[0].actOver() && attackPars[0].actID == TYPE_IST) {
                attackPars = new Particle[targetTeam.length];
                for (int i = 0; i < attackPars.length; i++) {
                    attackPars[i] = new Particle(actionSet
                                                 ,TYPE_OTHER
                                                 ,targetTeam[i].finalPosX
                                                 ,targetTeam[i].finalPosY + 50
                                                 ,0,0,false);
                }
                parIndex = 0;
            }
        }
        if(Tool.countTimes % 2 == 0) {
            targetDir ++;
            targetDir = (targetDir > 1)?0:targetDir;
        }
        // In the third SK_DYYS step the first target flips facing and, while the particle reports
        // bHigh, sways and rises 2 px per tick. Targets whose enemyData.sortID is 52, 53 or 54 are
        // left still.
        if((data.sortID == SK_DYYS_1 
                || data.sortID == SK_DYYS_2
                || data.sortID == SK_DYYS_3) 
                && attackPars[0].actID == TYPE_OTHER 
                && (targetTeam[0].enemyData == null
                || ( targetTeam[0].enemyData.sortID != 52
                && targetTeam[0].enemyData.sortID != 53
                && targetTeam[0].enemyData.sortID != 54))) {
            targetTeam[0].setActionDir(targetDir);  
            if(attackPars[0].bHigh()) {
                targetTeam[0].finalPosX += sprMove[Tool.countTimes % sprMove.length];
                targetTeam[0].finalPosY -= 2;
            }
        }
        upDataPars();
        for (int i = 0; i < attackPars.length; i++) {
            if(!attackPars[i].bDisappear)
                attackPars[i].cycle();
        }        
        // Completion is decided by the last particle, so earlier particles may still be visible
        // when the skill ends.
        if (attackPars[attackPars.length - 1].aliveTimes
                > attackPars[attackPars.length - 1].life) {
            // Status effects and steals are applied while data and targetTeam still exist;
            // skillFinish clears both.
            upDataTargetBuff();
            upDataOther();
            targetTeam[0].finalPosY = ttY;
            targetTeam[0].finalPosX = ttX;
            // Restores the first target's facing from its type after the third SK_DYYS step has
            // flipped it.
            targetTeam[0].setActionDir(targetTeam[0].type);
            skillFinish();
            bSkillFinish = true;
        }
        // This runs after a possible skillFinish. It is harmless then because skillFinish clears
        // bShineScreen, so the switch on data is skipped.
        upDataScreen();
    }
    
    /**
     * Loads the action file and images named by the skill's data.
     */
    public void loadRes(SkillData skData) {
        loadRes(skData.actionFile, skData.imageFiles);
    }
    
    /**
     * Applies a hit when any particle reports isHit while visible. The skill's type decides the
     * effect on all targets: damage for TYPE_ATT, healing and boosts for TYPE_IST, or only a hurt
     * reaction otherwise.
     */
    public void magicForceAttack() {
        if (attackPars == null) 
            return;
        boolean bForceAttack = false;
        for (int i = 0; i < attackPars.length; i++) {
            if (attackPars[i].isHit() && !attackPars[i].bDisappear)
                bForceAttack = true;
        }
        if (type == TYPE_ATT) {
            if (bForceAttack)
                for (int i = 0; i < targetTeam.length; i++)
                    forceAttack(targetTeam[i]);
            else
                bShineScreen = false;
        }else if(type == TYPE_IST){
            if (bForceAttack)
                for (int i = 0; i < targetTeam.length; i++) {
                    // Support hits mark the target's hurt as finished before upDataIst applies the
                    // boosts.
                    targetTeam[i].bHurtOver = true;
                    upDataIst(targetTeam[i]);
                }
        }else {
            if (bForceAttack) {
                for (int i = 0; i < targetTeam.length; i++) {
                    targetTeam[i].bHurtOver = false;
                    targetTeam[i].act(FightSprite2.ACT_HURTED);
                }
            }
        }
    }
    
    /**
     * Resolves one hit on a target in priority order: fixed setHurt, then a one-hit kill, then a
     * critical, then normal damage. It then shows the number, applies the blood effect, loses HP
     * and plays the hurt action.
     */
    public void forceAttack(FightSprite2 tgSprite) {
        tgSprite.bHurtOver = false;
        bShineScreen = true;
        // A non-zero setHurt replaces the damage formula entirely and is added to finalLoseHp.
        if (tgSprite.setHurt != 0) {
            int setDam = tgSprite.setHurt;
            Fight2.setShowNum(Fight2.NUM_HURT,setDam,tgSprite);
            tgSprite.finalLoseHp += setDam;
        }else if (isOneKill(tgSprite)) {
            int oneKillDam = 0;
            fireRole.setDeBuff(FightSprite2.LIGHT_ONEKILL,(byte)0);  
            if(tgSprite.bBoss) {
                tgSprite.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                oneKillDam = fireRole.getAttackDam(tgSprite)
                                        * (data.hurt + FightSprite2.fightLimtSkillDam) / 100;
            }else 
                oneKillDam = tgSprite.hpMax;
            Fight2.setShowNum(Fight2.NUM_HURT,oneKillDam,tgSprite);
            tgSprite.finalLoseHp = oneKillDam;
        }else if (fireRole.isCrit()) {
            // A critical doubles the base damage and ignores fightLimtSkillDam. For example, base
            // 100 with hurt 120 gives 100*2*120/100 = 240.
            int critDam = fireRole.getAttackDam(tgSprite) * 2 * data.hurt / 100;
            Fight2.setShowNum(Fight2.NUM_HURT,critDam,tgSprite);
            tgSprite.finalLoseHp += critDam;
        }else {
            // Normal damage adds the global skill bonus to the skill's percentage. For example,
            // base 100, hurt 120 and bonus 10 give 100*130/100 = 130.
            int attackDam = fireRole.getAttackDam(tgSprite) 
                                            * (data.hurt + FightSprite2.fightLimtSkillDam) / 100;
            Fight2.setShowNum(Fight2.NUM_HURT,attackDam,tgSprite);
            tgSprite.finalLoseHp += attackDam;
        }
        tgSprite.setDeBuff(FightSprite2.LIGHT_BLOOD,(byte)0);  
        tgSprite.loseHp(); 
        tgSprite.act(FightSprite2.ACT_HURTED);
    }
        
    /**
     * Applies a support skill's heal and stat boosts to a living target. Dead targets get nothing.
     */
    public void upDataIst(FightSprite2 tgSprite) {
        if(!tgSprite.bDie) {
            // The heal is a flat value plus a percentage of max HP. For example, 50 + 1000*10/100
            // = 150. The heal number and effect show only when the total is positive.
            int value = data.addHpValue + tgSprite.hpMax * data.addHpRate / 100;
            if(value > 0) {
                tgSprite.addHp(value);
                Fight2.setShowNum(Fight2.NUM_HP,value,tgSprite);
                tgSprite.setDeBuff(FightSprite2.LIGHT_REGAIN,(byte)0); 
            }
            if(data.speed > 0) {
                tgSprite.upAgile = data.speed;
                tgSprite.agile += data.speed;
                // The speed effect lasts indefinitely (-1) when the skill uses SP or the target's
                // speedRound is -1. Otherwise it lasts data.lastTime.
                if(data.spUsed > 0)
                    tgSprite.setDeBuff(FightSprite2.LIGHT_SPEED,(byte)-1);
                else {
                    if(tgSprite.speedRound == -1)
                        tgSprite.setDeBuff(FightSprite2.LIGHT_SPEED,(byte)-1); 
                    else     
                        tgSprite.setDeBuff(FightSprite2.LIGHT_SPEED,data.lastTime); 
                }
            }            
            if(data.att > 0) {
                // attack/100 is divided first, so attack 250 with att 10 gives 10*2 = 20, and any
                // attack below 100 gives no boost. The effect lasts a fixed 5.
                tgSprite.upAtt = data.att * (tgSprite.attack / 100);
                tgSprite.attack += tgSprite.upAtt;
                tgSprite.setDeBuff(FightSprite2.LIGHT_ATT,(byte)5); 
            }
            if(data.def > 0) {
                // Same integer order as attack: def/100 is truncated before the multiply.
                tgSprite.upDef = data.def * (tgSprite.def / 100);
                tgSprite.def += tgSprite.upDef;
                tgSprite.setDeBuff(FightSprite2.LIGHT_DEF,(byte)5); 
            }
            if(data.crit > 0) {
                tgSprite.upCrit = data.crit;
                tgSprite.crit += tgSprite.upCrit;
                tgSprite.setDeBuff(FightSprite2.LIGHT_UPCRIT,data.lastTime); 
            }
        }
    }
    
    /**
     * For stealing skills, each target gets its own roll. A success with items takes the first
     * item into the bag. The message is overwritten per target, so only the last target's outcome
     * remains.
     */
    public void upDataOther() {
        if(data.steal == 1){
            for (int i = 0; i < targetTeam.length; i++) {
                if(isSteal() && !targetTeam[i].stealItem.isEmpty()) {
                    ItemData item = (ItemData)targetTeam[i].stealItem.elementAt(0);
                    targetTeam[i].stealItem.removeElementAt(0);
                    Fight2.str_steal = "获得" + item.toString();
                    Game.bag.addItem(item, 1);  
                }else {
                    Fight2.str_steal = "什么都没有偷到";
                }
            }
        }
    }
        
    /**
     * Applies control and poison effects to each target after the skill ends. It also shows
     * immunity for targets whose immuneType is 2 to 6.
     */
    public void upDataTargetBuff() {
        for (int i = 0; i < targetTeam.length; i++) {
            FightSprite2 targetSp = targetTeam[i];
            // Random mode picks one effect id. Values 0 to 4 choose deformation, swim, sleep,
            // disorder or poison, and that one must still pass its own roll. Bosses receive
            // nothing in this mode.
            if(bRandomBuff) {
                int bID = Tool.getNextRnd(0, 5);
                if(!targetSp.bBoss) {
                    switch(bID) {
                    case 0:
                        if(isDeformation(targetSp.type)) {
                            // Each control effect clears the round counters of the others it
                            // replaces, so a target carries one of them at a time.
                            targetSp.sleepRound = 0;
                            targetSp.swimRound = 0;
                            targetSp.setDeBuff(FightSprite2.LIGHT_DEFORMATION,(byte)2);                        
                        }
                        break;
                    case 1: 
                        if(isSwim(targetSp.type)) {
                            targetSp.sleepRound = 0;
                            targetSp.deformationRound = 0;
                            targetSp.bDeformation = false;
                            targetSp.setDeBuff(FightSprite2.LIGHT_SWIM,(byte)2);                        
                        }
                        break;
                    case 2:
                        if(isSleep(targetSp.type)) {
                            targetSp.deformationRound = 0;
                            targetSp.swimRound = 0;
                            targetSp.setDeBuff(FightSprite2.LIGHT_SLEEP,(byte)2);                        
                        }
                        break;
                    case 3:
                        if(isDisorder(targetSp.type)) {
                            targetSp.setDeBuff(FightSprite2.LIGHT_DISORDER,(byte)2);                        
                        }
                        break;
                    case 4:
                        if(isPoison(targetSp.type)) {
                            targetSp.poison_min = targetSp.attack;
                            targetSp.poison_max = targetSp.attackMax;
                            targetSp.setDeBuff(FightSprite2.LIGHT_POISON,(byte)2);                        
                        }
                        break;
                    }
                }
            }else {
                // Fixed mode tries deformation, swim, sleep and disorder in that order, and only
                // the first that rolls applies. A boss gets the immune effect instead. Each check
                // consumes random numbers only if the earlier ones failed.
                if(isDeformation(targetSp.type)) {
                    if(targetSp.bBoss) {
                        targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                    }else {
                        targetSp.sleepRound = 0;
                        targetSp.swimRound = 0;
                        targetSp.setDeBuff(FightSprite2.LIGHT_DEFORMATION,(byte)2);                        
                    }
                }else if(isSwim(targetSp.type)) {
                    if(targetSp.bBoss) {
                        targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                    }else {
                        targetSp.sleepRound = 0;
                        targetSp.deformationRound = 0;
                        targetSp.bDeformation = false;
                        targetSp.setDeBuff(FightSprite2.LIGHT_SWIM,(byte)2);                        
                    }
                }else if(isSleep(targetSp.type)) {
                    if(targetSp.bBoss) {
                        targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                    }else {
                        targetSp.deformationRound = 0;
                        targetSp.swimRound = 0;
                        targetSp.setDeBuff(FightSprite2.LIGHT_SLEEP,(byte)2);                        
                    }
                }else if(isDisorder(targetSp.type)) {
                    if(targetSp.bBoss) {
                        targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                    }else                     
                        targetSp.setDeBuff(FightSprite2.LIGHT_DISORDER,(byte)2);                        
                }
                // Poison is rolled separately from the control effects and applies to bosses as
                // well.
                if(isPoison(targetSp.type)) {
                    targetSp.poison_min = targetSp.attack;
                    targetSp.poison_max = targetSp.attackMax;
                    targetSp.setDeBuff(FightSprite2.LIGHT_POISON,(byte)2);                        
                }
            }
            // immuneType 2 to 5 clears the matching round counter (swim, sleep, disorder,
            // deformation) and shows immunity. Type 6 only shows it.
            switch(targetSp.immuneType) {
            case 2:
                targetSp.swimRound = 0;
                targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                break;
            case 3:
                targetSp.sleepRound = 0;
                targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                break;
            case 4:
                targetSp.disorderRound = 0;
                targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                break;
            case 5:
                targetSp.deformationRound = 0;
                targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                break;
            case 6:
                targetSp.setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte)0);
                break;
            }
        }
    }
    
    /**
     * Succeeds when a roll from getNextRnd(0, 99) falls below buffOdds. For example, buffOdds 30
     * succeeds for rolls 0 to 29.
     */
    public boolean isSteal() {    
        if(data.steal == 0) return false;
        int steal = Tool.getNextRnd(0, 99);
        if(steal < data.buffOdds)
            return true;
        return false;
    }
    
    /**
     * Needs two separate rolls below buffOdds and a non-boss target. With buffOdds 30 and rolls
     * spread over 0 to 99, the chance is about 0.3 × 0.3 = 9%.
     */
    public boolean isOneKill(FightSprite2 tgSprite) {    
        if(data.onceKill == 0) return false;
        boolean bTrigger = (Tool.getNextRnd(0, 99) < data.buffOdds);
        if(bTrigger) {
            if(!tgSprite.bBoss) {
                int oneKill = Tool.getNextRnd(0, 99);
                if(oneKill < data.buffOdds) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * After the trigger roll passes, a target whose type is non-zero is always affected. For type
     * 0, the effect applies only if fightLimtResist is below buffOdds plus an extra roll up to 100
     * - buffOdds. For example, buffOdds 40 gives a sum from 40 to 100, so resist 70 needs an extra
     * roll above 30.
     */
    public boolean isSwim(int SpriteType) {    
        if(data.swim == 0) return false;
        boolean bTrigger = (Tool.getNextRnd(0, 99) < data.buffOdds);
        if(bTrigger) {
            // The extra roll is drawn even when the type check succeeds, so the random sequence
            // advances the same way for every target type.
            int swimOdd = Tool.getNextRnd(0, 100 - data.buffOdds);
            if(SpriteType != 0) return true;
            if(FightSprite2.fightLimtResist < (swimOdd + data.buffOdds))
                return true;
        }
        return false;
    }
    
    /**
     * Same two-roll test as isSwim, gated on data.sleep.
     */
    public boolean isSleep(int SpriteType) {    
        if(data.sleep == 0) return false;
        boolean bTrigger = (Tool.getNextRnd(0, 99) < data.buffOdds);
        if(bTrigger) {
            int sleepOdd = Tool.getNextRnd(0, 100 - data.buffOdds);
            if(SpriteType != 0) return true;
            if(FightSprite2.fightLimtResist < (sleepOdd + data.buffOdds))
                return true;
        }
        return false;
    }
    
    /**
     * Same two-roll test as isSwim, gated on data.deformation.
     */
    public boolean isDeformation(int SpriteType) {    
        if(data.deformation == 0) return false;
        boolean bTrigger = (Tool.getNextRnd(0, 99) < data.buffOdds);
        if(bTrigger) {
            int deformationOdd = Tool.getNextRnd(0, 100 - data.buffOdds);
            if(SpriteType != 0) return true;
            if(FightSprite2.fightLimtResist < (deformationOdd + data.buffOdds))
                return true;
        }
        return false;
    }
    
    /**
     * Same two-roll test as isSwim, gated on data.disorder.
     */
    public boolean isDisorder(int SpriteType) {    
        if(data.disorder == 0) return false;
        boolean bTrigger = (Tool.getNextRnd(0, 99) < data.buffOdds);
        if(bTrigger) {
            int disorderOdd = Tool.getNextRnd(0, 100 - data.buffOdds);
            if(SpriteType != 0) return true;
            if(FightSprite2.fightLimtResist < (disorderOdd + data.buffOdds))
                return true;
        }
        return false;
    }
    
    /**
     * Same two-roll test as isSwim, gated on data.poison.
     */
    public boolean isPoison(int SpriteType) {    
        if(data.poison == 0) return false;
        boolean bTrigger = (Tool.getNextRnd(0, 99) < data.buffOdds);
        if(bTrigger) {
            int poisonOdd = Tool.getNextRnd(0, 100 - data.buffOdds);
            if(SpriteType != 0) return true;
            if(FightSprite2.fightLimtResist < (poisonOdd + data.buffOdds))
                return true;
        }
        return false;
    }
    
    /**
     * Draws the SK_FNHL caster animation, the optional speed lines, and every non-null particle.
     */
    public void draw(Graphics g) {
        if(data == null)return;
        if(!fireRole.bShowRole && data.sortID == SK_FNHL) {
            short[] ff = new short[roleAS.actionDatas[0].frameNum];
            // roleFrameIndex counts steps through action 0, and frameID maps that step to the
            // frame actually drawn at the caster's position.
            ff = roleAS.actionDatas[0].frameID;
            roleAS.drawFrame(g, ff[roleFrameIndex]
                             , fireRole.finalPosX, fireRole.finalPosY, false);
        }
        if (attackPars == null) 
            return;
        if(bShowLine) {
            // The speed lines are clipped to the UI area and cycle through three phases on
            // Tool.countTimes.
            Common.setUIClip(g);
            Game.drawSpeedLine(g, 40, 40, Tool.countTimes % 3);
        }
        for (int i = 0; i < attackPars.length; i++) {
            if(attackPars[i] != null)
                attackPars[i].draw(g);
        }
    }
    
    /**
     * Draws each leaf with the image picked by leafParSize. Fight2.img_leaf needs at least
     * LEAF_IMAGE_NUM entries.
     */
    public void drawLeaf(Graphics g) {
        for (int i = 0; i < leafParNum; i++)
            Tool.drawImage(g, Fight2.img_leaf[leafParSize[i]], leafParX[i], leafParY[i], 0);
    }
    /**
     * Builds or reuses the action set for a skill. Images are fetched through the cache, and a
     * failure stops the loop, leaving later slots null.
     */
    public void loadRes(String actionFile,String[] imageFiles) {
        Image[] imgs = new Image[imageFiles.length];
        try {
            for (int i = 0; i < imageFiles.length; i++) {
                String tempfile = "/action/" + imageFiles[i] + Game.IMG_TYPE;
                imgs[i] = getImageFromCacheFight(tempfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action set is cached under its full path. On a cache hit the stored set is reused,
        // and the images just loaded are not attached to it.
        actionFile = "/action/" + actionFile + ".a2";
        if (Fight2.resCacheFight.containsKey(actionFile)) {
            actionSet = (ActionSet) Fight2.resCacheFight.get(actionFile);
        } else {
            actionSet = ActionSet.createActionSet(actionFile, imgs);
            Fight2.resCacheFight.put(actionFile, actionSet);
        }
    }
    
    /**
     * Returns the image cached under its path or loads and stores it. It shares
     * Fight2.resCacheFight with action sets, relying on images and .a2 files having distinct
     * paths.
     */
    public static Image getImageFromCacheFight(String file) {
        if (Fight2.resCacheFight.containsKey(file)) {
            return (Image) Fight2.resCacheFight.get(file);
        } else {
            Image img = Tool.createImage(file);
            Fight2.resCacheFight.put(file, img);
            return img;
        }
    }
    
    /**
     * Uses the same formula as the heal in upDataIst, without applying it.
     */
    public int getRecoverHp(FightSprite2 tgSprite) {
        int hp = data.addHpValue + tgSprite.hpMax * data.addHpRate / 100;
        return hp;
    }
    
    /**
     * Builds a velocity of length about 16 along the vector from the target to the caster point
     * (+30, -30), in 10-bit fixed point. For example, a difference of (-120, -160) gives l = 200,
     * units (-614, -819) and a result of (-10, -13), since >> rounds down. When l is 0 the result
     * stays (0, 0).
     */
    public int[] spriteAttMove(int tarX, int tarY) {
        int[] xy = new int[2];
        int l;
        int tempSqrt = ((fireRole.finalPosX + 30 - tarX) * (fireRole.finalPosX + 30 - tarX)
                                        + (fireRole.finalPosY - 30 - tarY) * (fireRole.finalPosY - 30 - tarY));
        l = Tool.sqrt(tempSqrt);
        if (l != 0) {
            xy[0] = (((fireRole.finalPosX + 30 - tarX) << 10) / l);
            xy[1] = (((fireRole.finalPosY - 30 - tarY) << 10) / l);
        }        
        int xSpeed = 16;
        int ySpeed = 16;

        xy[0] = (xSpeed * xy[0]) >> 10;
        xy[1] = (ySpeed * xy[1]) >> 10;
        return xy;
    }    
}
