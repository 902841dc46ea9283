/*
 * Reads an InputStream to its end in 8 KB chunks into a byte array that grows to fit. After a full
 * read, the array's length equals the number of bytes read. getData returns that backing array
 * itself.
 */
package com.dradalio.main;

import java.io.IOException;
import java.io.InputStream;

final class GrowableBuffer {

    private byte[] data;

    private int length;

    public GrowableBuffer() {
        this(new byte[0]);
    }

    private GrowableBuffer(byte[] data) {
        this.data = data;
        length = 0;
    }

    /**
     * Only the count is cleared; the array keeps its bytes, so getData still returns what was
     * read.
     */
    public final void reset() {
        length = 0;
    }

    public final void readFrom(InputStream input) throws IOException {
        byte buffer[] = new byte[8192];
        int i;
        
        do {
            if((i = input.read(buffer)) == -1) {
                break;
            }
            if(i != 0) {
                // A chunk that does not fit triggers reallocation to exactly length + i with the
                // old bytes copied over. For example, 8192 bytes held plus 100 read gives an
                // 8292-byte array.
                if(length + i > data.length && length + i != data.length) {
                    byte old[] = data;
                    data = new byte[length + i];
                    System.arraycopy(old, 0, data, 0, Math.min(old.length, length + i));
                    if ( length > length + i) {
                    	length = length + i;
                    }
                }
                System.arraycopy(buffer, 0, data, length, i);
                length += i;
            }
        } while(true);
    }

    public final byte[] getData() {
        return data;
    }


}
