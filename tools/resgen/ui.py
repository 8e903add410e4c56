"""The UI art: every image, /res.pak entry and UI action set that the game's screens, menus, HUD
and fights draw (character, NPC, enemy, pet and skill sets are world.py's).

The art is a placeholder: each image is one flat colour, sized to what the drawing code cuts out
of it. A strip of N equal cells is N * cell wide and one cell high, because Tool.drawTile counts
tiles row by row with img.getWidth() / tileW columns, digit strips are read as width / 10 and the
image font (wenzi.png) as width / glyphTable.length(). The reader of each image is named next to
it (file names of src/main/java/com/zalsavel/...).

write(root) writes everything under root (src/main/resources) and returns the written paths.
"""
import os

from writers import a2, pak, png

# ---------------------------------------------------------------------------------------------
# Colours (0xRRGGBB). Frames and bars grey, panels brown, icons and effects in their own colours,
# so a screenshot shows which placeholder is which.
FRAME = 0x9a9a9a      # borders, corners, scroll caps
PANEL = 0x6b4a2a      # panel and title backs
TITLE = 0xd8b060      # title and tab labels
TEXT = 0xf0f0f0       # white digits, glyph font, slash
CURSOR = 0xffe040     # cursors, arrows, selection marks
EQUIP = 0x4a90d0      # equipment icons
ITEM = 0x50b050       # item icons
SKILL = 0xb060d0      # skill icons
HEAD = 0xe0a080       # portraits
LOGO = 0x3060a0
COVER = 0x203048
SHADOW = 0x000000


def img(w, h, colour, alpha=255):
    """A flat image of w x h."""
    return (w, h, colour, alpha)


def strip(n, cw, ch, colour, alpha=255):
    """n equal cells of cw x ch side by side (one row)."""
    return img(n * cw, ch, colour, alpha)


def column(n, cw, ch, colour, alpha=255):
    """n equal cells of cw x ch stacked (one column, drawTile with the full width)."""
    return img(cw, n * ch, colour, alpha)


def cell(k, cw, ch, y=0):
    """Source rectangle (x, y, w, h) of cell k of a one-row strip."""
    return (k * cw, y, cw, ch)


# ---------------------------------------------------------------------------------------------
# Cell sizes shared by the image tables and the action sets below.
DIGIT_MENU = (6, 8)       # res.pak num_*: 6 px glyphs drawn 1 px overlapped (GameMenu "6 px wide")
DIGIT_FIGHT = (8, 11)     # /pic/huang, lv, lan (Fight2 uses huang's width for all three)
DIGIT_CRIT = (10, 13)     # /pic/bao_s
DIGIT_HUD = (5, 7)        # /pic/menukey, menukey_g
ICON = (16, 16)           # equipicon / yao cells: fit the 24x24 itemback and 17 px drop rows
GLYPH = (12, 12)          # wenzi.png cells ("返回" box is 26 x 13)
STR_IMAGE_FONT = ("等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务"
                  "升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除")  # GameMenu
SKILL_ICONS = 16          # jineng.png: 12x12 cells; SkillData.iconID must stay below this
HEAD_SAY = (60, 72)       # res.pak head_N: say portrait, 2 cells (open, blink)
TAB = (24, 16)            # biaoti.png row 0: menu tab icons (27 px apart)
TITLE_CELL = (48, 14)     # biaoti.png row 1: panel titles
ORB = (18, 18)            # lv.png / lv1.png cells: level orb
FACE = (16, 16)           # face.png cells, one per emote
FLY = (32, 40)            # n_fei.png cells: dir * 2 + pose

