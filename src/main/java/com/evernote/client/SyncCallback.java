package com.evernote.client;

import android.content.Context;
import android.content.Intent;

/**
 * One run of the sync service for one queued intent; handed to the per-account steps.
 */
class SyncCallback {

  final SyncService service;
  final Context context;
  final Intent intent;

  SyncCallback(SyncService service, Context context, Intent intent) {
    this.service = service;
    this.context = context;
    this.intent = intent;
  }
}
