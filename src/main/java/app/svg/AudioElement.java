/*
 * Holds one audio reference (url, mime type, playback level and local file path) and writes it as
 * an <audio> tag. loadResources asks modelCallback to map the url to a local file and stores that
 * path. selectWithin reports the url and path only once that file exists on disk. The mime type
 * defaults to "audio/3gpp" and the level to 1.
 */
package app.svg;

import app.annotation.ToolType;
import app.board.CompletionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AudioElement extends SvgElement {
    private float audioLevel = 1.0f;
    private String url = null;
    private String mimeType = "audio/3gpp";
    /**
     * Null until copyFrom or the loadResources callback sets it.
     */
    private String filePath = null;

    /**
     * Gets file path.
     *
     * @return the file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets audio level.
     */
    public void setAudioLevel(float audioLevel) {
        this.audioLevel = audioLevel;
    }

    /**
     * Sets url.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Sets mime type.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Gets mime type.
     *
     * @return the mime type
     */
    public String getMimeType() {
        return this.mimeType;
    }


    @Override
    public ElementType getType() {
        return ElementType.svgAudio;
    }

    @Override
    public void copyFrom(SvgElement svgElement) {
        // The four audio fields are copied only from another AudioElement. For any other source,
        // only super.copyFrom applies.
        super.copyFrom(svgElement);
        if (svgElement instanceof AudioElement) {
            AudioElement audioElement = (AudioElement) svgElement;
            this.mimeType = audioElement.mimeType;
            this.url = audioElement.url;
            this.audioLevel = audioElement.audioLevel;
            this.filePath = audioElement.filePath;
        }
    }

    @Override
    public boolean selectWithin(ArrayList urls, ArrayList filePaths) {
        // Null lists are left untouched. Otherwise both lists are cleared before the checks, so a
        // false result after this point leaves them empty and a true one leaves exactly one entry
        // in each.
        if (urls == null || filePaths == null) {
            return false;
        }
        urls.clear();
        filePaths.clear();
        if (this.filePath == null || this.url == null || !new File(this.filePath).exists()) {
            return false;
        }
        urls.add(this.url);
        filePaths.add(this.filePath);
        return true;
    }

    @Override
    public ToolType getKind() {
        return ToolType.None;
    }

    public String getAttributesString() {
        if (this.attributes == null || this.attributes.size() == 0) {
            return "";
        }
        // These keys are taken out of the stored map itself, not a copy. type and xlink:href are
        // written by getTagBody from the fields, so keeping them here would put them in the tag
        // twice.
        this.attributes.remove("x");
        this.attributes.remove("y");
        this.attributes.remove("type");
        this.attributes.remove("xlink:href");
        if (this.attributes.size() == 0) {
            return "";
        }
        boolean isFirst = true;
        StringBuffer stringBuffer = new StringBuffer();
        Iterator it = this.attributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            String value = (String) entry.getValue();
            // The first pair gets a leading space and every pair a trailing one, e.g. {view: "a"}
            // gives ` view="a" `. Pair order follows the map's iteration order.
            if (isFirst) {
                isFirst = false;
                stringBuffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                stringBuffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public String getTagBody() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<audio ");
        String attributesString = getAttributesString();
        if (attributesString.length() > 0) {
            stringBuffer.append(attributesString);
        }
        // An id is written only when it is non-empty and the attribute map holds no id of its own.
        if (getElementId() != null && getElementId().length() > 0 && !this.getAttributes().containsKey("id")) {
            stringBuffer.append(" id=\"");
            stringBuffer.append(getElementId());
            stringBuffer.append("\" ");
        }
        // With no id of its own, playback is tied to a click on the parent, e.g. parent "b1" gives
        // begin="b1.click".
        if (getElementId() == null && getParent() != null && getParent().getElementId() != null) {
            stringBuffer.append("begin=\"").append(getParent().getElementId()).append(".click\" ");
        }
        // The float is appended as Java prints it, so the default level gives "1.0".
        stringBuffer.append("audio-level=\"").append(this.audioLevel).append("\" ");
        stringBuffer.append(String.format(Locale.US, "type=\"%s\" ", getMimeType()));
        // A null url is written as an empty href.
        stringBuffer.append(String.format(Locale.US, "xlink:href=\"%s\" ", getUrl() != null ? getUrl() : ""));
        stringBuffer.append(" />");
        return stringBuffer.toString();
    }

    @Override
    public void loadResources(final CompletionListener completionListener) {
        // Without a modelCallback, nothing is fetched and completionListener is never called.
        if (this.modelCallback != null) {
            this.modelCallback.fetchResourcePath(this.getUniqueId(), this.url, new CompletionListener() {

                public void applyFilePath(String path) {
                    filePath = path;
                    completionListener.onCompleted(null);
                }

                @Override
                public void onStatus(int code, String message) {
                    // A status report leaves filePath unchanged but still completes the caller's
                    // listener, so both paths end in onCompleted(null).
                    completionListener.onCompleted(null);
                }

                @Override
                public void onCompleted(Object result) {
                    // The result is cast to String and stored as the file path, so a null result
                    // clears filePath.
                    this.applyFilePath((String) result);
                }
            });
        }
    }
}
