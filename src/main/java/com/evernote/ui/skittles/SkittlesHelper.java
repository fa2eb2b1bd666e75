package com.evernote.ui.skittles;

/**
 * Something a screen holds for its quick-note buttons and must release when it is destroyed.
 */
public interface SkittlesHelper {
    void onDestroy();
}
