#!/usr/bin/env python3
"""Build step run before aapt: copies src/main/res to target/res and writes
target/res/values/public.xml, which pins every resource that res/ defines and a
given R class names to its given value, so that aapt's R keeps the ids of the
given R files (yw R first, then the library R files)."""
import os, re, shutil, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src', 'main', 'given-r')
GIVEN = ['com/rallefen/yw/R.java', 'com/rallefen/framework/R.java',
         'com/rallefen/framework/business/R.java', 'com/rallefen/framework/map/R.java',
         'com/framework/camera/R.java']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'bool': 'bool', 'integer': 'integer', 'attr': 'attr', 'string-array': 'array',
              'integer-array': 'array', 'array': 'array', 'plurals': 'plurals', 'drawable': 'drawable'}


def given_values():
    values = []
    for rel in GIVEN:
        text = open(os.path.join(JAVA, rel), encoding='utf-8').read()
        for cls in re.finditer(r'static final class (\w+)\s*\{(.*?)\n\s*\}', text, re.S):
            if cls.group(1) == 'styleable':
                continue
            for m in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', cls.group(2)):
                values.append((cls.group(1), m.group(1), int(m.group(2), 0)))
    return values


def defined(res):
    names = {}
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        path = os.path.join(res, folder)
        for f in os.listdir(path):
            full = os.path.join(path, f)
            text = open(full, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
            if kind != 'values':
                names[(kind, f.split('.')[0])] = f.split('.')[0]
            for m in re.finditer(r'@\+id/(\w+)', text):
                names[('id', m.group(1))] = m.group(1)
            if kind == 'values':
                for m in re.finditer(r'<(\w[\w-]*)\s[^>]*?name="([\w.]+)"([^>]*)>', text):
                    tag, name, rest = m.groups()
                    if tag == 'item':
                        t = re.search(r'type="(\w+)"', m.group(0))
                        if t:
                            names[(t.group(1), name)] = name
                    elif tag in VALUE_TAGS:
                        names[(VALUE_TAGS[tag], name.replace('.', '_'))] = name
                for m in re.finditer(r'<declare-styleable[^>]*>(.*?)</declare-styleable>', text, re.S):
                    for a in re.finditer(r'<attr\s+name="(\w+)"', m.group(1)):
                        names[('attr', a.group(1))] = a.group(1)
    return names


def main():
    src = os.path.join(ROOT, 'src', 'main', 'res')
    out = os.path.join(ROOT, 'target', 'res')
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(src, out)
    have = defined(out)
    type_ids, used, pinned = {}, set(), {}
    for kind, name, value in given_values():
        if (kind, name) not in have or (kind, name) in pinned or value in used:
            continue
        if type_ids.setdefault(kind, value >> 16) != value >> 16:
            continue
        used.add(value)
        pinned[(kind, name)] = value
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    # ids that res/values already declares (tag keys and the like) must not be declared twice
    vals = os.path.join(out, 'values')
    os.makedirs(vals, exist_ok=True)
    declared = set(re.findall(r'<item type="id" name="(\w+)"', ''.join(
        open(os.path.join(vals, f), encoding='utf-8').read() for f in os.listdir(vals) if f.endswith('.xml'))))
    for (kind, rname), value in sorted(pinned.items(), key=lambda e: e[1]):
        name = have[(kind, rname)]
        if kind == 'id' and name not in declared:
            lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    lines.append('</resources>')
    with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    print('pinned %d of %d resources' % (len(pinned), len(have)))


if __name__ == '__main__':
    main()
