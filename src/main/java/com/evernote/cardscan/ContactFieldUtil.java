/*
 * Merges two contact records into one. mergeContactData copies the first record's fields and lets
 * each same-type field from the second record replace them under source and weight rules. It then
 * fills missing labels with localized names, sorts by FIELD_PRIORITY and appends empty
 * placeholders for any FIELD_TYPES still absent. Finally it drops extra names, every WEB and URL
 * field, and lower-weight card-scan titles and companies. Whenever either input is non-null, the
 * returned object is one of the inputs with its field list replaced.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.obnevio.evertask.R;

import logging.Logger2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Locale;

final class ContactFieldUtil {

  protected static final Logger2 LOG = new Logger2(ContactFieldUtil.class
      .getSimpleName(), null);

  private ContactFieldUtil() {
  }

  /**
   * Used in the merge so that a field from one of these three sources does not replace a field
   * from another of them on value alone.
   */
  private static boolean isExternalSource(ContactNoteDataFieldSourceType sourceType) {
    return sourceType == ContactNoteDataFieldSourceType.ADDRESS_BOOK
        || sourceType == ContactNoteDataFieldSourceType.SNS_LINKEDIN
        || sourceType == ContactNoteDataFieldSourceType.SNS_FACEBOOK;
  }

  /**
   * Returns the first field of the given type in list order, or null when there is none.
   */
  private static ContactNoteDataField findField(ContactNoteData contactData,
      ContactNoteDataFieldType fieldType) {
    for (ContactNoteDataField field : contactData.getFields()) {
      if (field.getType() == fieldType) {
        return field;
      }
    }

    return null;
  }

  /**
   * Creates one placeholder per FIELD_TYPES entry, in that order, with no label; mergeContactData
   * fills the labels later.
   */
  public static Collection<ContactNoteDataField> createEmptyFields() {
    ArrayList<ContactNoteDataField> fields = new ArrayList<ContactNoteDataField>();
    for (ContactNoteDataFieldType idx : FIELD_TYPES) {
      fields.add(new ContactNoteDataField(idx, null, null, ""));
    }
    return fields;
  }

  /**
   * Looks up the localized label for a type in the app resources. Types without a string resource
   * fall back to the enum name, lowercased in the default locale.
   */
  private static String getFieldLabel(ContactNoteDataFieldType type) {
    int labelResourceId;
    Context context = Evernote.getAppContext();
    Resources resources = context.getResources();
    switch (type) {
      case NAME:
        labelResourceId = R.string.cardscan_contactfield_name;
        break;
      case TITLE:
        labelResourceId = R.string.cardscan_contactfield_title;
        break;
      case COMPANY:
        labelResourceId = R.string.cardscan_contactfield_company;
        break;
      case ADDRESS:
        labelResourceId = R.string.cardscan_contactfield_address;
        break;
      case EMAIL:
        labelResourceId = R.string.cardscan_contactfield_email;
        break;
      case PHONE:
        labelResourceId = R.string.cardscan_contactfield_phone;
        break;
      case URL:
        labelResourceId = R.string.cardscan_contactfield_url;
        break;
      case WEB:
        labelResourceId = R.string.cardscan_contactfield_web;
        break;
      case TWITTER:
        labelResourceId = R.string.cardscan_contactfield_twitter;
        break;
      case FAX:
        labelResourceId = R.string.cardscan_contactfield_fax;
        break;
      case MOBILE:
        labelResourceId = R.string.cardscan_contactfield_mobile;
        break;
      case PICTURE_URL:
        labelResourceId = R.string.cardscan_contactfield_picture_url;
        break;
      case WEIBO:
        labelResourceId = R.string.cardscan_contactfield_weibo;
        break;
      case LINKEDIN:
        labelResourceId = R.string.cardscan_contactfield_linkedin;
        break;
      case FACEBOOK:
        labelResourceId = R.string.cardscan_contactfield_facebook;
        break;
      case NOTE:
        labelResourceId = R.string.cardscan_contactfield_note;
        break;
      default:
        return type.toString().toLowerCase(Locale.getDefault());
    }
    return resources.getString(labelResourceId);
  }
  
  public static ContactNoteData mergeContactData(ContactNoteData contactData1, ContactNoteData contactData2) {
    ContactNoteData result;
    boolean returnAsResult = false;
    ArrayList<ContactNoteDataField> combinedFields;
    // If both inputs are null, the six placeholders become a new record and no merge runs. If only
    // one is non-null, that record is the result and is still relabelled, sorted and padded below.
    // If both are non-null, the first is the result and the second's fields are merged into the
    // copy of its list.
    if (contactData1 == null && contactData2 == null) {
      combinedFields = new ArrayList<ContactNoteDataField>(ContactFieldUtil.createEmptyFields());
      result = new ContactNoteData(combinedFields, null, null, null);
      returnAsResult = true;
    } else if (contactData1 != null) {
      combinedFields = new ArrayList<ContactNoteDataField>(contactData1.getFields());
      returnAsResult = contactData2 == null;
      result = contactData1;
    } else {
      combinedFields = new ArrayList<ContactNoteDataField>(contactData2.getFields());
      returnAsResult = true;
      result = contactData2;
    }

    if (!returnAsResult) {
      // merge
      for (ContactNoteDataField fieldToMerge : contactData2.getFields()) {
        // Looks in result, whose own list stays unchanged until setFields. Each incoming field is
        // therefore compared with the first record's original field of its type.
        ContactNoteDataField primaryField = findField(result, fieldToMerge.getType());

        if (primaryField == null) {
          // add field
          combinedFields.add(fieldToMerge);
          continue;
        }

        // The incoming field wins when it is a card-scan field, is user-modified or comes from a
        // business card. It also wins when the existing value is empty, or when its own value is
        // non-empty, the two fields are not both from external sources, and the weight check
        // allows it. Example: an existing address-book email "a@x" and an incoming LinkedIn email
        // "b@y", neither favored, are both external, so "a@x" stays.
        boolean favorSelfField = fieldToMerge instanceof ContactNoteDataCardScanField
          || fieldToMerge.isUserModified()
          || fieldToMerge.getSource() == ContactNoteDataFieldSourceType.BUSINESS_CARD;

        if (favorSelfField ||
            TextUtils.isEmpty(primaryField.getValue()) ||
            (
              !TextUtils.isEmpty(fieldToMerge.getValue()) && (
                  !isExternalSource(fieldToMerge.getSource())
                  || !isExternalSource(primaryField.getSource()))
              &&
            (!(fieldToMerge instanceof ContactNoteDataCardScanField) ||
              !(primaryField instanceof ContactNoteDataCardScanField) ||
                  (((ContactNoteDataCardScanField)fieldToMerge).getWeight() >= ((ContactNoteDataCardScanField)primaryField).getWeight())
            ))
        ) {
          // favor the new field, the old one should be deleted
          combinedFields.remove(primaryField);
          // The winner is appended at the end; the sort below puts it back in priority order.
          combinedFields.add(fieldToMerge);
        }
      }
    }

    // set field labels if empty
    for (ContactNoteDataField f : combinedFields) {
      if (TextUtils.isEmpty(f.getLabel())) {
        f.setLabel(getFieldLabel(f.getType()));
      }
    }

    // sort the fields by importance
    Collections.sort(combinedFields, FIELD_ORDER);

    // Placeholders are added after sorting, so they sit at the end rather than in priority order.
    // Only types with no field at all get one.
    result.setFields(combinedFields);
    // add empty field of all types (if they don't exist already)
    for (ContactNoteDataFieldType idx : FIELD_TYPES) {
      ContactNoteDataField field = findField(result, idx);
      boolean exists = field != null;
      if (!exists) {
        result.addField(new ContactNoteDataField(idx, null, getFieldLabel(idx), ""));
      }
    }

    // remove unsupported fields
    EnumMap<ContactNoteDataFieldType, ContactNoteDataField> map =
        new EnumMap<ContactNoteDataFieldType, ContactNoteDataField>(
            ContactNoteDataFieldType.class);


    // Removals are collected and applied after the loop so that the list being iterated is not
    // changed during iteration.
    Collection<ContactNoteDataField> fieldsToRemove = new ArrayList<ContactNoteDataField>();
    for (ContactNoteDataField field : result.getFields()) {
      // we do not support all fields - remove the unsupported
      switch (field.getType()) {
        // The first NAME in sorted order is kept, and any later one is removed.
        case NAME: {
          if (map.get(ContactNoteDataFieldType.NAME) != null) {
            fieldsToRemove.add(field);
          } else {
            map.put(ContactNoteDataFieldType.NAME, field);
          }

        }
          break;

        // WEB and URL fields are always removed, including ones just merged in.
        case WEB: {
          fieldsToRemove.add(field);
        }
          break;
        case URL: {
          fieldsToRemove.add(field);
        }
          break;

        case COMPANY:
        // Among card-scan TITLE or COMPANY fields, the one with the higher weight is kept; on
        // equal weight the earlier one stays. Fields of these types that are not card-scan fields
        // are left alone and not recorded.
        case TITLE: {
          if (field instanceof ContactNoteDataCardScanField) {
            ContactNoteDataCardScanField csField = (ContactNoteDataCardScanField) field;
            ContactNoteDataField foundField = map.get(field.getType());
            if (foundField instanceof ContactNoteDataCardScanField) {
              ContactNoteDataCardScanField csFoundField =
                  (ContactNoteDataCardScanField) foundField;
              if (csField.getWeight() > csFoundField.getWeight()) {
                fieldsToRemove.add(csFoundField);
                map.put(field.getType(), csField);
              } else {
                fieldsToRemove.add(csField);
              }
            } else {
              map.put(field.getType(), csField);
            }
          }
        } break;
      }
    }

    result.removeFields(fieldsToRemove);

    return result;
  }

  /**
   * Sorts by descending priority: compare(NAME, EMAIL) is 3 - 6 = -3, so NAME comes first. Types
   * with no entry in FIELD_PRIORITY count as 0 and sort after ADDRESS.
   */
  private static final Comparator<ContactNoteDataField> FIELD_ORDER =
      new Comparator<ContactNoteDataField>() {
        @Override
        public int compare(ContactNoteDataField o1, ContactNoteDataField o2) {
          // reverse order to keep the highest at the beginning
          return FIELD_PRIORITY[o2.getType().ordinal()]
              - FIELD_PRIORITY[o1.getType().ordinal()];
        }
      };

  /**
   * The types that always exist after a merge, as placeholders if nothing else supplied them.
   */
  private static final ContactNoteDataFieldType[] FIELD_TYPES =
      new ContactNoteDataFieldType[] {ContactNoteDataFieldType.NAME,
          ContactNoteDataFieldType.TITLE, ContactNoteDataFieldType.COMPANY,
          ContactNoteDataFieldType.EMAIL, ContactNoteDataFieldType.PHONE,
          ContactNoteDataFieldType.NOTE};

  /**
   * Sort rank indexed by field-type ordinal; six types get a value and all the rest stay 0.
   */
  protected static final int[] FIELD_PRIORITY;


  static {
    FIELD_PRIORITY = new int[ContactNoteDataField.ContactNoteDataFieldType.values().length];

    FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.NAME.ordinal()] = 6;
    FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.TITLE.ordinal()] = 5;
    FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.COMPANY.ordinal()] = 4;
    FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.EMAIL.ordinal()] = 3;
    FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.PHONE.ordinal()] = 2;
    FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.ADDRESS.ordinal()] = 1; // lowest
  }

}
