/*
 * Presents text that a loader function returns one chunk at a time, for indices 0 up to
 * manifest.parts minus one, as a single Reader. Each read call uses up the current chunk before it
 * asks the loader for the next one. Each chunk's UTF-8 byte count is added to a running total, and
 * end of stream is reported only once every part has been loaded and that total equals
 * manifest.bytes.
 */
package app.call;

import kotlin.jvm.functions.Function1;

import java.io.Reader;

/** Reads text stored as numbered chunks, checking chunk sizes against the manifest. */
public final class ChunkedStringReader extends Reader {
    public final Manifest manifest;
    public final Function1 chunkLoader;
    /**
     * Position within chunk. When it equals chunk.length(), the chunk is used up, so the starting
     * state of 0 against an empty chunk makes the first read load chunk 0.
     */
    public int offset = 0;
    public int chunkIndex = 0;
    public long bytesRead = 0;
    public boolean closed = false;
    public String chunk = "";

    public ChunkedStringReader(Manifest manifest, Function1 chunkLoader) {
        this.manifest = manifest;
        this.chunkLoader = chunkLoader;
    }

    @Override // java.io.Reader, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        this.chunk = "";
        this.closed = true;
    }

    @Override // java.io.Reader
    public final int read(char[] buffer, int off, int len) {
        if (this.closed) {
            throw new IllegalStateException("reader_closed");
        }
        if (off < 0 || len < 0 || off > buffer.length - len) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        // This is a loop rather than an if, so an empty chunk is passed over and the next one is
        // loaded in the same call.
        while (this.offset == this.chunk.length()) {
            this.chunk = "";
            this.offset = 0;
            int index = this.chunkIndex;
            Manifest manifest = this.manifest;
            if (index == manifest.parts) {
                if (this.bytesRead != manifest.bytes) {
                    throw new StorageReadException("chunk_bytes_mismatch");
                }
                return -1;
            }
            // The index moves on before the load, so a chunk that is missing or too large is not
            // retried by a later read.
            this.chunkIndex = index + 1;
            String next = (String) this.chunkLoader.invoke(Integer.valueOf(index));
            if (next == null) {
                throw new StorageReadException("chunk_missing");
            }
            int byteLength = GenerationHeaderParser.utf8ByteCount(next);
            if (byteLength > 262144) {
                throw new StorageReadException("chunk_too_large");
            }
            long total = this.bytesRead + byteLength;
            this.bytesRead = total;
            // Checked after every chunk, so an excess fails as soon as it appears; a shortfall is
            // only caught at end of stream.
            if (total > this.manifest.bytes) {
                throw new StorageReadException("chunk_bytes_mismatch");
            }
            this.chunk = next;
        }
        // Never copies past the end of the current chunk: with len 100, a 30-char chunk and offset
        // 10, the call returns 20.
        int count = Math.min(len, this.chunk.length() - this.offset);
        this.chunk.getChars(this.offset, count + this.offset, buffer, off);
        this.offset += count;
        return count;
    }
}
