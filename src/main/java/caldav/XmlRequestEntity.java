/*
 * Wraps a MIME component as a repeatable, non-chunked HTTP entity. writeTo writes the body
 * straight to the output; getContentLength finds the size by writing the whole body once into a
 * stream that only counts bytes, and caches the result.
 */
package caldav;

import norvavo.parser.MimeComponent;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * {@link HttpEntity} wrapper for a {@link MimeComponent}.
 */
public class XmlRequestEntity implements HttpEntity {

    private final MimeComponent body;
    private int contentLength = 0;

    public XmlRequestEntity(final MimeComponent body) {
        this.body = body;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        // Zero means not yet counted, so an empty body or a failed count is counted again on every
        // call.
        if(contentLength == 0) {
            // count the bytes by writing the body to a counting stream
            CountingOutputStream cos = new CountingOutputStream();
            try {
                this.body.write(cos);
                this.contentLength = cos.count;
            } catch (IOException ioe) {
                // On failure the length stays 0 and is returned.
                ioe.printStackTrace();
            }
        }
        return this.contentLength;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-type", this.body.getName());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() {
        return null;
    }

    @Override
    public void writeTo(final OutputStream output) throws IOException {
        // Buffering batches the body's writes; the flush pushes the buffered bytes into the
        // caller's stream, which is not closed here.
        BufferedOutputStream bos = new BufferedOutputStream(output);
        this.body.write(bos);
        bos.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void consumeContent() {
        // no need to consume
    }

    /**
     * Discards all data; write(byte[], int, int) falls back to write(int) per byte, so every write
     * path adds to count.
     */
    class CountingOutputStream extends OutputStream {
        int count = 0;
        @Override
        public void write(int b) {
            count++;
        }

        @Override
        public void write(byte[] buffer) {
            count += buffer.length;
        }
    }
}
