/*
 * Both stream classes share the outer fields under one lock, the mBuffer array: the writer copies
 * in at mWritePosition and waits while the ring is full, the reader copies out from mReadPosition
 * and waits while it is empty, and each calls notify after moving bytes. mAvailableData plus
 * mAvailableBufferSize always equals the buffer length. With one reader and one writer, at most
 * one side can be waiting at a time, so a single notify reaches it. Closing the output lets the
 * reader drain the rest and then get -1; closing the input makes pending and later writes throw
 * IOException.
 */
package com.selsaria.panoramalib.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Connects an output stream to an input stream through a fixed-size circular buffer,
 * so that one thread can write data while another thread reads it.
 */
public class PipedStream {
    private PipedOutputStream mPos;
    private PipedInputStream mPis;

    private byte[] mBuffer;
    private int mReadPosition;
    private int mWritePosition;
    private int mAvailableBufferSize;
    private int mAvailableData;

    public PipedStream(final int bufferSize) {
        // Zero is rejected as well as negative sizes.
        if (bufferSize <= 0)
            throw new InvalidParameterException("Buffer size is negative. Check your code!");

        mBuffer = new byte[bufferSize];
        mReadPosition = 0;
        mWritePosition = 0;
        mAvailableData = 0;
        mAvailableBufferSize = mBuffer.length;
        mPis = new PipedInputStream();
        mPos = new PipedOutputStream();
    }

    public InputStream getInputStream() {
        return mPis;
    }

    public OutputStream getOutputStream() {
        return mPos;
    }

    class PipedOutputStream extends OutputStream {
        private boolean mPosIsClosed;
        private byte[] mPosBuffer;

        public PipedOutputStream() {
            // Scratch array for write(int), reused on every call, so single-byte writes from two
            // threads at once would overwrite each other.
            mPosBuffer = new byte[1];
            mPosIsClosed = false;
        }

        @Override
        protected void finalize() {
            // If the stream is collected without being closed, this still marks it closed and
            // wakes a waiting reader.
            close();
        }

        public boolean isClosed() {
            return mPosIsClosed;
        }

        @Override
        public void write(int oneByte) throws IOException {
            mPosBuffer[0] = (byte) oneByte;
            write(mPosBuffer, 0, 1);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            if (offset < 0)
                throw new IndexOutOfBoundsException(
                        "Unable to read from a negative index. Check your code!");

            // Writing zero bytes throws here rather than doing nothing.
            if (count <= 0)
                throw new IndexOutOfBoundsException(
                        "Unable to read data with negative size. Check your code!");

            if (offset + count > buffer.length)
                throw new IndexOutOfBoundsException(
                        "Data exceeds buffer size. Unable to read. Check your code!");

            // Data larger than the free space goes in chunks; the lock is released between chunks
            // so the reader can make room.
            while (count > 0) {
                synchronized (mBuffer) {
                    // Waits only while the buffer is full; a closed reader ends the wait.
                    while (mAvailableBufferSize <= 0 && !mPis.isClosed()) {
                        try {
                            mBuffer.wait();

                        } catch (InterruptedException e) {
                            throw new IOException(
                                    "Unable to read data cause of InterruptedException");
                        }
                    }

                    if (mPis.isClosed()) {
                        throw new IOException(
                                "Unable to read data cause of closed InputStream");
                    }

                    // Writes what fits: with 1200 of 5000 bytes free, a 2000-byte request writes
                    // 1200 now and loops for the remaining 800.
                    int writeCount = count;
                    if (count <= mAvailableBufferSize) {
                        writeCircular(buffer, offset, count);

                    } else {
                        writeCircular(buffer, offset, mAvailableBufferSize);
                        writeCount = mAvailableBufferSize;
                    }

                    mWritePosition += writeCount;
                    // Wraps the position: at 4000 of 5000, writing 1500 moves it to 500.
                    mWritePosition %= mBuffer.length;

                    mAvailableBufferSize -= writeCount;
                    mAvailableData += writeCount;

                    // Wakes the reader if it is waiting for data.
                    mBuffer.notify();
                    count -= writeCount;
                    offset += writeCount;
                }
            }
        }

