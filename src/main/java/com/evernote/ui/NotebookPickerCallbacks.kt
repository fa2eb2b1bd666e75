package com.evernote.ui

interface NotebookPickerCallbacks
