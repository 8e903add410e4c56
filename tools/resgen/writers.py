"""Byte writers for the game's resource formats (big-endian, as java.io.DataInputStream reads).

Each function returns bytes. The layouts are the ones the game's readers expect:
res.pak (common/ResPak), .a2 action sets (action/ActionSet), maps (map/DoMap), scripts
(script/DoScript), /var.tbd and the data tables (client/Game load*Datas).
"""
import gzip
import struct
import zlib


def u8(v):
    return struct.pack('>b', v) if v < 0 else struct.pack('>B', v)


def s16(v):
    return struct.pack('>h', v)


def s32(v):
    return struct.pack('>i', v)


def boolean(v):
    return b'\x01' if v else b'\x00'


def utf(s):
    """java.io.DataOutputStream.writeUTF (modified UTF-8; BMP text without U+0000)."""
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def png(w, h, rgb=0x808080, alpha=255):
    """A flat-coloured placeholder PNG of w x h pixels (RGBA, 8 bit)."""
    px = bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha))
    raw = b''.join(b'\x00' + px * w for _ in range(h))

    def chunk(kind, data):
        c = kind + data
        return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def gz(data):
    """Maps and scripts are gzip members (common/GZIP.inflate)."""
    return gzip.compress(data, mtime=0)


def pak(entries):
    """/res.pak: int count, then per entry UTF name, int length, bytes. entries: [(name, bytes)]."""
    out = s32(len(entries))
    for name, data in entries:
        out += utf(name) + s32(len(data)) + data
    return out


def rect(r):
    x, y, w, h = r
    return s16(x) + s16(y) + s16(w) + s16(h)


def a2(foot, frames, actions):
    """An .a2 action set.

    foot:    (footWidth, footHeight)
    frames:  list of dicts {'edge': (x,y,w,h), 'body': (x,y,w,h), 'attack': (x,y,w,h),
             'clips': [(image, srcX, srcY, w, h, dx, dy, transform), ...]}; rectangles and clip
             offsets are relative to the sprite origin.
    actions: list of lists of frame steps (frameID, vX, vY, attackFrame).

    Layout:
      short footWidth, short footHeight
      short frameCount
        frameCount x { rect edge, rect body, rect attack (4 shorts each: x, y, w, h),
                       byte clipCount,
                       clipCount x { byte image, short srcX, short srcY, short w, short h,
                                     short dx, short dy, byte transform } }
      short actionCount
        actionCount x { short frameNum, frameNum x { short frameID, byte vX, byte vY,
                                                      bool attackFrame } }
    """
    out = s16(foot[0]) + s16(foot[1]) + s16(len(frames))
    for f in frames:
        out += rect(f['edge']) + rect(f['body']) + rect(f.get('attack', (0, 0, 0, 0)))
        out += u8(len(f['clips']))
        for img, sx, sy, w, h, dx, dy, tr in f['clips']:
            out += u8(img) + s16(sx) + s16(sy) + s16(w) + s16(h) + s16(dx) + s16(dy) + u8(tr)
    out += s16(len(actions))
    for steps in actions:
        out += s16(len(steps))
        for fid, vx, vy, att in steps:
            out += s16(fid) + u8(vx) + u8(vy) + boolean(att)
    return out


def box_set(w, h, foot=None, actions=1, frames_per_action=1, image_size=None, moves=None):
    """The plainest action set: every frame draws the whole image (or image_size) above the
    foot rectangle. moves, if given, maps an action index to its per-frame (vX, vY)."""
    fw, fh = foot or (w, min(h, 16))
    iw, ih = image_size or (w, h)
    frame = {'edge': (0, fh - h, w, h), 'body': (0, fh - h, w, h), 'attack': (0, fh - h, w, h),
             'clips': [(0, 0, 0, iw, ih, 0, fh - ih, 0)]}
    acts = []
    for a in range(actions):
        v = (moves or {}).get(a, (0, 0))
        acts.append([(0, v[0], v[1], i == frames_per_action - 1) for i in range(frames_per_action)])
    return a2((fw, fh), [frame], acts)
