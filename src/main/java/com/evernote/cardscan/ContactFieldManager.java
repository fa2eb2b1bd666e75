package com.evernote.cardscan;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.obnevio.evertask.R;

import exceptions.UnsupportedTypeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all of the logic to switch and populate the group of fields on the CardScan Viewer.
 * This will trade off grabbing newer data for user changed values.
 */
public class ContactFieldManager {

  /**
   * One list of entries per field type. Unmatchable types keep a single shared entry, and
   * matchable types keep one entry per distinct field.
   */
  private final Map<ContactNoteDataField.ContactNoteDataFieldType, List<FieldEntry>> entriesByType;
  private static final ContactNoteDataFieldType[] fieldOrder;
  protected static final int[] typePriority;
  
  static {
    /**
     * The field types that always get a row; a blank field is added when one is missing.
     */
    fieldOrder = new ContactNoteDataFieldType[] {
        ContactNoteDataFieldType.NAME,
        ContactNoteDataFieldType.TITLE, 
        ContactNoteDataFieldType.COMPANY, 
        ContactNoteDataFieldType.EMAIL, 
        ContactNoteDataFieldType.PHONE, 
        ContactNoteDataFieldType.NOTE
    };
    
          /**
     * An array that tells how important a field type is when sorting. Types
     * without an entry rank 0. Name is the most important.
     */
    typePriority = new int[ContactNoteDataFieldType.values().length];

    // Higher values sort first: name, title, company, email, phone, address. NOTE and all unlisted
    // types stay at 0.
    typePriority[ContactNoteDataFieldType.NAME.ordinal()] = 6;
    typePriority[ContactNoteDataFieldType.TITLE.ordinal()] = 5;
    typePriority[ContactNoteDataFieldType.COMPANY.ordinal()] = 4;
    typePriority[ContactNoteDataFieldType.EMAIL.ordinal()] = 3;
    typePriority[ContactNoteDataFieldType.PHONE.ordinal()] = 2;
    typePriority[ContactNoteDataFieldType.ADDRESS.ordinal()] = 1;
  }

  /**
   * Comparator used to sort the fields in this manager. Used to prioritize,
   * so that names are at the top.
   */
  private final static Comparator<ContactNoteDataField> priorityComparator = new Comparator<ContactNoteDataField>() {
    @Override
    public int compare(ContactNoteDataField o1, ContactNoteDataField o2) {
      // Give a higher sort value to o2 if it has a higher priority than the
      // first field for these 2 comparisons to work.

      return typePriority[o2.getType().ordinal()]
          - typePriority[o1.getType().ordinal()];
    }
  };

  private final static Map<ContactNoteDataFieldType, String> typeLabels;
  
