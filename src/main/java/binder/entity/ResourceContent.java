/*
 * Reads a resource's content length and MIME type from the SDK; Page.isGif uses the type.
 */
package binder.entity;

/**
 * resource content.
 */
public class ResourceContent extends EntityBase {

    /**
     * get content length.
     *
     */
    public long getContentLength() {
        return super.getLongProperty("content_length");
    }

    public String getContentType() {
        return super.getStringProperty("content_type");
    }
}
