/*
 * Carries one picture's state through Parcel so a batch can be passed between screens. The
 * constructor that reads a Parcel and writeToParcel must handle the five fields in the same order.
 */
package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of an OCR batch: its file, a thumbnail, whether it is selected, the recognised text
 * and the recognition state in {@code type} (0 pending, 1 recognised, 2 failed, 3 no text found).
 */
public class OcrImage implements Parcelable {

    private String imagePath;
    private Bitmap thumbnail;
    private boolean selected;
    private String text;
    private int type;

    /**
     * A new image starts at type 0 (pending) and unselected.
     */
    public OcrImage() {
    }

    /**
     * The reads must follow writeToParcel's order exactly: path, thumbnail, selected byte, text,
     * type. Reordering either side makes every later field read the wrong bytes.
     */
    protected OcrImage(Parcel in) {
        imagePath = in.readString();
        // The thumbnail Bitmap is parcelled whole and may be null.
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        // The boolean travels as a byte, and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        text = in.readString();
        type = in.readInt();
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The value is stored as given, without checking it against the four states 0 to 3.
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeParcelable(thumbnail, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(type);
    }

    /**
     * Parcelable requires this CREATOR: it rebuilds an image through the Parcel constructor and
     * makes typed arrays for parcelled arrays.
     */
    public static final Creator<OcrImage> CREATOR = new Creator<OcrImage>() {
        @Override
        public OcrImage createFromParcel(Parcel in) {
            return new OcrImage(in);
        }

        @Override
        public OcrImage[] newArray(int size) {
            return new OcrImage[size];
        }
    };
}
