// Part of the services stand-in (see StandInService): the discovery service
// (/third/discovery/client/restful/public/*) and the public profile
// (/third/profile/public/restful/public-user-profile). Keeps per account its public notes (title,
// snippet, tags, publish time), its public profile, whom it follows and its tags of interest, and
// answers from them: the feed newest first a page at a time, hot tags counted from the notes' tags,
// search by the words of title, snippet or tag, a user's homepage with that user's notes, follows,
// follow lists and the new-follower counter, exists/unpublish/reply permission of the account's
// own notes. It holds no card holders. Publishing happens in a service web page that the program
// does not hold, so notes come in only through the test call below.
// TEST ONLY: POST /standin-test/discovery/public-notes {"author": nickname, "notes": [{"title",
// "snippet", "tags": [...], "publishTime"}]} makes a new user (not signed up) with these public
// notes and answers its userId, encryptedUserId and the notes' guids. Only tests call it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.StandInService.Account;

/**
 * Serves the discovery and public-profile calls from in-memory state held by one DiscoveryRoutes
 * instance: register binds each path through open (no account) or on (the account from the auth
 * header or the exchange, with 401 when that fails), and both hand off to answer. answer merges
 * the raw query with a URL-encoded body into one form map, parses a body that starts with { as
 * JSON, and runs the handler while holding the instance's lock, so one request at a time changes
 * the maps and counters. A handler's null becomes a 404, and the BAD_REQUEST object, compared by
 * identity, becomes a 400. An account's User is made on first use, which is also when it enters
 * byId and byEncryptedId, so feeds, searches and follower lists see only accounts that have
 * reached user() at least once.
 */
final class DiscoveryRoutes {

    private static final String API = "/third/discovery/client/restful/public/";
    private static final String PROFILE = "/third/profile/public/restful/public-user-profile";
    private static final String PUBLIC_FILES = "/files/public/";
    /** The pictures of public pages (avatars, note snapshots) by name, as uploaded. */
    private static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    /** The answer to a request whose values the service refuses (HTTP 400). */
    private static final JsonObject BAD_REQUEST = new JsonObject();

    /** One public note. */
    static final class Note {
        int id;
        String guid;
        Account author;
        String title;
        String snippet;
        List<String> tags = new ArrayList<>();
        long published;
        boolean repliable = true;
    }

    /** What discovery keeps for one account: profile, public notes, follows, interests. */
    static final class User {
        String encryptedUserId;
        String nickname;
        String introduction = "";
        String avatarUrl = "";
        String backgroundImageUrl = "";
        long registerTime;
        final List<Note> notes = new ArrayList<>();
        /** Followed user id to the time of the follow. */
        final Map<Integer, Long> following = new LinkedHashMap<>();
        /** Until when the account has seen its followers (the new-follower counter counts later ones). */
        long followersSeen;
        /** The tags of interest; null until the user answered the survey. */
        List<String> interests;
        String replyLevel = "READ_AND_WRITE";
    }

    interface Answer {
        JsonObject make(Account account, Map<String, String> form, JsonObject body) throws IOException;
    }

    private final StandInService s;
    private final Map<Integer, Account> byId = new LinkedHashMap<>();
    private final Map<String, Account> byEncryptedId = new LinkedHashMap<>();
    private final Map<String, Integer> tagIds = new LinkedHashMap<>();
    private int nextNoteId = 1;