# ---------------------------------------------------------------------------------------------
# Loose files: path under the resource root -> image.
FILES = {
    # client/Game.java: state 0 logos, centred on a filled screen
    'sp.png': img(120, 60, LOGO),
    'cp.png': img(120, 60, 0x305080),
    # Game.gotoMoreGame / drawMoreGame: centred at y 10 above the text (index 0..2)
    'mg0.png': img(160, 100, 0x406080),
    'mg1.png': img(160, 100, 0x408060),
    'mg2.png': img(160, 100, 0x806040),

    # Game.gotoStartMusic: cover picture and the cover animation's images (sg.a2 below)
    'pic/fengmian.png': img(320, 240, COVER),
    'pic/sg.png': img(60, 40, 0xc04040),
    'pic/g_3.png': img(16, 16, 0xffd080),
    'pic/g_4.png': img(16, 16, 0xffb060),
    'pic/g_5.png': img(16, 16, 0xff9040),
    # Game.drawMain: label strip of 9 equal-height rows, bobbing indicator on each side
    'pic/mainmenufont.png': column(9, 100, 16, TITLE),
    'pic/mainmenuind.png': img(20, 16, CURSOR),
    # Game.drawBubbles: BUBBLE_TILE_NUM (3) cells
    'pic/bubble.png': strip(3, 8, 8, 0xa0d8ff, 200),
    # Game.drawOption: arrow drawn with transforms 5/6 (rotated to 8 x 12 around the volume)
    'pic/ar.png': img(12, 8, CURSOR),

    # Game.loadRolesRes
    'pic/loading1.png': img(60, 40, 0x808080),           # state 4 / Fight2 loading, revealed top-down
    'pic/sayrect.png': img(40, 18, PANEL),               # drawSay name tab: caps W/2, tile 11 of 2 px at x 22
    'pic/key0.png': img(12, 8, CURSOR),                  # drawMessage ">" hint
    'pic/cgreturn.png': img(28, 14, FRAME),              # skip icon, bottom right
    'pic/menuicon.png': img(30, 30, 0xc08040),           # drawUI first icon
    'pic/menubiaozhi.png': strip(3, 16, 20, 0x80a0c0),   # drawUI key icons, 3 tiles of biaoZhiW/3
    'pic/menukey.png': strip(10, DIGIT_HUD[0], DIGIT_HUD[1], TEXT),       # drawUI yuanShen value
    'pic/menukey_g.png': strip(10, DIGIT_HUD[0], DIGIT_HUD[1], 0x60e060),  # drawUI key digits
    'pic/titleback.png': img(100, 24, PANEL),            # drawUI bottom bar (> 45 wide, mirrored right)
    'pic/yuanshenkuang.png': img(35, 19, FRAME),         # tile 0 of 16x19, tiles 2..6 of 5x19
    'pic/yuanshen.png': img(4, 6, 0xff8020),             # ends drawn whole, tile 1 of 2x6 repeated
    'pic/spot.png': strip(3, 5, 5, 0xfff080),            # drawUI stars / Grain, width / 3
    'pic/shopicon.png': img(20, 20, 0xffc000),           # drawUI bell (bBuyMust)
    'pic/selecticon.png': img(8, 8, CURSOR),             # Game.drawDrop cursor

    # Grain (DouQi pickup) and Game.imgFont / Fight2 damage digits
    'pic/huang.png': strip(10, DIGIT_FIGHT[0], DIGIT_FIGHT[1], 0xffe040),
    'pic/huang1.png': img(DIGIT_FIGHT[0], DIGIT_FIGHT[1], 0xffe040),   # "+" before the digits
    # Game x85 / Fight2.drawFillScreenTop: corner shine, mirrored into all four corners
    'pic/screenshine.png': img(40, 40, 0xffffff, 128),

    # GameWeather
    'pic/rain0.png': img(1, 6, 0xc0e0ff),
    'pic/rain1.png': img(1, 8, 0xc0e0ff),
    'pic/rain2.png': img(1, 10, 0xc0e0ff),
    'pic/rain3.png': img(1, 12, 0xc0e0ff),
    'pic/snow0.png': img(2, 2, 0xffffff),
    'pic/snow1.png': img(3, 3, 0xffffff),
    'pic/snow2.png': img(4, 4, 0xffffff),
    'pic/yun.png': img(64, 32, 0xffffff, 100),
    'pic/s_1.png': img(5, 4, 0xe08020),
    'pic/s_2.png': img(6, 5, 0xd06018),
    'pic/s_3.png': img(7, 5, 0xc0a020),
    'pic/s_4.png': img(6, 6, 0xa05010),

    # fight2/Fight2.loadRes
    'pic/z_l.png': strip(3, 21, 11, CURSOR),              # fight menu cursor, tiles 21x11
    'pic/targeticon.png': strip(2, 14, 27, 0xff4040),     # target arrow, tiles 14x27 (0, 1)
    'pic/bao_s.png': strip(10, DIGIT_CRIT[0], DIGIT_CRIT[1], 0xff6020),  # crit digits
    'pic/bao.png': img(26, 13, 0xff6020),                 # crit label before the digits
    'pic/lv.png': strip(10, DIGIT_FIGHT[0], DIGIT_FIGHT[1], 0x40e060),   # heal digits
    'pic/lan.png': strip(10, DIGIT_FIGHT[0], DIGIT_FIGHT[1], 0x4080ff),  # MP digits
    'pic/z_h.png': img(102, 174, PANEL),                  # FIGHT_MENU_W x FIGHT_MENU_H
    'pic/minjiebeijing.png': img(22, 18, FRAME),          # agility bar ends (22 px, mirrored right)

    # /action/ images of the UI and effect sets below
    'action/face.png': strip(10, FACE[0], FACE[1], 0xffffa0),
    'action/zhongdupaopao.png': strip(3, 12, 12, 0x60d040),
    'action/xiaoemo.png': strip(2, 16, 16, 0x9040c0),
    'action/hunshui.png': strip(3, 12, 12, 0xa0c0ff),
    'action/xuanyun2.png': strip(4, 24, 10, 0xffff60),
    'action/zi1.png': strip(4, 32, 12, TEXT),
    'action/eff_qun.png': strip(6, 32, 32, 0xff9030, 200),
    'action/eff19.png': strip(4, 16, 16, 0xe02020),
    'action/xiaodongwu.png': strip(3, 24, 20, 0xf0e0c0),  # sheep, pig, tortoise
    'action/yun.png': strip(3, 32, 24, 0xe0e0e0, 200),    # change puff
    'action/yan1.png': strip(4, 32, 32, 0x909090, 200),   # death / drop puff
    'action/e_mohua.png': strip(2, 40, 48, 0x602080),     # SK_FNHL demon form
    'action/t_yan.png': strip(4, 32, 32, 0x505050, 200),  # its smoke
    'action/y.png': img(24, 8, SHADOW, 100),              # ground shadow
    'action/shenqi.png': strip(7, 32, 32, 0xffd700),      # equipment show, one cell per action
    'action/anjian.png': strip(2, 24, 24, 0xc0c0c0),      # "press 0" key, up / down
    'action/n_fei.png': strip(8, FLY[0], FLY[1], 0x80c0ff),
}

