#!/usr/bin/env python3
"""Recomputes not-built.txt: the files with errors in the probe's errors.txt, and every file that
refers to one of them (through imports, its own package or a qualified name). Then checks it with
a compile of the rest (in target/list-check) and adds the files that still fail, until the
compile passes.

  python3 build/not_built.py [errors.txt] [--no-check]
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
java = os.path.join(root, "src/main/java")
errors_file = next((a for a in sys.argv[1:] if not a.startswith("--")), os.path.join(root, "target/probe/errors.txt"))
check = "--no-check" not in sys.argv

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from refgraph import Graph

graph = Graph(java)
files = graph.files
close = graph.close


def from_errors(path):
    out = set()
    for line in open(path):
        if line.startswith("src/main/java/"):
            out.add(line.split(":", 1)[0][len("src/main/java/"):])
        elif line.startswith("stubs/"):
            out.add(line.split(":", 1)[0])
    return out


def write(bad):
    with open(os.path.join(root, "not-built.txt"), "w") as f:
        for rel in sorted(bad):
            f.write(rel + "\n")


found = from_errors(errors_file)
bad = close(found & set(files)) | {f for f in found if f.startswith("stubs/")}
write(bad)
print("not-built.txt: %d of %d files" % (len(bad), len(files)))
while check:
    out = os.path.join(root, "target/list-check")
    log = os.path.join(out, "build.log")
    os.makedirs(out, exist_ok=True)
    # no classes of an earlier round may hide an error: unpack the AARs' classes again
    subprocess.run("rm -rf classes kotlin-classes aar-x/*/.done", shell=True, cwd=out)
    with open(log, "w") as f:
        rc = subprocess.run(["mvn", "-B", "compile", "-Dbuild.dir=" + out], cwd=root, stdout=f, stderr=subprocess.STDOUT).returncode
    if rc == 0:
        print("compile passes")
        break
    src = os.path.join(out, "src-built") + "/"
    failed = set()
    for line in open(log, errors="replace"):
        m = re.match(r"^\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java))[:\[]", line)
        if m and m.group(1).startswith(src):
            rel = m.group(1)[len(src):]
            if rel in files or os.path.exists(os.path.join(java, rel)):
                files.setdefault(rel, "")
                failed.add(rel)
            elif os.path.exists(os.path.join(root, "stubs", rel)):
                failed.add("stubs/" + rel)
            else:
                print("error outside src/main/java:", line.strip())
    if not failed - bad:
        print("compile fails outside the listed sources, see", log)
        sys.exit(1)
    bad = close(bad | {f for f in failed if f in files}) | {f for f in failed if f.startswith("stubs/")}
    write(bad)
    print("not-built.txt: %d of %d files" % (len(bad), len(files)))