    private DiscoveryRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        DiscoveryRoutes r = new DiscoveryRoutes(s);
        r.open("v2/discovery/prehomepage", (a, f, b) -> r.config());
        r.open("tag/hot", (a, f, b) -> r.hotTags(f));
        r.open("tag/more", (a, f, b) -> r.moreTags(f));
        r.open("search/blog-notes", (a, f, b) -> r.search(f));
        r.open("discovery/card-holder", (a, f, b) -> null);
        r.on(API + "v2/discovery/homepage", (a, f, b) -> r.feed(f));
        r.on(API + "blog-user/homepage", r::homepage);
        r.on(API + "blog-user/follow", r::follow);
        r.on(API + "blog-user/follow/status", (a, f, b) -> r.status(a, r.byEncryptedId.get(f.get("encryptedUserId"))));
        r.on(API + "blog-user/follower", r::followers);
        r.on(API + "blog-user/follower/new-counter", r::newFollowers);
        r.on(API + "blog-user/freshman", (a, f, b) -> {
            JsonObject reply = ok();
            reply.addProperty("isFreshman", r.user(a).notes.isEmpty());
            return reply;
        });
        r.on(API + "blog-user/tags-of-interest", r::interests);
        r.on(API + "blog-note/exists", (a, f, b) -> {
            JsonObject reply = ok();
            reply.addProperty("exists", r.own(a, f.get("noteGuid")) != null);
            return reply;
        });
        r.on(API + "blog-note/unpublish", (a, f, b) -> {
            Note note = r.own(a, f.get("noteGuid"));
            return note != null && r.user(a).notes.remove(note) ? ok() : null;
        });
        r.on(API + "blog-reply/permission", r::permission);
        r.on(PROFILE, r::profile);
        s.route("/standin-test/discovery/public-notes", ex -> r.answer(ex, null, r::putNotes));
        s.route(PUBLIC_FILES, ex -> {
            byte[] file;
            synchronized (FILES) {
                file = FILES.get(ex.getRequestURI().getPath().substring(PUBLIC_FILES.length()));
            }
            StandInService.reply(ex, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
        });
    }

    /** A call that needs no account (the program sends none). */
    private void open(String path, Answer answer) {
        s.route(API + path, ex -> answer(ex, null, answer));
    }

    /** A call of the account whose token comes in the "auth" header or the "auth" cookie. */
    private void on(String path, Answer answer) {
        s.route(path, ex -> {
            String token = ex.getRequestHeaders().getFirst("auth");
            Account account;
            try {
                account = token != null ? s.account(token) : s.account(ex);
            } catch (Exception e) {
                StandInService.json(ex, 401, "{\"commonResponse\":{\"commonCode\":\"INVALID_AUTH\"}}");
                return;
            }
            answer(ex, account, answer);
        });
    }

    /** Reads the form (query and URL-encoded body) or the JSON body; a null answer is a 404. */
    private void answer(HttpExchange ex, Account account, Answer answer) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String encoded = (query == null ? "" : query) + (text.trim().startsWith("{") ? "" : "&" + text);
        for (String part : encoded.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        JsonObject reply;
        synchronized (this) {
            reply = answer.make(account, form, body);
        }
        if (reply == null) {
            StandInService.json(ex, 404, "{\"commonResponse\":{\"commonCode\":\"NOT_FOUND\"}}");
        } else if (reply == BAD_REQUEST) {
            StandInService.json(ex, 400, "{\"commonResponse\":{\"commonCode\":\"BAD_REQUEST\"}}");
        } else {
            StandInService.json(ex, 200, reply.toString());
        }
    }

    private static JsonObject ok() {
        JsonObject common = new JsonObject();
        common.addProperty("commonCode", "OK");
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", common);
        return reply;
    }

