/*
 * Turns a row of the identities query, with the contact id in column 0 and the contact type code
 * in column 1, into a contact-name search. The session passed to the constructor is not kept.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messaging.ContactNameUtil;

import query.StringConverter;

class RecipientCursorConverter
  implements StringConverter
{
  RecipientCursorConverter(NotebookShareSession paramNotebookShareSession) {}
  
  @Override
  @Nullable
  public Object convert(@NonNull Cursor paramCursor)
  {
    return new ContactNameUtil.SearchQuery(paramCursor.getString(0), app.auth.ContactType.findByValue(paramCursor.getInt(1)));
  }
}
