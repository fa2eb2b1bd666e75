#!/usr/bin/env python3
"""The probe: compiles the whole tree (files on not-built.txt too) in its own build folder and never
fails. Writes every error with its file and line to <build folder>/errors.txt and prints the number
of errors and of files with errors for each part of ../shared/parts.tsv, and the length of
not-built.txt. Where the Kotlin compiler crashes on a file, that file is set aside (named in the
output) and the compile runs again.

  python3 build/probe.py [--dir target/probe] [--skip-prepare]
"""
import argparse, collections, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ap = argparse.ArgumentParser()
ap.add_argument("--dir", default=os.path.join(root, "target", "probe"))
ap.add_argument("--skip-prepare", action="store_true", help="reuse the folder's R classes and sources")
args = ap.parse_args()
out = os.path.abspath(args.dir)
os.makedirs(out, exist_ok=True)
src = os.path.join(out, "src-built")
mvn = ["mvn", "-B", "-Dbuild.dir=" + out, "-Dstyle.color=never"]
env = dict(os.environ, MAVEN_OPTS="-Xmx6g -XX:+UseParallelGC")


def run(cmd, log):
    with open(log, "w") as f:
        return subprocess.run(cmd, cwd=root, stdout=f, stderr=subprocess.STDOUT, env=env).returncode


if not args.skip_prepare:
    empty = os.path.join(out, "empty-list.txt")
    open(empty, "w").close()
    if run(mvn + ["-q", "generate-sources", "-Dnot.built=" + empty], os.path.join(out, "prepare.log")):
        sys.exit("probe: the resource step failed, see " + os.path.join(out, "prepare.log"))


def original(path):
    """Maps a path in the compiled folder back to the tree."""
    rel = os.path.relpath(path, src)
    for base in ("src/main/java", "stubs"):
        if os.path.exists(os.path.join(root, base, rel)):
            return os.path.join(base, rel)
    return os.path.join("target", rel)


KT_ERR = re.compile(r"^\[ERROR\] (?:file://)?(/\S+?\.kt):\[?(\d+)[:,]\d+\]? (.*)$")
CRASH_FILE = re.compile(r"(?:File being compiled|while analysing|in file):? .*?(/\S+\.kt)")
set_aside = []
errors = []
while True:
    log = os.path.join(out, "kotlin.log")
    run(mvn + ["kotlin:compile@compile"], log)
    text = open(log, errors="replace").read()
    found = [m.groups() for m in map(KT_ERR.match, text.splitlines()) if m]
    if found or "BUILD SUCCESS" in text:
        break
    crash = CRASH_FILE.search(text)
    if not crash or not os.path.exists(crash.group(1)):
        print("probe: the Kotlin compile failed without errors; see", log)
        break
    set_aside.append(original(crash.group(1)))
    print("probe: the Kotlin compiler crashed on", set_aside[-1], "- set aside")
    os.remove(crash.group(1))
errors += [(original(f), int(l), msg) for f, l, msg in found]

# While any Kotlin file fails, kotlinc writes no classes and javac's errors about Kotlin classes are
# noise: set the failing Kotlin files aside, with the Kotlin files that refer to them, and compile
# the rest again, so that javac sees the Kotlin classes that do compile.
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from refgraph import Graph
kt_aside = set()
graph = Graph(src) if found else None
aside_list = open(os.path.join(out, "kt-aside.txt"), "w")
for rnd in range(4):
    if not found:
        break
    failing = {os.path.relpath(f, src) for f, _, _ in found} - kt_aside
    failing = graph.close(failing, only=lambda r: r.endswith(".kt")) - kt_aside
    for rel in failing:
        os.remove(os.path.join(src, rel))
        aside_list.write("%d\t%s\n" % (rnd + 1, rel))
    kt_aside |= failing
    log = os.path.join(out, "kotlin.%d.log" % (rnd + 1))
    run(mvn + ["kotlin:compile@compile"], log)
    found = [m.groups() for m in map(KT_ERR.match, open(log, errors="replace").read().splitlines()) if m]
    # errors that show once the others are set aside (e.g. the JVM backend's declaration clashes)
    errors += [(original(f), int(l), msg) for f, l, msg in found]
aside_list.close()
if kt_aside:
    print("probe: %d Kotlin files set aside for the Java compile (failing, or referring to one that fails)" % len(kt_aside))

run(mvn + ["-q", "exec:exec@kotlin-classes"], os.path.join(out, "copy.log"))
log = os.path.join(out, "java.log")
run(mvn + ["compiler:compile@java-compile", "-Dmaven.compiler.failOnError=false"], log)
JAVA_ERR = re.compile(r"^\[ERROR\] (/\S+?\.java):\[(\d+),\d+\] (.*)$")
last = None
for line in open(log, errors="replace"):
    m = JAVA_ERR.match(line.rstrip("\n"))
    if m:
        last = [original(m.group(1)), int(m.group(2)), m.group(3)]
        errors.append(last)
    elif last and line.strip().startswith(("symbol:", "location:")):
        last[2] += "; " + " ".join(line.split())
errors = [tuple(e) for e in errors]

with open(os.path.join(out, "errors.txt"), "w") as f:
    for path, line, msg in sorted(set(errors)):
        f.write("%s:%d: %s\n" % (path, line, msg))

# parts: longest folder prefix wins (see ../shared/parts.tsv)
PREFIXES = []
for ln in open(os.path.join(root, "..", "shared", "parts.tsv")):
    if ln.startswith("#") or "\t" not in ln:
        continue
    name, prefix = ln.rstrip("\n").split("\t", 1)
    prefix = prefix.split(" ")[0]
    if "*" not in prefix and not prefix.endswith("/"):
        PREFIXES.append((name, prefix))


def part(path):
    if path.startswith("stubs/"):
        return "stubs"
    rel = path[len("src/main/java/"):] if path.startswith("src/main/java/") else path
    d = os.path.dirname(rel)
    if d == "com/evernote":
        return "core"
    if d == "com/evernote/ui":
        return "ui"
    if d.startswith("com/evernote/ui/"):
        return "ui-sub"
    if d.startswith("app/"):
        return "app-1" if "a" <= d[4:5].lower() <= "k" else "app-2"
    if d.startswith("com/obnevio/task/calendar"):
        return "calendar"
    if d.startswith("com/obnevio/task/tomato"):
        return "focus-space"
    best = ("misc", "")
    for name, prefix in PREFIXES:
        if (d + "/").startswith(prefix + "/") and len(prefix) > len(best[1]):
            best = (name, prefix)
    if best[0] == "misc" and d.startswith("com/obnevio/"):
        return "content"
    return best[0]


count, files = collections.Counter(), collections.defaultdict(set)
for path, line, msg in errors:
    count[part(path)] += 1
    files[part(path)].add(path)
print("%-12s %8s %8s" % ("part", "errors", "files"))
for p in sorted(count):
    print("%-12s %8d %8d" % (p, count[p], len(files[p])))
print("%-12s %8d %8d" % ("all", sum(count.values()), len({e[0] for e in errors})))
listed = sum(1 for l in open(os.path.join(root, "not-built.txt")) if l.strip())
print("not-built.txt: %d files" % listed)
if set_aside:
    print("set aside after a compiler crash:", ", ".join(set_aside))
print("errors:", os.path.join(out, "errors.txt"))
