"""Copies each unpacked AAR's res into OUT/<name>/res with the small rewrites that Debian's aapt (v1) needs."""
import os, re, shutil, sys

src, out = sys.argv[1], sys.argv[2]
NEW = re.compile(r"-v(\d+)$")

def rewrite_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", text)
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", m.group(0))
        return re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", s)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)

for name in sorted(os.listdir(src)):
    res = os.path.join(src, name, "res")
    dest = os.path.join(out, name)
    if not os.path.isdir(res):
        continue
    stamp = os.path.join(dest, ".done")
    if os.path.exists(stamp):
        continue
    shutil.rmtree(dest, ignore_errors=True)
    for folder in os.listdir(res):
        m = NEW.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        for f in os.listdir(os.path.join(res, folder)):
            p = os.path.join(res, folder, f)
            d = os.path.join(dest, "res", folder)
            os.makedirs(d, exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copy(p, d)
                continue
            text = open(p, encoding="utf-8").read()
            if folder.startswith("values"):
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(os.path.join(d, f), "w", encoding="utf-8").write(text)
    os.makedirs(dest, exist_ok=True)
    open(stamp, "w").close()
