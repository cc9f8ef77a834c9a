#!/usr/bin/env python3
"""Pins every resource to the number the committed R.java gives it.

Usage: public_xml.py R.java RES_DIR [OTHER_RES_DIR ...]
Writes RES_DIR/values/zz_public.xml: an <item type="id"> for each id of R.java, and a <public>
line for each resource of R.java that one of the res folders defines (aapt refuses a public
symbol that nothing defines)."""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res_dirs = sys.argv[1], sys.argv[2:]
out_dir = os.path.join(res_dirs[0], "values")

numbers = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = int(m.group(2)) & 0xFFFFFFFF

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "integer": "integer", "bool": "bool", "drawable": "drawable", "attr": "attr"}
defined = {}  # (type, R name) -> name as written in the res
for res in res_dirs:
    if not os.path.isdir(res):
        continue
    for folder in sorted(os.listdir(res)):
        rtype = folder.split("-")[0]
        path = os.path.join(res, folder)
        for f in sorted(os.listdir(path)):
            full = os.path.join(path, f)
            if rtype != "values":
                name = f.split(".")[0]
                defined[(rtype, name)] = name
                continue
            if f == "zz_public.xml":
                continue
            for el in ET.parse(full).getroot().iter():
                name = el.get("name")
                if not name:
                    continue
                t = el.get("type") if el.tag == "item" and el.get("type") else VALUE_TAGS.get(el.tag)
                if t == "attr" and name.startswith("android:"):
                    continue
                if t:
                    defined[(t, name.replace(".", "_"))] = name

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (t, name), number in sorted(numbers.items(), key=lambda kv: kv[1]):
    if t == "id" and (t, name) not in defined:
        lines.append('    <item type="id" name="%s"/>' % name)
        defined[(t, name)] = name
for (t, name), number in sorted(numbers.items(), key=lambda kv: kv[1]):
    if (t, name) in defined:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, defined[(t, name)], number))
lines.append("</resources>")
os.makedirs(out_dir, exist_ok=True)
with open(os.path.join(out_dir, "zz_public.xml"), "w", encoding="utf-8") as out:
    out.write("\n".join(lines) + "\n")
