package app.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The children list is a CopyOnWriteArrayList, so it can be iterated while other code adds
 * elements. Each add copies the backing array.
 */
public class SvgContainer implements Serializable
{
    //child elements of the container node
    private List children = new CopyOnWriteArrayList();

    //x offset of the visible area
    private float offsetX;

    //y offset of the visible area
    private float offsetY;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

    /**
     * Set method for the x offset of the visible area
     *
     * @param offsetX The offset X
     */
    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    /**
     * Set method for the y offset of the visible area
     *
     * @param offsetY The offset Y
     */
    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    /**
     * Add child svg element
     *
     * @param child The child element
     */
    public void addChild (SvgElement child)
    {
        children.add(child);

    }

    /**
     * Getter method for the list containing child elements of this container
     * @return the child elements
     */
    public List getChildren()
    {
        // This returns the live list, so changes made through it change the container.
        return children;
    }

    /**
     * Passes the hidden flag on to every element contained in this container.
     * @param hidden the hidden flag for all elements
     */
    public void setSelected(boolean hidden) {

        // This sets hidden, not selected, on every child. For SvgImage, setHidden(false) also
        // releases the cached bitmap. A list entry that is not an SvgElement throws
        // ClassCastException.
        for (SvgElement element : (List<SvgElement>)children)
        {
            element.setHidden(hidden);
        }
    }
}
