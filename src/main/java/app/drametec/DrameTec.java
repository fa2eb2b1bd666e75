/*
 * Inserts two chunks into a PNG just before its IEND chunk, one holding JSON metadata and one
 * holding gzip-compressed page data, and reads such chunks back into files or JSON objects. Each
 * method wraps the stream in a ChunkStream, which consumes the 8-byte signature and the first
 * chunk descriptor, then steps from chunk to chunk by type, copying or skipping each. The methods
 * also use the ChunkStream's input, buffer, descriptor and chunkLength fields directly. Whenever
 * chunk data is read by hand, the 4-byte CRC must be skipped and readDescriptor called next, or
 * later type checks would read misaligned bytes.
 */
package app.drametec;

import app.core.StreamUtils;
import java.util.zip.CheckedOutputStream;

import logging.Logger2;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Utils;

/**
 * PNG utilities for page bundles with images.
 *
 */
public class DrameTec {

    /**
     * Each type is four ASCII bytes compared with bytes 4 to 7 of the current chunk descriptor;
     * under PNG naming rules a lowercase first letter marks a chunk as ancillary, so standard
     * decoders ignore these.
     */
    public static final byte[] PAGE_CHUNK_TYPE = Utils.getUtf8Bytes("enIp"); // PNG chunk type (private)
    public static final byte[] JSON_CHUNK_TYPE = Utils.getUtf8Bytes("enIz"); // gzip-compressed page data
    public static final byte[] PAGE_INFO_CHUNK_TYPE = Utils.getUtf8Bytes("enIr"); // resource data prefixed with its UUID
    public static final byte[] PAGE_DATA_CHUNK_TYPE = Utils.getUtf8Bytes("enIs"); // JSON data, see readPageJson
    public static final byte[] PAGE_JSON_CHUNK_TYPE = Utils.getUtf8Bytes("enHw"); // JSON data, see readPageInfo

    /**
     * IEND is the PNG terminating chunk; ChunkStream.copyChunk stops advancing there and returns
     * false.
     */
    public static final byte[] END_CHUNK_TYPE = Utils.getUtf8Bytes("IEND");

    /**
     * Add page data to the png file.
     *
     * @param inputPngFile source png file
     * @param decodedPageData
     * @param pageInfoJson json with the metadata
     * @param outputPngFile target png file
     * @param chunkType chunk type of the json metadata
     */
    public static void appendPageData(File inputPngFile, byte[] decodedPageData, JSONObject pageInfoJson, File outputPngFile, byte[] chunkType) throws Exception {

        InputStream pngInputStream = new BufferedInputStream(new FileInputStream(inputPngFile), 16384);
        OutputStream pngOutputStream = new BufferedOutputStream(new FileOutputStream(outputPngFile), 16384);

        // The finally closes both files on every path, including the return taken after the end
        // chunk is copied.
        try {
            ChunkStream chStream = new ChunkStream(pngInputStream, pngOutputStream);
            // copy all chunks except the page chunks (which are dropped) until the end chunk is reached
            while (true) {
                // Only the four types listed here are dropped; chunks of PAGE_INFO_CHUNK_TYPE, and
                // of any other type, are copied through unchanged by copyChunk.
                while (!chStream.matchesType(DrameTec.PAGE_CHUNK_TYPE)
                    && !chStream.matchesType(DrameTec.JSON_CHUNK_TYPE)
                    && !chStream.matchesType(DrameTec.PAGE_DATA_CHUNK_TYPE)
                    && !chStream.matchesType(DrameTec.PAGE_JSON_CHUNK_TYPE)) {

                    // The new chunks go after every copied chunk, so the output ends with the
                    // metadata chunk, then the compressed page chunk, then IEND and whatever
                    // followed it.
                    if (chStream.isEndChunk()) {

                        byte[] metadataBuffer = new byte[4];
                        byte[] jsonData;
                        CRC32 crc;
                        crc = new CRC32();

                        // write JSON metadata
                        jsonData = pageInfoJson.toString().getBytes("UTF-8");

                        // metadata
                        Utils.writeIntBigEndian(jsonData.length, metadataBuffer, 0);
                        // A PNG chunk is a 4-byte big-endian length of the data only, the type,
                        // the data and a CRC; for example 27 bytes of JSON give length bytes 00 00
                        // 00 1B and a 39-byte chunk in all.
                        pngOutputStream.write(metadataBuffer);
                        pngOutputStream.write(chunkType);

                        // JSON
                        pngOutputStream.write(jsonData);
                        // The CRC covers type and data but not the length field, as PNG requires.
                        crc.update(chunkType);
                        crc.update(jsonData);

                        // CRC
                        Utils.writeIntBigEndian((int) crc.getValue(), metadataBuffer, 0);
                        pngOutputStream.write(metadataBuffer);


                        // write page data
                        crc = new CRC32();
                        int decodedPageSize = decodedPageData.length;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
                        GZIPOutputStream gzip;
                        gzip = new GZIPOutputStream(bos, 8192);
                        gzip.write(decodedPageData, 0, decodedPageSize);
                        // Closing the gzip stream writes its trailer into bos, so the byte array
                        // is complete; compressing in memory first gives the length that must
                        // precede the data.
                        gzip.close();
                        byte[] compressedData = bos.toByteArray();

                        // metadata
                        Utils.writeIntBigEndian(compressedData.length, metadataBuffer, 0);
                        pngOutputStream.write(metadataBuffer);
                        pngOutputStream.write(JSON_CHUNK_TYPE);
                        // The type enters the CRC here and the data enters through the
                        // CheckedOutputStream below, which updates the same CRC32 as it passes the
                        // bytes on.
                        crc.update(JSON_CHUNK_TYPE);

                        // data
                        CheckedOutputStream crcStream = new CheckedOutputStream(pngOutputStream, crc);
                        crcStream.write(compressedData);


                        // CRC
                        Utils.writeIntBigEndian((int) crc.getValue(), metadataBuffer, 0);
                        pngOutputStream.write(metadataBuffer);


                        // copy the end chunk and the rest of the input
                        pngOutputStream.write(chStream.descriptor);
                        StreamUtils.copy(chStream.input, chStream.output, -1, chStream.buffer);

                        return;
                    }

                    if (!chStream.copyChunk()) {
                        throw new RuntimeException("Could not find PNG_End_chunk to append page data");
                    }
                }

                // remove the pageData chunks only
                while (chStream.matchesType(DrameTec.PAGE_CHUNK_TYPE)
                     || chStream.matchesType(DrameTec.JSON_CHUNK_TYPE)
                     || chStream.matchesType(DrameTec.PAGE_DATA_CHUNK_TYPE)
                     || chStream.matchesType(DrameTec.PAGE_JSON_CHUNK_TYPE)) {
                    if (!chStream.isEndChunk()) {
                        // Skipping chunkLength + 4 passes over the data and its CRC;
                        // readDescriptor then loads the next chunk, and the outer loop resumes
                        // copying once a non-page type appears.
                        StreamUtils.skip(chStream.input, chStream.chunkLength + 4, chStream.buffer);
                        chStream.readDescriptor();
                    }
                }
            }
        } finally {
            pngInputStream.close();
            pngOutputStream.close();
        }

    }


