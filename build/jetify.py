#!/usr/bin/env python3
"""Part of build/resources.sh: the Android build's jetifier step, for the support-library classes
that a library of the pre-AndroidX era here calls (the rating dialog: its AppCompatDialog base,
ContextCompat, DrawableCompat). Usage: jetify.py CLASSES_DIR JAR...; each class of a jar that names
one of them is written anew into CLASSES_DIR with the AndroidX class in its place."""
import os, re, struct, sys, zipfile

ANDROIDX = {
    b"android/support/v7/app/AppCompatDialog": b"androidx/appcompat/app/AppCompatDialog",
    b"android/support/v4/content/ContextCompat": b"androidx/core/content/ContextCompat",
    b"android/support/v4/graphics/drawable/DrawableCompat": b"androidx/core/graphics/drawable/DrawableCompat",
}
# a whole class name: the constant itself, or within a descriptor (;), or an inner class ($)
NAME = re.compile(b"(" + b"|".join(re.escape(k) for k in ANDROIDX) + b")(?=[;$<]|$)")
# bytes after the tag of each constant-pool entry other than Utf8 (Long and Double take two slots)
SIZE = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    """The class file with the names mapped in its constant pool; the rest is copied as it is."""
    out, pos, i = bytearray(data[:10]), 10, 1
    count = struct.unpack(">H", data[8:10])[0]
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = NAME.sub(lambda m: ANDROIDX[m.group(1)], data[pos + 3:pos + 3 + n])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + n
        else:
            out += data[pos:pos + 1 + SIZE[tag]]
            pos += 1 + SIZE[tag]
        i += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


classes = sys.argv[1]
for jar in sys.argv[2:]:
    if not os.path.isfile(jar):
        continue
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith(".class") or name.startswith("META-INF/"):
                continue
            data = z.read(name)
            if b"android/support/v" not in data:
                continue
            mapped = jetify(data)
            if mapped == data:
                continue
            path = os.path.join(classes, name)
            # a new file, not the hard-linked one an earlier build's target/classes shares
            with open(path + ".tmp", "wb") as f:
                f.write(mapped)
            os.replace(path + ".tmp", path)