    private static int number(Map<String, String> form, String name, int otherwise) {
        try {
            return Integer.parseInt(form.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String string(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * A picture of the public pages (the file route's multipart upload, "file" part): kept and
     * answered with the address where anyone can read it.
     */
    static void publicFile(StandInService s, HttpExchange ex, Account account) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            StandInService.json(ex, 400, "{\"code\":400}");
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
                file = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (file == null) {
            StandInService.json(ex, 400, "{\"code\":400}");
            return;
        }
        String name;
        synchronized (FILES) {
            name = account.id + "-" + (FILES.size() + 1) + ".png";
            FILES.put(name, file);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("publicAccessUrl", s.baseUrl() + PUBLIC_FILES + name);
        StandInService.json(ex, 200, reply.toString());
    }

    // ------------------------------------------------------------------ users and notes

    /** The account's discovery data, made on first use (its nickname is the account's name). */
    private User user(Account account) {
        return account.data("discovery", () -> {
            User user = new User();
            user.encryptedUserId = UUID.randomUUID().toString().replace("-", "");
            user.nickname = account.name != null ? account.name : account.username != null ? account.username
                    : account.email != null ? account.email.replaceAll("@.*", "") : "user" + account.id;
            user.registerTime = account.created;
            byId.put(account.id, account);
            byEncryptedId.put(user.encryptedUserId, account);
            return user;
        });
    }

    /** Every public note, newest first. */
    private List<Note> allNotes() {
        List<Note> notes = new ArrayList<>();
        for (Account account : byId.values()) {
            notes.addAll(user(account).notes);
        }
        notes.sort(Comparator.comparingLong((Note n) -> n.published).thenComparingInt(n -> n.id).reversed());
        return notes;
    }

    private Note own(Account account, String guid) {
        for (Note note : user(account).notes) {
            if (note.guid.equals(guid)) {
                return note;
            }
        }
        return null;
    }

    private JsonObject item(Note note) {
        User author = user(note.author);
        JsonObject item = new JsonObject();
        item.addProperty("quateLinId", note.id);
        item.addProperty("noteGuid", note.guid);
        item.addProperty("title", note.title);
        item.addProperty("description", note.snippet);
        item.addProperty("userNickname", author.nickname);
        item.addProperty("userAvatarUrl", author.avatarUrl);
        item.addProperty("encryptedUserId", author.encryptedUserId);
        if (!note.tags.isEmpty()) {
            item.addProperty("discoveryCategoryId", tagIds.get(note.tags.get(0)));
            item.addProperty("discoveryCategory", note.tags.get(0));
        }
        JsonArray tags = new JsonArray();
        note.tags.forEach(tags::add);
        item.add("tags", tags);
        item.addProperty("publishTime", note.published);
        item.addProperty("isInDiscovery", true);
        item.addProperty("isRepliable", note.repliable);
        item.addProperty("savedCounter", 0);
        item.addProperty("likedCounter", 0);
        return item;
    }

    /** The test call: a new user with the given public notes. */
    private JsonObject putNotes(Account none, Map<String, String> form, JsonObject body) {
        Account author = s.newAccount();
        author.name = string(body, "author");
        User user = user(author);
        JsonObject reply = ok();
        JsonArray guids = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : body.getAsJsonArray("notes")) {
            JsonObject n = e.getAsJsonObject();
            Note note = new Note();
            note.id = nextNoteId++;
            note.guid = UUID.randomUUID().toString();
            note.author = author;
            note.title = string(n, "title");
            note.snippet = string(n, "snippet") == null ? "" : string(n, "snippet");
            note.published = n.has("publishTime") ? n.get("publishTime").getAsLong() : now;
            if (n.has("tags")) {
                for (JsonElement tag : n.getAsJsonArray("tags")) {
                    note.tags.add(tag.getAsString());
                    tagIds.putIfAbsent(tag.getAsString(), tagIds.size() + 1);
                }
            }
            user.notes.add(note);
            guids.add(note.guid);
        }
        reply.addProperty("userId", author.id);
        reply.addProperty("encryptedUserId", user.encryptedUserId);
        reply.add("noteGuids", guids);
        return reply;
    }

    // ------------------------------------------------------------------ feed, tags, search

    private JsonObject config() {
        JsonObject reply = new JsonObject();
        reply.addProperty("cardHolderInterval", 10);
        JsonArray options = new JsonArray();
        tagIds.keySet().forEach(options::add);
        reply.add("tagOfInterestOption", options);
        return reply;
    }

    /** A page of the feed, newest first, after the pageBreak cursor ("publishTime:id" of the last note sent). */
    private JsonObject feed(Map<String, String> form) {
        int size = Math.max(1, number(form, "notePagination.pageSize", number(form, "notePageSize", 20)));
        String cursor = form.get("notePagination.pageBreak");
        List<Note> notes = allNotes();
        int from = 0;
        if (cursor != null && cursor.contains(":")) {
            long time = Long.parseLong(cursor.substring(0, cursor.indexOf(':')));
            int id = Integer.parseInt(cursor.substring(cursor.indexOf(':') + 1));
            while (from < notes.size() && (notes.get(from).published > time
                    || notes.get(from).published == time && notes.get(from).id >= id)) {
                from++;
            }
        }
        List<Note> page = notes.subList(from, Math.min(notes.size(), from + size));
        JsonArray items = new JsonArray();
        page.forEach(n -> items.add(item(n)));
        JsonObject pagination = new JsonObject();
        Note last = page.isEmpty() ? null : page.get(page.size() - 1);
        pagination.addProperty("pageBreak", from + size < notes.size() ? last.published + ":" + last.id : "");
        pagination.addProperty("pageSize", size);
        JsonObject reply = ok();
        reply.add("quateLin", items);
        reply.add("cardHolder", new JsonArray());
        reply.add("notePagination", pagination);
        reply.addProperty("hasMoreCardHolder", false);
        return reply;
    }

    /** The tags by how many notes carry them (most first), with their ids. */
    private List<JsonObject> tagsByUse() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Note note : allNotes()) {
            for (String tag : note.tags) {
                counts.merge(tag, 1, Integer::sum);
            }
        }
        List<JsonObject> tags = new ArrayList<>();
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", tagIds.get(e.getKey()));
            tag.addProperty("name", e.getKey());
            tag.addProperty("noteCount", e.getValue());
            tags.add(tag);
        });
        return tags;
    }

