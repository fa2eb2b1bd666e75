/*
 * Holds a single protected static logger shared by subclasses and same-package code.
 */
package com.evernote.util;

import logging.Logger2;

public class AppLoggerHolder {
    protected static final Logger2 logger = new Logger2("FocusLogger", null);
}
