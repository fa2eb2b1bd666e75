package com.evernote.ui

/**
 * Groups the screens' injection entry points in the app component; the screens that take
 * injected parts have their own visitors (HomeActivityVisitor, NotebookFragmentVisitor, ...).
 */
interface ScreenVisitor