    private JsonObject hotTags(Map<String, String> form) {
        int size = Math.max(1, number(form, "pageSize", 50));
        int page = Math.max(0, number(form, "pageNum", 0));
        List<JsonObject> tags = tagsByUse();
        JsonArray hot = new JsonArray();
        tags.subList(Math.min(tags.size(), page * size), Math.min(tags.size(), page * size + size)).forEach(hot::add);
        JsonObject reply = ok();
        reply.add("hotTagDetail", hot);
        return reply;
    }

    /** The tags in the order of their ids, after lastId. */
    private JsonObject moreTags(Map<String, String> form) {
        int size = Math.max(1, number(form, "pageSize", 15));
        int lastId = number(form, "lastId", 0);
        List<JsonObject> tags = tagsByUse();
        tags.sort(Comparator.comparingInt(t -> t.get("id").getAsInt()));
        JsonArray more = new JsonArray();
        for (JsonObject tag : tags) {
            if (tag.get("id").getAsInt() > lastId && more.size() < size) {
                more.add(tag);
            }
        }
        JsonObject reply = ok();
        reply.add("moreTagDetail", more);
        return reply;
    }

    /**
     * The notes in which every word of the keyword is found in the title, snippet or a tag; the
     * score is how many times the words occur. Best first (then newest), a page after the
     * (lastScore, lastId) cursor; matched words are marked with the asked tags.
     */
    private JsonObject search(Map<String, String> form) {
        String[] words = form.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        int size = Math.max(1, number(form, "pageSize", 5));
        int lastId = number(form, "lastId", 0);
        double lastScore = lastId == 0 ? Double.MAX_VALUE : Double.parseDouble(form.getOrDefault("lastScore", "0"));
        List<Object[]> hits = new ArrayList<>();
        for (Note note : allNotes()) {
            String text = (note.title + "\n" + note.snippet + "\n" + String.join("\n", note.tags)).toLowerCase(Locale.ROOT);
            int score = 0;
            for (String word : words) {
                int count = word.isEmpty() ? 0 : text.split(Pattern.quote(word), -1).length - 1;
                score = count == 0 ? -1 : score < 0 ? score : score + count;
                if (score < 0) {
                    break;
                }
            }
            if (score > 0) {
                hits.add(new Object[] {note, score});
            }
        }
        hits.sort(Comparator.comparingInt((Object[] h) -> (Integer) h[1]).thenComparingInt(h -> ((Note) h[0]).id).reversed());
        JsonArray page = new JsonArray();
        boolean more = false;
        for (Object[] hit : hits) {
            Note note = (Note) hit[0];
            int score = (Integer) hit[1];
            if (score > lastScore || score == lastScore && note.id >= lastId) {
                continue;
            }
            if (page.size() == size) {
                more = true;
                break;
            }
            JsonObject item = item(note);
            item.addProperty("id", note.id);
            item.addProperty("score", String.valueOf(score));
            item.add("highlightTitleFragments", marked(note.title, words,
                    form.get("highlightTitleConfig.preTags"), form.get("highlightTitleConfig.postTags")));
            item.add("highlightContentFragments", marked(note.snippet, words,
                    form.get("highlightContentConfig.preTags"), form.get("highlightContentConfig.postTags")));
            page.add(item);
        }
        JsonObject reply = ok();
        reply.add("hitQuateLin", page);
        reply.addProperty("hasMore", more);
        return reply;
    }

