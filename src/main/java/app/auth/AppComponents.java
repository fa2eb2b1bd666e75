/*
 * Holds a URL with a width, height, pixel ratio and file size, and moves these values to and from
 * a Thrift protocol one field at a time. Every field is optional. The string uses null to mean
 * absent, while the four numbers each keep a presence flag in __isset_vector. The setters, read
 * and the copy constructor all update that flag together with the value. write emits only the
 * present fields and read fills whatever arrives, so a write followed by a read into a fresh
 * object gives back the same pattern of presence. equals checks presence first and values second,
 * field by field.
 */
package app.auth;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

public class AppComponents implements com.evernote.thrift.TBase<AppComponents> {
    /**
     * Each descriptor pairs a wire name with a Thrift type code and a field id. write emits these
     * ids 1 to 5 in order, and read's switch matches the same ids and type codes.
     */
    private static final TField URL_FIELD_DESC = new TField("url", (byte) 11, (short) 1);
    private static final TField WIDTH_FIELD_DESC = new TField("width", (byte) 8, (short) 2);
    private static final TField HEIGHT_FIELD_DESC = new TField("height", (byte) 8, (short) 3);
    private static final TField PIXEL_RATIO_FIELD_DESC = new TField("pixelRatio", (byte) 4, (short) 4);
    private static final TField FILE_SIZE_FIELD_DESC = new TField("fileSize", (byte) 8, (short) 5);
    private int fileSize;
    private int height;
    /**
     * Presence flags for the numeric fields: index 0 is width, 1 is height, 2 is pixelRatio and 3
     * is fileSize. url has no slot because a null url already means absent.
     */
    private boolean[] __isset_vector = new boolean[4];
    private double pixelRatio;
    private String url;
    private int width;

