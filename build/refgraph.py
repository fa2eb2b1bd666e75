"""The tree's reference graph: which source files refer to which (through imports, their own
package or a qualified name). Used by not_built.py and probe.py."""
import os, re

KT_DECL = re.compile(r"^(?:(?:public|internal|private|open|abstract|sealed|data|enum|annotation|inline|value|"
                     r"inner|const|lateinit|operator|infix|suspend|tailrec|external|fun)\s+)*"
                     r"(?:class|interface|object|typealias|fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)", re.M)
IDENT = re.compile(r"[A-Za-z_]\w*")


class Graph:
    def __init__(self, java):
        """Reads every .java and .kt file under java (paths relative to it)."""
        self.files = {}
        for d, _, fs in os.walk(java):
            for f in fs:
                if f.endswith((".java", ".kt")):
                    p = os.path.join(d, f)
                    self.files[os.path.relpath(p, java)] = open(p, encoding="utf-8", errors="replace").read()
        self.info = {}
        for rel, text in self.files.items():
            m = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
            pkg = m.group(1) if m else ""
            if rel.endswith(".java"):
                decls = {os.path.basename(rel)[:-5].split(".")[0]}
            else:
                decls = set(KT_DECL.findall(text))
            imports = re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)", text, re.M)
            self.info[rel] = (pkg, decls, imports, set(IDENT.findall(text)))
        self.by_pkg_name = {}
        for rel, (pkg, decls, _, _) in self.info.items():
            for n in decls:
                self.by_pkg_name.setdefault((pkg, n), set()).add(rel)
        self.rdeps = {}
        for rel in self.info:
            for d in self.deps(rel):
                self.rdeps.setdefault(d, set()).add(rel)

    def deps(self, rel):
        pkg, _, imports, idents = self.info[rel]
        out = set()
        for n in idents:
            out |= self.by_pkg_name.get((pkg, n), set())
        for imp in imports:
            parts = imp.split(".")
            if parts[-1] == "*":
                p = ".".join(parts[:-1])
                for n in idents:
                    out |= self.by_pkg_name.get((p, n), set())
                continue
            for i in range(1, len(parts)):
                out |= self.by_pkg_name.get((".".join(parts[:i]), parts[i]), set())
        out.discard(rel)
        return out

    def close(self, bad, only=None):
        """bad and every file that refers to one of them (only: a filter on the files added)."""
        todo = list(bad)
        while todo:
            for r in self.rdeps.get(todo.pop(), ()):
                if r not in bad and (only is None or only(r)):
                    bad.add(r)
                    todo.append(r)
        return bad
