package com.evernote.ui;

/**
 * Base of the small standalone screens (links, e-mail choice, contact claim, how-to pages): an
 * account-aware fragment activity without the app's main fragment shell.
 */
public class ENActivity extends BetterFragmentActivity {
}
