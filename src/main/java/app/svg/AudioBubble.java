/*
 * Groups a bubble's child elements so they move and draw together, and derives a BubbleTagData
 * from its first TextArea and AudioElement children. getConfig is rebuilt from the element id and
 * the children on each call, and both getTagBody and getLayer depend on it, so a change to the id
 * or children changes the written tag and the layer.
 */
package app.svg;

import android.graphics.Canvas;

import app.annotation.BubbleTagData;
import app.annotation.ToolType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioBubble extends SvgGroup {

    /**
     * Matches the exact class, so a subclass of cls is not found. Returns the first match. A null
     * child list is replaced by an empty one and null is returned.
     */
    public SvgElement findChild(Class cls) {
        if (this.getChildren() == null) {
            this.setChildren(new ArrayList());
            return null;
        }
        for (SvgElement svgElement : (List<SvgElement>) this.getChildren()) {
            if (svgElement.getClass() == cls) {
                return svgElement;
            }
        }
        return null;
    }

    @Override
    public void translate(float dx, float dy) {
        // The group offset and every child move by the same amount, so children stay in place
        // relative to the group.
        this.offset.x += dx;
        this.offset.y += dy;
        for (SvgElement svgElement : (List<SvgElement>) this.getChildren()) {
            svgElement.translate(dx, dy);
        }
    }

    @Override
    public void render(Canvas canvas) {
        drawChildren(canvas, true);
    }


    @Override
    public ToolType getKind() {
        return ToolType.AudioBubble;
    }

    public void setBubbleRadius(float bubbleRadius) {
        this.bubbleRadius = bubbleRadius;
    }

    public BubbleTagData getConfig() {
        // parseTagId runs before isVoice and isBubble are read by getTagBody and getLayer. Text
        // settings come from the TextArea child: fill becomes the font colour, stroke the outline,
        // and a null textAlign falls back to "center". A missing child leaves those fields as the
        // constructor set them.
        BubbleTagData bubbleTagData = new BubbleTagData(true);
        bubbleTagData.tagId = this.getElementId();
        bubbleTagData.parseTagId();
        TextArea textArea = (TextArea) findChild(TextArea.class);
        if (textArea != null) {
            bubbleTagData.textString = textArea.getText();
            bubbleTagData.fontColor = textArea.getFill();
            bubbleTagData.outlineColor = textArea.getStroke();
            bubbleTagData.bold = textArea.isBold();
            bubbleTagData.italic = textArea.isItalic();
            bubbleTagData.fontName = textArea.fontFamily;
            bubbleTagData.fontSize = textArea.getFontSize();
            bubbleTagData.align = textArea.textAlign != null ? textArea.textAlign : "center";
            bubbleTagData.outlineWidth = textArea.getStrokeWidth();
        }
        AudioElement audioElement = (AudioElement) findChild(AudioElement.class);
        if (audioElement != null) {
            bubbleTagData.voicePath = audioElement.getFilePath();
        }
        return bubbleTagData;
    }

    @Override
    public String getTagBody() {
        BubbleTagData config = this.getConfig();
        // Only a tag that is neither voice nor bubble gets a view attribute, e.g. id "b1" gives
        // view="b1.click". The attribute map is created first if it is null.
        if (!config.isVoice && !config.isBubble) {
            if (this.attributes == null) {
                this.attributes = new HashMap();
            }
            this.attributes.put("view", this.getElementId() + ".click");
        }
        return super.getTagBody();
    }


    @Override
    public int getLayer() {
        BubbleTagData config = this.getConfig();
        // Bubbles go to layer 0, voice tags to 40 and all others to 50.
        if (!config.isBubble) {
            return config.isVoice ? 40 : 50;
        } else {
            return 0;
        }
    }

    private float bubbleRadius = 50.0F;
}