    /**
     * Extracts pages from the PNG file.
     * Each page goes to a separate file.
     * Also, internal resources are stored in individual files.
     *
     * @param pngInputStream
     * @param outputDir directory where the page files will be stored
     * @param noteGuid  also defines the prefix for the file names
     */
    public static boolean extractPages(InputStream pngInputStream, File outputDir, String noteGuid) throws Exception {

        boolean pageFound = false;
        byte[] uuidBuffer = new byte[16]; 
        // A null output makes ChunkStream skip the signature and chunks instead of copying them.
        ChunkStream chStream = new ChunkStream(pngInputStream, null);

        OutputStream pageFileStream = null;
        
        try {
        while (!chStream.isEndChunk()) {
            if (chStream.matchesType(DrameTec.PAGE_CHUNK_TYPE)) {
                File pageXfile =  com.davemorrissey.labs.subscaleview.c_2.p(outputDir, noteGuid);
                pageFileStream = new BufferedOutputStream(new FileOutputStream(pageXfile), 8192);
                // copyChunkData writes only the chunk data, skips the CRC and loads the next
                // descriptor; it throws on an empty chunk.
                chStream.copyChunkData(pageFileStream);

                pageFileStream.close();
                pageFound = true;

            } else if (chStream.matchesType(JSON_CHUNK_TYPE)) {
                File jsonXfile =  com.davemorrissey.labs.subscaleview.c_2.p(outputDir, noteGuid);
                pageFileStream = new BufferedOutputStream(new FileOutputStream(jsonXfile), 8192);
                // These are the preconditions copyChunkData checks, repeated because the data is
                // read by hand here.
                if ((chStream.chunkLength <= 0) || chStream.isEndChunk() || (chStream.output != null)) {
                    throw new IOException("nextShunkWithCopyData: illegal arguments");
                }

                // read the compressed chunk data, skip its checksum and read the next descriptor
                int compressedSize = chStream.chunkLength;
                ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
                // The whole compressed chunk is buffered in memory; skipping its CRC and reading
                // the next descriptor realigns the PNG stream before decompression starts.
                StreamUtils.copy(chStream.input, compressedBytes, compressedSize, chStream.buffer);
                byte[] compressedData = compressedBytes.toByteArray();
                StreamUtils.skip(chStream.input, 4, chStream.buffer);
                chStream.readDescriptor();

                // decompress the data into the page file
                ByteArrayInputStream compressedStream = new ByteArrayInputStream(compressedData);
                byte[] copyBuffer = new byte[4096];
                // Decompression reads only the in-memory copy, so the GZIPInputStream never
                // consumes bytes of the PNG stream.
                StreamUtils.copy(new GZIPInputStream(compressedStream, 8192), pageFileStream, -1, copyBuffer);

                pageFileStream.close();
                pageFound = true;

            } else if (chStream.matchesType(PAGE_INFO_CHUNK_TYPE)) {
                // At least 16 bytes are needed for the UUID; a chunk of exactly 16 passes here but
                // leaves chunkLength at 0, which copyChunkData then rejects.
                if ((chStream.chunkLength < 16) || chStream.isEndChunk() || (chStream.output != null)) {
                    throw new IOException("readChunkPortion: illegal arguments");
                }

                StreamUtils.readFully(chStream.input, uuidBuffer, 0, uuidBuffer.length);
                // Lowering chunkLength by 16 makes copyChunkData copy only the resource bytes that
                // follow the UUID.
                chStream.chunkLength -= uuidBuffer.length;

                // The UUID is stored big-endian, its most significant 64 bits first.
                final UUID uuid = new UUID(Utils.readLongBigEndian(uuidBuffer, 0), Utils.readLongBigEndian(uuidBuffer, 8));
                Logger2.log("============= expandPageResource(): RESOURCE UUID=" + uuid.toString());
                String uuidStr = uuid.toString();


                // Resource files are named from noteGuid and the UUID, and extracting one does not
                // set pageFound.
                File resXfile =  new File(outputDir, noteGuid + "_" + uuidStr + ".res");
                pageFileStream = new BufferedOutputStream(new FileOutputStream(resXfile), 8192);
                chStream.copyChunkData(pageFileStream);

                pageFileStream.close();

            } else {
                // Every other chunk is skipped here, data and CRC included.
                chStream.copyChunk();
            }
        }
        } finally {
            // Closes the last page file if an exception left it open; the caller's PNG stream is
            // closed here too.
            if (pageFileStream != null) {
                pageFileStream.close();
            }
            // close the file
            pngInputStream.close();
        }

        // True when at least one page or compressed page chunk was extracted.
        return pageFound;
    }


