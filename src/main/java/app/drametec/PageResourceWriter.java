package app.drametec;

import app.core.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.util2.Utils;

public class PageResourceWriter {

    public static final byte[] HEADER_CHUNK_TYPE = Utils.getUtf8Bytes("peNp");

    public static final byte[] RESOURCE_CHUNK_TYPE = Utils.getUtf8Bytes("peNr");

    public static final byte[] TRAILER_CHUNK_TYPE = Utils.getUtf8Bytes("ENXT");


    /**
     * Writes a combined PNG+Resource file.
     *
     * <p/>The writeBundle() method does not
     * cost much memory, since it does not read the whole PNG data into memory,
     * nor does it read resources into memory.
     *
     * @param pngPageFile
     * @param pageXmlData  XML data
     * @param resourceMap key: resource UUID, value: resource file
     * @param outputFileStream
     */
    public static void writeBundle(File pngPageFile, byte[] pageXmlData, Map<UUID, File> resourceMap,
                                   File outputFileStream) throws Exception {

        byte[] buffer = new byte[4096];

        // copy PNG page file to the output stream
        FileInputStream pngPageInputStream = new FileInputStream(pngPageFile);
        FileOutputStream pngOutputStream = null;
        try {
        pngOutputStream = new FileOutputStream(outputFileStream);

        final int pngPageSize = (int) pngPageFile.length();

        StreamUtils.copy(pngPageInputStream, pngOutputStream, -1, buffer);

        pngPageInputStream.close();

        // output XML data 
        int length = pageXmlData.length;
        int n = 0;
        // chunk metadata
        Utils.writeIntBigEndian(length, buffer, 0);
        pngOutputStream.write(buffer, 0, 4);
        pngOutputStream.write(HEADER_CHUNK_TYPE);
        pngOutputStream.write(pageXmlData);
                
        int resourceAreaSize = pngPageSize + 8 + n + length;

        // output format: length 4 bytes (UUID and resource content)
        //                type 4 bytes
        //                UUID 16 bytes
        //
        //                total header 24 bytes
        //
        //                resource content

        UUID uuid;
        Set<UUID> keyset = resourceMap.keySet();

        for (Iterator<UUID> it = keyset.iterator(); it.hasNext();) {
            uuid = it.next();
            File resourceFile = resourceMap.get(uuid);

            FileInputStream resourceInputStream = new FileInputStream(resourceFile);
            try {
            length = (int) resourceFile.length() + 8 + 8;

            // metadata
            //
            Utils.writeIntBigEndian(length, buffer, 0);
            pngOutputStream.write(buffer, 0, 4);
            pngOutputStream.write(RESOURCE_CHUNK_TYPE);
            
            Utils.writeLongBigEndian(uuid.getMostSignificantBits(), buffer, 0);
            Utils.writeLongBigEndian(uuid.getLeastSignificantBits(), buffer, 8);
            pngOutputStream.write(buffer, 0, 16);
            
            // copy the resource content into the output stream

            StreamUtils.copy(resourceInputStream, pngOutputStream, -1, buffer);

            resourceAreaSize += length+8;
            } finally {
            resourceInputStream.close();
            }
        }

        length = resourceAreaSize + 4 + 6;

        Utils.writeIntBigEndian(length, buffer, 0);
        buffer[4] = 0;
        buffer[5] = 0;
        pngOutputStream.write(buffer, 0, 6);
        pngOutputStream.write(TRAILER_CHUNK_TYPE);
        } finally {
            pngPageInputStream.close();
            if (pngOutputStream != null) {
                pngOutputStream.close();
            }
        }
    }
}
