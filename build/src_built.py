"""Lays out the folder that the build compiles: src/main/java minus the files that not-built.txt lists,
stubs/ (minus its files listed as stubs/<path>) and the generated R classes."""
import os, shutil, sys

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
