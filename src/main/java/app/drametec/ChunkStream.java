package app.drametec;

import app.core.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util2.Utils;

public class ChunkStream {

    byte[] descriptor = new byte[8];
    InputStream input;
    OutputStream output;
    int chunkLength;
    byte[] buffer = new byte[4096]; // 4KB


    public ChunkStream(InputStream pngInputFileStream, OutputStream pngOutputFileStream) throws IOException {
        this.input = pngInputFileStream;
        this.output = pngOutputFileStream;

        // copy first 8 bytes (png file header)
        if (pngOutputFileStream != null) {
            StreamUtils.copy(pngInputFileStream, pngOutputFileStream, 8, buffer);
        } else {
            StreamUtils.skip(pngInputFileStream, 8, buffer);
        }

        // read chunk descriptor
        readDescriptor();
    }

    boolean matchesType(byte[] type) {
        return Utils.bytesEqualAt(descriptor, 4, type, 0, 4);
    }

    boolean isEndChunk() {
        return this.matchesType(DrameTec.END_CHUNK_TYPE);
    }

    boolean copyChunk() throws IOException {
        if (!isEndChunk()) {
            if (output != null) {
                // write chunk data to the output stream
                output.write(descriptor);
                StreamUtils.copy(input, output, chunkLength+4, buffer);
            } else {
                // read past the chunk data in the input stream
                StreamUtils.skip(input, chunkLength + 4, buffer);
            }
            // read the next chunk's descriptor
            readDescriptor();
            return true;
        }
        
        return false;
        
    }

    /** only copy chunks's content (without any metadata)
     */
    void copyChunkData(OutputStream outputStream) throws IOException {
        if ((chunkLength <= 0) || this.isEndChunk() || (this.output != null)) {
            throw new IOException("nextShunkWithCopyData: illegal arguments");
        }
        StreamUtils.copy(input, outputStream, chunkLength , buffer);

        // skip chunk checksum at end of data
        StreamUtils.skip(input, 4, buffer);

        // read the next chunk's descriptor
        readDescriptor();
    }

    /** read the next chunk's descriptor
     * 
     */
    void readDescriptor() throws IOException {
        if (!StreamUtils.readFully(input, descriptor, 0, descriptor.length)) {
            throw new IOException("readDescriptor: file corrupted: could not be read");
        }
        final int l = ((0xFF & descriptor[0]) << 24) | ((0xFF & descriptor[1]) << 16) |
                ((0xFF & descriptor[2]) << 8) | (0xFF & descriptor[3]);
        if (l < 0) {
            throw new IOException("readDescriptor: file corrupted: invalid chunk length");
        }
        chunkLength = l;
    }

}
