package binder.entity;

/**
 * Annotation
 */
public class Annotation extends ActorEntity {


    public Annotation() {
    }

    /**
     * position comment index
     *
     */
    public int getPositionCommentIndex() {
        // Values are stored as longs and narrowed to int; anything outside int range wraps.
        return (int)super.getLongProperty("position_comment_index");
    }

    /**
     * get the X.
     *
     */
    public int getX() {
        return (int)super.getLongProperty("x");
    }

    /**
     * get the Y.
     *
     */
    public int getY() {
        return (int)super.getLongProperty("y");
    }
}