    /** The text with each word marked between pre and post, as one fragment; none when no word occurs. */
    private static JsonArray marked(String text, String[] words, String pre, String post) {
        JsonArray fragments = new JsonArray();
        String marked = text;
        for (String word : words) {
            if (!word.isEmpty()) {
                marked = marked.replaceAll("(?i)(" + Pattern.quote(word) + ")",
                        Matcher.quoteReplacement(pre == null ? "" : pre) + "$1"
                                + Matcher.quoteReplacement(post == null ? "" : post));
            }
        }
        if (!marked.equals(text)) {
            fragments.add(marked);
        }
        return fragments;
    }

    // ------------------------------------------------------------------ homepage, profile, follows

    private JsonObject profileOf(Account account) {
        User user = user(account);
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", account.id);
        profile.addProperty("encryptedUserId", user.encryptedUserId);
        profile.addProperty("nickname", user.nickname);
        profile.addProperty("introduction", user.introduction);
        profile.addProperty("avatarUrl", user.avatarUrl);
        profile.addProperty("backgroundImageUrl", user.backgroundImageUrl);
        profile.addProperty("registerTime", user.registerTime);
        return profile;
    }

    private List<Account> followersOf(Account account) {
        List<Account> followers = new ArrayList<>();
        for (Account other : byId.values()) {
            if (user(other).following.containsKey(account.id)) {
                followers.add(other);
            }
        }
        followers.sort(Comparator.comparingLong((Account a) -> user(a).following.get(account.id)).reversed());
        return followers;
    }

    /** The user (by userId or encryptedUserId), its counters and a page of its notes after lastNoteGuid. */
    private JsonObject homepage(Account viewer, Map<String, String> form, JsonObject body) {
        user(viewer);
        Account owner = form.containsKey("userId") ? byId.get(number(form, "userId", -1))
                : byEncryptedId.get(form.get("encryptedUserId"));
        if (owner == null) {
            return null;
        }
        User user = user(owner);
        JsonObject blogUser = profileOf(owner);
        blogUser.addProperty("followingCounter", user.following.size());
        blogUser.addProperty("followedCounter", followersOf(owner).size());
        blogUser.addProperty("likedCounter", 0);
        blogUser.addProperty("savedCounter", 0);
        blogUser.addProperty("publishCounter", user.notes.size());
        List<Note> notes = new ArrayList<>(user.notes);
        notes.sort(Comparator.comparingLong((Note n) -> n.published).thenComparingInt(n -> n.id).reversed());
        int from = 0;
        String last = form.get("lastNoteGuid");
        for (int i = 0; last != null && !last.isEmpty() && i < notes.size(); i++) {
            if (notes.get(i).guid.equals(last)) {
                from = i + 1;
            }
        }
        int size = Math.max(1, number(form, "notePageSize", 20));
        JsonArray page = new JsonArray();
        notes.subList(Math.min(from, notes.size()), Math.min(notes.size(), from + size)).forEach(n -> page.add(item(n)));
        JsonObject reply = ok();
        reply.add("blogUser", blogUser);
        reply.add("userProfile", profileOf(owner));
        reply.add("blogNote", page);
        return reply;
    }

    /** GET: the account's profile; POST: sets the fields whose is...Set flag is on. */
    private JsonObject profile(Account account, Map<String, String> form, JsonObject body) {
        User user = user(account);
        if (body.size() > 0) {
            String nickname = body.has("isNicknameSet") && body.get("isNicknameSet").getAsBoolean() ? string(body, "nickname") : null;
            String intro = body.has("isIntroductionSet") && body.get("isIntroductionSet").getAsBoolean() ? string(body, "introduction") : null;
            if (nickname != null && nickname.trim().isEmpty() || intro != null && intro.length() > 50) {
                return BAD_REQUEST;
            }
            user.nickname = nickname != null ? nickname.trim() : user.nickname;
            user.introduction = intro != null ? intro : user.introduction;
            if (body.has("isAvatarUrlSet") && body.get("isAvatarUrlSet").getAsBoolean()) {
                user.avatarUrl = string(body, "avatarUrl");
            }
            if (body.has("isBackgroundImageUrlSet") && body.get("isBackgroundImageUrlSet").getAsBoolean()) {
                user.backgroundImageUrl = string(body, "backgroundImageUrl");
            }
        }
        JsonObject reply = ok();
        reply.add("userProfile", profileOf(account));
        return reply;
    }

    private JsonObject status(Account viewer, Account other) {
        if (other == null) {
            return null;
        }
        JsonObject reply = ok();
        reply.addProperty("isFollowing", user(viewer).following.containsKey(other.id));
        reply.addProperty("isFollowed", user(other).following.containsKey(viewer.id));
        return reply;
    }

