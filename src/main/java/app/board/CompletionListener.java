package app.board;

/**
 * onCompleted passes an untyped Object, so receivers must cast it to whatever the caller produced.
 */
public interface CompletionListener {
    public void onCompleted(Object result);
    public void onStatus(int code, String status);
}
