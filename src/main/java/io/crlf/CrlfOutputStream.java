package io.crlf;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that provides CRLF line separator support.
 */
public class CrlfOutputStream extends FilterOutputStream {

    public static final byte[] CRLF = {13, 10};
    public static final byte[] LF = {10};
    public static final byte[] TRAILING_LF = {10};

    /** Number of bytes written so far to the underlying stream. */
    private long bytesWritten = 0;

    /**
     * Starts false, so writeNewlineIfNeeded on a fresh stream writes an LF.
     */
    private boolean atLineStart = false;

    /**
     * Creates a new output stream to write data to the specified
     * underlying output stream.
     *
     * @param   out   the underlying output stream, to be saved for later
     *                use.
     * @see     java.io.FilterOutputStream#out
     */
    public CrlfOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Gets the number of bytes written so far to the target OutputStream
     *
     * @return the number of bytes written
     */
    public long getBytesWritten() {
        return bytesWritten;
    }

    public boolean isAtLineStart() {
        return atLineStart;
    }

    public void setAtLineStart(boolean atLineStart) {
        this.atLineStart = atLineStart;
    }

    /**
     * Leaves atLineStart false, because the write clears it.
     */
    public void writeCrlf() throws IOException {
        write(CRLF);
    }


    /**
     * Ends an unfinished line with a bare LF rather than CRLF.
     */
    public void writeNewlineIfNeeded() throws IOException {
        if (!isAtLineStart()) {
            // The flag is set after the write, since every write clears it.
            write(TRAILING_LF);
            setAtLineStart(true);
        }
    }
    /**
     * Writes the specified byte to this output stream.
     *
     * @param   b   the <code>byte</code>.
     * @throws  IOException  if an I/O error occurs.
     */
    @Override
    public void write(int b) throws IOException {
        // Every write clears the flag, even one ending in a newline byte.
        setAtLineStart(false);
        out.write(b);
        bytesWritten++;
    }

    /**
     * Writes <code>len</code> bytes from the specified
     * byte array starting at offset <code>off</code> to
     * the underlying output stream in one call.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @throws  IOException  if an I/O error occurs.
     * @see #write(int)
     */
    @Override
    public void write(byte b[], int off, int len) throws IOException {
        // Passes the whole range in one call instead of FilterOutputStream's byte-by-byte default.
        setAtLineStart(false);
        out.write(b, off, len);
        // Counted only after the underlying write returns; a throwing write adds nothing.
        bytesWritten += len;
    }

}
