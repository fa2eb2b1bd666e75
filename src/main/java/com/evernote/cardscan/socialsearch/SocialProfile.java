/*
 * Collects one person's merged details as public fields and lists, and records per field which
 * data source supplied it. The source map is kept apart from the values, so callers write a value
 * and then call setSourceOf for that field. getSourceOf reports Unknown for any field never
 * tagged.
 */
package com.evernote.cardscan.socialsearch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialProfile {
   public enum ProfileField {
      FORMATTED_NAME, FIRST_NAME, LAST_NAME, COMPANY, JOB_TITLE, ADDRESS, WEBSITE, AVATAR_URI, LINKEDIN_PROFILE_URL
   }

   public enum DataSource {
      Unknown, LINKEDIN, ADDRESSBOOK, FACEBOOK
   }

   public String formattedName;
   public String firstName;
   public String lastName;
   public String company;
   public String jobTitle;
   public String address;
   public String website;
   public String linkedInProfileUrl;
   /**
    * Final reference, so callers add to this list rather than replace it; values from several
    * sources can accumulate here.
    */
   public final List<Uri> avatarUris = new ArrayList<Uri>();
   public List<com.evernote.cardscan.socialsearch.ProfileLocation> locations = new ArrayList<com.evernote.cardscan.socialsearch.ProfileLocation>();
   public List<com.evernote.cardscan.socialsearch.ProfileName> names = new ArrayList<com.evernote.cardscan.socialsearch.ProfileName>();
   public List<ProfileEmployment> employments = new ArrayList<com.evernote.cardscan.socialsearch.ProfileEmployment>();
   public List<ProfileEducation> educations = new ArrayList<com.evernote.cardscan.socialsearch.ProfileEducation>();
   /**
    * Keyed by field, so a later setSourceOf for the same field replaces the earlier source; for
    * example, COMPANY tagged ADDRESSBOOK and then LINKEDIN reads back as LINKEDIN.
    */
   private Map<ProfileField, DataSource> sources = new HashMap<ProfileField, DataSource>();

   /**
    * Falls back to Unknown when the field was never tagged, so the result is never null.
    */
   public DataSource getSourceOf(ProfileField f) {
      DataSource s = sources.get(f);
      if (s == null) {
         s = DataSource.Unknown;
      }
      return s;
   }

   public void setSourceOf(ProfileField f, DataSource s) {
      sources.put(f, s);
   }
}