        /**
         * Copies into the ring in at most two pieces: at position 4000 of 5000 with 1500 bytes,
         * 1000 go to the end and 500 to the start. Callers never pass more than the free space, so
         * the second piece cannot overwrite unread data.
         */
        private void writeCircular(byte[] buffer, int offset, int length) {
            final int distToEnd = mBuffer.length - mWritePosition;

            if (distToEnd < length) {
                final int len1 = distToEnd;
                final int len2 = length - len1;

                System.arraycopy(buffer, offset, mBuffer, mWritePosition, len1);
                System.arraycopy(buffer, offset + len1, mBuffer, 0, len2);

            } else {
                System.arraycopy(buffer, offset, mBuffer, mWritePosition, length);
            }
        }

        @Override
        public void close() {
            synchronized (mBuffer) {
                // The reader still receives every byte written before this, and only then sees -1.
                mPosIsClosed = true;
                mBuffer.notify();
            }
        }
    }

    class PipedInputStream extends InputStream {
        private boolean mPisIsClosed;
        private byte[] mPisBuffer;

        public PipedInputStream() {
            mPisBuffer = new byte[1];
            mPisIsClosed = false;
        }
        
        @Override
        protected void finalize() {
            close();
        }

        @Override
        public void close() {
            synchronized (mBuffer) {
                mPisIsClosed = true;
                // Wakes a writer blocked on a full buffer so it throws instead of waiting.
                mBuffer.notify();
            }
        }

        public boolean isClosed() {
            return mPisIsClosed;
        }

        @Override
        public int read() throws IOException {
            int readCount = read(mPisBuffer, 0, 1);
            // Masking keeps the value in 0 to 255, so a stored 0xFF byte returns 255 rather than
            // being mistaken for the -1 end marker.
            if (readCount == 1)
                readCount = mPisBuffer[0] & 0xFF;

            return readCount;
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (offset < 0)
                throw new IndexOutOfBoundsException(
                        "Unable to read from a negative index. Check your code!");

            // A zero length throws instead of returning 0.
            if (length <= 0)
                throw new IndexOutOfBoundsException(
                        "Unable to read data with negative size. Check your code!");

            if (offset + length > buffer.length)
                throw new IndexOutOfBoundsException(
                        "Data exceeds buffer size. Unable to read. Check your code!");

            // No read can return more than the buffer holds, so larger requests are cut to its
            // size.
            if (length > mBuffer.length)
                length = mBuffer.length;

            int readCount;
            synchronized (mBuffer) {
                // End of stream is reported only when the buffer is empty and the writer has
                // closed.
                while (mAvailableData <= 0) {
                    if (mPos.isClosed()) {
                        return -1;
                    }

                    try {
                        mBuffer.wait();

                    } catch (InterruptedException e) {
                        throw new IOException("Unable to read data cause of InterruptedException");
                    }
                }

                // Returns what is stored when that is less than requested, without waiting to fill
                // the request.
                if (mAvailableData < length) {
                    readCircular(buffer, offset, mAvailableData);
                    readCount = mAvailableData;

                } else {
                    readCircular(buffer, offset, length);
                    readCount = length;
                }

                mReadPosition += readCount;
                mReadPosition %= mBuffer.length;

                mAvailableData -= readCount;
                mAvailableBufferSize += readCount;

                // Wakes the writer if it is waiting for free space.
                mBuffer.notify();
            }

            return readCount;
        }

        /**
         * Mirror of writeCircular, copying out of the ring in at most two pieces.
         */
        private void readCircular(byte[] buffer, int offset, int length) {
            final int distToEnd = mBuffer.length - mReadPosition;

            if (distToEnd < length) {
                final int len1 = distToEnd;
                final int len2 = length - len1;

                System.arraycopy(mBuffer, mReadPosition, buffer, offset, len1);
                System.arraycopy(mBuffer, 0, buffer, offset + len1, len2);

            } else {
                System.arraycopy(mBuffer, mReadPosition, buffer, offset, length);
            }
        }
    }
}