# ---------------------------------------------------------------------------------------------
# /res.pak images: entry name -> image.
PAK_IMAGES = {
    # Game.drawBgRect: corners of every dialog frame (top-left, bottom-right)
    '/biankuang.png': img(8, 8, FRAME),
    '/biankuang2.png': img(8, 8, FRAME),
    # GameMenu.loadRes / loadShopRes, Fight2.loadRes, Game drop list
    '/bar.png': img(6, 7, FRAME),                   # scroll bar cap (thumb at x+1, 4 wide)
    '/biao.png': img(80, 22, PANEL),                # title back, centred at y - 8
    '/biaoti.png': img(8 * TAB[0], TAB[1] + TITLE_CELL[1], TITLE),  # biaoti.a2 image
    '/lv.png': strip(10, ORB[0], ORB[1], 0xc04040),     # lv.a2 orb, one cell per level decade
    '/lv1.png': strip(2, ORB[0], ORB[1], 0xffffff, 90),  # lv.a2 glow
    '/dian.png': img(4, 4, 0xffffff),                   # lv.a2 spark
    '/anniu1.png': img(12, 14, FRAME),              # inlay: no hole
    '/anniu2.png': img(12, 14, 0x4060c0),           # inlay: empty hole
    '/anniu3.png': img(12, 14, 0xc04060),           # inlay: filled hole
    '/yin.png': img(20, 6, SHADOW, 120),            # pet page shadow
    '/d.png': img(100, 16, PANEL),                  # GameMenu.img_titleBack (loaded, not drawn)
    '/lv2.png': strip(2, 7, 7, CURSOR),             # level pips 0 (empty), 1 (full)
    '/lv3.png': strip(10, 12, 12, TEXT),            # level glyphs, width / 10
    '/itemback.png': img(24, 24, 0x404040),         # item cell (backW = width + 2 = 26)
    '/systemicon.png': img(8, 10, CURSOR),          # cursor beside names, mirrored on the right
    '/shopse.png': img(6, 4, CURSOR),               # shop count arrows (transform 0 and 3)
    '/equipicon.png': strip(27, ICON[0], ICON[1], EQUIP),   # EquipData.iconID 0..26
    '/yao.png': strip(10, ICON[0], ICON[1], ITEM),          # ItemData.iconID 0..9
    '/jineng.png': strip(SKILL_ICONS, 12, 12, SKILL),       # SkillData.iconID, 12x12 tiles
    '/qiandai.png': img(12, 12, 0xffc000),          # money bag
    '/zz.png': strip(2, 12, 12, 0xc0a060),          # task icons 0 open, 1 done
    '/num_white.png': strip(10, DIGIT_MENU[0], DIGIT_MENU[1], TEXT),
    '/num_red.png': strip(10, DIGIT_MENU[0], DIGIT_MENU[1], 0xff4040),
    '/num_yellow.png': strip(10, DIGIT_MENU[0], DIGIT_MENU[1], 0xffe040),
    '/num_green.png': strip(10, DIGIT_MENU[0], DIGIT_MENU[1], 0x40e060),
    '/xiegang_w.png': img(DIGIT_MENU[0], DIGIT_MENU[1], TEXT),  # "/"
    '/wenzi.png': strip(len(STR_IMAGE_FONT), GLYPH[0], GLYPH[1], TEXT),  # one cell per table char
    '/xiaojian.png': img(8, 8, CURSOR),             # selection arrow
    '/talenttitle.png': img(48, 14, TITLE),         # talent (修为) page title, on /biao.png
    # GameMenu pet page
    '/pet_option0.png': column(3, 30, 12, TITLE),   # option labels, height / 3
    '/pet_option1.png': column(2, 48, 18, PANEL),   # option back: 0 normal, 1 pressed
    '/pet_option2.png': img(56, 28, PANEL),         # card back
    '/pet_option3.png': strip(4, 12, 12, 0x60c0a0),  # quality tiles, width / 4
    '/pet_option4.png': img(6, 6, 0xffc0ff),        # spirit marks
    '/pet_option5.png': strip(2, 4, 4, CURSOR),     # level marks, width / 2
    '/raise_0.png': strip(2, 1, 4, 0x40e0a0),       # raise bar fill, 1x4 tiles
    '/raise_1.png': strip(4, 3, 6, FRAME),          # raise bar frame, width / 4
    # GameMenu skill level marks (8 px apart): 0 reached, 1 empty
    '/x0.png': img(7, 7, CURSOR),
    '/x1.png': img(7, 7, 0x606060),
    # Fight2
    '/fighticon.png': strip(5, 16, 16, 0xff8080),   # agility bar heads, fightHeadID 0..4
    '/biao2.png': img(70, 12, 0x80ff80),            # buffs: tiles 0..3 of 15 px, tile 6 of 10 px
}
# GameMenu team heads and Fight2 portraits, by role sortID (Fight2 uses 3 for non-role sprites)
for _sid in range(4):
    PAK_IMAGES['/rolehead_%d.png' % _sid] = img(24, 24, HEAD)
    PAK_IMAGES['/z_%d.png' % _sid] = img(64, 66, HEAD)
