/*
 * Carries a bubble or voice tag's type, resource index, flip state, text, voice path and id on top
 * of the text styling inherited from TextTagData, and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same sixteen fields in one fixed
 * order, and CREATOR rebuilds instances through that constructor. parseTagId fills the type, index
 * and flip flag from the tag id.
 */
package app.annotation;

import android.os.Parcel;
import android.os.Parcelable;

public class BubbleTagData extends TextTagData implements Parcelable {
    public boolean isBubble;
    public boolean isVoice;
    public int resId;
    public int resIndex;
    public boolean isFlip;
    public String textString;
    public String voicePath;
    public String tagId;

    /**
     * These four switches start true and are not written to the Parcel, so an instance rebuilt
     * from one has all four true.
     */
    private boolean glowEnabled = true;
    private boolean shadowEnabled = true;
    private boolean strokeEnabled = true;
    private boolean blurEnabled = true;

    public BubbleTagData(boolean isBubble) {
        this.isBubble = isBubble;
    }

    /**
     * Parcel data carries no field names, so these reads must follow writeToParcel's order
     * exactly; a field added or moved on one side only shifts every later value.
     */
    public BubbleTagData(Parcel in) {
        isBubble = in.readByte() != 0;
        isVoice = in.readByte() != 0;
        isFlip = in.readByte() != 0;
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        resId = in.readInt();
        resIndex = in.readInt();
        // readValue returns a boxed Integer or null, so a null color written with writeValue comes
        // back as null.
        fontColor = (Integer) in.readValue(null);
        outlineColor = (Integer) in.readValue(null);
        textString = in.readString();
        voicePath = in.readString();
        tagId = in.readString();
        fontName = in.readString();
        align = in.readString();
        fontSize = in.readFloat();
        outlineWidth = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isBubble ? 1 : 0));
        dest.writeByte((byte) (isVoice ? 1 : 0));
        dest.writeByte((byte) (isFlip ? 1 : 0));
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeInt(resId);
        dest.writeInt(resIndex);
        dest.writeValue(fontColor);
        dest.writeValue(outlineColor);
        dest.writeString(textString);
        dest.writeString(voicePath);
        dest.writeString(tagId);
        dest.writeString(fontName);
        dest.writeString(align);
        dest.writeFloat(fontSize);
        dest.writeFloat(outlineWidth);
    }

    @Override
    public String toString() {
        return "BubbleTagData{" +
                "mIsBubble=" + isBubble +
                ", mIsVoice=" + isVoice +
                ", mResId=" + resId +
                ", mResIndex=" + resIndex +
                ", mIsFlip=" + isFlip +
                ", mTextString='" + textString + '\'' +
                ", mVoicePath='" + voicePath + '\'' +
                ", mId='" + tagId + '\'' +
                ", mFontName='" + fontName + '\'' +
                ", mAlign='" + align + '\'' +
                ", mIsFontBold=" + bold +
                ", mIsFontItalic=" + italic +
                ", mOutlineColor=" + outlineColor +
                ", mFontColor=" + fontColor +
                ", mFontSize=" + fontSize +
                '}';
    }

    public static final Creator<BubbleTagData> CREATOR = new
            Creator<BubbleTagData>() {
                public BubbleTagData createFromParcel(Parcel in) {
                    return new BubbleTagData(in);
                }

                public BubbleTagData[] newArray(int size) {
                    return new BubbleTagData[size];
                }
            };

    /**
     * Does nothing when tagId is null. For "audioBubble_3_1" it sets isBubble true, isVoice false,
     * resIndex 3 and isFlip true, and leaves resId alone; a type other than the two named leaves
     * both flags false. An id with fewer than three parts throws ArrayIndexOutOfBoundsException,
     * and a non-numeric index throws NumberFormatException.
     */
    public void parseTagId() {
        if (tagId != null) {
            String[] elements = tagId.split("_");

            // tag id format: <type>_<resIndex>_<flip>
            isBubble = (elements[0].equals("audioBubble"));
            isVoice = (elements[0].equals("audioTag"));
            resIndex = Integer.parseInt(elements[1]);
            isFlip = elements[2].equals("1");
        }
    }
}
