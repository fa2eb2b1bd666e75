/*
 * Holds one name string with its label and its data source, in public mutable fields set by the
 * constructor.
 */
package com.evernote.cardscan.socialsearch;

public class ProfileName {
   public String value;
   public String label;
   public SocialProfile.DataSource source;

   public ProfileName(String value_, String label_, SocialProfile.DataSource source_) {
      this.value = value_;
      this.label = label_;
      this.source = source_;
   }
}
