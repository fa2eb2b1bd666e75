/*
 * Holds one feedback record, a nested report request object plus six one-byte ratings, and
 * serializes it through the Thrift protocol interfaces. The nested object counts as set while its
 * reference is non-null; each rating has a bit in a boolean array. equals, write and toString
 * consult those presence checks, so a value counts only while it is set. read fills the fields
 * from an incoming field stream and hands the nested object's bytes to its own read. write emits
 * the set fields in id order, then a stop marker.
 */
package model;

/**
 * Feedback sent from the rating screen: the support request and the ratings (overall, ease of use, features, performance, stability, translation).
 */
public class AppFeedback implements com.evernote.thrift.TBase<AppFeedback>, java.io.Serializable, Cloneable {
  /**
   * Descriptors used by write. Field 1 has type code 12, a nested struct, and fields 2 to 7 have
   * type code 3, a single byte. read checks the same ids and codes.
   */
  private static final com.evernote.thrift.protocol.TField feedbackDesc = new com.evernote.thrift.protocol.TField("feedback", (byte)12, (short)1);
  private static final com.evernote.thrift.protocol.TField ratingDesc = new com.evernote.thrift.protocol.TField("rating", (byte)3, (short)2);
  private static final com.evernote.thrift.protocol.TField ratingEaseOfUseDesc = new com.evernote.thrift.protocol.TField("ratingEaseOfUse", (byte)3, (short)3);
  private static final com.evernote.thrift.protocol.TField ratingFeaturesDesc = new com.evernote.thrift.protocol.TField("ratingFeatures", (byte)3, (short)4);
  private static final com.evernote.thrift.protocol.TField ratingPerformanceDesc = new com.evernote.thrift.protocol.TField("ratingPerformance", (byte)3, (short)5);
  private static final com.evernote.thrift.protocol.TField ratingStabilityDesc = new com.evernote.thrift.protocol.TField("ratingStability", (byte)3, (short)6);
  private static final com.evernote.thrift.protocol.TField ratingTranslationDesc = new com.evernote.thrift.protocol.TField("ratingTranslation", (byte)3, (short)7);

  /**
   * Null means unset. This field has no bit in __isset_vector, which holds only the six ratings.
   */
  private app.tsd.ReportRequest feedback;
  /**
   * Ratings are Java bytes, so they range from -128 to 127; nothing here narrows that range.
   */
  private byte rating;
  private byte ratingEaseOfUse;
  private byte ratingFeatures;
  private byte ratingPerformance;
  private byte ratingStability;
  private byte ratingTranslation;

  /** Presence bits of the primitive fields: 0 rating, 1 ratingEaseOfUse, 2 ratingFeatures, 3 ratingPerformance, 4 ratingStability, 5 ratingTranslation. */
  private boolean[] __isset_vector = new boolean[6];

