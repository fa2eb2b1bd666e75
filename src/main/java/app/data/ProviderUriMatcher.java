package app.data;

import android.net.Uri;

import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps content URIs to codes by authority and path. In a registered path "$" and "*" stand for any
 * one segment and "#" for one segment of digits; a literal segment wins over a wildcard at the
 * same place. The user part a URI may carry ("user/&lt;id&gt;/...") is skipped by getCode.
 */
public class ProviderUriMatcher {

    private static final class Node {
        int code;
        final Map<String, Node> literal = new LinkedHashMap<>();
        final List<Map.Entry<String, Node>> wildcards = new ArrayList<>();

        Node(int code) {
            this.code = code;
        }
    }

    private final int noMatch;
    private final Map<String, Node> roots = new LinkedHashMap<>();

    public ProviderUriMatcher(int noMatch) {
        this.noMatch = noMatch;
    }

    public void addUri(String authority, String path, int code) {
        Node node = roots.get(authority);
        if (node == null) {
            node = new Node(noMatch);
            roots.put(authority, node);
        }
        if (path != null && !path.isEmpty()) {
            for (String segment : path.split("/")) {
                if (segment.isEmpty()) {
                    continue;
                }
                node = child(node, segment);
            }
        }
        node.code = code;
    }

    private Node child(Node node, String segment) {
        boolean wildcard = segment.equals("$") || segment.equals("*") || segment.equals("#");
        if (!wildcard) {
            Node next = node.literal.get(segment);
            if (next == null) {
                next = new Node(noMatch);
                node.literal.put(segment, next);
            }
            return next;
        }
        for (Map.Entry<String, Node> entry : node.wildcards) {
            if (entry.getKey().equals(segment)) {
                return entry.getValue();
            }
        }
        Node next = new Node(noMatch);
        node.wildcards.add(new java.util.AbstractMap.SimpleEntry<>(segment, next));
        return next;
    }

    /** The code registered for the URI's authority and path, or the no-match code. */
    public int match(Uri uri) {
        if (uri == null) {
            return noMatch;
        }
        Node root = roots.get(uri.getAuthority());
        if (root == null) {
            return noMatch;
        }
        return match(root, uri.getPathSegments(), 0);
    }

    private int match(Node node, List<String> segments, int index) {
        if (index == segments.size()) {
            return node.code;
        }
        String segment = segments.get(index);
        Node next = node.literal.get(segment);
        if (next != null) {
            int code = match(next, segments, index + 1);
            if (code != noMatch) {
                return code;
            }
        }
        for (Map.Entry<String, Node> entry : node.wildcards) {
            if (entry.getKey().equals("#") && !isDigits(segment)) {
                continue;
            }
            int code = match(entry.getValue(), segments, index + 1);
            if (code != noMatch) {
                return code;
            }
        }
        return noMatch;
    }

    private static boolean isDigits(String s) {
        if (s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The code of the URI once a leading user part is removed. */
    public int getCode(Uri uri) {
        if (uri == null) {
            return noMatch;
        }
        if (ProviderContract.CONTENT_AUTHORITY_URI.getAuthority().equals(uri.getAuthority())) {
            uri = ProviderContract.stripUserId(uri);
        }
        return match(uri);
    }

    /** The user id a URI carries, or -1. */
    public int getUserIdFromUri(Uri uri) {
        return ProviderContract.getUserId(uri);
    }
}
