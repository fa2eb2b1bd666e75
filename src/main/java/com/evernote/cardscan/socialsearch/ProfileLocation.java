/*
 * Holds one location string with its label and the data source it came from, in public mutable
 * fields set by the constructor.
 */
package com.evernote.cardscan.socialsearch;

public class ProfileLocation {
   public String value;
   public String label;
   public SocialProfile.DataSource source;

   public ProfileLocation(String value_, String label_, SocialProfile.DataSource source_) {
      this.value = value_;
      this.label = label_;
      this.source = source_;
   }
}
