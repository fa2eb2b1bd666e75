/*
 * Provides a BaseAccount built from a fixed AppAccountInfo. The info is returned as given, and the
 * main and secondary databases are opened through their helper classes with the app context and
 * this account. Preferences live in a private SharedPreferences file named after the user ID.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.EvernoteDatabaseHelper;
import app.data.PronunciationDatabaseHelper;

import java.io.IOException;

class AccountSession extends BaseAccount {

  private final AppAccountInfo info;

  AccountSession(@NonNull AppAccountInfo info) {
    super(info.accountNumber, true, true);
    this.info = info;
  }

  @NonNull
  @Override
  protected AppAccountInfo createInfo() {
    return info;
  }

  @NonNull
  @Override
  protected SQLiteOpenHelper createDatabase() throws IOException {
    return EvernoteDatabaseHelper.getInstance2(Evernote.getAppContext(), this);
  }

  @NonNull
  @Override
  protected SQLiteOpenHelper createSecondaryDatabase() throws IOException {
    return PronunciationDatabaseHelper.newInstance(Evernote.getAppContext(), this);
  }

  @NonNull
  @Override
  protected SharedPreferences getSharedPreferences() {
    // The file name is the user ID as text, so each user gets a separate file. For example, user
    // ID 42 reads and writes the file "42".
    return Evernote.getAppContext().getSharedPreferences(String.valueOf(getUserId()), Context.MODE_PRIVATE);
  }

  AccountSession(@NonNull AppAccountInfo info, boolean showLoading) {
    super(info.accountNumber, showLoading, true);
    this.info = info;
  }
}
