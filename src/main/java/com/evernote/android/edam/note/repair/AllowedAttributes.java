package com.evernote.android.edam.note.repair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Has no instance members and carries only the static field, so the class is never constructed for
 * its own sake.
 */
public class AllowedAttributes {

    /**
     * The final keyword fixes only the reference: the HashMap and each HashSet in it still accept
     * put, add and remove, and any such change is seen by every reader of the field for the rest
     * of the process. Keys and names are case-sensitive strings, so get("TD") returns null and
     * contains("Style") is false on the "td" set. Iteration over the map does not follow the order
     * of the put calls below, and the sets hold attribute names only, never allowed values.
     */
    public static final Map<String, Set<String>> allowedAttributes = new HashMap<String, Set<String>>() {
        {
            // Each put pairs a key with a fresh set. If a key were put twice, the later set would
            // replace the earlier one entirely rather than merge with it, and a repeated add
            // inside one set is simply ignored. td and th below carry the same sixteen names, and
            // an edit to one cell set is not mirrored in the other.
            put("td", new HashSet<String>() {
                {
                    add("rowspan");
                    // Prefixed names such as xml:lang are stored as one plain string that includes
                    // the colon. A check must pass exactly "xml:lang"; a name split into prefix
                    // and local part fails, and passing only "lang" matches the separate lang
                    // entry instead.
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("nowrap");
                    add("valign");
                    add("colspan");
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("lang");
                    add("width");
                    add("abbr");
                    add("dir");
                    add("bgcolor");
                }
            });
            // tr has the nine names shared by thead, tfoot and tbody plus bgcolor. width, height,
            // rowspan and colspan are absent here, although td and th list them.
            put("tr", new HashSet<String>() {
                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("bgcolor");
                    add("valign");
                }
            });
            // The headings h1 through h6, p, div and caption all share this six-name set: the five
            // common names plus align.
            put("h4", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // The five names style, dir, title, xml:lang and lang form the base set that most text
            // and inline entries carry. Each entry builds its own HashSet instance, so changing
            // one of these sets leaves the others untouched.
            put("tt", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // q and blockquote add cite to the base set, while ins and del add both cite and
            // datetime.
            put("q", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("bdo", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // ol adds start, compact and type. ul has compact and type but no start, and dl adds
            // compact alone.
            put("ol", new HashSet<String>() {
                {
                    add("start");
                    add("title");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("compact");
                    add("dir");
                    add("type");
                }
            });
            put("dfn", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("code", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // a and img each list seventeen names, the most of any entry. For a, these include
            // href, target, name and the image-map names shape and coords.
            put("a", new HashSet<String>() {
                {
                    add("shape");
                    add("xml:lang");
                    add("style");
                    add("rev");
                    add("accesskey");
                    add("coords");
                    add("rel");
                    add("title");
                    add("charset");
                    add("target");
                    add("lang");
                    add("href");
                    add("name");
                    add("hreflang");
                    add("dir");
                    add("type");
                    add("tabindex");
                }
            });
            put("sup", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("th", new HashSet<String>() {
                {
                    add("rowspan");
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("nowrap");
                    add("valign");
                    add("colspan");
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("lang");
                    add("width");
                    add("abbr");
                    add("dir");
                    add("bgcolor");
                }
            });
            // en-media closely follows img but differs in both directions. It has hash and type,
            // which img lacks, and it lacks src, ismap and name, which img has. For example,
            // contains("src") is true on the img set but false on this one.
            put("en-media", new HashSet<String>() {
                {
                    add("border");
                    add("hash");
                    add("vspace");
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("alt");
                    add("longdesc");
                    add("hspace");
                    add("align");
                    add("title");
                    add("lang");
                    add("width");
                    add("dir");
                    add("usemap");
                    add("type");
                }
            });
            put("tfoot", new HashSet<String>() {
                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });
            // font adds face, size and color to the base set.
            put("font", new HashSet<String>() {
                {
                    add("face");
                    add("title");
                    add("size");
                    add("color");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                }
            });
            put("dd", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("caption", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("address", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("thead", new HashSet<String>() {
                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });
            put("var", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("ins", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("datetime");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });
            // img is the only entry holding src and ismap. usemap, longdesc, hspace and vspace
            // appear both here and on en-media.
            put("img", new HashSet<String>() {
                {
                    add("border");
                    add("vspace");
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("alt");
                    add("longdesc");
                    add("hspace");
                    add("align");
                    add("title");
                    add("src");
                    add("ismap");
                    add("lang");
                    add("width");
                    add("name");
                    add("dir");
                    add("usemap");
                }
            });
            // hr adds align, size, width and noshade to the base set. Only the name noshade is
            // recorded, so the table says nothing about which values it may take.
            put("hr", new HashSet<String>() {
                {
                    add("align");
                    add("title");
                    add("size");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("noshade");
                    add("style");
                    add("dir");
                }
            });
            put("i", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("kbd", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("en-todo", new HashSet<String>() {
                {
                    add("checked");
                }
            });
            // area shares shape, coords, href, target, accesskey and tabindex with a, but it also
            // adds nohref and alt. It lacks name, rel, rev, charset, hreflang and type.
            put("area", new HashSet<String>() {
                {
                    add("shape");
                    add("title");
                    add("target");
                    add("xml:lang");
                    add("lang");
                    add("href");
                    add("style");
                    add("nohref");
                    add("alt");
                    add("accesskey");
                    add("dir");
                    add("tabindex");
                    add("coords");
                }
            });
            // tbody, thead and tfoot hold the same nine names in separate sets, so a change meant
            // for all three row groups must be made in each.
            put("tbody", new HashSet<String>() {
                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });
            // br holds only style, clear and title. Unlike most entries it has no dir, lang or
            // xml:lang.
            put("br", new HashSet<String>() {
                {
                    add("style");
                    add("clear");
                    add("title");
                }
            });
            put("abbr", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("em", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("s", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("span", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("h5", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // table adds border, cellpadding, cellspacing and summary besides align, width and
            // bgcolor. height is not in its set, although td and th have it.
            put("table", new HashSet<String>() {
                {
                    add("align");
                    add("title");
                    add("border");
                    add("summary");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("style");
                    add("cellpadding");
                    add("dir");
                    add("cellspacing");
                    add("bgcolor");
                }
            });
            put("acronym", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // col and colgroup hold identical eleven-name sets. Here span is an attribute name,
            // separate from the "span" element key further down; looking it up as a key gives the
            // base set instead.
            put("col", new HashSet<String>() {
                {
                    add("charoff");
                    add("span");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });
            put("u", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("sub", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("big", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // en-note is the only entry with xmlns and text, so a namespace declaration on any
            // other element is absent from that element's set.
            put("en-note", new HashSet<String>() {
                {
                    add("title");
                    add("xmlns");
                    add("xml:lang");
                    add("lang");
                    add("text");
                    add("style");
                    add("dir");
                    add("bgcolor");
                }
            });
            put("b", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("ul", new HashSet<String>() {
                {
                    add("style");
                    add("compact");
                    add("dir");
                    add("title");
                    add("type");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("h6", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("blockquote", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("p", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // center has only the base set, so align is absent here even though div and p carry
            // it.
            put("center", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("h2", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("h3", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("dl", new HashSet<String>() {
                {
                    add("style");
                    add("compact");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("strong", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // pre is the only entry with xml:space, stored like xml:lang as one colon-joined
            // string, and it also allows width.
            put("pre", new HashSet<String>() {
                {
                    add("width");
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:space");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("strike", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // li adds value and type to the base set. Here value is just an attribute name and
            // places no limit on what it contains.
            put("li", new HashSet<String>() {
                {
                    add("style");
                    add("value");
                    add("dir");
                    add("title");
                    add("type");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("del", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("datetime");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("colgroup", new HashSet<String>() {
                {
                    add("charoff");
                    add("span");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });
            put("h1", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("div", new HashSet<String>() {
                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // en-crypt lists length, cipher and hint and nothing else. It shares no name with any
            // other entry, so style, title and dir are all absent for it.
            put("en-crypt", new HashSet<String>() {
                {
                    add("length");
                    add("cipher");
                    add("hint");
                }
            });
            // map keeps name, title, dir and the two language names but not style, which sets it
            // apart from the entries that otherwise carry the base set.
            put("map", new HashSet<String>() {
                {
                    add("name");
                    add("title");
                    add("dir");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("small", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("cite", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            put("samp", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
            // dt is the last put, and it runs before the finished map is stored in the field.
            // Class initialization completes before other code can read allowedAttributes, so no
            // reader sees a partly filled table.
            put("dt", new HashSet<String>() {
                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
        }
    };
}