    /** Follows (isUnFollow 0) or unfollows (1) the user; nobody follows themselves. */
    private JsonObject follow(Account viewer, Map<String, String> form, JsonObject body) {
        Account other = byEncryptedId.get(form.get("encryptedUserId"));
        if (other == null || other == viewer) {
            return null;
        }
        if ("1".equals(form.get("isUnFollow"))) {
            user(viewer).following.remove(other.id);
        } else {
            user(viewer).following.putIfAbsent(other.id, System.currentTimeMillis());
        }
        return status(viewer, other);
    }

    /**
     * The followers (isReversed 0) or the followed users (1) of the user named by encryptedUserId
     * (else the account's own), newest follow first, a page after the pageBreak offset, each with
     * its relation to the account. Listing its own followers marks them seen.
     */
    private JsonObject followers(Account viewer, Map<String, String> form, JsonObject body) {
        Account owner = form.containsKey("encryptedUserId") ? byEncryptedId.get(form.get("encryptedUserId")) : viewer;
        if (owner == null) {
            return null;
        }
        List<Account> list;
        if ("1".equals(form.get("isReversed"))) {
            list = new ArrayList<>();
            List<Map.Entry<Integer, Long>> follows = new ArrayList<>(user(owner).following.entrySet());
            follows.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
            follows.forEach(e -> list.add(byId.get(e.getKey())));
        } else {
            list = followersOf(owner);
            if (owner == viewer) {
                user(viewer).followersSeen = System.currentTimeMillis();
            }
        }
        int from = Math.max(0, number(form, "pagination.pageBreak", 0));
        int size = Math.max(1, number(form, "pagination.pageSize", 20));
        JsonArray rows = new JsonArray();
        for (Account account : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size))) {
            JsonObject row = new JsonObject();
            row.add("blogUser", profileOf(account));
            row.addProperty("isFollowing", user(viewer).following.containsKey(account.id));
            row.addProperty("isFollowed", user(account).following.containsKey(viewer.id));
            row.addProperty("isViewer", account == viewer);
            rows.add(row);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("pageBreak", from + size < list.size() ? String.valueOf(from + size) : "");
        pagination.addProperty("pageSize", size);
        JsonObject reply = ok();
        reply.add("follower", rows);
        reply.add("pagination", pagination);
        return reply;
    }

    private JsonObject newFollowers(Account account, Map<String, String> form, JsonObject body) {
        int count = 0;
        for (Account follower : followersOf(account)) {
            if (user(follower).following.get(account.id) > user(account).followersSeen) {
                count++;
            }
        }
        JsonObject reply = ok();
        reply.addProperty("counter", count);
        return reply;
    }

    /** With {"tag": [...]} stores the tags of interest; without, NOT_INITIALIZED until they are stored. */
    private JsonObject interests(Account account, Map<String, String> form, JsonObject body) {
        User user = user(account);
        if (body.has("tag")) {
            user.interests = new ArrayList<>();
            body.getAsJsonArray("tag").forEach(t -> user.interests.add(t.getAsString()));
        }
        JsonObject reply = ok();
        JsonArray tags = new JsonArray();
        if (user.interests == null) {
            reply.getAsJsonObject("commonResponse").addProperty("commonCode", "NOT_INITIALIZED");
        } else {
            user.interests.forEach(tags::add);
        }
        reply.add("tag", tags);
        return reply;
    }

    /** Who may reply to one of the account's notes (BLOG_NOTE) or to all of them (BLOG_USER). */
    private JsonObject permission(Account account, Map<String, String> form, JsonObject body) {
        JsonObject p = body.has("permission") ? body.getAsJsonObject("permission") : new JsonObject();
        String level = string(p, "permissionLevel");
        if (!"NO_ACCESS".equals(level) && !"READ_AND_WRITE".equals(level)) {
            return null;
        }
        if ("BLOG_USER".equals(string(p, "targetType"))) {
            user(account).replyLevel = level;
        } else {
            Note note = own(account, string(p, "targetId"));
            if (note == null) {
                return null;
            }
            note.repliable = "READ_AND_WRITE".equals(level);
        }
        JsonObject reply = ok();
        reply.add("permission", p);
        return reply;
    }
}
