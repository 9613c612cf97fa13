/*
 * Moves bytes between streams and ByteBuffers in chunks through a byte array obtained from a
 * shared pool and released in finally. After each chunk, the loops check the thread's interrupt
 * flag and throw InterruptedException if it is set. Chunks are capped at 131072 bytes. In the two
 * copy methods, an InterruptedIOException becomes a DRMAgentException with INTERRUPTED, and the
 * interrupt flag is set again.
 */
package com.obmelia.drmagent.v2.internal.util;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class StreamBufferUtils {

    /**
     * Reads bytes into the provided byte buffer.
     *
     * @return total number of bytes that were successfully read
     */
    public static long readIntoBuffer(InputStream inputStream, int lengthToRead, ByteBuffer destinationByteBuffer) throws IOException, InterruptedException {
        DRMAgentLogger.v("StreamBufferUtils", "Starting reading of %d byte(s)", lengthToRead);

        // The check uses total capacity, not the space left after the position; put throws
        // BufferOverflowException if less space remains.
        final int byteBufferCapacity = destinationByteBuffer.capacity();
        if (byteBufferCapacity < lengthToRead) {
            throw new DRMAgentException(
                    "Specified buffer with size " + byteBufferCapacity
                            + " is too small to fit " + lengthToRead + " byte(s)", DRMError.INVALID_PARAMETER);
        }

        final long startTime = System.currentTimeMillis();
        // The copy array never exceeds the destination capacity or 131072 bytes.
        final int bufferSize = (byteBufferCapacity < 131072)
                ? byteBufferCapacity
                : 131072;
        int totalBytesRead = 0;

        final byte[] copyBuffer = ObjectPool.getByteArrayPool().obtainSized(bufferSize);
        try {
            // The first read is bounded by both sizes. With lengthToRead 0 the loop never runs and
            // 0 is returned.
            int currentBytesTransferSize = inputStream.read(copyBuffer, 0, Math.min(bufferSize, lengthToRead));

            int lengthToRead_ = bufferSize;
            // Stops at end of stream or after exactly lengthToRead bytes; a read returning 0 bytes
            // simply retries.
            while (currentBytesTransferSize != -1 && totalBytesRead != lengthToRead) {
                totalBytesRead += currentBytesTransferSize;
                destinationByteBuffer.put(copyBuffer, 0, currentBytesTransferSize);

                if (Thread.currentThread().isInterrupted()) {
                    DRMAgentLogger.v("StreamBufferUtils", "Have been interrupted, will bail");
                    throw new InterruptedException("Interrupted after " + totalBytesRead + " byte(s)");
                }

                // The next chunk is bounded by what is left of lengthToRead. For
                // example, lengthToRead 200000 after 131072 bytes allows a read of up to 68928.
                lengthToRead_ = lengthToRead - totalBytesRead;
                if (lengthToRead_ >= 131072) {
                    lengthToRead_ = 131072;
                }
                currentBytesTransferSize = inputStream.read(copyBuffer, 0, lengthToRead_);
            }
        } finally {
            // Released even when a read, put or interrupt throws; the array is not touched
            // afterwards.
            ObjectPool.getByteArrayPool().release(copyBuffer);
        }
        // Reached when the stream ends before lengthToRead bytes have been read.
        if (totalBytesRead != lengthToRead) {
            DRMAgentLogger.e("StreamBufferUtils", "Mismatch in data");
            throw new DRMAgentException(
                    "Mismatch in read data: " + totalBytesRead + " != " + lengthToRead, DRMError.IO_ERROR);
        }

        DRMAgentLogger.v("StreamBufferUtils", "Reading completed: %d byte(s) in %d millisecond(s)",
                totalBytesRead, System.currentTimeMillis() - startTime);
        return totalBytesRead;
    }

    /**
     * Copy <lengthToCopy> number of bytes into <outputStream>, read from <inputBuffer>
     * Does not use mark() nor reset() on <inputBuffer>
     */
    public static long copyFromBuffer(ByteBuffer inputBuffer, int lengthToCopy, OutputStream outputStream) throws InterruptedException, IOException {
        // A fixed chunk size here, independent of the input buffer's size.
        final int bufferSize = 131072;

        final byte[] copyBuffer = ObjectPool.getByteArrayPool().obtainSized(bufferSize);
        DRMAgentLogger.v("StreamBufferUtils",
                "Starting copying " + (lengthToCopy == 0 ? "all" : lengthToCopy) + " byte(s) using buffer size " + bufferSize);

        final long startTime = System.currentTimeMillis();
        long totalBytesRead = 0L;
        int currentBytesTransferSize;

        if (lengthToCopy == 0) {
            // Zero means remaining(), the content from the current position up to the
            // limit.
            lengthToCopy = inputBuffer.remaining();
        }

        try {
            while (totalBytesRead != lengthToCopy) {
                // Example: 300000 bytes to copy are moved as 131072, 131072 and 37856. get throws
                // BufferUnderflowException if fewer bytes remain than requested.
                currentBytesTransferSize = Math.min(bufferSize, (int) (lengthToCopy - totalBytesRead));
                inputBuffer.get(copyBuffer, 0, currentBytesTransferSize);

                // The check runs after get and before write, so on interrupt the buffer position
                // has already passed a chunk that is never written.
                if (Thread.currentThread().isInterrupted()) {
                    DRMAgentLogger.v("StreamBufferUtils", "Have been interrupted, will bail");
                    throw new InterruptedException("Interrupted after " + totalBytesRead + " byte(s)");
                }

                outputStream.write(copyBuffer, 0, currentBytesTransferSize);
                totalBytesRead += currentBytesTransferSize;
            }
            outputStream.flush();
        } catch (InterruptedIOException e) {
            // InterruptedIOException extends IOException, so it must be caught before the general
            // IOException handler below.
            Thread.currentThread().interrupt();
            DRMAgentLogger.e("StreamBufferUtils", "Interrupted while copying streams: " + e.getMessage());
            throw new DRMAgentException("Interrupted while copying streams: " + e.getMessage(), DRMError.INTERRUPTED);
        } catch (IOException e) {
            DRMAgentLogger.e("StreamBufferUtils", "Error copying streams: " + e.getMessage());
            throw e;
        } finally {
            ObjectPool.getByteArrayPool().release(copyBuffer);
            outputStream.flush();
        }

        final long timeUsed = System.currentTimeMillis() - startTime;
        DRMAgentLogger.v("StreamBufferUtils", "Copying completed: %d byte(s) in %d millisecond(s)", totalBytesRead, timeUsed);
        return totalBytesRead;
    }

    /**
     * Copies bytes, read from <inputStream>, into <outputStream>.
     *
     * @param lengthToCopy The number of bytes to copy, or 0 to copy all available bytes.
     * @param bufferSize Size of buffer
     *
     * @return total number of bytes that were successfully copied
     */

    public static long copyStream(InputStream inputStream, OutputStream outputStream, int lengthToCopy, int bufferSize) throws IOException, InterruptedException {
        // Unlike readIntoBuffer, a stream that ends early is not an error here; the count actually
        // copied is returned.
        DRMAgentLogger.v("StreamBufferUtils",
                "Starting copying " + (lengthToCopy == 0 ? "all" : lengthToCopy) + " byte(s) using buffer size " + bufferSize);

        final long startTime = System.currentTimeMillis();
        long totalBytesRead = 0L;
        int currentBytesTransferSize;
        int lengthToCopy_ = lengthToCopy;
        // A requested length smaller than bufferSize shrinks the reads so that nothing past that
        // length is consumed from the stream.
        if (lengthToCopy_ > 0 && lengthToCopy_ < bufferSize) {
            bufferSize = lengthToCopy_;
        }

        final byte[] copyBuffer = ObjectPool.getByteArrayPool().obtainSized(bufferSize);

        try {
            currentBytesTransferSize = inputStream.read(copyBuffer, 0, bufferSize);

            while (currentBytesTransferSize != -1) {
                outputStream.write(copyBuffer, 0, currentBytesTransferSize);
                totalBytesRead += currentBytesTransferSize;

                // A negative lengthToCopy behaves like 0, because every length test here checks
                // for a value above 0.
                if ((lengthToCopy > 0) && (totalBytesRead == lengthToCopy)) {
                    break;
                }

                if (Thread.currentThread().isInterrupted()) {
                    DRMAgentLogger.v("StreamBufferUtils", "Have been interrupted, will bail");
                    throw new InterruptedException("Interrupted after " + totalBytesRead + " byte(s)");
                }
                if (lengthToCopy_ > 0) {
                    // Example: lengthToCopy 10000 with bufferSize 4096 reads 4096, 4096, then
                    // 1808, and the loop breaks at 10000.
                    bufferSize = (lengthToCopy_ - totalBytesRead < bufferSize) ? (int) (lengthToCopy_ - totalBytesRead) : bufferSize;
                }
                currentBytesTransferSize = inputStream.read(copyBuffer, 0, bufferSize);
            }
        } catch (InterruptedIOException e) {
            Thread.currentThread().interrupt();
            DRMAgentLogger.e("StreamBufferUtils", "Interrupted while copying streams: " + e.getMessage());
            throw new DRMAgentException("Interrupted while copying streams: " + e.getMessage(), DRMError.INTERRUPTED);
        } catch (IOException e) {
            DRMAgentLogger.e("StreamBufferUtils", "Error copying streams: " + e.getMessage());
            throw e;
        } finally {
            ObjectPool.getByteArrayPool().release(copyBuffer);
            outputStream.flush();
        }

        final long endTime = System.currentTimeMillis();
        DRMAgentLogger.v("StreamBufferUtils", "Copying completed: " + totalBytesRead + " byte(s) in " + (endTime - startTime) + " millisecond(s)");

        return totalBytesRead;
    }

}
