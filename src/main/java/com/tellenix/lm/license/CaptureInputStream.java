/*
 * Passes every read through to a wrapped stream while recording the first bytes read, up to the
 * length given at construction, so the caller can afterwards fetch exactly the bytes consumed.
 * Only read() records bytes. The bulk reads inherited from InputStream go through it, while skip,
 * mark and reset go straight to the source.
 */
package com.tellenix.lm.license;

import java.io.IOException;
import java.io.InputStream;

public class CaptureInputStream extends InputStream {

    public  CaptureInputStream(InputStream input, int expectedLength) {
        this.source = input;
        captureLimit = expectedLength;
        capturedBytes = new byte[expectedLength];
    }

    public byte[] getCapturedBytes() {
        byte[] data;
        // A stream that ended early yields a trimmed copy, e.g. limit 10 with 4 bytes read gives 4
        // bytes; at the limit the internal array itself is returned.
        if (capturedCount < capturedBytes.length) {
            data = new byte[capturedCount];
            System.arraycopy( capturedBytes, 0, data, 0, data.length);
        }
        else {
            data = capturedBytes;
        }
        return data;
    }

    @Override
    public int read() throws IOException {
        int bite = source.read();
        if (capturedCount < captureLimit && bite >= 0) {
            capturedBytes[ capturedCount++] = (byte)bite;
        }
        return bite;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        source.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return source.skip( n);
    }

    private InputStream source;
    private int capturedCount;
    private byte[] capturedBytes;
    private int captureLimit;

}
