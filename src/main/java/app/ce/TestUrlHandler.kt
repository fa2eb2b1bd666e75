package app.ce

/**
 * The editor page URL a tester entered; CeUrlProvider uses it when it is a valid http(s) URL.
 */
class TestUrlHandler(val url: String)