    /**
     * Both readers differ only in the chunk type they look for, and neither closes the stream.
     */
    public static JSONObject readPageInfo(InputStream pngInputStream) throws IOException, JSONException {
        return readJsonChunk(pngInputStream, PAGE_JSON_CHUNK_TYPE);
    }

    public static JSONObject readPageJson(InputStream pngInputStream) throws IOException, JSONException {
        return readJsonChunk(pngInputStream, PAGE_DATA_CHUNK_TYPE);
    }

    /**
     * Read Json data.
     * @param pngInputStream
     * @param chunkType to read
     * @return the parsed JSON object, or null if the chunk was not found
     * @throws IOException
     */
    private static JSONObject readJsonChunk(InputStream pngInputStream, byte[] chunkType) throws IOException, JSONException {


        // payload stays null, and null is returned, when the stream is null or no chunk of the
        // type appears before IEND.
        byte[] payload = null;
        if (pngInputStream != null) {
            ChunkStream chStream = new ChunkStream(pngInputStream, null);
            // Only the first matching chunk is read; copyChunk skips each other chunk and returns
            // false at IEND.
            while (!Utils.bytesEqualAt(chStream.descriptor, 4, chunkType, 0, 4)) {
                if (!chStream.copyChunk()) {
                    // chunk not found
                    chStream = null;
                    break;
                }
            }

            // read the chunk
            if (chStream != null) {
                ByteArrayOutputStream payloadBytes = new ByteArrayOutputStream();

                int count;

                // On a match only the descriptor has been consumed, so the next chunkLength bytes
                // are the chunk data; its CRC is neither read nor checked.
                StreamUtils.copy(pngInputStream, payloadBytes, chStream.chunkLength, chStream.buffer);
                count = payloadBytes.size();

                // The size check catches input that ends before the declared length.
                if (count != chStream.chunkLength) {
                    throw new IOException("file is corrupted - chunk data  could not be read");
                }
                payload = payloadBytes.toByteArray();
            }
        }

        if (payload != null ) {
            // convert it to JSON object and return
            String decodedData = new String(payload, "UTF-8");
            // The bytes are decoded as UTF-8 and must form a JSON object, otherwise JSONException
            // propagates.
            return new JSONObject(decodedData);
        }

        return null;
    }
}
