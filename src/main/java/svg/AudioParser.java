/*
 * Fills an audio element from the current start tag: shared id, style and attributes first, then
 * audio level, URL and MIME type, with a missing level becoming 0.
 */
package svg;

import app.svg.AudioElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理AUDIO标签的SvgAudio的创建
 */

public abstract class AudioParser extends ParserBase {
    public static void parseAudio(XmlPullParser parser, AudioElement audio) {
        ElementParser.parseCommon(parser, audio);
        audio.setAudioLevel(ParserBase.getFloatAttributeOrZero(parser, "audio-level"));
        // xlink:href wins over plain href; when neither exists the URL setter is not called at
        // all.
        if (ParserBase.getAttribute(parser, "xlink:href") != null)
            audio.setUrl(ParserBase.getAttribute(parser, "xlink:href"));
        else if (ParserBase.getAttribute(parser, "href") != null)
            audio.setUrl(ParserBase.getAttribute(parser, "href"));
        audio.setMimeType(ParserBase.getAttribute(parser, "type"));
    }
}
