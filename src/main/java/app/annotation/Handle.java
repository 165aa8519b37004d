package app.annotation;

/**
 * A grip of a shape; Shape.getHandle returns none.
 */
public class Handle {
}
