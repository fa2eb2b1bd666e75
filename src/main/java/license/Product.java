/*
 * Holds the name, major version and requested features that a license product entry is checked
 * against. The platform is always "java".
 */
package license;

import app.util2.Utils;

import java.util.Date;

public class Product {
   private String name;
   private int major;
   private int minor;
   private String platform;
   private Utils[] features;

   public Product(String name, int major, Utils[] features) {
      new Date();
      this.name = name;
      this.major = major;
      // With -1 here, a license entry's minor check passes only when its minor attribute is empty
      // or -1.
      this.minor = -1;
      this.platform = "java";
      this.features = features;
   }

   public int getMajor() {
      return this.major;
   }

   public int getMinor() {
      return this.minor;
   }

   public String getPlatform() {
      return this.platform;
   }

   public Utils[] getFeatures() {
      return this.features;
   }

   public String getName() {
      return this.name;
   }
}
