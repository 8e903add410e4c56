"""The game's world data: script variables, the twelve data tables, maps, scene and NPC scripts,
character/NPC/enemy/pet/skill action sets and the music files.

Everything the game world needs is defined here in readable form (tables as lists of records with
named fields, scripts as text lines, maps as ASCII grids) and turned into the byte layouts the
Java loaders read (client/Game.java load*Datas, map/DoMap.loadData, script/DoScript,
action/ActionSet). write(root) writes all files under root (src/main/resources) and then reads
them back with readers that follow the Java read order (verify), so a table, map, script or
action set that the game could not load stops the generator.

Placement in pixels: a map sprite's position (x24 / x26) is the top-left corner of its foot box,
so a sprite standing in cell (cx, cy) is placed at px(cx, cy).
"""
import gzip
import os
import struct

import writers as W

CELL = 16                      # map cell size in pixels (every map uses the same size)
FOOT = (12, 8)                 # foot box of the people on the map (MapSprite collision/talk box)


def px(cx, cy):
    """'x,y' in pixels for a sprite whose foot box sits inside cell (cx, cy)."""
    return '%d,%d' % (cx * CELL + (CELL - FOOT[0]) // 2, cy * CELL + (CELL - FOOT[1]) // 2)


# ================================================================================================
# Script variables (/var.tbd). The Java code itself uses the first six.
# ================================================================================================
VARIABLES = [
    'lastchoice',   # x3A choice result (Game)
    'lastvalue',    # value queries x42 x43 x59 x5A x5B x6F x92 (Game)
    'fly',          # 1 while flying (Game.setRoleFly)
    'st',           # portable shop page of the mall (Game)
    'douqireduce',  # declared by the Game code as "DouQiReduce"
    'map',          # Game.VAR_MAP
    # story variables
    'scene',        # 1 village, 2 valley: the scene a XiuWei visit returns to after a load
    'entry',        # where a scene script places the hero: 0 default, 1 from the valley, 2 from XiuWei
    'intro',        # 1 once the opening has been shown
    'elder',        # elder's quest: 0 new, 1 task accepted, 2 wolf king beaten, 3 rewarded
    'fangs',        # fang quest: 0 new, 1 accepted, 2 handed in
    'wolfking',     # 1 once the wolf king is beaten
    'joined',       # 1 once 林月儿 has joined the team
    'duel',         # 1 once the swordsman is beaten
    's2intro',      # 1 once the valley's first-visit message has been shown
    'xwgo',         # 1 between the guide's x73 and 135.s (marks a fresh entry into XiuWei)
    'xwfresh',      # 1 while the XiuWei visit can be left with x74 (not after loading a save)
    'tales',        # times the storyteller has told his tale
    'black',        # 1 once the man in black has tested the hero (a fight that must be lost)
]


# ================================================================================================
# Data tables. Field lists give the exact order and width the Java loader reads:
# h short, b byte, i int, u UTF, z bool (byte 0/1).
# ================================================================================================
ROLE_FIELDS = [('sortID', 'h'), ('name', 'u'), ('actionFile', 'u'), ('imageFiles', 'u'),
               ('fightActionFile', 'u'), ('fightImageFiles', 'u'), ('step', 'b'),
               ('hp', 'h'), ('hpGrowUp', 'h'), ('mp', 'h'), ('mpGrowUp', 'h'),
               ('attack', 'h'), ('attackMax', 'h'), ('attackGrowUp', 'b'),
               ('defend', 'h'), ('defendGrowUp', 'b'), ('doubleHurt', 'b'),
               ('doubleHurtGrowUp', 'b'), ('miss', 'b'), ('missGrowUp', 'b'), ('agile', 'b'),
               ('fightRate', 'b'), ('weaponType', 'b'), ('armorType', 'b'),
               ('fightHeadID', 'b'), ('skillLearn', 'u')]

NPC_FIELDS = [('sortID', 'h'), ('name', 'u'), ('actionFile', 'u'), ('imageFiles', 'u'),
              ('type', 'b'), ('blockType', 'b')]

ENEMY_FIELDS = [('sortID', 'h'), ('name', 'u'), ('actionFile', 'u'), ('imageFiles', 'u'),
                ('hp', 'i'), ('hpGrowUp', 'h'), ('attack', 'h'), ('attackMax', 'h'),
                ('attackGrowUp', 'b'), ('defend', 'h'), ('defendGrowUp', 'b'), ('miss', 'b'),
                ('doubleHurt', 'b'), ('dizzy', 'b'), ('poison', 'b'), ('sleep', 'b'),
                ('onceKill', 'b'), ('disorder', 'b'), ('agile', 'b'), ('immuneType', 'b'),
                ('skills', 'u'), ('ratio', 'b'), ('bBoss', 'z')]

SKILL_FIELDS = [('sortID', 'h'), ('name', 'u'), ('actionFile', 'u'), ('imageFiles', 'u'),
                ('actionID', 'b'), ('type', 'b'), ('targetNum', 'b'), ('hurt', 'h'),
                ('mpUsed', 'h'), ('spUsed', 'h'), ('moneyUsed', 'h'), ('swim', 'b'),
                ('poison', 'b'), ('sleep', 'b'), ('onceKill', 'b'), ('disorder', 'b'),
                ('deformation', 'b'), ('steal', 'b'), ('buffOdds', 'b'), ('lastTime', 'b'),
                ('addHpValue', 'i'), ('addHpRate', 'b'), ('speed', 'b'), ('att', 'b'),
                ('def', 'b'), ('crit', 'b'), ('level', 'b'), ('contrastType', 'b'),
                ('bMove', 'z'), ('bFullScreen', 'z'), ('shineType', 'b'), ('iconID', 'b'),
                ('levelPrice', 'h'), ('maxLv', 'b'), ('time', 'b'), ('description', 'u')]


def ITEM_FIELDS(sort_id):
    """Item records above sortID 164 are level boxes: lvBoxID replaces price and level (minimum
    role level) replaces SkillID (Game.loadItemDatas)."""
    box = sort_id > 164
    return [('sortID', 'h'), ('name', 'u'), ('type', 'b'),
            ('lvBoxID', 'h') if box else ('price', 'h'),
            ('shopIDs', 'u'), ('addHpValue', 'h'), ('addHpRate', 'b'), ('addMpValue', 'h'),
            ('addMpRate', 'b'), ('addsp', 'h'), ('addHpMax', 'h'), ('addMpMax', 'h'),
            ('addAttack', 'h'), ('addDefend', 'b'), ('addCrit', 'b'), ('addMiss', 'b'),
            ('flee', 'z'), ('abnormal', 'z'), ('relive', 'z'), ('yuanNum', 'h'),
            ('roundFlag', 'b'), ('quality', 'b'), ('iconID', 'b'), ('description', 'u'),
            ('level', 'b') if box else ('SkillID', 'b')]


EQUIP_FIELDS = [('sortID', 'h'), ('name', 'u'), ('type', 'b'), ('partType', 'b'),
                ('price', 'i'), ('shopIDs', 'u'), ('bSealed', 'z'), ('level', 'h'),
                ('holeNum', 'b'), ('hpMax', 'h'), ('mpMax', 'h'), ('attackMin', 'h'),
                ('attackMax', 'h'), ('defend', 'h'), ('miss', 'b'), ('doubleHurt', 'b'),
                ('swim', 'b'), ('poison', 'b'), ('sleep', 'b'), ('onceKill', 'b'),
                ('agile', 'b'), ('suitType', 'b'), ('quality', 'b'), ('iconID', 'b'),
                ('description', 'u')]

DROP_FIELDS = [('sortID', 'h'), ('expMin', 'i'), ('expPercent', 'b'), ('moneyMin', 'h'),
               ('moneyPercent', 'b'), ('items', 'u'), ('equips', 'u')]

TASK_FIELDS = [('sortID', 'h'), ('name', 'u'), ('description', 'u'), ('bMaster', 'z'),
               ('type', 'b'), ('taskItems', 'u'), ('rewardExp', 'h'), ('rewardMoney', 'h'),
               ('rewardItems', 'u'), ('rewardEquips', 'u'), ('doneScript', 'u')]

TALENT_FIELDS = [('sortID', 'h'), ('name', 'u'), ('hpMax', 'h'), ('mpMax', 'h'),
                 ('attack', 'h'), ('defend', 'h'), ('crit', 'b'), ('miss', 'b'),
                 ('lvUpNum', 'h'), ('description', 'u')]

BOX_FIELDS = [('ID', 'h'), ('NpcType', 'h'), ('money', 'h'), ('items', 'u'), ('equips', 'u')]

PET_FIELDS = [('sortID', 'h'), ('name', 'u'), ('fightActionFile', 'u'),
              ('fightImageFiles', 'u'), ('fightHeadID', 'b'), ('agile', 'b'),
              ('attackID', 'b'), ('npcID', 'h'), ('attackMax', 'h')]

SUIT_FIELDS = [('sortID', 'h'), ('num', 'b'), ('type', 'b'), ('hpMax', 'h'), ('mpMax', 'h'),
               ('attack', 'h'), ('attackMax', 'h'), ('defend', 'h'), ('miss', 'b'),
               ('doubleHurt', 'b'), ('agile', 'b')]


def rec(defaults, **fields):
    r = dict(defaults)
    r.update(fields)
    return r


# ---- roles (sortID 0 = hero; role 1 is drawn by FightSprite2 as the "magic" kind) --------------
ROLES = [
    dict(sortID=0, name='云天', actionFile='r0_map', imageFiles='r0;dot',
         fightActionFile='r0_fight', fightImageFiles='r0f;dot', step=4,
         hp=200, hpGrowUp=20, mp=60, mpGrowUp=8, attack=20, attackMax=28, attackGrowUp=3,
         defend=6, defendGrowUp=3, doubleHurt=5, doubleHurtGrowUp=1, miss=5, missGrowUp=1,
         agile=10, fightRate=1, weaponType=0, armorType=3, fightHeadID=0,
         skillLearn='1,4,1;3,10'),          # lv1: 剑灵冲, 天力·破空; lv3: 天地同明
    dict(sortID=1, name='林月儿', actionFile='r1_map', imageFiles='r1;dot',
         fightActionFile='r1_fight', fightImageFiles='r1f;dot', step=4,
         hp=150, hpGrowUp=15, mp=100, mpGrowUp=12, attack=14, attackMax=20, attackGrowUp=4,
         defend=4, defendGrowUp=4, doubleHurt=3, doubleHurtGrowUp=1, miss=8, missGrowUp=1,
         agile=12, fightRate=1, weaponType=1, armorType=4, fightHeadID=1,
         skillLearn='1,13,19,2;5,3'),       # lv1: 玄火掌, 回春诀, 天力·回天; lv5: 天力·焚天
]

# ---- NPCs. sortID == index except the ids the code gives a meaning to (41/42 use the shared
# role sets n_p2/n_p3, 100 is a treasure box, 105 a 天力 orb that stays picked up); those sit at
# the end. Only PetData.npcID indexes this table by position (Pet.setMapPet), and it points to
# 9..11. Types: 10 talk+turn, 11 talk, 20 no talk (pet follower), 30 on-map enemy, 60 orb.
NPC_DEF = dict(type=10, blockType=1)
NPCS = [
    rec(NPC_DEF, sortID=0, name='村长', actionFile='npc_elder', imageFiles='npc_elder;dot'),
    rec(NPC_DEF, sortID=1, name='林月儿', actionFile='r1_map', imageFiles='r1;dot'),
    rec(NPC_DEF, sortID=2, name='商人', actionFile='npc_merchant', imageFiles='npc_merchant;dot',
        type=11),
    rec(NPC_DEF, sortID=3, name='妖狼', actionFile='npc_wolf', imageFiles='npc_wolf;dot',
        type=30, blockType=0),
    rec(NPC_DEF, sortID=4, name='说书人', actionFile='npc_teller', imageFiles='npc_teller;dot'),
    rec(NPC_DEF, sortID=5, name='引路人', actionFile='npc_guide', imageFiles='npc_guide;dot'),
    rec(NPC_DEF, sortID=6, name='剑客', actionFile='npc_sword', imageFiles='npc_sword;dot'),
    rec(NPC_DEF, sortID=7, name='妖蛇', actionFile='npc_snake', imageFiles='npc_snake;dot',
        type=30, blockType=0),
    rec(NPC_DEF, sortID=8, name='修为守者', actionFile='npc_xwguard',
        imageFiles='npc_xwguard;dot'),
    rec(NPC_DEF, sortID=9, name='火灵', actionFile='pet0_map', imageFiles='pet0;dot',
        type=20, blockType=0),
    rec(NPC_DEF, sortID=10, name='冰灵', actionFile='pet1_map', imageFiles='pet1;dot',
        type=20, blockType=0),
    rec(NPC_DEF, sortID=11, name='风灵', actionFile='pet2_map', imageFiles='pet2;dot',
        type=20, blockType=0),
    rec(NPC_DEF, sortID=12, name='狼王', actionFile='npc_wking', imageFiles='npc_wking;dot'),
    rec(NPC_DEF, sortID=13, name='黑衣人', actionFile='npc_black', imageFiles='npc_black;dot'),
    rec(NPC_DEF, sortID=41, name='村民', actionFile='n_p2', imageFiles='n_p2;y'),
    rec(NPC_DEF, sortID=42, name='村妇', actionFile='n_p3', imageFiles='n_p3;y', type=11),
    rec(NPC_DEF, sortID=100, name='宝箱', actionFile='npc_box', imageFiles='npc_box', type=11),
    rec(NPC_DEF, sortID=105, name='天力珠', actionFile='npc_orb', imageFiles='npc_orb',
        type=60, blockType=0),
]

# ---- enemies. skills: "fireHp,fireOdds|skillIndex,odds,..." (skill index into skill.dat) ------
ENEMY_DEF = dict(hpGrowUp=10, attackGrowUp=2, defendGrowUp=1, miss=3, doubleHurt=3, dizzy=0,
                 poison=0, sleep=0, onceKill=0, disorder=0, immuneType=0, ratio=1, bBoss=False)
ENEMIES = [
    rec(ENEMY_DEF, sortID=0, name='妖狼', actionFile='e_wolf', imageFiles='e_wolf;dot',
        hp=60, attack=8, attackMax=12, defend=2, agile=8, skills='100,20|16,100'),
    rec(ENEMY_DEF, sortID=1, name='狼王', actionFile='e_wking', imageFiles='e_wking;dot',
        hp=220, attack=15, attackMax=21, defend=5, agile=9, skills='100,30|16,60,17,40',
        bBoss=True, immuneType=2),
    rec(ENEMY_DEF, sortID=2, name='妖蛇', actionFile='e_snake', imageFiles='e_snake;dot',
        hp=80, hpGrowUp=12, attack=10, attackMax=14, defend=3, agile=7, poison=20,
        skills='100,25|16,100'),
    rec(ENEMY_DEF, sortID=3, name='剑客', actionFile='e_sword', imageFiles='e_sword;dot',
        hp=260, attack=14, attackMax=20, defend=6, agile=11, skills='50,40|18,100',
        bBoss=True),
    rec(ENEMY_DEF, sortID=4, name='黑衣人', actionFile='e_black', imageFiles='e_black;dot',
        hp=9000, attack=150, attackMax=180, defend=200, agile=20, miss=0, skills='100,30|18,100',
        bBoss=True),                  # t_black's fight, which the hero must lose (x4F bMustLose)
]

# ---- skills. sortID == index; only 0..55 have an effect branch in FightSkill2
# (another sortID would never finish), 0 is the godMode "kill all" (uses e_mohua), 1..3 are
# the 天力 skills (a support one only once per fight), pets use 4..12 by index.
# Ranks of one skill share contrastType and follow each other (skillDatas[sortID+1] is the next
# rank); only skills with mpUsed > 0 show in the fight's skill menu, spUsed > 0 in the 天力 menu.
SKILL_DEF = dict(actionID=0, type=0, targetNum=1, hurt=100, mpUsed=0, spUsed=0, moneyUsed=0,
                 swim=0, poison=0, sleep=0, onceKill=0, disorder=0, deformation=0, steal=0,
                 buffOdds=0, lastTime=2, addHpValue=0, addHpRate=0, speed=0, att=0, def_=0,
                 crit=0, level=1, contrastType=0, bMove=False, bFullScreen=False, shineType=3,
                 iconID=0, levelPrice=0, maxLv=1, time=1, description='')


def skill_line(first_id, names, contrast, icon, action, **per_rank):
    """Ranks first_id.. of one skill; per_rank values are lists (one value per rank)."""
    out = []
    n = len(names)
    for k in range(n):
        f = {key: val[k] for key, val in per_rank.items()}
        out.append(rec(SKILL_DEF, sortID=first_id + k, name=names[k], actionFile=action,
                       imageFiles=action, level=k + 1, maxLv=n, contrastType=contrast,
                       iconID=icon, levelPrice=(100 * (k + 1) if k < n - 1 else 0), **f))
    return out


SKILLS = (
    [rec(SKILL_DEF, sortID=0, name='焚天魔化', actionFile='sk_fnhl', imageFiles='sk_fnhl',
         targetNum=3, hurt=100, contrastType=20, iconID=7, shineType=1),
     rec(SKILL_DEF, sortID=1, name='天力·破空', actionFile='sk_dq', imageFiles='sk_dq',
         targetNum=3, hurt=150, spUsed=50, contrastType=21, iconID=6, shineType=1),
     rec(SKILL_DEF, sortID=2, name='天力·回天', actionFile='sk_heal', imageFiles='sk_heal',
         type=1, targetNum=3, spUsed=50, addHpValue=100, addHpRate=50, contrastType=22,
         iconID=5),
     rec(SKILL_DEF, sortID=3, name='天力·焚天', actionFile='sk_dq', imageFiles='sk_dq',
         targetNum=3, hurt=200, spUsed=80, contrastType=23, iconID=6, shineType=1)]
    + skill_line(4, ['剑灵冲', '剑灵冲二重', '剑灵冲三重'], 1, 0, 'sk_sword',
                 hurt=[130, 160, 190], mpUsed=[8, 12, 16])
    + skill_line(7, ['风火天星', '风火天星二重', '风火天星三重'], 2, 1, 'sk_fire',
                 targetNum=[3, 3, 3], hurt=[90, 110, 130], mpUsed=[15, 20, 25])
    + skill_line(10, ['天地同明', '天地同明二重', '天地同明三重'], 3, 2, 'sk_light',
                 targetNum=[2, 2, 2], hurt=[110, 130, 150], mpUsed=[12, 16, 20],
                 swim=[1, 1, 1], buffOdds=[20, 25, 30])
    + skill_line(13, ['玄火掌', '玄火掌二重', '玄火掌三重'], 4, 3, 'sk_fire',
                 hurt=[120, 150, 180], mpUsed=[8, 12, 16], poison=[1, 1, 1],
                 buffOdds=[20, 25, 30])
    + skill_line(16, ['妖火', '妖火二重', '妖火三重'], 5, 1, 'sk_efire',
                 hurt=[120, 140, 160])
    + skill_line(19, ['回春诀', '回春诀二重', '回春诀三重'], 6, 4, 'sk_heal',
                 type=[1, 1, 1], targetNum=[3, 3, 3], addHpValue=[60, 120, 200],
                 addHpRate=[10, 15, 20], mpUsed=[12, 18, 24])
    + [rec(SKILL_DEF, sortID=22, name='云风碎灵', actionFile='sk_light', imageFiles='sk_light',
           hurt=170, mpUsed=20, contrastType=7, iconID=2)]
)
for _s in SKILLS:           # 'def' is a Python keyword; the record field is written from def_
    _s['def'] = _s.pop('def_')

# ---- items. sortID == index for 0..12; 165 is the level box (礼包, lvBoxID = box index with the
# payout; the item layout changes above sortID 164 and nothing indexes itemDatas by position).
# Types: 0 consumable, 2 ore, 3 gem (inlay), 4 quest. 11 must be 风行丹 (fight flee); 12..15
# cannot be used in fights. shopIDs: 1 = the merchant (x6D), 11 = the fight menu's shop.
ITEM_DEF = dict(type=0, price=10, shopIDs='-1', addHpValue=0, addHpRate=0, addMpValue=0,
                addMpRate=0, addsp=0, addHpMax=0, addMpMax=0, addAttack=0, addDefend=0,
                addCrit=0, addMiss=0, flee=False, abnormal=False, relive=False, yuanNum=0,
                roundFlag=0, quality=0, iconID=0, description='', SkillID=-1)
ITEMS = [
    rec(ITEM_DEF, sortID=0, name='止血草', price=20, shopIDs='1;11', addHpValue=80, iconID=0,
        description='恢复80点生命。'),
    rec(ITEM_DEF, sortID=1, name='回气丹', price=30, shopIDs='1;11', addMpValue=50, iconID=1,
        description='恢复50点真气。'),
    rec(ITEM_DEF, sortID=2, name='金创药', price=80, shopIDs='1;11', addHpValue=300, iconID=2,
        quality=1, description='恢复300点生命。'),
    rec(ITEM_DEF, sortID=3, name='还魂丹', price=200, shopIDs='1;11', relive=True,
        addHpRate=30, iconID=3, quality=2, description='复活并恢复三成生命。'),
    rec(ITEM_DEF, sortID=4, name='清心散', price=40, shopIDs='1;11', abnormal=True, iconID=4,
        description='解除异常状态。'),
    rec(ITEM_DEF, sortID=5, name='大还丹', price=150, shopIDs='1', addHpRate=50, addMpRate=50,
        iconID=5, quality=2, description='恢复五成生命与真气。'),
    rec(ITEM_DEF, sortID=6, name='回神香', price=90, shopIDs='1;11', addMpValue=150, iconID=1,
        quality=1, description='恢复150点真气。'),
    rec(ITEM_DEF, sortID=7, name='铁矿石', type=2, price=30, iconID=6,
        description='普通的矿石。'),
    rec(ITEM_DEF, sortID=8, name='青玉', type=3, price=120, shopIDs='1', addAttack=10,
        iconID=7, quality=1, description='镶嵌后增加攻击。'),
    rec(ITEM_DEF, sortID=9, name='灵犀石', type=3, price=300, shopIDs='1', addDefend=5,
        iconID=8, quality=2, SkillID=22, description='镶嵌后增加防御，并习得云风碎灵。'),
    rec(ITEM_DEF, sortID=10, name='狼牙', type=4, price=10, iconID=9,
        description='妖狼的牙齿，村长需要它。'),
    rec(ITEM_DEF, sortID=11, name='风行丹', price=50, shopIDs='1;11', flee=True, iconID=4,
        description='战斗中使用可以逃跑。'),
    rec(ITEM_DEF, sortID=12, name='力量丹', price=500, shopIDs='1', addAttack=5, iconID=5,
        quality=3, description='永久增加5点攻击。'),
    dict([(k, v) for k, v in ITEM_DEF.items() if k not in ('price', 'SkillID')],
         sortID=165, name='青石礼包', lvBoxID=2, iconID=9, quality=2, level=1,
         description='打开可得银两与药品。'),
]

# ---- equipment. type = bag list and slot type: hero weapon 0 / armour 3, companion weapon 1 /
# armour 4, hat 5, shoes 6, jewelry 7. partType = slot 0 weapon 1 armour 2 jewelry 3 hat 4 shoes.
EQUIP_DEF = dict(price=100, shopIDs='-1', bSealed=False, level=1, holeNum=0, hpMax=0, mpMax=0,
                 attackMin=0, attackMax=0, defend=0, miss=0, doubleHurt=0, swim=0, poison=0,
                 sleep=0, onceKill=0, agile=0, suitType=-1, quality=0, description='')
EQUIPS = [
    rec(EQUIP_DEF, sortID=0, name='青锋剑', type=0, partType=0, price=200, shopIDs='1',
        holeNum=2, attackMin=8, attackMax=12, quality=1, iconID=0, description='轻巧的长剑。'),
    rec(EQUIP_DEF, sortID=1, name='松纹琴', type=1, partType=0, price=200, shopIDs='1',
        holeNum=1, attackMin=6, attackMax=10, mpMax=20, quality=1, iconID=1,
        description='月儿的琴。'),
    rec(EQUIP_DEF, sortID=2, name='玄铁剑', type=0, partType=0, price=800, level=5,
        holeNum=3, attackMin=20, attackMax=30, doubleHurt=5, quality=2, iconID=2,
        description='狼王守护的名剑。'),
    rec(EQUIP_DEF, sortID=3, name='布衣', type=3, partType=1, price=100, shopIDs='1',
        defend=5, iconID=3, description='粗布衣裳。'),
    rec(EQUIP_DEF, sortID=4, name='罗裙', type=4, partType=1, price=100, shopIDs='1',
        defend=4, miss=2, iconID=4, description='轻柔的罗裙。'),
    rec(EQUIP_DEF, sortID=5, name='青云冠', type=5, partType=3, price=300, holeNum=1,
        defend=3, hpMax=20, suitType=0, quality=2, iconID=5, description='青云套装之一。'),
    rec(EQUIP_DEF, sortID=6, name='青云靴', type=6, partType=4, price=300, agile=1,
        defend=2, suitType=0, quality=2, iconID=6, description='青云套装之一。'),
    rec(EQUIP_DEF, sortID=7, name='青云佩', type=7, partType=2, price=300, hpMax=30,
        suitType=0, quality=2, iconID=7, description='青云套装之一。'),
    rec(EQUIP_DEF, sortID=8, name='青云袍', type=3, partType=1, price=500, shopIDs='1',
        holeNum=2, defend=8, suitType=0, quality=2, iconID=8, description='青云套装之一。'),
]

# ---- drops. items/equips: "id,odds;..." (odds 0..100, -1 never) ---------------------------------
DROPS = [
    dict(sortID=0, expMin=5, expPercent=5, moneyMin=10, moneyPercent=10,
         items='0,30;10,50', equips='3,5'),
    dict(sortID=1, expMin=30, expPercent=10, moneyMin=100, moneyPercent=20,
         items='2,100', equips='2,60'),
    dict(sortID=2, expMin=8, expPercent=6, moneyMin=15, moneyPercent=10,
         items='1,30;7,40', equips='0,-1'),
    dict(sortID=3, expMin=50, expPercent=10, moneyMin=50, moneyPercent=10,
         items='8,100', equips='0,-1'),
    dict(sortID=4, expMin=0, expPercent=0, moneyMin=0, moneyPercent=0,
         items='0,-1', equips='0,-1'),        # 黑衣人: nothing to win
]

# ---- tasks (name/description/status only: the scripts give the rewards) -----------------------
TASKS = [
    dict(sortID=0, name='除妖狼', description='村长托付：击败盘踞在村子东北的狼王。',
         bMaster=True, type=1, taskItems='0,0', rewardExp=30, rewardMoney=300,
         rewardItems='2,2', rewardEquips='5,1', doneScript=''),
    dict(sortID=1, name='收集狼牙', description='打败妖狼收集三颗狼牙，交给村长。',
         bMaster=False, type=2, taskItems='10,3', rewardExp=0, rewardMoney=200,
         rewardItems='165,1', rewardEquips='0,0', doneScript=''),
]

# ---- talents (index 0..9 become Game.talent; index 9 is the 天力炼体 of key 0) ---------------------
TALENTS = [
    dict(sortID=i, name=n, hpMax=hp, mpMax=mp, attack=at, defend=df, crit=cr, miss=ms,
         lvUpNum=cost, description=d)
    for i, (n, hp, mp, at, df, cr, ms, cost, d) in enumerate([
        ('筑基', 20, 10, 0, 0, 0, 0, 100, '生命与真气小幅提升。'),
        ('凝神', 0, 30, 0, 0, 0, 0, 200, '真气提升。'),
        ('锻骨', 40, 0, 0, 3, 0, 0, 300, '生命与防御提升。'),
        ('炼气', 0, 40, 5, 0, 0, 0, 400, '真气与攻击提升。'),
        ('通脉', 60, 20, 0, 0, 1, 0, 500, '生命、真气与暴击提升。'),
        ('明心', 0, 0, 8, 0, 0, 1, 600, '攻击与闪避提升。'),
        ('金身', 80, 0, 0, 6, 0, 0, 700, '生命与防御大幅提升。'),
        ('化神', 0, 60, 10, 0, 1, 0, 800, '真气、攻击与暴击提升。'),
        ('归元', 100, 50, 5, 5, 0, 1, 900, '各项属性提升。'),
        ('天力炼体', 30, 30, 3, 3, 0, 0, 1000, '以天力淬炼全队。'),
    ])
]

# ---- treasure boxes (index = "b~N" of the box NPC, or ItemData.lvBoxID) ---------------------------
BOXES = [
    dict(ID=0, NpcType=100, money=50, items='0,2;1,1', equips='6,1'),
    dict(ID=1, NpcType=100, money=100, items='2,1', equips='7,1'),
    dict(ID=2, NpcType=0, money=500, items='0,5;1,5', equips=''),   # payout of 青石礼包
]

# ---- pets (index 0..2; attackID = skill index, grows to 4..6 / 7..9 / 10..12; npcID = index of
# the follower's map NPC) --------------------------------------------------------------------------
PETS = [
    dict(sortID=0, name='火灵', fightActionFile='pet0_fight', fightImageFiles='pet0f;dot',
         fightHeadID=2, agile=3, attackID=4, npcID=9, attackMax=120),
    dict(sortID=1, name='冰灵', fightActionFile='pet1_fight', fightImageFiles='pet1f;dot',
         fightHeadID=3, agile=3, attackID=7, npcID=10, attackMax=120),
    dict(sortID=2, name='风灵', fightActionFile='pet2_fight', fightImageFiles='pet2f;dot',
         fightHeadID=4, agile=3, attackID=10, npcID=11, attackMax=120),
]

# ---- suits: the equipment pages describe the 2-, 3- and 4-piece bonus of every suit type used,
# so each needs all three rows (GameMenu.upDataPartEquip / getSuitDescribe) -----------------------
SUITS = [
    dict(sortID=0, num=2, type=0, hpMax=30, mpMax=0, attack=0, attackMax=0, defend=3, miss=0,
         doubleHurt=0, agile=0),
    dict(sortID=1, num=3, type=0, hpMax=60, mpMax=20, attack=3, attackMax=5, defend=5, miss=2,
         doubleHurt=0, agile=0),
    dict(sortID=2, num=4, type=0, hpMax=100, mpMax=40, attack=6, attackMax=10, defend=8,
         miss=3, doubleHurt=3, agile=1),
]

TABLES = [
    ('/data/role.dat', ROLE_FIELDS, ROLES),
    ('/data/npc.dat', NPC_FIELDS, NPCS),
    ('/data/enemy.dat', ENEMY_FIELDS, ENEMIES),
    ('/data/skill.dat', SKILL_FIELDS, SKILLS),
    ('/data/item.dat', ITEM_FIELDS, ITEMS),
    ('/data/equip.dat', EQUIP_FIELDS, EQUIPS),
    ('/data/drop.dat', DROP_FIELDS, DROPS),
    ('/data/task.dat', TASK_FIELDS, TASKS),
    ('/data/talent.dat', TALENT_FIELDS, TALENTS),
    ('/data/box.dat', BOX_FIELDS, BOXES),
    ('/data/pet.dat', PET_FIELDS, PETS),
    ('/data/suit.dat', SUIT_FIELDS, SUITS),
]


def pack_field(kind, v):
    if kind == 'h':
        return W.s16(v)
    if kind == 'b':
        return struct.pack('>b', v)
    if kind == 'i':
        return W.s32(v)
    if kind == 'z':
        return W.boolean(v)
    if kind == 'u':
        return W.utf(v)
    raise ValueError(kind)


def pack_table(fields, records):
    out = W.s32(len(records))
    for r in records:
        fl = fields(r['sortID']) if callable(fields) else fields
        names = [n for n, _ in fl]
        extra = set(r) - set(names)
        if extra:
            raise ValueError('unknown fields %s in %r' % (sorted(extra), r.get('name')))
        for name, kind in fl:
            out += pack_field(kind, r[name])
    return out


# ================================================================================================
# Maps (tile maps, 16 px cells, one flat 16x16 PNG per tile kind, x outer / y inner, 4 bytes a
# cell). Legend: char -> (tile image, blocked)
# ================================================================================================
TILES = {
    '#': ('/t_rock.png', 0x6a6a6a, True),
    '.': ('/t_grass.png', 0x5aa845, False),
    ',': ('/t_path.png', 0xc8a86a, False),
    '~': ('/t_water.png', 0x3a78d8, True),
    'T': ('/t_tree.png', 0x2d6a2a, True),
    'H': ('/t_house.png', 0x8a5a3a, True),
    'D': ('/t_door.png', 0x4a2a1a, True),
    '>': ('/t_exit.png', 0xe8d890, False),
    '_': ('/t_floor.png', 0x9a8ab8, False),
    'P': ('/t_pillar.png', 0x4a3a6a, True),
}

# Village (start). Elder's house top left, shop top right, pond centre left, wolves south-east,
# wolf king north-east, exit to the valley on the right edge (the '>' cells, x52 trigger).
MAP_S1 = [
    '########################################',
    '#......................................#',
    '#..HHHHHH...T.T.........HHHHHH.........#',
    '#..HHHHHH...............HHHHHH....T.T..#',
    '#..HHHDHH...............HHHDHH.........#',
    '#.....,...................,............#',
    '#.....,...................,......T.....#',
    '#.....,,,,,,,,,,,,,,,,,,,,,............#',
    '#.....,..........,.................T...#',
    '#.....,..........,.....................#',
    '#.....,..........,.....................#',
    '#.........~~~~~~.,.....................#',
    '#.........~~~~~~.,.....................#',
    '#.........~~~~~~.,.....................#',
    '#.........~~~~~~.,....................>#',
    '#.........~~~~~~.,,,,,,,,,,,,,,,,,,,,,>#',
    '#................,....................>#',
    '#................,.....................#',
    '#................,.....................#',
    '#................,.....................#',
    '#....T...........,.............T.......#',
    '#................,.....................#',
    '#.......T........,.....................#',
    '#................,.....................#',
    '#................,.....................#',
    '#.....................T................#',
    '#......................................#',
    '#......................................#',
    '#......................................#',
    '########################################',
]

# Valley. Entrance from the village on the left ('>' cells lead back).
MAP_S2 = [
    '##############################',
    '#............................#',
    '#...T....T...........T.......#',
    '#............................#',
    '#............................#',
    '#.......................TT...#',
    '#...T........................#',
    '#............................#',
    '#.............,,,,,,,,.......#',
    '#>,,,,,,,,,,,,,......,.......#',
    '#>...........................#',
    '#>.......T...................#',
    '#............................#',
    '#.............~~~~...........#',
    '#.............~~~~...........#',
    '#............................#',
    '#....T.......................#',
    '#............................#',
    '#............................#',
    '##############################',
]

# XiuWei (修为之境), map "135".
MAP_135 = [
    '########################',
    '#______________________#',
    '#______________________#',
    '#___P______________P___#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '#___P______________P___#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '#______________________#',
    '########################',
]

MAPS = {'s1': (MAP_S1, 0x203018), 's2': (MAP_S2, 0x302818), '135': (MAP_135, 0x100818)}


def pack_map(grid, bg):
    h = len(grid)
    w = len(grid[0])
    for row in grid:
        if len(row) != w:
            raise ValueError('ragged map row %r' % row)
    kinds = []
    for row in grid:
        for ch in row:
            if TILES[ch][0] not in kinds:
                kinds.append(TILES[ch][0])
    if len(kinds) > 16:
        raise ValueError('a tile map can address 16 images')
    out = W.u8(0) + W.u8(len(kinds)) + b''.join(W.utf(k) for k in kinds)
    out += W.s16(CELL) + W.s16(CELL) + W.s16(w) + W.s16(h) + W.s32(bg)
    for x in range(w):
        for y in range(h):
            name, _, blocked = TILES[grid[y][x]]
            out += W.u8(kinds.index(name)) + W.u8(1) + W.u8(0) + W.u8(0x08 if blocked else 0)
    out += W.u8(0)              # no map scripts (cell triggers come from x2F/x52)
    return W.gz(out)


# ================================================================================================
# Scripts (src/main/resources/com/zalsavel/script/<name>.s, gzip of UTF lines).
# IF x00(cond) / ELSE x01 / ENDIF x02 / RET x03 / SET x04(v=expr); the rest go to Game.call.
# NPC ids on the map: 10.. (0 is the hero, 1 the companion, -20 the pet follower).
# ================================================================================================
SCRIPTS = {}

# ---- the village: the new game's first scene ----------------------------------------------
SCRIPTS['start'] = [
    'x21("青石村")',
    'x04(scene=1)',
    'x23("s1")',
    'x00(entry==1)',
    'x24(%s,"l")' % px(36, 15),        # back from the valley, next to the exit
    'x01',
    'x24(%s,"d")' % px(5, 9),          # new game
    'x02',
    'x04(entry=0)',
    'x77("village")',
    'x53(1)',
    'x76(203018,60)',
    'x51(0,0,70)',                     # encounters of the on-map wolves: up to two 妖狼
    'x51(0,0,40)',
    'x52(38,14,38,16,"scene2")',       # exit cells -> the valley
    'x2F(12,16,"pond")',               # one cell below the pond
    'x26(10,0,"d",%s,"t_elder")' % px(5, 6),
    'x00(joined==0)',
    'x26(11,1,"d",%s,"t_yue")' % px(8, 6),
    'x02',
    'x26(12,2,"d",%s,"t_merchant")' % px(26, 6),
    'x26(13,100,"d",%s,"b~0")' % px(2, 27),
    'x26(14,105,"d",%s,"d~0")' % px(20, 18),
    'x26(15,3,"l",%s,null)' % px(28, 23),
    'x50(15,40)',
    'x26(16,3,"r",%s,null)' % px(32, 25),
    'x50(16,40)',
    'x00(wolfking==0)',
    'x26(17,12,"l",%s,"t_wking")' % px(35, 9),
    'x02',
    'x26(19,4,"d",%s,"t_show")' % px(18, 9),
    'x26(18,13,"d",%s,"t_black")' % px(8, 18),
    'x22',
    'x00(intro==0)',
    'x04(intro=1)',
    'x2D(1)',
    'x5D(0,70)',
    'x5C("青石村，群山环抱中的小小村落。少年云天自幼在此长大。",1,2,0)',
    'x2A(40)',
    'x5E',
    'x2D(0)',
    'x2E("云天","今天天气不错，去村长家看看吧。",0,1)',
    'x48(0,3,0)',
    'x48(11,1,0)',
    'x46(200,0)',
    'x41("方向键移动，5键对话或开箱，左软键打开菜单，7键查看本地掉落。",0,0,0,0)',
    'x02',
    'x03',
]

SCRIPTS['pond'] = [
    'x41("池水清澈见底，几尾小鱼游来游去。",0,0,0,0)',
    'x03',
]

# ---- the elder: dialogue with portrait, choice, task offer, message, rewards, companion joins ----
SCRIPTS['t_elder'] = [
    'x00(elder==0)',
    'x2E("村长","少侠请留步，老朽有一事相求。",0,3)',
    'x3A("村长的请求",0,2,"愿闻其详","改日再说")',
    'x00(lastchoice==0)',
    'x2E("村长","村子东北来了一头狼王，伤了好几个村民。",0,3)',
    'x54(0,0)',
    'x59(0)',
    'x00(lastvalue>=0)',
    'x04(elder=1)',
    'x41("接受了任务：除妖狼",0,0,0,0)',
    'x2E("村长","这些银两和药草你先拿着。",0,3)',
    'x46(100,1)',
    'x48(0,3,1)',
    'x01',
    'x2E("村长","唉，那便算了。",0,3)',
    'x02',
    'x01',
    'x2E("云天","村长，我改日再来。",0,1)',
    'x02',
    'x03',
    'x02',
    'x00(elder==1)',
    'x2E("村长","狼王就在村子东北的树林边，务必小心。",0,3)',
    'x03',
    'x02',
    'x00(elder==2)',
    'x2E("村长","少侠果然了得！这些薄礼请务必收下。",0,3)',
    'x57(0,1)',
    'x46(300,1)',
    'x48(2,2,1)',
    'x47(5,1,1)',
    'x49(0,7,1)',
    'x4C(0,30,1)',
    'x7C(1)',
    'x41("御珠飞行已开启：按1键飞行或降落。",0,0,0,0)',
    'x2E("村长","月儿，你随少侠出去历练历练吧。",0,3)',
    'x2E("林月儿","是，爷爷！云天哥哥，我们走吧。",0,2)',
    'x44(1)',
    'x81(11,1)',                       # keep r1_map: the companion role shares it
    'x83(1)',
    'x04(joined=1)',
    'x04(elder=3)',
    'x41("林月儿加入了队伍。",0,0,0,0)',
    'x03',
    'x02',
    'x00(fangs==0)',
    'x2E("村长","村里缺狼牙入药，少侠能否帮忙收集三颗？",0,3)',
    'x54(1,0)',
    'x59(1)',
    'x00(lastvalue>=0)',
    'x04(fangs=1)',
    'x02',
    'x03',
    'x02',
    'x00(fangs==1)',
    'x43(10)',
    'x00(lastvalue>=3)',
    'x48(10,-3,1)',
    'x57(1,1)',
    'x46(200,1)',
    'x48(165,1,1)',
    'x04(fangs=2)',
    'x01',
    'x2E("村长","狼牙还不够三颗，村东南的妖狼身上应该有。",0,3)',
    'x02',
    'x03',
    'x02',
    'x2E("村长","多谢少侠，村子太平多了。",0,3)',
    'x03',
]

SCRIPTS['t_yue'] = [
    'x2E("林月儿","我爷爷是村长，他好像有事要找你呢。",0,2)',
    'x03',
]

SCRIPTS['t_merchant'] = [
    'x2E("商人","客官，来看看小店的货吧。",0,-3)',
    'x6D(1)',
    'x2E("商人","欢迎再来！",0,-3)',
    'x03',
]

# ---- the wolf king: VS cut-in, scripted fight x4F with a lose script, story goes on after a win --
SCRIPTS['t_wking'] = [
    'x00(elder==0)',
    'x2E("狼王","嗷——！人类，滚远些！",0,-3)',
    'x03',
    'x02',
    'x2E("狼王","又来一个送死的！",0,-3)',
    'x93(0,1,"vs_hero",-160,20,"r",4,150,"vs_wolf",320,140,"l",4,150,0)',
    'x4F(1,0,-1,1,"lose_wk",0,50,1)',
    'x2E("狼王","呜……饶命……",0,-3)',
    'x04(wolfking=1)',
    'x04(elder=2)',
    'x56(0)',
    'x81(17,0)',
    'x41("狼王逃走了！回去告诉村长吧。",0,0,0,0)',
    'x03',
]

SCRIPTS['lose_wk'] = [
    'x4E',
    'x41("你被狼王击退了……休整之后再来挑战吧。",0,0,0,0)',
    'x03',
]

# ---- the storyteller: every story-presentation command ------------------------------------
_TELLER = (18, 9)
SCRIPTS['t_show'] = [
    'x2E("说书人","且听我说一段旧事……",0,-3)',
    'x2D(1)',
    'x77("story")',
    'x3F(30,30,8,0,0)',
    'x27(320,240,8,8,1)',
    'x2A(10)',
    'x65(1)',
    'x3E(ffffff,000000,50,6)',
    'x2C(15,3,2)',
    'x39(19,0,20)',
    'x39(0,4,20)',
    'x2A(20)',
    'x65(0)',
    'x85(20,2)',
    'x5D(0,60)',
    'x5C("很久以前，青石村外有狼王作乱，村民苦不堪言……",0,2,0)',
    'x2A(30)',
    'x5E',
    'x3C(000000,60,0)',
    'x89(128,30,ffffff,000000,1,1)',
    'x88("天地玄黄，宇宙洪荒。少年仗剑，斩妖除魔。",0,40,70,240,100,5)',
    'x3C(-1,0,0)',
    'x2D(0)',                          # x60 waits for the right soft key
    'x60("cg_tale",2,"u")',
    'x93(0,1,"vs_hero",-160,20,"r",4,150,"vs_wolf",320,140,"l",4,150,0)',
    'x82(ffffff,100,0,10)',
    'x28(8,8,0)',
    'x40(8)',
    'x3D(19,%s,10)' % px(_TELLER[0] + 2, _TELLER[1]),
    'x2A(12)',
    'x37(19,0)',
    'x3D(19,%s,10)' % px(_TELLER[0], _TELLER[1]),
    'x2A(12)',
    'x31(19,"d")',
    'x77("village")',
    'x04(tales=tales+1)',
    'x2E("说书人","故事讲完了，少侠请回吧。",0,-3)',
    'x03',
]

# ---- the valley ------------------------------------------------------------------------------
SCRIPTS['scene2'] = [
    'x21("落霞谷")',
    'x04(scene=2)',
    'x23("s2")',
    'x00(entry==2)',
    'x24(%s,"u")' % px(22, 14),        # back from XiuWei, below the guide
    'x01',
    'x24(%s,"r")' % px(3, 10),         # from the village
    'x02',
    'x04(entry=0)',
    'x77("valley")',
    'x53(1)',
    'x76(302818,60)',
    'x51(2,2,100)',                    # encounters: 妖蛇, sometimes with a 妖狼
    'x51(0,0,30)',
    'x52(1,9,1,11,"back_s1")',
    'x26(20,41,"d",%s,"t_np2")' % px(8, 4),
    'x26(21,6,"d",%s,"t_sword")' % px(15, 5),
    'x26(22,100,"d",%s,"b~1")' % px(27, 2),
    'x26(23,105,"d",%s,"d~1")' % px(20, 17),
    'x26(24,5,"d",%s,"t_guide")' % px(22, 12),
    'x26(25,7,"l",%s,null)' % px(25, 16),
    'x50(25,48)',
    'x26(26,42,"u",%s,"t_np3")' % px(10, 15),
    'x26(27,4,"l",%s,"t_gate")' % px(27, 9),
    'x22',
    'x00(s2intro==0)',
    'x04(s2intro=1)',
    'x41("落霞谷：传说谷中的引路人知道通往修为之境的路。",0,0,0,0)',
    'x02',
    'x03',
]

SCRIPTS['back_s1'] = [
    'x04(entry=1)',
    'x20("start")',
    'x03',
]

SCRIPTS['t_np2'] = [
    'x41("村民：听说谷里那位剑客从没输过。",0,0,0,0)',
    'x03',
]

SCRIPTS['t_np3'] = [
    'x39(26,3,20)',
    'x2E("村妇","月儿那孩子琴弹得可好了。",0,-3)',
    'x03',
]

# ---- the gatekeeper: the rest of the story is the full version (x6E); unbought, the trial ends
# with the score upload (x6C) ------------------------------------------------------------------
SCRIPTS['t_gate'] = [
    'x2E("守关人","前方便是天邪教的地界，之后的故事须开启完整版。",0,-3)',
    'x6F',
    'x00(lastvalue==0)',
    'x6E',
    'x6F',
    'x02',
    'x00(lastvalue==1)',
    'x41("完整剧情已开启，前路漫漫，少侠保重。",0,0,0,0)',
    'x01',
    'x41("试玩到此结束，感谢游玩！",0,0,0,0)',
    'x6C',
    'x02',
    'x03',
]

# ---- the swordsman: scripted fight x8F; its win script gives a pet -------------------------
SCRIPTS['t_sword'] = [
    'x00(duel==1)',
    'x2E("剑客","好剑法，后会有期。",0,-3)',
    'x03',
    'x02',
    'x2E("剑客","阁下可敢与我比试一场？",0,-3)',
    'x3A("与剑客比试？",0,2,"奉陪到底","改日吧")',
    'x00(lastchoice==0)',
    'x8F(3,-1,-1,3,"duel_win",null,1,60)',   # no fleeing: a flight ends as a win and would run duel_win
    'x02',
    'x03',
]

# ---- the man in black: a scripted fight x4F that must be lost (bMustLose); the story goes on --
SCRIPTS['t_black'] = [
    'x00(black==1)',
    'x2E("黑衣人","回去好好修炼吧。",0,-3)',
    'x03',
    'x02',
    'x2E("黑衣人","小子，让我看看你的斤两。",0,-3)',
    'x4F(4,-1,-1,4,null,1,60,1)',
    'x04(black=1)',
    'x2E("黑衣人","还差得远呢。等你接得住我三招，再来找我。",0,-3)',
    'x03',
]

SCRIPTS['duel_win'] = [
    'x04(duel=1)',
    'x2E("剑客","我输了。这只火灵跟了我多年，就送给你吧。",0,-3)',
    'x87(0)',
    'x8A(0)',
    'x8D(0)',
    'x41("获得灵宠：火灵",0,0,0,0)',
    'x03',
]

# ---- XiuWei: the guide enters it (x73) or opens the talent page (x78 27) ---------------------
SCRIPTS['t_guide'] = [
    'x2E("引路人","修为之境灵气充沛，可助你领悟天赋。",0,-3)',
    'x3A("引路人",0,3,"进入修为之境","领悟天赋","告辞")',
    'x00(lastchoice==0)',
    'x04(xwgo=1)',
    'x73("135")',
    'x03',
    'x02',
    'x00(lastchoice==1)',
    'x78(27)',
    'x02',
    'x03',
]

SCRIPTS['135'] = [
    'x21("修为之境")',
    'x00(xwgo==1)',
    'x04(xwgo=0)',
    'x04(xwfresh=1)',
    'x01',
    'x04(xwfresh=0)',
    'x02',
    'x23("135")',
    'x24(%s,"u")' % px(11, 12),
    'x77("xiuwei")',
    'x53(0)',
    'x26(30,8,"d",%s,"t_xwguard")' % px(11, 6),
    'x26(31,105,"d",%s,"d~2")' % px(5, 8),
    'x26(32,105,"d",%s,"d~3")' % px(18, 8),
    'x22',
    'x03',
]

SCRIPTS['t_xwguard'] = [
    'x2E("修为守者","此处可领悟天赋、吸纳元神。",0,-3)',
    'x3A("修为守者",0,3,"领悟天赋","吸纳元神","离开此地")',
    'x00(lastchoice==0)',
    'x78(27)',
    'x03',
    'x02',
    'x00(lastchoice==1)',
    'x7E(1000)',
    'x92',
    'x41("元神增加了1000点。",0,0,0,0)',
    'x03',
    'x02',
    'x00(xwfresh==1)',
    'x04(xwfresh=0)',
    'x74',
    'x01',
    'x04(entry=2)',                    # after loading a save made here x74 has no scene to return to
    'x00(scene==2)',
    'x20("scene2")',
    'x01',
    'x20("start")',
    'x02',
    'x02',
    'x03',
]


def pack_script(lines):
    return W.gz(b''.join(W.utf(l) for l in lines))


# ================================================================================================
# Action sets (.a2, writers.a2) and their flat placeholder images.
# Map sets: origin = top-left of the foot box; actions (act<<2)+dir, dir 0 up 1 down 2 left
# 3 right; act 0 stand, act 1 walk with per-frame (vX, vY).
# Fight sets: drawn at (finalPosX - footW/2, finalPosY + footH/2), i.e. origin = bottom-left of
# the foot box; 20 actions (act<<1)+dir, dir 0 faces left, 1 faces right.
# Skill sets: particle origin = (target x - footW/2, target foot centre y).
# ================================================================================================
IMAGES = {}        # '/action/x.png' -> (w, h, rgb)
ACTIONS = {}       # '/action/x.a2' -> (bytes, [image names in clip index order], kind)

DOT = 'dot'        # 4x4 dark marker showing the facing direction
IMAGES['/action/dot.png'] = (4, 4, 0x101010)


def _rect_union(rs):
    x0 = min(r[0] for r in rs)
    y0 = min(r[1] for r in rs)
    x1 = max(r[0] + r[2] for r in rs)
    y1 = max(r[1] + r[3] for r in rs)
    return (x0, y0, x1 - x0, y1 - y0)


def map_set(name, img, w, h, rgb, speed, foot=FOOT, dot=True):
    """A person/animal on the map: image img (w x h) standing on the foot box; 8 actions."""
    IMAGES['/action/%s.png' % img] = (w, h, rgb)
    fw, fh = foot
    dx, dy = (fw - w) // 2, fh - h
    dot_pos = {0: (dx + (w - 4) // 2, dy + 1), 1: (dx + (w - 4) // 2, dy + h // 3),
               2: (dx + 1, dy + h // 3), 3: (dx + w - 5, dy + h // 3)}
    frames = []
    for d in range(4):
        for bob in (0, -1):
            body = (0, 0, 0, w, h, dx, dy + bob, 0)
            clips = [body]
            if dot:
                ox, oy = dot_pos[d]
                clips.append((1, 0, 0, 4, 4, ox, oy + bob, 0))
            edge = (dx, dy + bob, w, h)
            frames.append({'edge': edge, 'body': edge, 'attack': edge, 'clips': clips})
    move = {0: (0, -speed), 1: (0, speed), 2: (-speed, 0), 3: (speed, 0)}
    actions = []
    for d in range(4):                                 # act 0: stand
        actions.append([(d * 2, 0, 0, False)])
    for d in range(4):                                 # act 1: walk
        vx, vy = move[d]
        actions.append([(d * 2 + (k & 1), vx, vy, False) for k in range(4)])
    ACTIONS['/action/%s.a2' % name] = (W.a2(foot, frames, actions), [img, DOT] if dot else [img],
                                       'map')


def still_set(name, img, w, h, rgb, foot, pulse=False):
    """A thing on the map (box, orb): 8 actions that all show the image, pulsing if asked."""
    IMAGES['/action/%s.png' % img] = (w, h, rgb)
    fw, fh = foot
    dx, dy = (fw - w) // 2, fh - h
    frames = []
    for shrink in ((0, 2) if pulse else (0,)):
        cw, ch = w - shrink, h - shrink
        e = (dx + shrink // 2, dy + shrink, cw, ch)
        frames.append({'edge': e, 'body': e, 'attack': e,
                       'clips': [(0, 0, 0, cw, ch, dx + shrink // 2, dy + shrink, 0)]})
    steps = [(i, 0, 0, False) for i in range(len(frames)) for _ in range(3)]
    ACTIONS['/action/%s.a2' % name] = (W.a2(foot, frames, [steps] * 8), [img], 'map')


def fight_set(name, img, w, h, rgb, foot=None):
    """A fighter: 20 actions; attack (act 2) and skill/item (act 5) carry an attack frame."""
    IMAGES['/action/%s.png' % img] = (w, h, rgb)
    fw, fh = foot or (w, 16)
    dx0 = (fw - w) // 2
    frames = []
    index = {}

    def frame(d, ox, oy, lying=False):
        key = (d, ox, oy, lying)
        if key in index:
            return index[key]
        fwd = -1 if d == 0 else 1                          # screen direction the fighter faces
        x = dx0 + ox * fwd
        if lying:                                          # rotated 90 degrees: h x w on the ground
            body = (x, -w + oy, h, w)
            clips = [(0, 0, 0, w, h, x, -w + oy, 5)]
        else:
            body = (x, -h + oy, w, h)
            dxd = x + 2 if d == 0 else x + w - 6
            clips = [(0, 0, 0, w, h, x, -h + oy, 0), (1, 0, 0, 4, 4, dxd, -h + oy + h // 4, 0)]
        att = (x + (w // 2 if d == 1 else -w // 2), -h + oy, w, h)
        frames.append({'edge': _rect_union([body, att]), 'body': body, 'attack': att,
                       'clips': clips})
        index[key] = len(frames) - 1
        return index[key]

    acts = [
        [(0, 0, 0), (0, 0, 0), (0, -1, 0), (0, -1, 0)],                         # 0 stand
        [(0, -3, 0), (0, -5, 0), (0, -5, 0), (0, -3, 0)],                       # 1 fly
        [(2, 0, 0), (6, 0, 0), (10, 0, 1), (6, 0, 0), (2, 0, 0)],               # 2 attack
        [(-4, 0, 0), (-3, 0, 0), (-1, 0, 0)],                                   # 3 hurt
        [(0, 3, 0), (0, 3, 0), (0, 2, 0), (0, 2, 0)],                           # 4 weak
        [(0, 0, 0), (0, -2, 0), (0, -4, 1), (0, -2, 0), (0, 0, 0)],             # 5 skill
        [(0, -2, 0), (0, -4, 0), (0, -2, 0)],                                   # 6 crit
        [(0, -4, 0), (0, -6, 0), (0, -4, 0)],                                   # 7 one-kill
        [(0, 0, 0), (0, 2, 0), 'lying', 'lying'],                               # 8 die
        [(0, -2, 0), (0, -4, 0), (0, -2, 0)],                                   # 9 attack2
    ]
    actions = []
    for steps in acts:
        for d in (0, 1):
            seq = []
            for s in steps:
                if s == 'lying':
                    seq.append((frame(d, 0, 0, True), 0, 0, False))
                else:
                    ox, oy, att = s
                    seq.append((frame(d, ox, oy), 0, 0, bool(att)))
            actions.append(seq)
    ACTIONS['/action/%s.a2' % name] = (W.a2((fw, fh), frames, actions), [img, DOT], 'fight')


def skill_set(name, rgb, size=32):
    """A skill particle: action 0 grows and fades back; the largest frame hits."""
    IMAGES['/action/%s.png' % name] = (size, size, rgb)
    foot = (size, 16)
    frames = []
    for s in (8, 16, 24, size, 24, 16):
        x = (size - s) // 2
        y = -20 - s // 2
        r = (x, y, s, s)
        frames.append({'edge': r, 'body': r, 'attack': r,
                       'clips': [(0, 0, 0, s, s, x, y, 0)]})
    steps = [(i, 0, 0, i == 3) for i in range(len(frames))]
    ACTIONS['/action/%s.a2' % name] = (W.a2(foot, frames, [steps]), [name], 'skill')


# people and animals on the map
map_set('r0_map', 'r0', 16, 24, 0x2f5fd0, 4)                 # 云天
map_set('r1_map', 'r1', 16, 24, 0xe070a8, 4)                 # 林月儿 (also her NPC)
map_set('npc_elder', 'npc_elder', 16, 24, 0x8a6a4a, 2)
map_set('npc_merchant', 'npc_merchant', 16, 24, 0xd0a020, 2)
map_set('npc_teller', 'npc_teller', 16, 24, 0x6a3a8a, 2)
map_set('npc_guide', 'npc_guide', 16, 24, 0x30a0a0, 2)
map_set('npc_sword', 'npc_sword', 16, 24, 0xc8c8d8, 2)
map_set('npc_xwguard', 'npc_xwguard', 16, 24, 0xf0e0a0, 2)
map_set('npc_wking', 'npc_wking', 24, 20, 0x505060, 2, foot=(16, 8))
map_set('npc_black', 'npc_black', 16, 24, 0x202028, 2)
map_set('npc_wolf', 'npc_wolf', 20, 14, 0x808090, 2, foot=(16, 8))
map_set('npc_snake', 'npc_snake', 20, 10, 0x40a040, 2, foot=(16, 8))
map_set('n_p2', 'n_p2', 16, 24, 0xa08060, 2, dot=False)      # Game.roleAs2 (NPC sortID 41)
map_set('n_p3', 'n_p3', 16, 24, 0xc06080, 2, dot=False)      # Game.roleAs3 (NPC sortID 42)
map_set('pet0_map', 'pet0', 12, 12, 0xff5020, 4, foot=(10, 6))
map_set('pet1_map', 'pet1', 12, 12, 0x60c0ff, 4, foot=(10, 6))
map_set('pet2_map', 'pet2', 12, 12, 0x80e060, 4, foot=(10, 6))
still_set('npc_box', 'npc_box', 16, 14, 0xb07020, (16, 8))
still_set('npc_orb', 'npc_orb', 12, 12, 0xffe040, (12, 8), pulse=True)

# fighters
fight_set('r0_fight', 'r0f', 32, 48, 0x2f5fd0)
fight_set('r1_fight', 'r1f', 32, 48, 0xe070a8)
fight_set('e_wolf', 'e_wolf', 40, 28, 0x808090)
fight_set('e_wking', 'e_wking', 56, 40, 0x505060)
fight_set('e_snake', 'e_snake', 40, 20, 0x40a040)
fight_set('e_sword', 'e_sword', 32, 48, 0xc8c8d8)
fight_set('e_black', 'e_black', 32, 48, 0x202028)
fight_set('pet0_fight', 'pet0f', 24, 24, 0xff5020)
fight_set('pet1_fight', 'pet1f', 24, 24, 0x60c0ff)
fight_set('pet2_fight', 'pet2f', 24, 24, 0x80e060)

# skill particles
skill_set('sk_fnhl', 0xa020ff, 48)
skill_set('sk_dq', 0xffd020)
skill_set('sk_heal', 0x40ff80)
skill_set('sk_sword', 0xe0e8ff)
skill_set('sk_fire', 0xff6020)
skill_set('sk_light', 0xfff080)
skill_set('sk_efire', 0x9030c0)

# other pictures the world data names
PICTURES = {
    '/pic/cg_tale.png': (240, 120, 0x403020),     # x60 CG picture
    '/pic/vs_hero.png': (160, 80, 0x2f5fd0),      # x93 VS banners
    '/pic/vs_wolf.png': (160, 80, 0x505060),
    '/action/s1.png': (64, 20, 0xff5020),         # x8A pet name pictures (s<pet sortID+1>)
    '/action/s2.png': (64, 20, 0x60c0ff),
    '/action/s3.png': (64, 20, 0x80e060),
}


# ================================================================================================
# Music: the smallest standard MIDI file (format 0, one track: one note, end of track)
# ================================================================================================
MUSIC = {'main': 60, 'fight': 64, 'village': 67, 'valley': 62, 'xiuwei': 69, 'story': 57}


def midi(note):
    track = bytes([0x00, 0x90, note, 0x50, 0x60, 0x80, note, 0x00, 0x00, 0xFF, 0x2F, 0x00])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) +
            b'MTrk' + struct.pack('>I', len(track)) + track)


# ================================================================================================
# Output
# ================================================================================================
SCRIPT_DIR = '/com/zalsavel/script/'


def all_files():
    """{resource path: bytes} of everything world.py writes."""
    files = {}
    files['/var.tbd'] = W.s32(len(VARIABLES)) + b''.join(W.utf(v) for v in VARIABLES)
    for path, fields, records in TABLES:
        files[path] = pack_table(fields, records)
    for name, (grid, bg) in MAPS.items():
        files['/map/%s.m' % name] = pack_map(grid, bg)
    for ch, (img, rgb, _) in TILES.items():
        files['/map' + img] = W.png(CELL, CELL, rgb)
    for name, lines in SCRIPTS.items():
        files[SCRIPT_DIR + name + '.s'] = pack_script(lines)
    for path, (data, _, _) in ACTIONS.items():
        files[path] = data
    for path, (w, h, rgb) in list(IMAGES.items()) + list(PICTURES.items()):
        files[path] = W.png(w, h, rgb)
    for name, note in MUSIC.items():
        files['/mid/%s.mid' % name] = midi(note)
    return files


def write(root):
    """Writes every world file under root, checks them (verify) and returns their full paths."""
    files = all_files()
    written = []
    for path, data in sorted(files.items()):
        full = os.path.join(root, path.lstrip('/'))
        os.makedirs(os.path.dirname(full), exist_ok=True)
        with open(full, 'wb') as f:
            f.write(data)
        written.append(full)
    verify(root, files)
    return written


# ================================================================================================
# Verification: read everything back the way the Java code reads it.
# ================================================================================================
class _In(object):
    """java.io.DataInputStream over bytes."""

    def __init__(self, data):
        self.d = data
        self.p = 0

    def take(self, n):
        if self.p + n > len(self.d):
            raise EOFError('read past the end')
        b = self.d[self.p:self.p + n]
        self.p += n
        return b

    def byte(self):
        return struct.unpack('>b', self.take(1))[0]

    def ubyte(self):
        return self.take(1)[0]

    def short(self):
        return struct.unpack('>h', self.take(2))[0]

    def int(self):
        return struct.unpack('>i', self.take(4))[0]

    def utf(self):
        n = struct.unpack('>H', self.take(2))[0]
        return self.take(n).decode('utf-8')

    def end(self):
        return self.p == len(self.d)


# Read order of each loader, copied from Game.load*Datas (b byte, h short, i int, u UTF).
JAVA_READ = {
    '/data/role.dat': 'h u u u u u b h h h h h h b h b b b b b b b b b b u',
    '/data/npc.dat': 'h u u u b b',
    '/data/enemy.dat': 'h u u u i h h h b h b b b b b b b b b b u b b',
    '/data/skill.dat': 'h u u u b b b h h h h b b b b b b b b b i b b b b b b b b b b b h b b u',
    '/data/item.dat': 'h u b h u h b h b h h h h b b b b b b h b b b u b',
    '/data/equip.dat': 'h u b b i u b h b h h h h h b b b b b b b b b b u',
    '/data/drop.dat': 'h i b h b u u',
    '/data/task.dat': 'h u u b b u h h u u u',
    '/data/talent.dat': 'h u h h h h b b h u',
    '/data/box.dat': 'h h h u u',
    '/data/pet.dat': 'h u u u b b b h h',
    '/data/suit.dat': 'h b b h h h h h b b b',
}


def _string_array(s, sep):
    """XFont.getStringArray: null (None) for an empty string."""
    if s == '':
        return None
    return s.split(sep)


def _short_arrays(s):
    """Game.strToShortArrays (throws where Java throws)."""
    groups = _string_array(s, ';')
    first = _string_array(groups[0], ',')
    res = [[0] * len(groups) for _ in first]
    for i, g in enumerate(groups):
        vals = _string_array(g, ',')
        for j, v in enumerate(vals):
            res[j][i] = int(v)          # IndexError if a later group is longer than the first
            if not -32768 <= res[j][i] <= 32767:
                raise ValueError('not a short: ' + v)
    return res


def _fail(msg):
    raise AssertionError('world data: ' + msg)


def _check(cond, msg):
    if not cond:
        _fail(msg)


# fight skill sortIDs that have an effect branch in FightSkill2.releaseSkill
VALID_SKILL_IDS = set(range(0, 52)) | {53, 54, 55}

# script command table (Game.call): i int, h hex int, s string, b bool, d direction
CMD = {
    0x20: 's', 0x21: 's', 0x22: '', 0x23: 's', 0x24: 'iid', 0x25: 'd', 0x26: 'iidiis',
    0x27: 'iiiib', 0x28: 'iib', 0x29: 'iib', 0x2A: 'i', 0x2B: 'iiib', 0x2C: 'iii', 0x2D: 'b',
    0x2E: 'ssii', 0x2F: 'iis', 0x30: 'iiii', 0x31: 'id', 0x32: 'iiid', 0x33: 'is', 0x34: 'ib',
    0x35: 'iidi', 0x36: 'iii', 0x37: 'ii', 0x38: 'ibb', 0x39: 'iii', 0x3A: None, 0x3B: 'ib',
    0x3C: 'hib', 0x3D: 'iiii', 0x3E: 'hhii', 0x3F: 'iiiii', 0x40: 'i', 0x41: 'siibb',
    0x42: 'i', 0x43: 'i', 0x44: 'i', 0x45: 'ii', 0x46: 'ib', 0x47: 'iib', 0x48: 'iib',
    0x49: 'iib', 0x4A: 'iib', 0x4B: 'iibb', 0x4C: 'iib', 0x4D: 'b', 0x4E: '',
    0x4F: 'iiiisbib', 0x50: 'ii', 0x51: 'iii', 0x52: 'iiiis', 0x53: 'b', 0x54: 'ib',
    0x55: 'ib', 0x56: 'i', 0x57: 'ib', 0x58: 'i', 0x59: 'i', 0x5A: '', 0x5B: 'i',
    0x5C: 'siii', 0x5D: 'ii', 0x5E: '', 0x5F: 's', 0x60: 'sid', 0x61: 'iib', 0x62: 's',
    0x63: 'ii', 0x64: '', 0x65: 'i', 0x66: '', 0x67: 'iid', 0x68: '', 0x69: 'b', 0x6A: '',
    0x6B: '', 0x6C: '', 0x6D: 'i', 0x6E: '', 0x6F: '', 0x70: 'b', 0x71: 'iiiib', 0x72: 'b',
    0x73: 's', 0x74: '', 0x75: None, 0x76: 'hi', 0x77: 's', 0x78: 'i', 0x79: 'iii',
    0x7A: 'ii', 0x7B: 'b', 0x7C: 'i', 0x7D: 'is', 0x7E: 'i', 0x7F: 'iib', 0x80: 'iii',
    0x81: 'ib', 0x82: 'hiii', 0x83: 'b', 0x84: 'ss', 0x85: 'ii', 0x86: 'iid', 0x87: 'i',
    0x88: 'siiiiii', 0x89: 'iihhbb', 0x8A: 'i', 0x8B: 'ii', 0x8C: 'ii', 0x8D: 'i', 0x8E: 'ii',
    0x8F: 'iiiissbi', 0x90: 'b', 0x91: '', 0x92: '', 0x93: 'ibsiisiisiisiib', 0x94: 'siibb',
}
DIRS = ('u', 'd', 'l', 'r', 'ru', 'rd', 'ld', 'lu')


def _params(line):
    """DoScript.getParams."""
    lp = line.find('(')
    rp = line.rfind(')')
    if lp < 0 or rp <= lp + 1:
        return None
    out, sb, inq = [], '', False
    for i in range(lp + 1, rp):
        ch = line[i]
        end = False
        if ch == '"':
            inq = not inq
            sb += ch
        elif ch == ' ':
            if inq:
                sb += ch
        elif ch == ',':
            if inq:
                sb += ch
            else:
                end = True
        else:
            sb += ch
        if i == rp - 1:
            end = True
        if end:
            out.append(sb)
            sb = ''
    return out


def _func_id(line):
    """DoScript.getFuncID (-1 without the x prefix)."""
    if not line.startswith('x'):
        return -1
    lp = line.find('(')
    return int(line[1:lp] if lp >= 0 else line[1:], 16)


def _operand(tok, where):
    _check(tok != '', '%s: empty operand' % where)
    if tok[0].isdigit():
        int(tok)
    else:
        _check(tok.lower() in VARIABLES, '%s: variable %r not in var.tbd' % (where, tok))


def _check_expr(expr, where):
    """DoScript.processIF/processBoolean."""
    i = expr.find('&&')
    parts = [expr]
    if i > 0:
        parts = [expr[:i], expr[i + 2:]]
    else:
        i = expr.find('||')
        if i > 0:
            parts = [expr[:i], expr[i + 2:]]
    for e in parts:
        e = e.strip()
        for k, op in enumerate('<>!='):
            pos = e.find(op)
            if pos >= 0:
                off = 2 if e[pos + 1:pos + 2] == '=' else 1
                _operand(e[:pos], where)
                _operand(e[pos + off:], where)
                break
        else:
            _fail('%s: no comparison in %r' % (where, e))


def _check_assign(expr, where):
    """DoScript.processAssign."""
    parts = expr.split('=')
    _check(len(parts) == 2, '%s: bad assignment %r' % (where, expr))
    var, rhs = parts[0].strip(), parts[1].strip()
    _check(var.lower() in VARIABLES, '%s: variable %r not in var.tbd' % (where, var))
    for op in '+-*/%':
        pos = rhs.find(op)
        if pos >= 0:
            _operand(rhs[:pos].strip(), where)
            _operand(rhs[pos + 1:].strip(), where)
            return
    _operand(rhs, where)


def _int_tok(tok, radix, where):
    """DoScript.getIntParam: a declared variable, else a literal in radix."""
    if tok.lower() in VARIABLES:
        return None
    try:
        return int(tok, radix)
    except ValueError:
        _fail('%s: %r is no number' % (where, tok))


def _str_tok(tok, where):
    if tok.lower() == 'null':
        return None
    _check(len(tok) >= 2 and tok[0] == '"' and tok[-1] == '"', '%s: %r is no string' % (where, tok))
    return tok[1:-1]


# commands that wait for a key press (with their show flag position, if they have one)
KEY_WAIT = {0x2E: None, 0x3A: None, 0x41: None, 0x54: None, 0x60: None, 0x6D: None, 0x78: None,
            0x80: None, 0x8A: None, 0x91: None, 0x94: None, 0x46: 1, 0x47: 2, 0x48: 2, 0x49: 2,
            0x4A: 2, 0x4B: 2, 0x4C: 2, 0x55: 1, 0x57: 1}


def _verify_script(name, lines, files, ctx):
    depth = 0
    locked = False
    loading = False
    map_loaded = False
    calls = []
    for n, line in enumerate(lines):
        where = '%s.s line %d %r' % (name, n + 1, line)
        _check(line.startswith('x'), where + ': not a command')
        try:
            fid = _func_id(line)
        except ValueError:
            _fail(where + ': no hex command id before "("')
        ps = _params(line)
        if fid == 0:
            _check(ps is not None and len(ps) == 1, where + ': IF takes one condition')
            _check_expr(ps[0], where)
            depth += 1
            continue
        if fid in (1, 2, 3):
            _check(ps is None, where + ': no parameters')
            if fid == 2:
                depth -= 1
                _check(depth >= 0, where + ': ENDIF without IF')
            continue
        if fid == 4:
            _check(ps is not None and len(ps) == 1, where + ': SET takes one assignment')
            _check_assign(ps[0], where)
            continue
        _check(fid in CMD, where + ': no such command')
        spec = CMD[fid]
        ps = ps or []
        if fid == 0x3A:
            _check(len(ps) >= 3, where + ': x3A needs info, close flag, count')
            cnt = _int_tok(ps[2], 10, where)
            spec = 'sbi' + 's' * cnt
        elif fid == 0x75:
            cnt = _int_tok(ps[0], 10, where)
            spec = 'i' * (cnt + 1)
        _check(len(ps) == len(spec), where + ': %d parameters, %d expected' % (len(ps), len(spec)))
        vals = []
        for tok, t in zip(ps, spec):
            _check(tok != '', where + ': empty parameter')
            if t == 'i':
                vals.append(_int_tok(tok, 10, where))
            elif t == 'h':
                vals.append(_int_tok(tok, 16, where))
            elif t == 'b':
                _check(tok.lower() in ('true', 'false') or tok.lstrip('-').isdigit()
                       or tok.lower() in VARIABLES, where + ': %r is no bool' % tok)
                vals.append(tok)
            elif t == 's':
                vals.append(_str_tok(tok, where))
            elif t == 'd':
                d = _str_tok(tok, where)
                _check(d in DIRS, where + ': %r is no direction' % tok)
                vals.append(d)
        if fid == 0x2D:
            locked = vals[0] not in ('0', 'false')
        if fid in KEY_WAIT and locked:
            show = KEY_WAIT[fid]
            _check(show is not None and vals[show] in ('0', 'false'),
                   where + ': waits for a key while x2D locked the keys')
        # references
        if fid == 0x21:
            _check(not loading, where + ': scene load started twice')
            loading = True
        elif fid == 0x22:
            _check(loading and map_loaded, where + ': x22 without x21/x23')
            loading = False
        elif fid == 0x23:
            _check(loading, where + ': x23 outside x21..x22')
            _check('/map/%s.m' % vals[0] in files, where + ': no map')
            map_loaded = True
            ctx['maps'][name] = vals[0]
        elif fid == 0x24:
            ctx['hero'].append((name, vals[0], vals[1], n))
        elif fid == 0x26:
            _check(loading, where + ': x26 only between x21 and x22')
            _check(vals[1] in ctx['npc_ids'], where + ': no NPC sortID %d' % vals[1])
            _check(vals[0] >= 10, where + ': NPC ids below 10 collide with the team')
            flag = vals[5]
            if vals[1] == 100:
                _check(flag and flag.startswith('b~') and 0 <= int(flag[2:]) < len(BOXES),
                       where + ': box needs "b~N" with a box N')
                _check(BOXES[int(flag[2:])]['items'] != '', where + ': box without items')
            elif vals[1] == 105:
                _check(flag and flag.startswith('d~') and 0 <= int(flag[2:]) < 670,
                       where + ': orb needs "d~N"')
            elif flag is not None:
                calls.append(flag)
            ctx['npcs'].append((name, vals[0], vals[1], vals[3], vals[4]))
        elif fid in (0x2F, 0x52):
            _check(map_loaded, where + ': cell triggers need the map (after x23)')
            cells = [(vals[0], vals[1])] if fid == 0x2F else [
                (x, y) for x in range(vals[0], vals[2] + 1) for y in range(vals[1], vals[3] + 1)]
            ctx['triggers'].setdefault(name, []).extend(cells)
            calls.append(vals[-1])
        elif fid in (0x20, 0x33, 0x5F, 0x62, 0x73):
            calls.append(vals[-1])
        elif fid == 0x4F:
            _check(vals[4] is None or vals[4], where)
            calls.append(vals[4])
            ctx['fights'].append((vals[:4], where))
        elif fid == 0x8F:
            calls.extend([vals[4], vals[5]])
            ctx['fights'].append((vals[:4], where))
        elif fid == 0x51:
            ctx['fights'].append(([vals[0], -1, -1, vals[1]], where))
            ctx['drop_lists'].setdefault(name, []).append(vals[1])
        elif fid == 0x77:
            _check('/mid/%s.mid' % vals[0] in files, where + ': no music')
        elif fid == 0x60:
            _check('/pic/%s.png' % vals[0] in files, where + ': no picture')
        elif fid == 0x93:
            for img in (vals[2], vals[8]):
                _check('/pic/%s.png' % img in files, where + ': no VS picture')
            _check(vals[5] and vals[11], where + ': VS directions must not be empty')
        elif fid in (0x44,):
            _check(any(r['sortID'] == vals[0] for r in ROLES), where + ': no role')
        elif fid in (0x47,):
            _check(any(r['sortID'] == vals[0] for r in EQUIPS), where + ': no equipment')
        elif fid in (0x43, 0x48):
            _check(any(r['sortID'] == vals[0] for r in ITEMS), where + ': no item')
        elif fid == 0x49:
            _check(any(r['sortID'] == vals[1] for r in SKILLS), where + ': no skill')
        elif fid in (0x54, 0x55, 0x56, 0x57, 0x58, 0x59):
            _check(any(r['sortID'] == vals[0] for r in TASKS), where + ': no task')
        elif fid in (0x87, 0x8A):
            _check(0 <= vals[0] < len(PETS), where + ': no pet')
            if fid == 0x8A:
                _check('/action/s%d.png' % (vals[0] + 1) in files, where + ': no pet name picture')
        elif fid == 0x6D:
            _check(any(str(vals[0]) in r['shopIDs'].split(';') for r in ITEMS + EQUIPS),
                   where + ': empty shop')
        elif fid == 0x65:
            _check(vals[0] in range(5), where + ': weather 0..4')
    _check(depth == 0, '%s.s: IF/ENDIF not balanced' % name)
    _check(not locked, '%s.s: ends with the keys locked (x2D)' % name)
    _check(not loading, '%s.s: x21 without x22' % name)
    for c in calls:
        if c is None or c == '':
            continue
        fname = c if '.s' in c else c + '.s'
        _check(SCRIPT_DIR + fname in files, '%s.s calls missing script %r' % (name, c))


def _verify_a2(path, data, imgs, kind, sizes):
    r = _In(data)
    fw, fh = r.short(), r.short()
    nf = r.short()
    frames = []
    for i in range(nf):
        edge = [r.short() for _ in range(4)]
        body = [r.short() for _ in range(4)]
        att = [r.short() for _ in range(4)]
        nc = r.ubyte()
        for c in range(nc):
            img, sx, sy, w, h, dx, dy, tr = (r.ubyte(), r.short(), r.short(), r.short(),
                                             r.short(), r.short(), r.short(), r.ubyte())
            _check(tr <= 7, path + ': bad transform')
            _check(img < len(imgs), path + ': clip image %d of %d' % (img, len(imgs)))
            iw, ih = sizes['/action/%s.png' % imgs[img]]
            _check(w > 0 and h > 0 and sx + w <= iw and sy + h <= ih,
                   path + ': clip outside %s.png' % imgs[img])
        frames.append((edge, body, att))
    na = r.short()
    acts = []
    for a in range(na):
        n = r.short()
        steps = []
        for k in range(n):
            fid, vx, vy, at = r.short(), r.byte(), r.byte(), r.ubyte()
            _check(0 <= fid < nf, path + ': frame id out of range')
            steps.append((fid, vx, vy, at))
        _check(n > 0, path + ': empty action %d' % a)
        acts.append(steps)
    _check(r.end(), path + ': trailing bytes')
    _check(fw > 0 and fh > 0, path + ': no foot box')
    if kind == 'map':
        _check(na >= 8, path + ': map sets need 8 actions')
    if kind == 'fight':
        _check(na >= 20, path + ': fight sets need 20 actions')
        for a in (4, 5, 10, 11):       # attack and skill, both directions
            _check(any(s[3] for s in acts[a]), path + ': action %d has no attack frame' % a)
        for steps in acts:
            for s in steps:
                _check(frames[s[0]][1][3] > 0, path + ': body without height')
    return fw, fh, acts


def verify(root, files):
    # what is on disk is what was meant to be written
    for path, data in files.items():
        with open(os.path.join(root, path.lstrip('/')), 'rb') as f:
            _check(f.read() == data, path + ': differs on disk')

    # var.tbd
    r = _In(files['/var.tbd'])
    names = [r.utf().lower() for _ in range(r.int())]
    _check(r.end() and len(set(names)) == len(names), 'var.tbd')
    for v in ('lastchoice', 'lastvalue', 'fly', 'st', 'douqireduce', 'map'):
        _check(v in names, 'var.tbd lacks ' + v)

    # tables, read in the loaders' order
    decoded = {}
    for path, fields, records in TABLES:
        r = _In(files[path])
        cnt = r.int()
        _check(cnt == len(records), path + ': count')
        rows = []
        for rec_ in records:
            vals = []
            for t in JAVA_READ[path].split():
                vals.append({'b': r.byte, 'h': r.short, 'i': r.int, 'u': r.utf}[t]())
            fl = fields(vals[0]) if callable(fields) else fields
            expect = [int(rec_[k]) if t == 'z' else rec_[k] for k, t in fl]
            _check(vals == expect, '%s: record %r reads back as %r' % (path, rec_.get('name'), vals))
            rows.append(dict(zip([k for k, _ in fl], vals)))
        _check(r.end(), path + ': trailing bytes')
        decoded[path] = rows

    a2 = {p: v for p, v in ACTIONS.items()}
    sizes = dict((p, (w, h)) for p, (w, h, _) in list(IMAGES.items()) + list(PICTURES.items()))
    sets = {}
    for path, (data, imgs, kind) in a2.items():
        sets[path] = _verify_a2(path, data, imgs, kind, sizes)

    def need_set(name, imgs, kind, where):
        p = '/action/%s.a2' % name
        _check(p in sets, '%s: no action set %s' % (where, p))
        _check(a2[p][2] == kind, '%s: %s is no %s set' % (where, p, kind))
        for im in _string_array(imgs, ';') or _fail(where + ': empty image list'):
            _check('/action/%s.png' % im in files or im == 'y', '%s: no image %s' % (where, im))
        return sets[p]

    roles, npcs, enemies, skills, items, equips, drops, tasks, talents, boxes, pets, suits = [
        decoded[p] for p, _, _ in TABLES]
    item_ids = set(i['sortID'] for i in items)
    equip_ids = set(e['sortID'] for e in equips)
    skill_ids = set(s['sortID'] for s in skills)

    # roles
    _check(roles[0]['sortID'] == 0, 'role 0 must be the hero')
    for x in roles:
        w = 'role %s' % x['name']
        need_set(x['actionFile'], x['imageFiles'], 'map', w)
        need_set(x['fightActionFile'], x['fightImageFiles'], 'fight', w)
        _check(x['attackGrowUp'] != 0 and x['defendGrowUp'] != 0, w + ': growth 0')
        _check(x['fightRate'] > 0 and 0 <= x['fightHeadID'] <= 4, w)
        for g in _string_array(x['skillLearn'], ';'):
            vals = [int(v) for v in _string_array(g, ',')]
            for sid in vals[1:]:
                _check(sid in skill_ids, w + ': learns missing skill %d' % sid)
    # walkers: the team and the wandering on-map enemies move by the walk frames' (vX, vY)
    walkers = [x['actionFile'] for x in roles] + [x['actionFile'] for x in npcs if x['type'] == 30]
    for name in walkers:
        acts = sets['/action/%s.a2' % name][2]
        for d, (sx, sy) in enumerate(((0, -1), (0, 1), (-1, 0), (1, 0))):
            for fid, vx, vy, _ in acts[4 + d]:
                _check(vx * sx > 0 or vy * sy > 0, '%s: walk action %d does not move' % (name, 4 + d))
    # NPCs
    for x in npcs:
        if x['sortID'] in (41, 42):
            continue
        need_set(x['actionFile'], x['imageFiles'], 'map', 'npc %s' % x['name'])
    _check('/action/n_p2.a2' in sets and '/action/n_p3.a2' in sets, 'n_p2/n_p3')
    # skills
    for i, s in enumerate(skills):
        w = 'skill %s' % s['name']
        _check(s['sortID'] == i, w + ': sortID != index')
        _check(s['sortID'] in VALID_SKILL_IDS, w + ': sortID without an effect branch')
        fw_, fh_, acts = need_set(s['actionFile'], s['imageFiles'], 'skill', w)
        _check(0 <= s['actionID'] < len(acts), w + ': actionID')
        _check(any(st[3] for st in acts[s['actionID']]), w + ': particle never hits')
        _check(s['type'] in (0, 1, 2) and s['targetNum'] in (1, 2, 3), w)
        if s['level'] < s['maxLv']:
            _check(i + 1 < len(skills) and skills[i + 1]['contrastType'] == s['contrastType'],
                   w + ': next rank missing')
        if s['type'] == 1 and s['spUsed'] > 0:
            _check(1 <= s['sortID'] <= 3, w + ': support 天力 skills must be 1..3')
    _check(skills[0]['sortID'] == 0, 'skill 0 (godMode)')
    for k in range(4, 13):
        _check(k < len(skills), 'pet skills 4..12')
    # enemies
    for x in enemies:
        w = 'enemy %s' % x['name']
        need_set(x['actionFile'], x['imageFiles'], 'fight', w)
        _check(x['sortID'] not in (52, 53, 54), w + ': sortIDs 52..54 are magic kind')
        groups = _string_array(x['skills'], ';')
        width = None
        for g in groups:
            head, tail = _string_array(g, '|')
            hv = [int(v) for v in _string_array(head, ',')]
            _check(len(hv) >= 2, w + ': skill group head')
            tv = [int(v) for v in _string_array(tail, ',')]
            width = len(tv) // 2 if width is None else width
            _check(len(tv) // 2 >= width, w + ': skill groups differ')
            for k in range(width):
                _check(0 <= tv[2 * k] < len(skills), w + ': skill index')
    # items
    for x in items:
        w = 'item %s' % x['name']
        if x['sortID'] <= 164:
            _check(x['sortID'] == items.index(x), w + ': sortID != index')
            _check(x['SkillID'] == -1 or x['SkillID'] in skill_ids, w + ': gem skill')
        else:
            _check(0 < x['lvBoxID'] < len(boxes), w + ': lvBoxID')
        _check(0 <= x['type'] <= 4 and 0 <= x['quality'] <= 3 and 0 <= x['iconID'] <= 9, w)
        for v in _string_array(x['shopIDs'], ';'):
            _check(-128 <= int(v) <= 127, w + ': shop id')
    _check(items[11]['flee'] == 1, 'item 11 must be 风行丹')
    # equipment
    for i, x in enumerate(equips):
        w = 'equip %s' % x['name']
        _check(x['sortID'] == i, w + ': sortID != index')
        _check(0 <= x['type'] <= 7 and 0 <= x['partType'] <= 4 and 0 <= x['quality'] <= 3, w)
        _check(0 <= x['iconID'] <= 26 and 0 <= x['level'] < 100 and 0 <= x['holeNum'] <= 3, w)
        for v in _string_array(x['shopIDs'], ';'):
            int(v)
        if x['suitType'] != -1:
            for num in (2, 3, 4):
                s = [u for u in suits if u['type'] == x['suitType'] and u['num'] == num]
                _check(s and (s[0]['hpMax'] > 0 or s[0]['mpMax'] > 0 or s[0]['attackMax'] > 0 or
                              s[0]['defend'] > 0 or s[0]['miss'] > 0 or s[0]['doubleHurt'] > 0 or
                              s[0]['agile'] > 0), w + ': suit rows for 2/3/4 pieces')
    # drops
    for x in drops:
        for key, ids in (('items', item_ids), ('equips', equip_ids)):
            rows = _short_arrays(x[key])
            _check(len(rows) == 2, 'drop %d %s: id,odds' % (x['sortID'], key))
            for i_, o in zip(rows[0], rows[1]):
                _check(o < 0 or i_ in ids, 'drop %d: missing %s %d' % (x['sortID'], key, i_))
    # tasks
    for x in tasks:
        for key in ('taskItems', 'rewardItems', 'rewardEquips'):
            _check(len(_short_arrays(x[key])) == 2, 'task %s %s' % (x['name'], key))
    # talents
    _check(len(talents) >= 10, 'talents')
    for x in talents:
        _check(any(x[k] != 0 for k in ('hpMax', 'mpMax', 'attack', 'defend', 'crit', 'miss')),
               'talent %s has no stat' % x['name'])
    # boxes
    for x in boxes:
        for key, ids in (('items', item_ids), ('equips', equip_ids)):
            for g in _string_array(x[key], ';') or []:
                a, b = _string_array(g, ',')
                _check(int(a) in ids and int(b) > 0, 'box %d: %s' % (x['ID'], key))
    # pets
    _check(len(pets) >= 3, 'pets')
    for i, x in enumerate(pets):
        w = 'pet %s' % x['name']
        _check(x['sortID'] == i, w)
        need_set(x['fightActionFile'], x['fightImageFiles'], 'fight', w)
        _check(0 <= x['attackID'] < len(skills), w + ': attackID')
        _check(0 <= x['npcID'] < len(npcs) and npcs[x['npcID']]['type'] == 20, w + ': npcID')
        _check('/action/s%d.png' % (i + 1) in files, w + ': name picture')

    # maps
    grids = {}
    for name in MAPS:
        d = _In(gzip.decompress(files['/map/%s.m' % name]))
        _check(d.byte() == 0, name + ': tile map')
        imgs = [d.utf() for _ in range(d.byte())]
        for im in imgs:
            _check(im.startswith('/') and ('/map' + im) in files, name + ': image ' + im)
        cw, ch, nx, ny = d.short(), d.short(), d.short(), d.short()
        d.int()
        _check(cw == CELL and ch == CELL, name + ': cell size')
        blocked = [[False] * ny for _ in range(nx)]
        for x in range(nx):
            for y in range(ny):
                cid, l0, l1, cd = d.ubyte(), d.ubyte(), d.ubyte(), d.ubyte()
                _check((cid & 15) < len(imgs) and l0 == 1, name + ': cell')
                blocked[x][y] = bool(cd & 8)
        _check(d.byte() == 0 and d.end(), name + ': trailing data')
        grids[name] = (nx, ny, blocked)

    # scripts
    ctx = {'npc_ids': set(x['sortID'] for x in npcs), 'npcs': [], 'hero': [], 'triggers': {},
           'maps': {}, 'fights': [], 'drop_lists': {}}
    for name, lines in SCRIPTS.items():
        d = _In(gzip.decompress(files[SCRIPT_DIR + name + '.s']))
        back = []
        while not d.end():
            back.append(d.utf())
        _check(back == lines, name + '.s reads back differently')
        _verify_script(name, lines, files, ctx)
    _check(SCRIPT_DIR + 'start.s' in files, 'start.s')
    _check('/map/135.m' in files and SCRIPT_DIR + '135.s' in files, 'XiuWei 135')
    for ids, where in ctx['fights']:
        for e in ids[:3]:
            _check(e < 0 or any(x['sortID'] == e for x in enemies), where + ': no enemy')
        _check(any(x['sortID'] == ids[3] for x in drops), where + ': no drop')
    # key 7 (Game.iniNowMapDropData) lists the drops of the scene's x51 enemies and fills
    # DROP_NUM = 4 rows, reading past the list when it holds fewer
    for script, drop_ids in ctx['drop_lists'].items():
        rows = 0
        for d in drop_ids:
            x = [y for y in drops if y['sortID'] == d][0]
            for key in ('items', 'equips'):
                ids_, odds = _short_arrays(x[key])
                rows += len([i_ for i_, o in zip(ids_, odds) if o > 0 and i_ >= 0])
        _check(rows >= 4, '%s.s: the drop list needs 4 rows, its x51 drops give %d' % (script, rows))
    # placements: every sprite stands on passable cells, no start cell is a trigger
    for script, npc_id, sort_id, mx, my in ctx['npcs']:
        nx, ny, blocked = grids[ctx['maps'][script]]
        fw, fh, _ = sets['/action/%s.a2' % [x for x in npcs if x['sortID'] == sort_id][0]
                                                              ['actionFile']] \
            if sort_id not in (41, 42) else sets['/action/n_p%d.a2' % (sort_id - 39)]
        for cx in range(mx // CELL, (mx + fw) // CELL + 1):
            for cy in range(my // CELL, (my + fh) // CELL + 1):
                _check(not blocked[cx][cy], '%s.s: NPC %d stands on a blocked cell' % (script, npc_id))
    hero_fw, hero_fh, _ = sets['/action/%s.a2' % roles[0]['actionFile']]
    for script, mx, my, line in ctx['hero']:
        nx, ny, blocked = grids[ctx['maps'][script]]
        for cx in range(mx // CELL, (mx + hero_fw) // CELL + 1):
            for cy in range(my // CELL, (my + hero_fh) // CELL + 1):
                _check(not blocked[cx][cy], '%s.s line %d: hero on a blocked cell' % (script, line + 1))
        centre = ((mx + hero_fw // 2) // CELL, (my + hero_fh // 2) // CELL)
        _check(centre not in ctx['triggers'].get(script, []),
               '%s.s line %d: hero starts on a trigger cell' % (script, line + 1))
    # every NPC can be walked up to and every trigger cell reached from where the hero appears
    for script in set(s for s, _, _, _ in ctx['hero']):
        nx, ny, blocked = grids[ctx['maps'][script]]
        wall = [row[:] for row in blocked]
        placed = [(mx // CELL, my // CELL, sid) for s, _, sid, mx, my in ctx['npcs'] if s == script]
        for cx, cy, sid in placed:
            if [x for x in npcs if x['sortID'] == sid][0]['blockType'] > 0:
                wall[cx][cy] = True
        starts = [((mx + hero_fw // 2) // CELL, (my + hero_fh // 2) // CELL)
                  for s, mx, my, _ in ctx['hero'] if s == script]
        for start in starts:
            seen = {start}
            todo = [start]
            while todo:
                x, y = todo.pop()
                for nxt in ((x + 1, y), (x - 1, y), (x, y + 1), (x, y - 1)):
                    if 0 <= nxt[0] < nx and 0 <= nxt[1] < ny and not wall[nxt[0]][nxt[1]] \
                            and nxt not in seen:
                        seen.add(nxt)
                        todo.append(nxt)
            for cx, cy, sid in placed:
                _check(any(c in seen for c in ((cx, cy), (cx + 1, cy), (cx - 1, cy),
                                               (cx, cy + 1), (cx, cy - 1))),
                       '%s.s: NPC %d at %d,%d cannot be reached' % (script, sid, cx, cy))
            for c in ctx['triggers'].get(script, []):
                _check(c in seen, '%s.s: trigger %r cannot be reached' % (script, c))
    for script, cells in ctx['triggers'].items():
        nx, ny, blocked = grids[ctx['maps'][script]]
        for cx, cy in cells:
            _check(0 <= cx < nx and 0 <= cy < ny and not blocked[cx][cy],
                   '%s.s: trigger cell %d,%d is blocked' % (script, cx, cy))

    # music
    for path, data in files.items():
        if path.startswith('/mid/'):
            _check(data[:4] == b'MThd' and data[14:18] == b'MTrk'
                   and data[-3:] == b'\xff\x2f\x00', path)
    for must in ('main', 'fight'):
        _check('/mid/%s.mid' % must in files, 'music ' + must)


if __name__ == '__main__':
    import sys
    sys.dont_write_bytecode = True
    for p in write(sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'):
        print(p)
