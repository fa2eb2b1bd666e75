package com.evernote.android.arch.log

/** The log set-up's name for [FileLogTree]. */
typealias FileTree = FileLogTree
