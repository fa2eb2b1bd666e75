package com.evernote.ui.note

/**
 * 笔记历史操作的回调
 */
interface NoteHistoryCallback