# Game.script_say portraits /head_N (N = abs(headID)); head_N.a2 below
HEAD_COLOURS = {1: 0xe0a080, 2: 0xa0c0e0, 3: 0xa0e0a0}
for _n, _c in HEAD_COLOURS.items():
    PAK_IMAGES['/head_%d.png' % _n] = strip(2, HEAD_SAY[0], HEAD_SAY[1], _c)


# ---------------------------------------------------------------------------------------------
# Action set building blocks (layout: writers.a2; drawing: action/ActionSet).

def clip(image, src, dx, dy):
    """Draw src (x, y, w, h) of image number `image` with its top-left at origin + (dx, dy)."""
    x, y, w, h = src
    return (image, x, y, w, h, dx, dy, 0)


class Frames:
    """Frame list of one set; identical clip lists share one frame."""

    def __init__(self):
        self.frames = []
        self.ids = {}

    def add(self, *clips, share=True):
        """The id of the frame drawing clips; share=False always makes a new frame."""
        key = tuple(clips)
        if not share or key not in self.ids:
            x0 = min(c[5] for c in clips)
            y0 = min(c[6] for c in clips)
            x1 = max(c[5] + c[3] for c in clips)
            y1 = max(c[6] + c[4] for c in clips)
            box = (x0, y0, x1 - x0, y1 - y0)
            self.frames.append({'edge': box, 'body': box, 'attack': box, 'clips': list(clips)})
            if not share:
                return len(self.frames) - 1
            self.ids[key] = len(self.frames) - 1
        return self.ids[key]


