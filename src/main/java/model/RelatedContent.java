/*
 * Describes one related item for a context card and serializes it with Thrift as nine optional
 * fields. Strings, lists and the contact count as set when non-null, while the date uses a
 * one-slot presence array raised by setDate and by read. equals compares field by field and treats
 * unset on both sides as a match; write emits only set fields and then a stop marker; toString
 * lists only set fields. The copy constructor builds a new thumbnail list of new images and a new
 * contact instead of sharing those references.
 */
package model;

/**
 * One item of related content shown on a context card: title, source (id, name, favicon), date, teaser, authors, thumbnails and, for people, the contact.
 */
public class RelatedContent implements com.evernote.thrift.TBase<RelatedContent>, java.io.Serializable, Cloneable {
  /**
   * Descriptors used by write; ids 1 to 9 must match the case labels in read. Type codes are 11
   * for strings, 10 for the 64-bit date, 15 for the two lists and 12 for the contact struct.
   */
  private static final com.evernote.thrift.protocol.TField titleDesc = new com.evernote.thrift.protocol.TField("title", (byte)11, (short)1);
  private static final com.evernote.thrift.protocol.TField sourceIdDesc = new com.evernote.thrift.protocol.TField("sourceId", (byte)11, (short)2);
  private static final com.evernote.thrift.protocol.TField sourceFaviconUrlDesc = new com.evernote.thrift.protocol.TField("sourceFaviconUrl", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField sourceNameDesc = new com.evernote.thrift.protocol.TField("sourceName", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField dateDesc = new com.evernote.thrift.protocol.TField("date", (byte)10, (short)5);
  private static final com.evernote.thrift.protocol.TField teaserDesc = new com.evernote.thrift.protocol.TField("teaser", (byte)11, (short)6);
  /**
   * List descriptors give only the outer type 15; the element types, 12 for images and 11 for
   * author strings, are declared in write when each list begins.
   */
  private static final com.evernote.thrift.protocol.TField thumbnailsDesc = new com.evernote.thrift.protocol.TField("thumbnails", (byte)15, (short)7);
  private static final com.evernote.thrift.protocol.TField authorsDesc = new com.evernote.thrift.protocol.TField("authors", (byte)15, (short)8);
  private static final com.evernote.thrift.protocol.TField contactDesc = new com.evernote.thrift.protocol.TField("contact", (byte)12, (short)9);

  private String title;
  private String sourceId;
  private String sourceFaviconUrl;
  private String sourceName;
  /**
   * A raw 64-bit number; this class neither interprets it nor checks its unit.
   */
  private long date;
  private String teaser;
  /**
   * Thumbnails and authors can be null (unset), empty (set, with no elements) or filled; an empty
   * list still counts as set and is written as a zero-length list.
   */
  private java.util.List<RelatedContentImage> thumbnails;
  private java.util.List<String> authors;
  /**
   * The contact is nested as a struct and goes through its own read and write methods.
   */
  private app.auth.Contact2 contact;

  /** Presence bits of the primitive fields: 0 date. */
  private boolean[] __isset_vector = new boolean[1];

  public RelatedContent() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public RelatedContent(RelatedContent other) {
    // Copies the date's presence bit so a copy keeps the same set or unset state as other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.title != null) {
      this.title = other.title;
    }
    if (other.sourceId != null) {
      this.sourceId = other.sourceId;
    }
    if (other.sourceFaviconUrl != null) {
      this.sourceFaviconUrl = other.sourceFaviconUrl;
    }
    if (other.sourceName != null) {
      this.sourceName = other.sourceName;
    }
    // The date is copied even when unset; the copied bit decides whether it counts.
    this.date = other.date;
    if (other.teaser != null) {
      this.teaser = other.teaser;
    }
    if (other.thumbnails != null) {
      // The copy gets a new list, and each element is passed through RelatedContentImage's copy
      // constructor instead of being shared by reference.
      this.thumbnails = new java.util.ArrayList<RelatedContentImage>();
      for (RelatedContentImage e : other.thumbnails) {
        this.thumbnails.add(new RelatedContentImage(e));
      }
    }
    if (other.authors != null) {
      // A new list holding the same strings; strings are immutable, so this keeps the two authors
      // lists independent.
      this.authors = new java.util.ArrayList<String>(other.authors);
    }
    if (other.contact != null) {
      // The contact is rebuilt through its copy constructor rather than sharing the reference.
      this.contact = new app.auth.Contact2(other.contact);
    }
  }

  public RelatedContent deepCopy() {
    return new RelatedContent(this);
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void unsetTitle() {
    this.title = null;
  }

  /** Returns true if field title is set (has been assigned a value). */
  public boolean isSetTitle() {
    return this.title != null;
  }

  /**
   * Passing true does nothing for object fields; only assigning a non-null value makes them set.
   */
  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }

  public String getSourceId() {
    return this.sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public void unsetSourceId() {
    this.sourceId = null;
  }

  /** Returns true if field sourceId is set (has been assigned a value). */
  public boolean isSetSourceId() {
    return this.sourceId != null;
  }

  public void setSourceIdIsSet(boolean value) {
    if (!value) {
      this.sourceId = null;
    }
  }

  public String getSourceFaviconUrl() {
    return this.sourceFaviconUrl;
  }

  public void setSourceFaviconUrl(String sourceFaviconUrl) {
    this.sourceFaviconUrl = sourceFaviconUrl;
  }

  public void unsetSourceFaviconUrl() {
    this.sourceFaviconUrl = null;
  }

  /** Returns true if field sourceFaviconUrl is set (has been assigned a value). */
  public boolean isSetSourceFaviconUrl() {
    return this.sourceFaviconUrl != null;
  }

  public void setSourceFaviconUrlIsSet(boolean value) {
    if (!value) {
      this.sourceFaviconUrl = null;
    }
  }

  public String getSourceName() {
    return this.sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  public void unsetSourceName() {
    this.sourceName = null;
  }

  /** Returns true if field sourceName is set (has been assigned a value). */
  public boolean isSetSourceName() {
    return this.sourceName != null;
  }

  public void setSourceNameIsSet(boolean value) {
    if (!value) {
      this.sourceName = null;
    }
  }

  public long getDate() {
    return this.date;
  }

  /**
   * Setting the date always raises its presence bit, even for 0.
   */
  public void setDate(long date) {
    this.date = date;
    setDateIsSet(true);
  }

  /**
   * Clears the bit only; getDate keeps returning the old value.
   */
  public void unsetDate() {
    __isset_vector[0] = false;
  }

  /** Returns true if field date is set (has been assigned a value). */
  public boolean isSetDate() {
    return __isset_vector[0];
  }

  /**
   * Passing true without setDate marks the default 0 as present.
   */
  public void setDateIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public String getTeaser() {
    return this.teaser;
  }

  public void setTeaser(String teaser) {
    this.teaser = teaser;
  }

  public void unsetTeaser() {
    this.teaser = null;
  }

  /** Returns true if field teaser is set (has been assigned a value). */
  public boolean isSetTeaser() {
    return this.teaser != null;
  }

  public void setTeaserIsSet(boolean value) {
    if (!value) {
      this.teaser = null;
    }
  }

  public java.util.List<RelatedContentImage> getThumbnails() {
    return this.thumbnails;
  }

  /**
   * The caller's list itself is stored, not a copy, so later changes made through that reference
   * show up here.
   */
  public void setThumbnails(java.util.List<RelatedContentImage> thumbnails) {
    this.thumbnails = thumbnails;
  }

  public void unsetThumbnails() {
    this.thumbnails = null;
  }

  /** Returns true if field thumbnails is set (has been assigned a value). */
  public boolean isSetThumbnails() {
    return this.thumbnails != null;
  }

  public void setThumbnailsIsSet(boolean value) {
    if (!value) {
      this.thumbnails = null;
    }
  }

  /**
   * Returns 0 for both an unset and an empty list; isSetThumbnails tells them apart.
   */
  public int getThumbnailsSize() {
    return (this.thumbnails == null) ? 0 : this.thumbnails.size();
  }

  /**
   * Returns null, not an empty iterator, when the list is unset, so callers must check before
   * looping.
   */
  public java.util.Iterator<RelatedContentImage> getThumbnailsIterator() {
    return (this.thumbnails == null) ? null : this.thumbnails.iterator();
  }

  /**
   * Adding to an unset list first creates an empty one, which also makes the field set.
   */
  public void addToThumbnails(RelatedContentImage elem) {
    if (this.thumbnails == null) {
      this.thumbnails = new java.util.ArrayList<RelatedContentImage>();
    }
    this.thumbnails.add(elem);
  }

  public java.util.List<String> getAuthors() {
    return this.authors;
  }

  /**
   * Like setThumbnails, keeps the caller's list reference as is.
   */
  public void setAuthors(java.util.List<String> authors) {
    this.authors = authors;
  }

  public void unsetAuthors() {
    this.authors = null;
  }

  /** Returns true if field authors is set (has been assigned a value). */
  public boolean isSetAuthors() {
    return this.authors != null;
  }

  public void setAuthorsIsSet(boolean value) {
    if (!value) {
      this.authors = null;
    }
  }

  /**
   * 0 covers both the unset and the empty case.
   */
  public int getAuthorsSize() {
    return (this.authors == null) ? 0 : this.authors.size();
  }

  /**
   * As with thumbnails, null when the list is unset.
   */
  public java.util.Iterator<String> getAuthorsIterator() {
    return (this.authors == null) ? null : this.authors.iterator();
  }

  /**
   * Creates the list on first add, so one call on an unset field yields a set list of size 1.
   */
  public void addToAuthors(String elem) {
    if (this.authors == null) {
      this.authors = new java.util.ArrayList<String>();
    }
    this.authors.add(elem);
  }

  public app.auth.Contact2 getContact() {
    return this.contact;
  }

  /**
   * Passing null makes the contact unset.
   */
  public void setContact(app.auth.Contact2 contact) {
    this.contact = contact;
  }

  public void unsetContact() {
    this.contact = null;
  }

  /** Returns true if field contact is set (has been assigned a value). */
  public boolean isSetContact() {
    return this.contact != null;
  }

  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RelatedContent))
      return false;
    if (this == that)
      return true;
    RelatedContent other = (RelatedContent) that;
    // Each of the nine checks follows the same rule: both unset matches, exactly one set fails,
    // both set compares values.
    if (this.isSetTitle() || other.isSetTitle()) {
      if (!(this.isSetTitle() && other.isSetTitle()))
        return false;
      if (!this.title.equals(other.title))
        return false;
    }
    if (this.isSetSourceId() || other.isSetSourceId()) {
      if (!(this.isSetSourceId() && other.isSetSourceId()))
        return false;
      if (!this.sourceId.equals(other.sourceId))
        return false;
    }
    if (this.isSetSourceFaviconUrl() || other.isSetSourceFaviconUrl()) {
      if (!(this.isSetSourceFaviconUrl() && other.isSetSourceFaviconUrl()))
        return false;
      if (!this.sourceFaviconUrl.equals(other.sourceFaviconUrl))
        return false;
    }
    if (this.isSetSourceName() || other.isSetSourceName()) {
      if (!(this.isSetSourceName() && other.isSetSourceName()))
        return false;
      if (!this.sourceName.equals(other.sourceName))
        return false;
    }
    // Dates are compared only when both bits are raised; example: two objects with the date unset
    // but stored values 5 and 9 still match here.
    if (this.isSetDate() || other.isSetDate()) {
      if (!(this.isSetDate() && other.isSetDate()))
        return false;
      if (this.date != other.date)
        return false;
    }
    if (this.isSetTeaser() || other.isSetTeaser()) {
      if (!(this.isSetTeaser() && other.isSetTeaser()))
        return false;
      if (!this.teaser.equals(other.teaser))
        return false;
    }
    // Uses List.equals, which is order-sensitive and calls each image's equals; an empty list and
    // an unset list do not match.
    if (this.isSetThumbnails() || other.isSetThumbnails()) {
      if (!(this.isSetThumbnails() && other.isSetThumbnails()))
        return false;
      if (!this.thumbnails.equals(other.thumbnails))
        return false;
    }
    if (this.isSetAuthors() || other.isSetAuthors()) {
      if (!(this.isSetAuthors() && other.isSetAuthors()))
        return false;
      if (!this.authors.equals(other.authors))
        return false;
    }
    if (this.isSetContact() || other.isSetContact()) {
      if (!(this.isSetContact() && other.isSetContact()))
        return false;
      if (!this.contact.equals(other.contact))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Loops until the stop header of type 0; fields absent from the stream keep their earlier
    // values, and an earlier date bit stays raised.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // title
          if (field.type == 11) {
            this.title = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // sourceId
          if (field.type == 11) {
            this.sourceId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // sourceFaviconUrl
          if (field.type == 11) {
            this.sourceFaviconUrl = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // sourceName
          if (field.type == 11) {
            this.sourceName = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // date
          if (field.type == 10) {
            this.date = iprot.readI64();
            setDateIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // teaser
          if (field.type == 11) {
            this.teaser = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // thumbnails
          if (field.type == 15) {
            // The header gives the element count, and exactly that many images are read, each by
            // RelatedContentImage.read.
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            // Presized from the header's count; a count of 0 yields an empty list that still
            // counts as set.
            this.thumbnails = new java.util.ArrayList<RelatedContentImage>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              RelatedContentImage _e0;
              _e0 = new RelatedContentImage();
              _e0.read(iprot);
              this.thumbnails.add(_e0);
            }
            // Closes the list before the field end that follows the switch.
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // authors
          if (field.type == 15) {
            com.evernote.thrift.protocol.TList _h0 = iprot.readListBegin();
            // A fresh list replaces any earlier authors, so reading never appends to an old value.
            this.authors = new java.util.ArrayList<String>(_h0.size);
            for (int _i0 = 0; _i0 < _h0.size; ++_i0) {
              String _e0;
              _e0 = iprot.readString();
              this.authors.add(_e0);
            }
            iprot.readListEnd();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // contact
          if (field.type == 12) {
            // A new contact is created before reading, so nothing from a previous contact carries
            // over.
            this.contact = new app.auth.Contact2();
            this.contact.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Unknown ids are skipped whole, nested structs and lists included, so a stream with extra
        // fields can still be read.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetTitle()) {
      oprot.writeFieldBegin(titleDesc);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (isSetSourceId()) {
      oprot.writeFieldBegin(sourceIdDesc);
      oprot.writeString(this.sourceId);
      oprot.writeFieldEnd();
    }
    if (isSetSourceFaviconUrl()) {
      oprot.writeFieldBegin(sourceFaviconUrlDesc);
      oprot.writeString(this.sourceFaviconUrl);
      oprot.writeFieldEnd();
    }
    if (isSetSourceName()) {
      oprot.writeFieldBegin(sourceNameDesc);
      oprot.writeString(this.sourceName);
      oprot.writeFieldEnd();
    }
    if (isSetDate()) {
      oprot.writeFieldBegin(dateDesc);
      oprot.writeI64(this.date);
      oprot.writeFieldEnd();
    }
    if (isSetTeaser()) {
      oprot.writeFieldBegin(teaserDesc);
      oprot.writeString(this.teaser);
      oprot.writeFieldEnd();
    }
    if (isSetThumbnails()) {
      oprot.writeFieldBegin(thumbnailsDesc);
      // The header records element type 12 (struct) and the list's size at this point; exactly
      // that many elements are written next.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 12, this.thumbnails.size()));
      for (RelatedContentImage _e0 : this.thumbnails) {
        _e0.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetAuthors()) {
      oprot.writeFieldBegin(authorsDesc);
      // The author list header uses element type 11 (string), matching readString in read.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList((byte) 11, this.authors.size()));
      for (String _e0 : this.authors) {
        oprot.writeString(_e0);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(contactDesc);
      // Written as a nested struct between its field begin and end.
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    // Ends the struct; read stops at this marker.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RelatedContent(");
    boolean first = true;
    // Fields print in id order as name and colon, separated by comma and space; example: only
    // title Foo and date 7 set gives RelatedContent(title:Foo, date:7).
    if (isSetTitle()) {
      if (!first) sb.append(", ");
      sb.append("title:").append(this.title);
      first = false;
    }
    if (isSetSourceId()) {
      if (!first) sb.append(", ");
      sb.append("sourceId:").append(this.sourceId);
      first = false;
    }
    if (isSetSourceFaviconUrl()) {
      if (!first) sb.append(", ");
      sb.append("sourceFaviconUrl:").append(this.sourceFaviconUrl);
      first = false;
    }
    if (isSetSourceName()) {
      if (!first) sb.append(", ");
      sb.append("sourceName:").append(this.sourceName);
      first = false;
    }
    if (isSetDate()) {
      if (!first) sb.append(", ");
      sb.append("date:").append(this.date);
      first = false;
    }
    if (isSetTeaser()) {
      if (!first) sb.append(", ");
      sb.append("teaser:").append(this.teaser);
      first = false;
    }
    if (isSetThumbnails()) {
      if (!first) sb.append(", ");
      // Lists print through their own toString, so each image appears in its own text form.
      sb.append("thumbnails:").append(this.thumbnails);
      first = false;
    }
    if (isSetAuthors()) {
      if (!first) sb.append(", ");
      sb.append("authors:").append(this.authors);
      first = false;
    }
    if (isSetContact()) {
      if (!first) sb.append(", ");
      sb.append("contact:").append(this.contact);
      first = false;
    }
    return sb.append(")").toString();
  }
}
