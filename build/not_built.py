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

KT_DECL = re.compile(r"^(?:(?:public|internal|private|open|abstract|sealed|data|enum|annotation|inline|value|"
                     r"inner|const|lateinit|operator|infix|suspend|tailrec|external|fun)\s+)*"
                     r"(?:class|interface|object|typealias|fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)", re.M)
IDENT = re.compile(r"[A-Za-z_]\w*")

files = {}
for d, _, fs in os.walk(java):
    for f in fs:
        if f.endswith((".java", ".kt")):
            p = os.path.join(d, f)
            files[os.path.relpath(p, java)] = open(p, encoding="utf-8", errors="replace").read()

info = {}
for rel, text in files.items():
    m = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
    pkg = m.group(1) if m else ""
    if rel.endswith(".java"):
        decls = {os.path.basename(rel)[:-5].split(".")[0]}
    else:
        decls = set(KT_DECL.findall(text))
    imports = re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)", text, re.M)
    info[rel] = (pkg, decls, imports, set(IDENT.findall(text)))

by_pkg_name = {}
for rel, (pkg, decls, _, _) in info.items():
    for n in decls:
        by_pkg_name.setdefault((pkg, n), set()).add(rel)


def deps(rel):
    pkg, _, imports, idents = info[rel]
    out = set()
    for n in idents:
        out |= by_pkg_name.get((pkg, n), set())
    for imp in imports:
        parts = imp.split(".")
        if parts[-1] == "*":
            p = ".".join(parts[:-1])
            for n in idents:
                out |= by_pkg_name.get((p, n), set())
            continue
        for i in range(1, len(parts)):
            out |= by_pkg_name.get((".".join(parts[:i]), parts[i]), set())
    out.discard(rel)
    return out


rdeps = {}
for rel in info:
    for d in deps(rel):
        rdeps.setdefault(d, set()).add(rel)


def close(bad):
    todo = list(bad)
    while todo:
        for r in rdeps.get(todo.pop(), ()):
            if r not in bad:
                bad.add(r)
                todo.append(r)
    return bad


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
