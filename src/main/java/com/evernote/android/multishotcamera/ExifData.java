/*
 * Keeps a snapshot of a photo's EXIF attributes as strings in a Bundle, read through AndroidX
 * ExifInterface. It can copy them onto another image, erase chosen tags from the source file, and
 * cross process boundaries as a Parcelable. The public constructor captures every tag in the fixed
 * TAGS list that has a non-empty value. Erasing rewrites the file and then rereads it, so the
 * Bundle keeps matching the disk. A separate static helper parses raw JPEG bytes to turn the Exif
 * orientation tag into a rotation in degrees, without touching the file or the Bundle.
 */
package com.evernote.android.multishotcamera;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import logging.Logger2;
import com.evernote.android.multishotcamera.magic.image.ImageMode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ExifData implements Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them: the Bundle first, then the absolute
     * path. It goes through the private constructor, so the file is not reread when unparcelling.
     */
    public static final Creator<ExifData> CREATOR = new Creator<ExifData>() {
        public ExifData createFromParcel(Parcel parcel) {
            return new ExifData(parcel.readBundle(getClass().getClassLoader()), new File(parcel.readString()));
        }

        public ExifData[] newArray(int size) {
            return new ExifData[size];
        }
    };
    /**
     * Only these names are read into the Bundle. A tag missing from this list is never captured,
     * so it can't be copied by writeExif or erased by eraseAttributes, because erasing checks the
     * Bundle.
     */
    private static final String[] TAGS = new String[]{"Artist", "BitsPerSample", "Compression", "Copyright", "DateTime", "ImageDescription", "ImageLength", "ImageWidth", "JPEGInterchangeFormat", "JPEGInterchangeFormatLength", "Make", "Model", "Orientation", "PhotometricInterpretation", "PlanarConfiguration", "PrimaryChromaticities", "ReferenceBlackWhite", "ResolutionUnit", "RowsPerStrip", "SamplesPerPixel", "Software", "StripByteCounts", "StripOffsets", "TransferFunction", "WhitePoint", "XResolution", "YCbCrCoefficients", "YCbCrPositioning", "YCbCrSubSampling", "YResolution", "ApertureValue", "BrightnessValue", "CFAPattern", "ColorSpace", "ComponentsConfiguration", "CompressedBitsPerPixel", "Contrast", "CustomRendered", "DateTimeDigitized", "DateTimeOriginal", "DeviceSettingDescription", "DigitalZoomRatio", "ExifVersion", "ExposureBiasValue", "ExposureIndex", "ExposureMode", "ExposureProgram", "ExposureTime", "FNumber", "FileSource", "Flash", "FlashEnergy", "FlashpixVersion", "FocalLength", "FocalLengthIn35mmFilm", "FocalPlaneResolutionUnit", "FocalPlaneXResolution", "FocalPlaneYResolution", "GainControl", "ISOSpeedRatings", "ImageUniqueID", "LightSource", "MakerNote", "MaxApertureValue", "MeteringMode", "NewSubfileType", "OECF", "PixelXDimension", "PixelYDimension", "RelatedSoundFile", "Saturation", "SceneCaptureType", "SceneType", "SensingMethod", "Sharpness", "ShutterSpeedValue", "SpatialFrequencyResponse", "SpectralSensitivity", "SubfileType", "SubSecTime", "SubSecTimeDigitized", "SubSecTimeOriginal", "SubjectArea", "SubjectDistance", "SubjectDistanceRange", "SubjectLocation", "UserComment", "WhiteBalance", "GPSAltitude", "GPSAltitudeRef", "GPSAreaInformation", "GPSDOP", "GPSDateStamp", "GPSDestBearing", "GPSDestBearingRef", "GPSDestDistance", "GPSDestDistanceRef", "GPSDestLatitude", "GPSDestLatitudeRef", "GPSDestLongitude", "GPSDestLongitudeRef", "GPSDifferential", "GPSImgDirection", "GPSImgDirectionRef", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSMapDatum", "GPSMeasureMode", "GPSProcessingMethod", "GPSSatellites", "GPSSpeed", "GPSSpeedRef", "GPSStatus", "GPSTimeStamp", "GPSTrack", "GPSTrackRef", "GPSVersionID", "InteroperabilityIndex", "ThumbnailImageLength", "ThumbnailImageWidth", "DNGVersion", "DefaultCropSize", "ThumbnailImage", "PreviewImageStart", "PreviewImageLength", "AspectFrame", "SensorBottomBorder", "SensorLeftBorder", "SensorRightBorder", "SensorTopBorder", "ISO", "JpgFromRaw"};
    /**
     * Used by writeExif for every mode other than ImageMode.PHOTO. It carries timestamps, GPS
     * position and camera make and model.
     */
    private static final List<String> TRANSFORMED_PHOTO_TAGS = Arrays.asList(new String[]{"DateTime", "DateTimeDigitized", "GPSAltitude", "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp", "Make", "Model", "SubSecTime"});
    /**
     * GPS names from TAGS, erased together by eraseLocationAttributes.
     */
    private static final List<String> GPS_TAGS = Collections.unmodifiableList(Arrays.asList(new String[]{"GPSAltitude", "GPSAltitudeRef", "GPSAreaInformation", "GPSDOP", "GPSDateStamp", "GPSDestBearing", "GPSDestBearingRef", "GPSDestDistance", "GPSDestDistanceRef", "GPSDestLatitude", "GPSDestLatitudeRef", "GPSDestLongitude", "GPSDestLongitudeRef", "GPSDifferential", "GPSImgDirection", "GPSImgDirectionRef", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSMapDatum", "GPSMeasureMode", "GPSProcessingMethod", "GPSSatellites", "GPSSpeed", "GPSSpeedRef", "GPSStatus", "GPSTimeStamp", "GPSTrack", "GPSTrackRef", "GPSVersionID"}));
    /**
     * Maps tag name to value and stores only non-empty values. The field is final but its contents
     * are not: readExif clears and refills it in place.
     */
    private final Bundle mBundle;
    /**
     * The source image. eraseAttributes rewrites it, and it is parcelled as an absolute path.
     */
    private final File mFile;

    // Walks the JPEG markers up to the Exif APP1 segment, then looks up the orientation tag (274) in IFD0.
    public static int getOrientation(byte[] jpeg) {
        // Null gives 0, the same result as a missing, normal or unsupported orientation, so
        // callers can't tell these cases apart.
        if (jpeg == null) {
            return 0;
        }
        // During the marker scan, offset points at a candidate 0xFF byte. The loop ends with
        // offset on the TIFF header and length set to the Exif bytes that remain, or with length 0
        // when no Exif segment is found.
        int offset = 0;
        int length;
        while (true) {
            // At least four bytes are needed from offset (marker plus a two-byte length). A
            // shorter tail ends the scan with nothing found.
            if (offset + 3 >= jpeg.length) {
                length = 0;
                break;
            }
            int next = offset + 1;
            // A byte other than 0xFF where a marker is expected falls to the bottom of the loop
            // and stops the search with length 0.
            if ((jpeg[offset] & 255) == 255) {
                int marker = jpeg[next] & 255;
                // Runs of 0xFF fill bytes are skipped one at a time.
                if (marker == 255) {
                    offset = next;
                    continue;
                }
                next++;
                // These two standalone markers have no length field, so scanning resumes right
                // after them.
                if (marker == 216 || marker == 1) {
                    offset = next;
                    continue;
                }
                // The other two values, 217 and 218, end the search as if nothing were found.
                if (marker != 217 && marker != 218) {
                    // The segment length is big-endian and counts its own two bytes. For example,
                    // a length of 16 read at next moves offset to next + 16, the following marker.
                    length = pack(jpeg, next, 2, false);
                    if (length >= 2) {
                        offset = next + length;
                        // A segment that runs past the array end is logged as an invalid length
                        // and yields 0.
                        if (offset <= jpeg.length) {
                            // APP1 segment starting with the "Exif\0\0" header
                            if (marker == 225 && length >= 8 && pack(jpeg, next + 2, 4, false) == 1165519206
                                    && pack(jpeg, next + 6, 2, false) == 0) {
                                // Steps over the two length bytes and the six-byte Exif header, so
                                // offset lands on the TIFF header and length covers only the TIFF
                                // data.
                                offset = next + 8;
                                length -= 8;
                                break;
                            }
                            // Any other segment, including an APP1 without the Exif header, is
                            // skipped whole.
                            continue;
                        }
                    }
                    Logger2.error("Invalid length");
                    return 0;
                }
            }
            length = 0;
            offset = next;
            break;
        }
        // The data must be longer than the 8-byte TIFF header that holds the byte-order signature
        // and the IFD0 offset.
        if (length > 8) {
            int byteOrder = pack(jpeg, offset, 4, false);
            // Only two signatures are accepted. The first one switches all later reads to
            // little-endian.
            if (byteOrder != 1229531648 && byteOrder != 1296891946) {
                Logger2.error("Invalid byte order");
                return 0;
            }
            boolean littleEndian = byteOrder == 1229531648;
            // The IFD0 offset is relative to the TIFF header, and +2 skips the IFD's two-byte
            // entry count so entry points at the first 12-byte entry. An IFD placed right after
            // the header (offset 8) gives ifdOffset 10, the smallest value accepted.
            int ifdOffset = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            if (ifdOffset >= 10 && ifdOffset <= length) {
                int entry = offset + ifdOffset;
                int remaining = length - ifdOffset;
                // The entry count sits in the two bytes just before the first entry.
                int entryCount = pack(jpeg, entry - 2, 2, littleEndian);
                while (true) {
                    int entriesLeft = entryCount - 1;
                    // Stops when the entries run out or fewer than 12 bytes remain, which keeps
                    // reads inside the segment even if the count is corrupt.
                    if (entryCount <= 0 || remaining < 12) {
                        Logger2.info("Orientation not found");
                        return 0;
                    }
                    if (pack(jpeg, entry, 2, littleEndian) == 274) {
                        // Inside each 12-byte entry, the value field starts at byte 8, after the
                        // tag (2 bytes), type (2) and count (4).
                        int orientation = pack(jpeg, entry + 8, 2, littleEndian);
                        // Maps codes 1, 3, 6 and 8 to 0, 180, 90 and 270 degrees. Any other code
                        // is logged and treated as 0.
                        if (orientation == 1) {
                            return 0;
                        }
                        if (orientation == 3) {
                            return 180;
                        }
                        if (orientation == 6) {
                            return 90;
                        }
                        if (orientation == 8) {
                            return 270;
                        }
                        Logger2.info("Unsupported orientation = %d", orientation);
                        return 0;
                    }
                    entry += 12;
                    remaining -= 12;
                    entryCount = entriesLeft;
                }
            }
            Logger2.error("Invalid offset");
            return 0;
        }
        Logger2.info("Orientation not found");
        return 0;
    }

    /**
     * Reads length bytes at offset as an unsigned integer. When littleEndian is set it starts at
     * the last byte and walks backwards, so the bytes 0x01 0x02 give 0x0102 big-endian and 0x0201
     * little-endian. There is no bounds check, so callers must keep offset + length within the
     * array.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int value = 0;
        int step;
        if (littleEndian) {
            offset = (offset + length) - 1;
            step = -1;
        } else {
            step = 1;
        }
        while (length > 0) {
            value = (value << 8) | (bytes[offset] & 255);
            offset += step;
            length--;
        }
        return value;
    }

    private void readExif(File file) {
        try {
            // The Bundle is cleared before the file is opened. If the ExifInterface constructor
            // throws an IOException, the exception is logged and swallowed and the Bundle is left
            // empty.
            this.mBundle.clear();
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            for (String tag : TAGS) {
                String attribute = exifInterface.getAttribute(tag);
                if (!TextUtils.isEmpty(attribute)) {
                    this.mBundle.putString(tag, attribute);
                }
            }
        } catch (IOException e) {
            Logger2.DEFAULT.log(6, null, e, null);
        }
    }

    public boolean eraseAttributes(Collection<String> collection) throws IOException {
        if (this.mFile.exists() && this.mFile.isFile()) {
            // Only tags currently held in the Bundle are erased, and the set removes duplicates.
            // For example, {"Make", "GPSLatitude"} with only Make stored erases just Make.
            HashSet tagsToErase = new HashSet();
            for (String tag : collection) {
                if (this.mBundle.containsKey(tag)) {
                    tagsToErase.add(tag);
                }
            }
            if (tagsToErase.isEmpty()) {
                // Returns false without touching the file when nothing matches. IOExceptions from
                // opening or saving propagate to the caller.
                return false;
            }
            ExifInterface exifInterface = new ExifInterface(this.mFile.getAbsolutePath());
            Iterator it = tagsToErase.iterator();
            while (it.hasNext()) {
                // Setting a null value removes the attribute in ExifInterface. Nothing reaches the
                // file until saveAttributes.
                exifInterface.setAttribute((String) it.next(), null);
            }
            exifInterface.saveAttributes();
            // Rereads the file so the Bundle drops the erased tags and later writeExif calls won't
            // copy them.
            readExif(this.mFile);
            return true;
        }
        Logger2.error("Couldn't erase EXIF tags for " + this.mFile);
        return false;
    }

    public boolean eraseLocationAttributes() throws IOException {
        // Returns true only if at least one GPS tag was stored and has been removed.
        return eraseAttributes(GPS_TAGS);
    }

    @Nullable
    public String getAttribute(@NonNull String tag) {
        // Returns null when the tag was absent, empty or not in TAGS.
        return this.mBundle.getString(tag);
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "ExifData{" + this.mBundle + '}';
    }

    public Bundle writeExif(String path, ImageMode imageMode) {
        // Photo mode copies every stored tag. Other modes copy only the fixed subset, and only
        // where a value exists.
        Collection tags = imageMode == ImageMode.PHOTO ? this.mBundle.keySet() : TRANSFORMED_PHOTO_TAGS;
        Bundle bundle = new Bundle();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            Iterator it = tags.iterator();
            while (it.hasNext()) {
                String tag = (String) it.next();
                // Orientation is never copied, so the target keeps its own orientation value.
                if (!"Orientation".equals(tag)) {
                    String value = this.mBundle.getString(tag);
                    if (!TextUtils.isEmpty(value)) {
                        exifInterface.setAttribute(tag, value);
                        bundle.putString(tag, value);
                    }
                }
            }
            exifInterface.saveAttributes();
        } catch (IOException e) {
            // On failure the exception is logged and swallowed. The returned Bundle can then list
            // tags that were set but never saved.
            Logger2.DEFAULT.log(6, null, e, null);
        }
        return bundle;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the Bundle first and the path second; CREATOR must read them in the same order.
        parcel.writeBundle(this.mBundle);
        parcel.writeString(this.mFile.getAbsolutePath());
    }

    public ExifData(@NonNull File file) {
        this(new Bundle(), file);
        // Reads EXIF right away. An unreadable file leaves an object with an empty Bundle rather
        // than throwing.
        readExif(file);
    }

    private ExifData(@NonNull Bundle bundle, @NonNull File file) {
        // Used by CREATOR to rebuild the object without reading the file again.
        this.mBundle = bundle;
        this.mFile = file;
    }
}