  static {
      // default labels of the raw data fields
      Map<ContactNoteDataField.ContactNoteDataFieldType, String> bareLabels= 
              new HashMap<ContactNoteDataField.ContactNoteDataFieldType, String>();

      // Labels the recognizer uses by default. A field whose label equals its type's default,
      // ignoring case, shows the localized entry label instead.
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.EMAIL,"email");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.PHONE, "phone");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.FAX, "fax");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.MOBILE, "mobile");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.TWITTER, "Twitter");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.WEIBO, "Weibo");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN, "LinkedIn");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.FACEBOOK, "Facebook");
      bareLabels.put(ContactNoteDataField.ContactNoteDataFieldType.ADDRESS, "Address");
      
      typeLabels = Collections.unmodifiableMap(bareLabels);
  }
  
  /**
   * A class for managing the view's state for an input field.
   */
  public class FieldEntry {  
      public String hint;
      public String label;

      public ContactNoteDataField field;

      public boolean edited;
      
  }
  
  /**
   * A class for storing view states of things other than the raw data field
   */
  private class ViewTag {

  }
  
  public ContactFieldManager(Context context, ContactNoteData data) {
    entriesByType = new EnumMap<ContactNoteDataFieldType, List<FieldEntry>>(ContactNoteDataFieldType.class);
    populate(context, data);
  }

  /**
   * Determines if fields of a type are matched to an existing entry by equality
   * @param type the type of contact note field to check
   * @return false if fields of this type share the first entry of their type
   */
  private static boolean isMatchable(ContactNoteDataFieldType type) {
      if (type == null) return false;
      
      switch(type) {
      case ADDRESS:
      case EMAIL:
      case PHONE:
      case FAX:
      case MOBILE:
      case WEB:
      case URL:
      case TWITTER:
      case PICTURE_URL:
      case WEIBO:
          return true;
          
      case NAME:
      case TITLE:
      case COMPANY:
      case LINKEDIN:
      case FACEBOOK: 
      case NOTE:
          return false;
      default:
          throw new UnsupportedTypeException("Type " + type + " not implemented");
      }
  }
  
  /**
   * Find a matching entry for the given field. For types that are not matchable, take the first item in the list
   * @param entries the entries to consider
   * @param field the contact note field 
   * @return the entry, if one is found
   */
  private static FieldEntry findMatchingEntry(@NonNull List<FieldEntry> entries, @NonNull ContactNoteDataField field) {
      // Returns null for an empty list. For unmatchable types it always returns the first entry;
      // for matchable types it returns the entry whose field is equal to the given one.
      if (entries.isEmpty()) {
          return null;
      }
      
      if (!isMatchable(field.getType())) {
          return entries.get(0);
      } else {
          for (FieldEntry entry : entries) {
              if (entry.field != null && entry.field.equals(field)) {
                  return entry;
              }
          }
      }
      
      return null;
  }
  
  /**
   * Creates a UI row for the given field and fills it from the matching entry.
   * 
   * @param inflater the inflater to get the view
   * @param field the field to show
   * @param layoutResourceId the layout resource id of the view, if passed in a null, it will return a null view
   * @param titleResourceId the resource id of the title Textview in the inflated view
   * @param valueResourceId the resource id of the value TextView in the inflated view
   * @return the view, null if no layout was given
   */
  public View createRow(LayoutInflater inflater, ContactNoteDataField field, Integer layoutResourceId, int titleResourceId, int valueResourceId) {
      
      if (layoutResourceId == null) {
          return null;
      }
      
      View inflated = inflater.inflate(layoutResourceId, null);
      TextView titleTextView = (TextView) inflated.findViewById(titleResourceId);
      TextView valueTextView = (TextView) inflated.findViewById(valueResourceId);

      // entriesByType.get may return null for a type never populated; the row then has no
      // matching entry.
      List<FieldEntry> typeEntries = entriesByType.get(field.getType());
      FieldEntry entry = typeEntries == null ? null : findMatchingEntry(typeEntries, field);

      if (titleTextView != null && entry != null) {
          if (field.getLabel() != null && (field.getLabel().equalsIgnoreCase(typeLabels.get(field.getType())) == false)) {
              titleTextView.setText(field.getLabel().toLowerCase());
          } else {
              titleTextView.setText(entry.label);
          }
      }

      if (valueTextView != null && entry != null) {
          // The value is shown both as hint and as text. The watcher then writes edits back into
          // the entry's field.
          valueTextView.setHint(entry.hint);
          valueTextView.setText(entry.hint);
          valueTextView.addTextChangedListener(new FieldTextWatcher(this, entry.field, entry));
      }
      
      // attach the view state to the inflated row
      ViewTag tag = new ViewTag();
      TextView getTitle = (TextView) inflated.findViewById(titleResourceId);
      TextView getValue = (TextView) inflated.findViewById(valueResourceId);
      
      // The fixed negative key is used as a view tag id for storing the row state.
      inflated.setTag(-7325299, tag);
      return inflated;
  }
  
  /**
   * Returns the entries of the given field type.
   */
  public List<FieldEntry> getEntries(ContactNoteDataField.ContactNoteDataFieldType type) {
      return entriesByType.get(type);
  }

  /**
   * Adds new entries from the data model to the CardScan Viewer
   * 
   * @param data
   */
  public void populate(Context context, ContactNoteData data) {
    // Merges fields into the entries, keeping user-edited values. It then rewrites data's field
    // list as one field per entry, sorted by priority.
    if (data == null || data.getFields() == null) {
      return;
    }

    for (ContactNoteDataField field : data.getFields()) {
      List<FieldEntry> entries = entriesByType.get(field.getType());
      if (entries == null) {
          entries = new ArrayList<ContactFieldManager.FieldEntry>();
          entriesByType.put(field.getType(), entries);
      }
      
      // grab the existing entry, otherwise create a new one
      FieldEntry entry = findMatchingEntry(entries, field);
      if (entry == null) {
          entry = new FieldEntry();
          entries.add(entry);
      }
      
      /**
       * The copyForward check decides if the newer data will overwrite the existing entry or not. 
       *
       * copyForward is true when the existing and the new field are both card scan fields of a type that
       * cannot be matched and the new field weighs more.
       *
       * Otherwise the new field is only taken if the entry was not edited by the user and its field
       * does not come from a business card.
       */
    boolean copyForward = (((entry.field instanceof ContactNoteDataCardScanField) && (field instanceof ContactNoteDataCardScanField)) && (field.getType() == field.getType()) &&
                        (!isMatchable(field.getType())) && 
                        (((ContactNoteDataCardScanField)entry.field).getWeight() < ((ContactNoteDataCardScanField) field).getWeight()));
      
      // Skips the field when the entry was edited, already holds a card-scan field, or holds a
      // business-card field. A fresh entry, with a null field, is always filled.
      if (!copyForward && (entry.edited || entry.field instanceof ContactNoteDataCardScanField
              || (entry.field != null && entry.field.getSource() == ContactNoteDataFieldSourceType.BUSINESS_CARD))) {
          continue;
      }
      
      entry.hint = field.getValue();
      
      String label = null;
      ContactNoteDataField.ContactNoteDataFieldType type = field.getType();
      Resources resources = context.getResources();
      switch(type) {
          case NAME: label = resources.getString(R.string.cardscan_contactfield_name); break;
          case ADDRESS: label = resources.getString(R.string.cardscan_contactfield_address); break;
          case COMPANY: label = resources.getString(R.string.cardscan_contactfield_company); break;
          case EMAIL: label = resources.getString(R.string.cardscan_contactfield_email); break;
          case PHONE: label = resources.getString(R.string.cardscan_contactfield_phone); break;
          case FAX: label = resources.getString(R.string.cardscan_contactfield_fax); break;
          case MOBILE: label = resources.getString(R.string.cardscan_contactfield_mobile); break;
          case TITLE: label = resources.getString(R.string.cardscan_contactfield_title); break;
          case WEB: label = resources.getString(R.string.cardscan_contactfield_web); break;
          case URL: label = resources.getString(R.string.cardscan_contactfield_url); break;
          case TWITTER: label = resources.getString(R.string.cardscan_contactfield_twitter); break;
          case PICTURE_URL: label = resources.getString(R.string.cardscan_contactfield_picture_url); break;
          case WEIBO: label = resources.getString(R.string.cardscan_contactfield_weibo); break;
          case LINKEDIN: label = resources.getString(R.string.cardscan_contactfield_linkedin); break;
          case FACEBOOK: label = resources.getString(R.string.cardscan_contactfield_facebook); break;
          case NOTE: label = resources.getString(R.string.cardscan_contactfield_note); break;
      }
      
      entry.label = label;
      // fall back to the type name when there is no label
      if (TextUtils.isEmpty(entry.label)) {
          entry.label = field.getType().toString();
      }
      
      // Only fields with no label get one, so recognized labels survive.
      if (field.getLabel() == null) {
          field.setLabel(entry.label);
      }
      
      // bind the field to the entry
      entry.field = field;
    }

    // collect the fields of all entries to sort them by type priority
    List<ContactNoteDataField> fields = new ArrayList<ContactNoteDataField>(entriesByType.size());
    for (List<FieldEntry> entries : entriesByType.values()) {
        for (FieldEntry entry : entries) {
            fields.add(entry.field);
        }
    }
    
    // Entries of a single shared type contribute only one field here, so extra unmatchable fields
    // of that type are dropped from data.
    Collections.sort(fields, priorityComparator);
    data.setFields(fields);
  }

  /**
   * Remove any duplicate business card fields (name, company, title), replacing them with the higher
   * weighted data.
   * 
   * @param contactData
   */
  public void removeDuplicates(ContactNoteData contactData) {
    
    // make sure we have the full set of fields for each data type
    for (ContactNoteDataField.ContactNoteDataFieldType type : fieldOrder) {

      boolean emptyFallback = false;
      // we have this field
      if (contactData != null) {
          // getFields is assumed non-null whenever contactData is non-null.
          for (ContactNoteDataField field : contactData.getFields()) {
              if (field.getType() == type) {
                  emptyFallback = true;
                  break;
              }
          }
      }

      // if we do not have the field, add a blank.
      if (!emptyFallback) {
          ContactNoteDataField emptyField = new ContactNoteDataField(type, null, null, "");
          if (contactData != null) {
              contactData.addField(emptyField);
          }
      }
    }

    if (contactData == null) {
        return;
    }
    
    HashMap<ContactNoteDataField.ContactNoteDataFieldType, ContactNoteDataCardScanField> bestFields = 
        new HashMap<ContactNoteDataField.ContactNoteDataFieldType, ContactNoteDataCardScanField>();

    // iterate over the whole list
    List<ContactNoteDataField> purgeList = new ArrayList<ContactNoteDataField>();
    List<ContactNoteDataField> contactDataFields = contactData.getFields();
    for (ContactNoteDataField currentField : contactDataFields) {

        // we are only interested in the card scan fields
        if (!(currentField instanceof ContactNoteDataCardScanField)) {
            continue;
        }
        
        ContactNoteDataCardScanField field = (ContactNoteDataCardScanField) currentField;
        switch (currentField.getType()) {
        case NAME:
        case COMPANY:
        case TITLE:
            if (bestFields.containsKey(currentField.getType())) {

                ContactNoteDataCardScanField best = bestFields.get(currentField.getType());
                if (field.getWeight() > best.getWeight()) {
                    purgeList.add(best);
                    bestFields.put(currentField.getType(), field);
                } else {
                    purgeList.add(field);
                }
            } else {
                bestFields.put(currentField.getType(), field);
            }
            break;
        default:
            // we do nothing, we want to keep extra fields
            break;
        }

    }

    // Purging happens after the loop so the list is not changed while it is iterated.
    contactData.removeFields(purgeList);
  }
}