def steps(frame_ids, hold=1, v=(0, 0)):
    """An action: each frame shown `hold` ticks, moving v = (vX, vY) per tick."""
    return [(f, v[0], v[1], False) for f in frame_ids for _ in range(hold)]


def check(name, frames, actions, sizes):
    """Every clip must lie inside its image (ActionSet skips clips that do not)."""
    for f in frames.frames:
        for image, x, y, w, h, _, _, _ in f['clips']:
            iw, ih = sizes[image]
            assert x >= 0 and y >= 0 and x + w <= iw and y + h <= ih, (name, image, (x, y, w, h))
    for act in actions:
        for fid, _, _, _ in act:
            assert 0 <= fid < len(frames.frames), (name, fid)


def action_set(name, images, foot, build):
    """build(frames) -> actions. images: list of image sizes (w, h) in clip index order."""
    fr = Frames()
    actions = build(fr)
    check(name, fr, actions, images)
    return a2(foot, fr.frames, actions)


def size(path):
    table = PAK_IMAGES if path.startswith('/') else FILES
    w, h, _, _ = table[path]
    return (w, h)


# ---------------------------------------------------------------------------------------------
# The sets.

def sg_set():
    """/pic/sg.a2, Game.drawMain: action 0 drawn at (245, 188), looping. Images sg, g_3, g_4, g_5:
    the title with a glow moving across it."""
    def build(fr):
        title = clip(0, (0, 0, 60, 40), -30, -40)
        ids = [fr.add(title)]
        for k, (gx, gy) in ((1, (-28, -46)), (2, (-8, -52)), (3, (12, -46))):
            ids.append(fr.add(title, clip(k, (0, 0, 16, 16), gx, gy)))
        return [steps(ids, hold=2)]
    imgs = [size('pic/sg.png'), size('pic/g_3.png'), size('pic/g_4.png'), size('pic/g_5.png')]
    return action_set('sg', imgs, (60, 8), build)


def head_set(n):
    """res.pak /head_N.a2, Game.drawSay: frame 0 (eyes open) drawn with its origin at the top of the
    say box, at x 320 (portrait to the left of it) or mirrored at x 0; action 0 is the blink
    (open, shut, shut, open), its frame count the blink time."""
    w, h = HEAD_SAY

    def build(fr):
        opened = fr.add(clip(0, cell(0, w, h), -w, -h))
        shut = fr.add(clip(0, cell(1, w, h), -w, -h))
        return [steps([opened, shut, shut, opened])]
    return action_set('head_%d' % n, [size('/head_%d.png' % n)], (w, 8), build)


