package com.evernote.android.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.Evernote;

/**
 * Base of the app's background work services: work is queued with the service class only (the
 * application context and a job id made from the class name are filled in) and handled one intent
 * at a time in onHandleWork. Each subclass is declared in the manifest with
 * android:permission="android.permission.BIND_JOB_SERVICE".
 */
public abstract class EvernoteJobIntentService extends JobIntentService {

  /** Queues the intent for the given service class. */
  public static void enqueueWork(@NonNull Class<? extends EvernoteJobIntentService> serviceClass,
      @NonNull Intent intent) {
    enqueueWork(Evernote.getAppContext(), serviceClass, intent);
  }

  public static void enqueueWork(@NonNull Context context,
      @NonNull Class<? extends EvernoteJobIntentService> serviceClass, @NonNull Intent intent) {
    JobIntentService.enqueueWork(context.getApplicationContext(), serviceClass,
        jobIdFor(serviceClass), intent);
  }

  /** Same as enqueueWork. */
  public static void enqueue(@NonNull Class<? extends EvernoteJobIntentService> serviceClass,
      @NonNull Intent intent) {
    enqueueWork(serviceClass, intent);
  }

  /** One job id per service class, as JobIntentService requires. */
  static int jobIdFor(Class<?> serviceClass) {
    return 0x3e000000 | (serviceClass.getName().hashCode() & 0x00ffffff);
  }

  @Override
  protected abstract void onHandleWork(@NonNull Intent intent);
}
