/*
 * Builds one shared ProviderUriMatcher when the class loads and fills it with the provider's path
 * patterns, each paired with an integer code. All entries use the same authority string. Java runs
 * the static block right after the field initializer, before any other class can read the field,
 * so readers see the full table. Codes fall into rough numeric blocks by area, and several
 * patterns share one code. A handler that switches on the code must still read the URI segments to
 * tell those patterns apart.
 */
package app.data;

/** Registers the provider's URI paths with their match codes. */
public class ProviderUriCodes {
    /**
     * The reference is final, but the instance is mutable: the static block fills it, and every
     * reader of ProviderUriCodes.matcher shares that one object. What the -1 passed to the
     * constructor means is defined by ProviderUriMatcher.
     */
    public static final ProviderUriMatcher matcher = new ProviderUriMatcher(-1);

    static {
        // Each call passes the same authority literal, so renaming the authority means editing
        // every line in this block. Patterns mix literal segments with $, * and # placeholders,
        // and ProviderUriMatcher sets how each placeholder matches. Codes 100 and 200 to 203 sit
        // apart from the 1000-based notes block that follows.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "preference/*", 100);
        // Four recently-viewed lists take the consecutive codes 200, 201, 202 and 203, one for
        // each literal path. They have no placeholders, so the path alone picks the code.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentlyviewednotes", 200);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentlyviewedpersonalnotes", 201);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentlyviewedbusinessnotes", 202);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", 203);
        // Paths rooted at notes use codes from 1000 to 1031, plus 12000 for the stack form and
        // 28000 for the hash form. The codes are not in the order the lines are written.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes", 1000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/count", 1021);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/stack/*", 12000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/inactive", 1016);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "noteattrdata", 1017);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notessnippetresources", 1015);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notesnippetresourcessummary", 8002);
        // Three places paths nest one literal level at a time: notes/places is 1018, non_null is
        // 1019 and non_null/count is 1020. Each depth is a separate pattern with its own code.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/places", 1018);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/places/non_null", 1019);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/places/non_null/count", 1020);
        // The single-note form takes 1001. Literal siblings such as count, inactive, places and
        // stack are registered above it with their own codes. Whether a literal segment wins over
        // $ depends on ProviderUriMatcher, so check it before moving these lines.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$", 1001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/inactive/$", 1031);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/snippet", 1014);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/snippet/text", 1023);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/tags", 1002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/resources", 1010);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/resources/*", 1011);
        // This path has three placeholders, the most of any pattern here, and takes 28000, a code
        // no other entry uses.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/hash/$/resources/$", 28000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "personal_notes", 1030);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "relatednotes/$", 1024);
        // This pattern takes exactly two trailing segments of any value and code 1025, while
        // relatednotes/$ above takes 1024.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "relatednotes/*/*", 1025);
        // allnotes and allaccountnotes are separate roots from notes, with codes 1012, 1013, 1026
        // and 1027 inside the notes block.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "allnotes", 1012);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "allnotes/$", 1013);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "allaccountnotes", 1026);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "allaccountnotes/contentclass/*", 1027);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/content/enml", 1003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/content/html", 1004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/content/html/contentclass", 1022);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/content/html/*", 1005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/content/scale", 1006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/content/scale/*", 1007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/thumbnail", 1008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/thumbnail/data", 1009);
        // Resource thumbnails list the longer data path (5007) before the bare thumbnail path
        // (5008), the reverse of the note thumbnail order above.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$/thumbnail/data", 5007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$/thumbnail", 5008);
        // notetags, snippets and snippets_for_notebook are top-level paths with codes 9000, 8000
        // and 8001, next to the 8002 and 8003 snippet-summary codes found elsewhere in this block.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notetags", 9000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "snippets", 8000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "snippets_for_notebook", 8001);
        // Notebook paths use the 2000 block, except notebooks/size/$ with 16004. Four literal
        // forms (notecount, count, size/$, size) are listed before notebooks/$ (2001).
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks", 2000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks/notecount", 2002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks/count", 2005);
        // The sized form with a placeholder is registered before the bare size path. 16004 and
        // 2004 are separate codes, so a handler can tell them apart without reading segments.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks/size/$", 16004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks/size", 2004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks/$", 2001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebooks/$/notes", 2003);
        // Tag paths use the 3000 block. Literal children count 3005, notecount 3002 and notes 3004
        // come before tags/$ 3001 and tags/$/notes 3003.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tags", 3000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tags/count", 3005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tags/notecount", 3002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tags/notes", 3004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tags/$", 3001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tags/$/notes", 3003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "smarttags", 3007);
        // Saved searches take 4000 and 4001. The reminder lists that follow take 3008 and 3009
        // from the tags block, so codes are not strictly grouped by path root.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "savedsearches", 4000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "savedsearches/$", 4001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "remindernotes", 3008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businessremindernotes", 3009);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resources", 5000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$", 5001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$/data", 5002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notes/$/resources_recodata/*", 5004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resourceappdata", 5006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "resources/$/inkpng", 5005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "errorLogs", 6000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedsearch/$/*", 16003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businesssearch/*", 16007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "search/*", 7000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchall/*", 7001);
        // searchfilterall takes three segments with a $ in the middle and code 10013, apart from
        // the searchfilter family below.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchfilterall/*/$/*", 10013);
        // These three entries share 10000, so a caller gets the same code whether zero, one or
        // three extra segments follow. The handler must count and read the segments itself. The
        // last entry is written with a trailing slash.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchfilter/*/*/*", 10000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchfilter/*", 10000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchfilter/", 10000);
        // The business filter family shares 10010 in the same way. Its bare entry has no trailing
        // slash, while the personal one above ends in a slash.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businessfilter/*/*/*", 10010);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businessfilter/*", 10010);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businessfilter", 10010);
        // The linked filter family shares 10005 across a three-segment form, a two-segment form
        // and a form that ends right after the $ segment.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedsearchfilter/*/$/*", 10005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedsearchfilter/$/*", 10005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedsearchfilter/$/", 10005);
        // The suggestion query takes 100000, a six-digit code unlike the five-digit search codes
        // around it.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "search_suggest_query/*", 100000);
        // Search history, definition, result, recent and saved entries take codes from 10001 to
        // 10015. Personal and business variants get separate codes, for example 10006 and 10015
        // for recent searches.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchhistory", 10001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchdefinition", 10002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchresult", 10003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentsearch", 10006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "business_recentsearch", 10015);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "savedsearch", 10007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "personal_savedsearch", 10014);
        // Each context pattern takes exactly two trailing segments. Personal and business versions
        // for notebooks and tags take four distinct codes, 10008 to 10012.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notebookcontext/*/*", 10008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tagcontext/*/*", 10009);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businessnotebookcontext/*/*", 10011);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businesstagcontext/*/*", 10012);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "guidupdates", 11000);
        // The literal true and false segments are registered as separate patterns but share one
        // code, so the handler must read the last segment to get the flag. The same true/false
        // pairing repeats for notecount 13029, count 13037 and size 13030.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/true", 13028);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/false", 13028);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/notecount/true", 13029);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/notecount/false", 13029);
        // Bare linkednotebooks and linkednotebooks/notecount are registered with a trailing slash
        // (13000 and 13004), unlike the bare notebooks and tags roots above.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/", 13000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/notecount/", 13004);
        // linkednotebooks/count has no flag and takes 13024. Its flagged forms take 13037.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/count", 13024);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/count/true", 13037);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/count/false", 13037);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/size/true", 13030);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/size/false", 13030);
        // As with notebooks, the size path with a placeholder (16005) is registered before the
        // bare size path (13001) and before linkednotebooks/$ (13002).
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/size/$", 16005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/size", 13001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/$", 13002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotebooks/$/notes", 13003);
        // First-sync entries take 17000, 17001 for the placeholder form, and 17002 for the biz
        // variant.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "firstsync", 17000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "firstsync/$", 17001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "firstsyncbiz", 17002);
        // Linked notes mirror the personal notes paths in the 13000 block, but not at a fixed
        // offset. enml is 1003 against 13007 and html is 1004 against 13008, both 12004 apart, yet
        // contentclass is 1022 against 13025, 12003 apart. Keep the mapping explicit, not
        // computed.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes", 13005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/inactive", 13020);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/count", 13027);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednoteattrdata", 13023);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotessnippetresources", 13022);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotessnippetresourcessummary", 8003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/stack/*", 13039);
        // The inactive single-note form takes 16008, not a 13000 code like linkednotes/inactive.
        // It is registered before linkednotes/$ (13006).
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/inactive/$", 16008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$", 13006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/snippet", 13021);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/snippet/text", 13026);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/content/enml", 13007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/content/html", 13008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/content/html/contentclass", 13025);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/content/html/*", 13009);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/content/scale", 13010);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/content/scale/*", 13011);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/thumbnail", 13014);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/thumbnail/data", 13015);
        // Linked resource thumbnails keep the personal order, data before the bare path, with
        // codes 14007 and 14008.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$/thumbnail/data", 14007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$/thumbnail", 14008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/resources", 13016);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/resources/*", 13017);
        // Tags of a linked note take 16001. The personal counterpart, notes/$/tags, takes 1002.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/tags", 16001);
        // alllinkednotes takes 13012 and alllinkednotes/$ takes 13013. The business note lists
        // that follow take 13031 and 13032 and a longer code for the active-only list.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "alllinkednotes", 13012);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "alllinkednotes/$", 13013);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businessnotes", 13031);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "allbusinessnotes", 13032);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "allactivebusinessnotes", 130321);
        // Linked resources use the 14000 block: bare 14000, single 14001, data 14002 and inkpng
        // 14003. The recodata path under linkednotes takes 14004.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources", 14000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$", 14001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$/data", 14002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$/inkpng", 14003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotesandnotebooks", 13036);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotes/$/resources_recodata/*", 14004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresourceappdata", 14005);
        // Linked note tags take 15000, the only entry in that block. The plain linkedtags and
        // businesstags roots take 13018 and 13034.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkednotetags", 15000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags", 13018);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "businesstags", 13034);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags/count", 13038);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags/notecount", 13033);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags/nbinfo", 13035);
        // This linked tag path takes 3006, from the personal tags block, though its linkedtags
        // siblings take 13000 codes.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags/notes", 3006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags/$", 13019);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedtags/$/notes", 16002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linked_searchhistory", 16006);
        // Sync state, sync errors and the search index take 18000, 18001 and 19000, one code each.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "syncstate", 18000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "syncerrors", 18001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "searchindex", 19000);
        // Script and icon resources take the 20000 block, one code per literal path. The codes are
        // not in line order: overflowicon, registered after attachmenticon, takes 20008.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notejs", 20000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "editnotejs", 20001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "audioicon", 20002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "attachmenticon", 20003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "overflowicon", 20008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "videoicon", 20004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "videoiconlarge", 20005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "checkboxicon_unchecked", 20006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "checkboxicon_checked", 20007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "archiveicon", 20009);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "editicon", 20010);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "openicon", 20011);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "playicon", 20012);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "postitlogo", 20013);
        // Shortcut-related paths take 21001 to 21008, including separate increment, decrement and
        // count paths and a cache entry at 21007.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "shortcuts", 21001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "detailed_shortcuts", 21004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "shortcutslog", 21002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "unsynced_linked_nbs", 21003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "shortcuts_increment", 21005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "shortcuts_decrement", 21006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "cache", 21007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "shortcuts_count", 21008);
        // Location and recent-notebook lists reuse numbers near the notes and notebooks blocks:
        // 1028, 1029, and 2006 to 2008.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "notelocations", 1028);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedlocations", 1029);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentNotebooks", 2006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentLinkedNotebooks", 2007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "recentBusinessNotebooks", 2008);
        // Messaging paths use the 22000 block and # placeholders. Several patterns share a code.
        // messagethreads and messagethreads/# both take 22000, and contacts and identities repeat
        // that pattern.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads", 22000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#", 22000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messages", 22001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messageattachments", 22002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreadparticipants", 22003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "contacts", 22004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "contacts/#", 22004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "identities", 22005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "identities/#", 22005);
        // A thread's messages take 22006 and a single message inside a thread takes 22011. Both
        // patterns hold two # placeholders at the ends.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/messages", 22006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/messages/#", 22011);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreadchanges", 22019);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/messagethreadchanges", 22018);
        // Code 22002 appears on four patterns across this block: the bare attachments path, the
        // attachments/# path and the nested thread/message attachments path. The handler must look
        // at the segments to know which form arrived.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messageattachments/#", 22002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/messages/#/attachments", 22002);
        // Participants of a thread share 22003 with the bare participants path. A single
        // participant takes 22012, and the removed-participants view takes 22021.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/participants", 22003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/participants/#", 22012);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "messagethreads/#/withremovedparticipants", 22021);
        // Outbound paths mirror the inbound ones with their own codes. For example,
        // outboundmessagethreads is 22014 and outboundmessagethreads/# is 22015, while the inbound
        // pair shares one code.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessages", 22007);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessagethreadchanges", 22020);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessages/#", 220010);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessagethreads/#/participants", 22009);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessages/#/attachments", 22008);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessagethreads/#/messages", 22013);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessagethreads", 22014);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "outboundmessagethreads/#", 22015);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "userprofiles", 22016);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "sharednotes", 22017);
        // Task, calendar and websocket paths take 23000 to 23007. The codes are not in line order,
        // since websocket, the first line, takes 23002.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "websocket", 23002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "task", 23000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "tasknote", 23001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "taskrule", 23003);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "attendee", 23004);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "event", 23005);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "attendee_event", 23006);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "festival", 23007);
        // The remaining entries take the 27000 and 24000 blocks, one literal path and one code
        // each, with no placeholders.
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "everpen", 27000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "everpen_notebook", 27001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "velvitra", 24000);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "cospacenotebook", 24001);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "cospacenote", 24002);
        matcher.addUri("com.obnevio.evertask.yinxiangprovider", "cospacemember", 24003);
    }
}
