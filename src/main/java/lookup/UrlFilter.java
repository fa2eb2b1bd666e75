package lookup;

/** Rewrites a download URL before it is opened (e.g. to add tracking parameters). */
public interface UrlFilter {

    String filter(String url);
}
