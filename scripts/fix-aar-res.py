#!/usr/bin/env python3
"""Rewrites an AAR's res folder into what Debian's aapt (v1) reads, linking against Debian's
framework-res.apk (API 29). Resources for API 30 and later go, with android:lStar (API 31). aapt2
features go: <macro> entries are inlined where @macro/ names them; <id name="x"/> becomes an id
item; an attr listed twice in one declare-styleable is kept once, and a framework attr gets no
format of its own; a percentage dimen is declared as a fraction; a layout may name an id before the @+id that declares it."""
import os
import re
import shutil
import sys

res = sys.argv[1]
for folder in os.listdir(res):
    version = re.search(r'-v(\d+)', folder)
    if version and int(version.group(1)) > 29:
        shutil.rmtree(os.path.join(res, folder))
files = [os.path.join(d, f) for d, _, names in os.walk(res) for f in names if f.endswith('.xml')]
macros = {}
for path in files:
    if os.path.basename(os.path.dirname(path)).startswith('values'):
        with open(path, encoding='utf-8') as f:
            for name, value in re.findall(r'<macro name="([^"]*)">(.*?)</macro>', f.read(), flags=re.S):
                macros[name] = value.strip()


def dedupe(styleable):
    seen = set()

    def keep(attr):
        name = re.search(r'name="([^"]*)"', attr.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return attr.group(0)
    return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', keep, styleable.group(0), flags=re.S)


for path in files:
    with open(path, encoding='utf-8') as f:
        text = f.read()
    fixed = text
    for _ in range(3):
        fixed = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), fixed)
    fixed = re.sub(r'\s*<attr name="android:lStar"/>|\s+android:lStar="[^"]*"', '', fixed)
    folder = os.path.basename(os.path.dirname(path))
    if folder.startswith('values'):
        fixed = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', fixed)
        fixed = re.sub(r'<macro\b[^>]*?(/>|>.*?</macro>)', '', fixed, flags=re.S)
        fixed = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, fixed, flags=re.S)
        fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', fixed)
        fixed = re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', fixed)
    elif folder.startswith('layout'):
        fixed = fixed.replace('"@id/', '"@+id/')
    if fixed != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(fixed)
