/*
 * Holds the drawing settings (tool, pen color, thickness, opacity, fill and font) together with
 * document context: owner, current user, users by id, named flags, placeholder labels, checkbox
 * image paths, scale and bounds. Callers share one instance through getInstance, and every setter
 * overwrites that shared state with no locking. reset puts the pen and text settings back to fixed
 * defaults, some read from colorPalette, and the private constructor runs it once.
 */
package app.annotation;

import android.graphics.RectF;

import binder.entity.Person;

import java.util.Map;

public class DrawStyle {

    /**
     * Packed color ints that reset reads by index, using entries 2, 3 and 6, so the array needs at
     * least seven entries and reordering it changes those defaults.
     */
    public final static int[] colorPalette = new int[]{
            -14671840, -13421722,
            -65536, -16750882,
            -26368, -16724992,
            -256,
    };

    /**
     * Built eagerly when the class loads, so getInstance never returns null and reset has already
     * run before any caller sees the instance.
     */
    private static DrawStyle instance = new DrawStyle();

    public static DrawStyle getInstance() {
        return instance;
    }

    private int permissionMode = 0;

    private ToolType tool = ToolType.None;

    private int thickness;

    private int opacity;

    private int color;

    private int fillColor;

    private Person owner;
    private String fontName;
    private int textColor;
    private int fontSize;

    private String textBlockLabel;
    private String signatureLabel;
    private String textFieldLabel;
    private String dateFieldLabel;
    private Person currentUser;
    private float lineSpacing;
    private String uncheckedImagePath;
    private float lineWidth;
    private String checkedImagePath;
    private String resourceFolder;

    /**
     * Starts at 0 and is not touched by reset, so it stays 0 until setScale is called.
     */
    private float scale;

    private RectF bounds;

    private boolean dirty = false;

    /**
     * Raw maps: isFlagSet casts each looked-up value to Boolean and getUserById casts to Person,
     * so a value of another type throws ClassCastException at lookup.
     */
    private Map flags;

    private Map users;

    /**
     * default parameter for pens, text and shapes
     */

    private DrawStyle() {
        reset();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Person getOwner() {
        return owner;
    }

    public void setTool(ToolType tool) {
        this.tool = tool;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Sets opacity 4, tool None, fill color 9 and font "SANS_SERIF" at size 19, takes color,
     * thickness and text color from palette entries 2, 3 and 6, and clears dirty. Owner, users,
     * flags, labels, paths, scale, bounds and permission mode keep their values.
     */
    public void reset() {
        setOpacity(4);
        setTool(ToolType.None);

        int[] palette = DrawStyle.colorPalette;

        setThickness(palette[3]);
        setColor(palette[2]);
        setFillColor(9);

        setFontName("SANS_SERIF");
        setFontSize(19);
        setTextColor(palette[6]);
        dirty = false;

    }

    public int getPermissionMode() {
        return permissionMode;
    }

    public Person getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Person currentUser) {
        this.currentUser = currentUser;
    }

    public String getSignatureLabel() {
        return signatureLabel;
    }

    public String getTextBlockLabel() {
        return textBlockLabel;
    }

    public String getTextFieldLabel() {
        return textFieldLabel;
    }

    public String getDateFieldLabel() {
        return dateFieldLabel;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public String getUncheckedImagePath() {
        return uncheckedImagePath;
    }

    public String getCheckedImagePath() {
        return checkedImagePath;
    }

    public String getResourceFolder() {
        return resourceFolder;
    }

    /**
     * Returns false when flags is unset or has no such key. A key mapped to null makes flag null,
     * and returning it unboxes to a NullPointerException.
     */
    public boolean isFlagSet(String flagName) {
        Boolean flag = false;
        if (flags != null && flags.containsKey(flagName)) {
            flag = (Boolean) flags.get(flagName);
        }
        return flag;
    }

    /**
     * Returns null when users is unset or has no entry for the id.
     */
    public Person getUserById(String userId) {
        // A key present but mapped to null also yields null, so callers cannot tell that case from
        // a missing entry.
        Person result = null;
        if (users != null && users.containsKey(userId)) {
            result = (Person) users.get(userId);
        }
        return result;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Keeps the caller's RectF object itself, so later changes to that rectangle show through
     * getBounds.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * The permission mode: 0 annotate, 1 and 4 prepare sign fields, 2 sign, 3 read only.
     */
    public void setPermissionMode(int permissionMode) {
        this.permissionMode = permissionMode;
    }

    /**
     * The owner of the document.
     */
    public void setOwner(Person owner) {
        this.owner = owner;
    }

    /**
     * The users by id, as getUserById finds them.
     */
    public void setUsers(Map users) {
        this.users = users;
    }

    /**
     * The placeholder label of layer 60 sign fields.
     */
    public void setSignatureLabel(String signatureLabel) {
        this.signatureLabel = signatureLabel;
    }

    /**
     * The placeholder label of layer 70 sign fields.
     */
    public void setTextBlockLabel(String textBlockLabel) {
        this.textBlockLabel = textBlockLabel;
    }

    /**
     * The placeholder label of layer 90 text fields.
     */
    public void setTextFieldLabel(String textFieldLabel) {
        this.textFieldLabel = textFieldLabel;
    }

    /**
     * The placeholder label of layer 80 date fields.
     */
    public void setDateFieldLabel(String dateFieldLabel) {
        this.dateFieldLabel = dateFieldLabel;
    }

    /**
     * The image path of an unchecked checkbox.
     */
    public void setUncheckedImagePath(String uncheckedImagePath) {
        this.uncheckedImagePath = uncheckedImagePath;
    }

    /**
     * The image path of a checked checkbox.
     */
    public void setCheckedImagePath(String checkedImagePath) {
        this.checkedImagePath = checkedImagePath;
    }

    /**
     * The folder of resource files.
     */
    public void setResourceFolder(String resourceFolder) {
        this.resourceFolder = resourceFolder;
    }

    /**
     * Named boolean flags, as isFlagSet reads them.
     */
    public void setFlags(Map flags) {
        this.flags = flags;
    }

    /**
     * The stroke width of new elements.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