    /**
     * Two instances are equal only when each field is present in both or absent in both, and every
     * present field holds equal values. The stored value of an absent number is ignored, so an
     * unset width of 5 and an unset width of 0 still compare equal.
     */
    @Override public boolean equals(Object thatObject) {
        if (!(thatObject instanceof AppComponents)) {
            return false;
        }
        if (this == thatObject) {
            return true;
        }
        AppComponents otherAppComponents = (AppComponents) thatObject;
        boolean thisPresentUrl = isSetUrl();
        boolean otherPresentUrl = otherAppComponents.isSetUrl();
        // If exactly one side has the field the objects differ, and if neither has it the field is
        // passed over.
        if (thisPresentUrl || otherPresentUrl) {
            if (!thisPresentUrl || !otherPresentUrl) {
                return false;
            }
            if (!this.url.equals(otherAppComponents.url)) {
                return false;
            }
        }
        boolean thisPresentWidth = isSetWidth();
        boolean otherPresentWidth = otherAppComponents.isSetWidth();
        if (thisPresentWidth || otherPresentWidth) {
            if (!thisPresentWidth || !otherPresentWidth) {
                return false;
            }
            if (this.width != otherAppComponents.width) {
                return false;
            }
        }
        boolean thisPresentHeight = isSetHeight();
        boolean otherPresentHeight = otherAppComponents.isSetHeight();
        if (thisPresentHeight || otherPresentHeight) {
            if (!thisPresentHeight || !otherPresentHeight) {
                return false;
            }
            if (this.height != otherAppComponents.height) {
                return false;
            }
        }
        boolean thisPresentPixelRatio = isSetPixelRatio();
        boolean otherPresentPixelRatio = otherAppComponents.isSetPixelRatio();
        if (thisPresentPixelRatio || otherPresentPixelRatio) {
            if (!thisPresentPixelRatio || !otherPresentPixelRatio) {
                return false;
            }
            // This uses primitive != on doubles, so two NaN ratios count as unequal, while 0.0 and
            // -0.0 count as equal.
            if (this.pixelRatio != otherAppComponents.pixelRatio) {
                return false;
            }
        }
        boolean thisPresentFileSize = isSetFileSize();
        boolean otherPresentFileSize = otherAppComponents.isSetFileSize();
        if (thisPresentFileSize || otherPresentFileSize) {
            if (!thisPresentFileSize || !otherPresentFileSize) {
                return false;
            }
            if (this.fileSize != otherAppComponents.fileSize) {
                return false;
            }
        }
        return true;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public int getHeight() {
        return this.height;
    }

    public double getPixelRatio() {
        return this.pixelRatio;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isSetFileSize() {
        return this.__isset_vector[3];
    }

    public boolean isSetHeight() {
        return this.__isset_vector[1];
    }

    public boolean isSetPixelRatio() {
        return this.__isset_vector[2];
    }

    /**
     * Presence is derived from null rather than from a flag, so setUrl(null) also makes the url
     * absent.
     */
    public boolean isSetUrl() {
        return this.url != null;
    }

    public boolean isSetWidth() {
        return this.__isset_vector[0];
    }

    /**
     * Reads field headers until one arrives with type 0, the stop type, and dispatches on the
     * field id. A known id with an unexpected type code, or any unknown id, is skipped with
     * TProtocolUtil.skip so the stream stays aligned for the next header. Fields missing from the
     * stream keep their current value and flag, so reading into a reused object can leave earlier
     * data in place.
     */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol inoprot) throws com.evernote.thrift.TException {
        TField field = Objects.requireNonNull(inoprot).readFieldBegin();
        while (field.type != 0) {
            switch (field.id) {
                case 1:
                    // Type code 11 is the Thrift string type, and only then is the payload read as
                    // the url.
                    if (11 == field.type) {
                        this.url = inoprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (8 == field.type) {
                        this.width = inoprot.readI32();
                        // The flag is set together with the value; without it, write and equals
                        // would treat the width just read as absent.
                        setWidthIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (8 == field.type) {
                        this.height = inoprot.readI32();
                        setHeightIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 4:
                    // Type code 4 is the Thrift double type.
                    if (4 == field.type) {
                        this.pixelRatio = inoprot.readDouble();
                        setPixelRatioIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                case 5:
                    if (8 == field.type) {
                        this.fileSize = inoprot.readI32();
                        setFileSizeIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(inoprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            field = inoprot.readFieldBegin();
        }
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
        setFileSizeIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored number as it is; it is only hidden from write and
     * equals.
     */
    public void setFileSizeIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setHeight(int height) {
        this.height = height;
        setHeightIsSet(true);
    }

    public void setHeightIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setPixelRatio(double pixelRatio) {
        this.pixelRatio = pixelRatio;
        setPixelRatioIsSet(true);
    }

    public void setPixelRatioIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only false has an effect, by nulling url. Passing true cannot make the url present without a
     * value, so setUrl is the way to set it.
     */
    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }
    }

    public void setWidth(int width) {
        this.width = width;
        setWidthIsSet(true);
    }

    public void setWidthIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Writes a header and a value for each present field in id order, then a single zero byte that
     * ends read's loop. That byte is written through a cast to TBinaryProtocol, so oprot must be a
     * TBinaryProtocol or a subclass, or a ClassCastException is thrown after the fields are
     * already out.
     */
    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(oprot);
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD_DESC);
            oprot.writeString(this.url);
        }
        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_FIELD_DESC);
            oprot.writeI32(this.width);
        }
        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_FIELD_DESC);
            oprot.writeI32(this.height);
        }
        if (isSetPixelRatio()) {
            oprot.writeFieldBegin(PIXEL_RATIO_FIELD_DESC);
            oprot.writeDouble(this.pixelRatio);
        }
        if (isSetFileSize()) {
            oprot.writeFieldBegin(FILE_SIZE_FIELD_DESC);
            oprot.writeI32(this.fileSize);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * The flags are copied first and then every value. The url reference is shared, which is
     * enough because a String cannot change, and the numbers are copied by value. A null argument
     * throws NullPointerException at the arraycopy.
     */
    public AppComponents(AppComponents other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetUrl()) {
            this.url = other.url;
        }
        this.width = other.width;
        this.height = other.height;
        this.pixelRatio = other.pixelRatio;
        this.fileSize = other.fileSize;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Starts with every field absent: url is null and all four flags are false.
     */
    public AppComponents() {
    }
}
