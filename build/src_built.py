"""Lays out the folder that the build compiles: src/main/java minus the files that not-built.txt lists,
stubs/ (minus its files listed as stubs/<path>) and the generated R classes."""
import os, re, shutil, sys

root, listing, out, gen = sys.argv[1:5]
skip = set()
if os.path.exists(listing):
    skip = {l.strip() for l in open(listing) if l.strip() and not l.startswith("#")}
shutil.rmtree(out, ignore_errors=True)

def copy_tree(base, keep):
    for d, _, files in os.walk(base):
        for f in files:
            if not f.endswith((".java", ".kt")):
                continue
            rel = os.path.relpath(os.path.join(d, f), base)
            if keep(rel):
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.link(os.path.join(d, f), dest)

copy_tree(os.path.join(root, "src/main/java"), lambda rel: rel not in skip)
if os.path.isdir(os.path.join(root, "stubs")):
    copy_tree(os.path.join(root, "stubs"), lambda rel: "stubs/" + rel not in skip)
copy_tree(gen, lambda rel: True)

# Kotlin classes marked for Moshi's generated adapter that have none in the tree: the pom's moshi-codegen
# step runs Moshi's code generator on their compiled classes (names in target/moshi-classes.txt) and
# writes the adapters' sources to target/generated-sources/moshi
build = os.path.dirname(out)
moshi = os.path.join(build, "generated-sources", "moshi")
shutil.rmtree(moshi, ignore_errors=True)
os.makedirs(moshi)
os.makedirs(os.path.join(build, "moshi-out"), exist_ok=True)
marked = re.compile(r"@JsonClass\(generateAdapter = true\)\s*(?:\w+\s+)*class\s+(\w+)")
names = []
for d, _, files in os.walk(out):
    for f in files:
        p = os.path.join(d, f)
        if not f.endswith(".kt"):
            continue
        text = open(p, encoding="utf-8", errors="replace").read()
        package = re.search(r"^package\s+([\w.]+)", text, re.M)
        for name in marked.findall(text):
            if not os.path.exists(os.path.join(d, name + "JsonAdapter.kt")):
                names.append((package.group(1) + "." if package else "") + name)
open(os.path.join(build, "moshi-classes.txt"), "w").write("\n".join(sorted(names)) + "\n")