def biaoti_set():
    """res.pak /biaoti.a2 (GameMenu, Fight2, Game drop list). Frames:
    0-6 tab icons, 7-13 the tabs raised (animation), 14-20 panel titles (attributes, skills, pets,
    bag, tasks, system, inlay), 21-27 the selected tabs, 28-35 spare titles, 36 drop list title,
    37 shop title. Actions 0-6: tab i being selected (its frame count is GameMenu titleTotalTime,
    after which frame 21+i is held). Tabs and titles are centred on their origin."""
    tw, th = TAB
    lw, lh = TITLE_CELL

    def tab(fr, i, dy):
        return fr.add(clip(0, cell(i, tw, th), -tw // 2, dy), share=False)

    def title(fr, k):
        return fr.add(clip(0, cell(k % 4, lw, lh, y=th), -lw // 2, -lh // 2), share=False)

    def build(fr):
        for i in range(7):
            assert tab(fr, i, -th // 2) == i
        for i in range(7):
            assert tab(fr, i, -th // 2 - 2) == 7 + i
        for k in range(7):
            assert title(fr, k) == 14 + k
        for i in range(7):
            assert tab(fr, i, -th // 2 - 3) == 21 + i
        for k in range(7, 17):              # 28..35 spare, 36 drop list, 37 shop
            assert title(fr, k) == 21 + k
        return [steps([i, 7 + i, 21 + i], hold=2) for i in range(7)]
    return action_set('biaoti', [size('/biaoti.png')], (tw, th), build)


def lv_set():
    """res.pak /lv.a2, GameMenu.drawNature: action = level / 10 (0..9), drawn looping with its
    origin at the left of the level box, 16 px below its top. Images lv (orb per decade),
    lv1 (glow), dian (spark)."""
    w, h = ORB

    def build(fr):
        acts = []
        for a in range(10):
            orb = clip(0, cell(a, w, h), 0, -16)
            dim = fr.add(orb, clip(1, cell(0, w, h), 0, -16))
            lit = fr.add(orb, clip(1, cell(1, w, h), 0, -16), clip(2, (0, 0, 4, 4), 11, -13))
            acts.append(steps([dim, lit], hold=4))
        return acts
    imgs = [size('/lv.png'), size('/lv1.png'), size('/dian.png')]
    return action_set('lv', imgs, (w, 8), build)


def face_set():
    """/action/face.a2 (Game.faceAs), MapSprite.drawFace: action = faceID 0..9, drawn above the
    sprite's head with its origin centred by footWidth; one pass is the action's frame count."""
    w, h = FACE

    def build(fr):
        acts = []
        for i in range(10):
            up = fr.add(clip(0, cell(i, w, h), 0, -h))
            hop = fr.add(clip(0, cell(i, w, h), 0, -h - 2))
            acts.append(steps([up, hop, up, hop], hold=3))
        return acts
    return action_set('face', [size('action/face.png')], (w, 4), build)


# eff_qun.a2 images, in Fight2.loadRes order
EFF_QUN_IMAGES = ['zhongdupaopao', 'xiaoemo', 'hunshui', 'xuanyun2', 'zi1', 'eff_qun', 'eff19']


def eff_qun_set():
    """/action/eff_qun.a2 (FightSprite2.fightLightAs), FightSprite2.drawBuff: action index =
    LIGHT_* 0..14, drawn at the foot's left-bottom corner (or above the body). One-shot effects
    (0 blood, 6 one-kill, 7 crit, 9 miss, 10 regain, 11 immune) last their frame count; the
    others loop while their rounds last."""
    poison, devil, sleep, stun, words, burst, blood = range(7)

    def strip_frames(fr, image, n, cw, ch, dx, dy):
        return [fr.add(clip(image, cell(k, cw, ch), dx, dy)) for k in range(n)]

    def rising(fr, k):                      # a word of zi1 floating up
        return [fr.add(clip(words, cell(k, 32, 12), -8, -40 - 3 * s)) for s in range(6)]

    def build(fr):
        bursts = strip_frames(fr, burst, 6, 32, 32, -8, -40)
        return [
            steps(strip_frames(fr, blood, 4, 16, 16, 0, -16), hold=2),    # 0 BLOOD
            steps(strip_frames(fr, poison, 3, 12, 12, 4, -24), hold=3),   # 1 POISON
            steps(strip_frames(fr, stun, 4, 24, 10, 0, -10), hold=2),     # 2 SWIM (stun)
            steps(strip_frames(fr, sleep, 3, 12, 12, 8, -12), hold=4),    # 3 SLEEP
            steps(strip_frames(fr, devil, 2, 16, 16, -8, -16), hold=3),   # 4 DISORDER
            steps(bursts[:3], hold=2),                                    # 5 DEFORMATION
            steps(bursts, hold=2),                                        # 6 ONEKILL
            steps(bursts[2:], hold=2),                                    # 7 CRIT
            steps(rising(fr, 2)),                                         # 8 SPEED
            steps(rising(fr, 0)),                                         # 9 MISS
            steps(bursts[:4], hold=2),                                    # 10 REGAIN
            steps(rising(fr, 1)),                                         # 11 IMMUNE
            steps(bursts[3:], hold=2),                                    # 12 ATT
            steps(bursts[1:4], hold=2),                                   # 13 DEF
            steps(rising(fr, 3)),                                         # 14 UPCRIT
        ]
    imgs = [size('action/%s.png' % n) for n in EFF_QUN_IMAGES]
    return action_set('eff_qun', imgs, (32, 8), build)


def bianhua_set(k):
    """/action/bianhua<k+1>.a2 (FightSprite2.sheepAs, pigAs, tortoiseAs): images xiaodongwu
    (animal k) and yun (puff). Actions DEFORMATION_CHANGE 0, STAND 1 (loops), HURT 2, drawn at the
    foot's left-bottom corner (mirrored for roles)."""
    aw, ah = 24, 20

    def build(fr):
        animal = lambda dx, dy: clip(0, cell(k, aw, ah), dx, dy)
        puff = [clip(1, cell(j, 32, 24), -4, -24) for j in range(3)]
        change = [fr.add(puff[0]), fr.add(puff[1]), fr.add(animal(0, -ah), puff[2])]
        stand = [fr.add(animal(0, -ah)), fr.add(animal(0, -ah - 1))]
        hurt = [fr.add(animal(dx, -ah)) for dx in (-3, 3, -2, 0)]
        return [steps(change, hold=2), steps(stand, hold=3), steps(hurt)]
    imgs = [size('action/xiaodongwu.png'), size('action/yun.png')]
    return action_set('bianhua%d' % (k + 1), imgs, (aw, 8), build)


def si_set():
    """/action/si.a2 (Fight2.dropAs): Particle at the dead enemy's foot centre; action 0 plain
    death puff, 1 death with loot (the puff plus a longer glint)."""
    def build(fr):
        puff = [fr.add(clip(0, cell(j, 32, 32), 0, -28)) for j in range(4)]
        glint = [fr.add(clip(0, cell(3, 32, 32), 0, -28 - d)) for d in (2, 4, 6)]
        return [steps(puff, hold=2), steps(puff + glint, hold=2)]
    return action_set('si', [size('action/yan1.png')], (32, 8), build)


def e_mohua_set():
    """/action/e_mohua.a2 (FightSkill2 for SK_FNHL): action 0 drawn frame by frame at the caster's
    foot centre; the attack starts when the frame counter reaches 31, so it has 40 frames (smoke,
    then the demon form over its shadow). Images e_mohua, t_yan, y."""
    def build(fr):
        smoke = [fr.add(clip(1, cell(j, 32, 32), -16, -36)) for j in range(4)]
        shadow = clip(2, (0, 0, 24, 8), -12, -4)
        demon = [fr.add(shadow, clip(0, cell(j, 40, 48), -20, -48)) for j in range(2)]
        return [steps(smoke, hold=2) + steps(demon * 4, hold=4)]
    imgs = [size('action/e_mohua.png'), size('action/t_yan.png'), size('action/y.png')]
    return action_set('e_mohua', imgs, (24, 8), build)


def shenqi_set():
    """/action/shenqi.a2 (Game.showEquip): images shenqi, y. Actions 0..6 (x80 drawID; GameMenu
    inlay page uses 0, 1, 2, 5, 6), all of the same frame count because the menu cycles any of
    them with actionDatas[0].frameNum. Origin at the bottom centre of the show area."""
    def build(fr):
        shadow = clip(1, (0, 0, 24, 8), -12, -4)
        acts = []
        for a in range(7):
            low = fr.add(shadow, clip(0, cell(a, 32, 32), -16, -36))
            high = fr.add(shadow, clip(0, cell(a, 32, 32), -16, -38))
            acts.append(steps([low, high], hold=3))
        return acts
    imgs = [size('action/shenqi.png'), size('action/y.png')]
    return action_set('shenqi', imgs, (24, 8), build)


def anjian_set():
    """/action/anjian.a2 (Game.drawMustXiXing): action 0 looping, centred at x 160 below the box."""
    def build(fr):
        keys = [fr.add(clip(0, cell(j, 24, 24), -12, 0)) for j in range(2)]
        return [steps(keys, hold=6)]
    return action_set('anjian', [size('action/anjian.png')], (24, 8), build)


# Map-sprite directions: 0 up, 1 down, 2 left, 3 right (action = (act << 2) + dir)
DIR_STEP = [(0, -1), (0, 1), (-1, 0), (1, 0)]
FLY_SPEED = 4


def n_fei_set():
    """/action/n_fei.a2 (Game.setRoleFly): map-sprite set of 8 actions, (act << 2) + dir; act 0
    hover, act 1 fly with FLY_SPEED px per tick in the direction. Origin at the foot's top-left."""
    fw, fh = 16, 8
    w, h = FLY

    def build(fr):
        def pose(d, p, lift=0):
            return fr.add(clip(0, cell(2 * d + p, w, h), (fw - w) // 2, fh - h - lift))
        stand = [steps([pose(d, 0), pose(d, 0, 1)], hold=4) for d in range(4)]
        walk = [steps([pose(d, 0), pose(d, 1)] * 2,
                      v=(DIR_STEP[d][0] * FLY_SPEED, DIR_STEP[d][1] * FLY_SPEED)) for d in range(4)]
        return stand + walk
    return action_set('n_fei', [size('action/n_fei.png')], (fw, fh), build)


# Loose action sets: path under the resource root -> bytes maker.
SETS = {
    'pic/sg.a2': sg_set,
    'action/face.a2': face_set,
    'action/eff_qun.a2': eff_qun_set,
    'action/bianhua1.a2': lambda: bianhua_set(0),
    'action/bianhua2.a2': lambda: bianhua_set(1),
    'action/bianhua3.a2': lambda: bianhua_set(2),
    'action/si.a2': si_set,
    'action/e_mohua.a2': e_mohua_set,
    'action/shenqi.a2': shenqi_set,
    'action/anjian.a2': anjian_set,
    'action/n_fei.a2': n_fei_set,
}

# /res.pak action sets: entry name -> bytes maker.
PAK_SETS = {
    '/biaoti.a2': biaoti_set,
    '/lv.a2': lv_set,
}
for _n in HEAD_COLOURS:
    PAK_SETS['/head_%d.a2' % _n] = (lambda n: lambda: head_set(n))(_n)


# ---------------------------------------------------------------------------------------------

def image_bytes(spec):
    w, h, colour, alpha = spec
    return png(w, h, colour, alpha)


def res_pak():
    """/res.pak: the images, then the action sets, each under its entry name."""
    entries = [(name, image_bytes(spec)) for name, spec in PAK_IMAGES.items()]
    entries += [(name, make()) for name, make in PAK_SETS.items()]
    return pak(entries)


def write(root):
    """Writes the UI files under root; returns the written paths."""
    out = {}
    for path, spec in FILES.items():
        out[path] = image_bytes(spec)
    for path, make in SETS.items():
        out[path] = make()
    out['res.pak'] = res_pak()
    written = []
    for path, data in sorted(out.items()):
        full = os.path.join(root, path)
        os.makedirs(os.path.dirname(full), exist_ok=True)
        with open(full, 'wb') as f:
            f.write(data)
        written.append(full)
    return written
