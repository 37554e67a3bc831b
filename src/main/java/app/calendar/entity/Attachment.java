package app.calendar.entity;

/**
 * Representation of an attachment on the client side.
 */
public interface Attachment {

    /**
     * The size of the attachment.
     */
    public long getSize();

    /**
     * The file name of the attachment.
     */
    public String getFileName();

    /**
     * Return the linked URl of an externally stored attachment.
     * @return the url
     */
    public String getUrl();
}