  public AppFeedback() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public AppFeedback(AppFeedback other) {
    // Copies the six rating bits. Whether feedback is present carries over through the null check
    // below.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.feedback != null) {
      // Builds a new nested object from other's rather than sharing the reference; a null feedback
      // stays null in the copy.
      this.feedback = new app.tsd.ReportRequest(other.feedback);
    }
    this.rating = other.rating;
    this.ratingEaseOfUse = other.ratingEaseOfUse;
    this.ratingFeatures = other.ratingFeatures;
    this.ratingPerformance = other.ratingPerformance;
    this.ratingStability = other.ratingStability;
    this.ratingTranslation = other.ratingTranslation;
  }

  public AppFeedback deepCopy() {
    return new AppFeedback(this);
  }

  public app.tsd.ReportRequest getFeedback() {
    return this.feedback;
  }

  /**
   * Stores the reference as given. Passing null unsets the field, since presence is only a
   * non-null test.
   */
  public void setFeedback(app.tsd.ReportRequest feedback) {
    this.feedback = feedback;
  }

  public void unsetFeedback() {
    this.feedback = null;
  }

  /** Returns true if field feedback is set (has been assigned a value). */
  public boolean isSetFeedback() {
    return this.feedback != null;
  }

  /**
   * Passing false clears the reference. Passing true does nothing, since the field becomes set
   * only by assigning a non-null object.
   */
  public void setFeedbackIsSet(boolean value) {
    if (!value) {
      this.feedback = null;
    }
  }

  public byte getRating() {
    return this.rating;
  }

  /**
   * Stores the byte and sets bit 0; the other rating setters do the same with bits 1 to 5.
   */
  public void setRating(byte rating) {
    this.rating = rating;
    setRatingIsSet(true);
  }

  /**
   * Clears only the bit. getRating keeps returning the old byte, but equals, write and toString
   * skip it.
   */
  public void unsetRating() {
    __isset_vector[0] = false;
  }

  /** Returns true if field rating is set (has been assigned a value). */
  public boolean isSetRating() {
    return __isset_vector[0];
  }

  public void setRatingIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public byte getRatingEaseOfUse() {
    return this.ratingEaseOfUse;
  }

  public void setRatingEaseOfUse(byte ratingEaseOfUse) {
    this.ratingEaseOfUse = ratingEaseOfUse;
    setRatingEaseOfUseIsSet(true);
  }

  public void unsetRatingEaseOfUse() {
    __isset_vector[1] = false;
  }

  /** Returns true if field ratingEaseOfUse is set (has been assigned a value). */
  public boolean isSetRatingEaseOfUse() {
    return __isset_vector[1];
  }

  public void setRatingEaseOfUseIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public byte getRatingFeatures() {
    return this.ratingFeatures;
  }

  public void setRatingFeatures(byte ratingFeatures) {
    this.ratingFeatures = ratingFeatures;
    setRatingFeaturesIsSet(true);
  }

  public void unsetRatingFeatures() {
    __isset_vector[2] = false;
  }

  /** Returns true if field ratingFeatures is set (has been assigned a value). */
  public boolean isSetRatingFeatures() {
    return __isset_vector[2];
  }

  public void setRatingFeaturesIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public byte getRatingPerformance() {
    return this.ratingPerformance;
  }

  public void setRatingPerformance(byte ratingPerformance) {
    this.ratingPerformance = ratingPerformance;
    setRatingPerformanceIsSet(true);
  }

  public void unsetRatingPerformance() {
    __isset_vector[3] = false;
  }

  /** Returns true if field ratingPerformance is set (has been assigned a value). */
  public boolean isSetRatingPerformance() {
    return __isset_vector[3];
  }

  public void setRatingPerformanceIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public byte getRatingStability() {
    return this.ratingStability;
  }

  public void setRatingStability(byte ratingStability) {
    this.ratingStability = ratingStability;
    setRatingStabilityIsSet(true);
  }

  public void unsetRatingStability() {
    __isset_vector[4] = false;
  }

  /** Returns true if field ratingStability is set (has been assigned a value). */
  public boolean isSetRatingStability() {
    return __isset_vector[4];
  }

  public void setRatingStabilityIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public byte getRatingTranslation() {
    return this.ratingTranslation;
  }

  public void setRatingTranslation(byte ratingTranslation) {
    this.ratingTranslation = ratingTranslation;
    setRatingTranslationIsSet(true);
  }

  public void unsetRatingTranslation() {
    __isset_vector[5] = false;
  }

  /** Returns true if field ratingTranslation is set (has been assigned a value). */
  public boolean isSetRatingTranslation() {
    return __isset_vector[5];
  }

  public void setRatingTranslationIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof AppFeedback))
      return false;
    if (this == that)
      return true;
    AppFeedback other = (AppFeedback) that;
    // Once both nested objects are non-null they are compared with their own equals; a set one and
    // an unset one never match.
    if (this.isSetFeedback() || other.isSetFeedback()) {
      if (!(this.isSetFeedback() && other.isSetFeedback()))
        return false;
      if (!this.feedback.equals(other.feedback))
        return false;
    }
    // Each rating is checked the same way: both unset matches whatever bytes are stored, one set
    // fails, and both set compares the values. Example: two records with rating 5 set and
    // ratingFeatures unset on both are equal even if their stored ratingFeatures bytes differ.
    if (this.isSetRating() || other.isSetRating()) {
      if (!(this.isSetRating() && other.isSetRating()))
        return false;
      if (this.rating != other.rating)
        return false;
    }
    if (this.isSetRatingEaseOfUse() || other.isSetRatingEaseOfUse()) {
      if (!(this.isSetRatingEaseOfUse() && other.isSetRatingEaseOfUse()))
        return false;
      if (this.ratingEaseOfUse != other.ratingEaseOfUse)
        return false;
    }
    if (this.isSetRatingFeatures() || other.isSetRatingFeatures()) {
      if (!(this.isSetRatingFeatures() && other.isSetRatingFeatures()))
        return false;
      if (this.ratingFeatures != other.ratingFeatures)
        return false;
    }
    if (this.isSetRatingPerformance() || other.isSetRatingPerformance()) {
      if (!(this.isSetRatingPerformance() && other.isSetRatingPerformance()))
        return false;
      if (this.ratingPerformance != other.ratingPerformance)
        return false;
    }
    if (this.isSetRatingStability() || other.isSetRatingStability()) {
      if (!(this.isSetRatingStability() && other.isSetRatingStability()))
        return false;
      if (this.ratingStability != other.ratingStability)
        return false;
    }
    if (this.isSetRatingTranslation() || other.isSetRatingTranslation()) {
      if (!(this.isSetRatingTranslation() && other.isSetRatingTranslation()))
        return false;
      if (this.ratingTranslation != other.ratingTranslation)
        return false;
    }
    return true;
  }

  /**
   * The constant hash puts every instance in one bucket, so hash lookups rely entirely on equals.
   */
  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  /**
   * Reads field headers until the type-0 stop marker without resetting fields first, so fields
   * absent from the stream keep their prior state. Like write, it makes no struct begin or end
   * call.
   */
  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // feedback
          if (field.type == 12) {
            // Creates a fresh nested object and fills it through its own read, replacing any
            // earlier one. Its non-null reference is what marks field 1 set, so no bit is touched.
            this.feedback = new app.tsd.ReportRequest();
            this.feedback.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // rating
          // Type 3 is a single byte. A rating arriving with any other type code is skipped and
          // stays as it was.
          if (field.type == 3) {
            this.rating = iprot.readByte();
            setRatingIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // ratingEaseOfUse
          if (field.type == 3) {
            this.ratingEaseOfUse = iprot.readByte();
            setRatingEaseOfUseIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // ratingFeatures
          if (field.type == 3) {
            this.ratingFeatures = iprot.readByte();
            setRatingFeaturesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // ratingPerformance
          if (field.type == 3) {
            this.ratingPerformance = iprot.readByte();
            setRatingPerformanceIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // ratingStability
          if (field.type == 3) {
            this.ratingStability = iprot.readByte();
            setRatingStabilityIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // ratingTranslation
          if (field.type == 3) {
            this.ratingTranslation = iprot.readByte();
            setRatingTranslationIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Ids outside 1 to 7 are skipped whole, so a stream carrying extra fields still reads.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // Runs after every field, including skipped ones, to keep field framing in step.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetFeedback()) {
      // The nested object writes its own fields between this header and the field end, so its read
      // in the other direction must consume exactly that span.
      oprot.writeFieldBegin(feedbackDesc);
      this.feedback.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRating()) {
      // Ratings go out with writeByte to agree with their type code 3 descriptors, which read
      // checks before readByte.
      oprot.writeFieldBegin(ratingDesc);
      oprot.writeByte(this.rating);
      oprot.writeFieldEnd();
    }
    if (isSetRatingEaseOfUse()) {
      oprot.writeFieldBegin(ratingEaseOfUseDesc);
      oprot.writeByte(this.ratingEaseOfUse);
      oprot.writeFieldEnd();
    }
    if (isSetRatingFeatures()) {
      oprot.writeFieldBegin(ratingFeaturesDesc);
      oprot.writeByte(this.ratingFeatures);
      oprot.writeFieldEnd();
    }
    if (isSetRatingPerformance()) {
      oprot.writeFieldBegin(ratingPerformanceDesc);
      oprot.writeByte(this.ratingPerformance);
      oprot.writeFieldEnd();
    }
    if (isSetRatingStability()) {
      oprot.writeFieldBegin(ratingStabilityDesc);
      oprot.writeByte(this.ratingStability);
      oprot.writeFieldEnd();
    }
    if (isSetRatingTranslation()) {
      oprot.writeFieldBegin(ratingTranslationDesc);
      oprot.writeByte(this.ratingTranslation);
      oprot.writeFieldEnd();
    }
    // Ends the field list; read stops only when it meets this marker.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // Lists set fields in id order; the nested object appears through its own toString. Example:
    // with only rating 4 and ratingStability 2 set, the result is AppFeedback(rating:4,
    // ratingStability:2).
    StringBuilder sb = new StringBuilder("AppFeedback(");
    boolean first = true;
    if (isSetFeedback()) {
      if (!first) sb.append(", ");
      sb.append("feedback:").append(this.feedback);
      first = false;
    }
    if (isSetRating()) {
      if (!first) sb.append(", ");
      sb.append("rating:").append(this.rating);
      first = false;
    }
    if (isSetRatingEaseOfUse()) {
      if (!first) sb.append(", ");
      sb.append("ratingEaseOfUse:").append(this.ratingEaseOfUse);
      first = false;
    }
    if (isSetRatingFeatures()) {
      if (!first) sb.append(", ");
      sb.append("ratingFeatures:").append(this.ratingFeatures);
      first = false;
    }
    if (isSetRatingPerformance()) {
      if (!first) sb.append(", ");
      sb.append("ratingPerformance:").append(this.ratingPerformance);
      first = false;
    }
    if (isSetRatingStability()) {
      if (!first) sb.append(", ");
      sb.append("ratingStability:").append(this.ratingStability);
      first = false;
    }
    if (isSetRatingTranslation()) {
      if (!first) sb.append(", ");
      sb.append("ratingTranslation:").append(this.ratingTranslation);
      first = false;
    }
    return sb.append(")").toString();
  }
}
