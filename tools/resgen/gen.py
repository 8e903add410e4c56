"""Writes every resource file of the game under src/main/resources.

    python3 tools/resgen/gen.py

ui.py writes the UI art (images, /res.pak, UI action sets); world.py, when present, writes the
game data (tables, /var.tbd, maps, scripts, character and effect sets). Prints each written file
with its size.
"""
import importlib.util
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.join(HERE, '..', '..', 'src', 'main', 'resources')


def main():
    sys.dont_write_bytecode = True      # no __pycache__ in the repository
    sys.path.insert(0, HERE)
    root = os.path.normpath(ROOT)
    import ui
    written = ui.write(root)
    # world.py is optional: only its absence is skipped, an error inside it is not.
    if importlib.util.find_spec('world') is not None:
        import world
        written += world.write(root) or []
    for path in sorted(set(written)):
        print('%8d  %s' % (os.path.getsize(path), os.path.relpath(path, root)))


if __name__ == '__main__':
    main()
