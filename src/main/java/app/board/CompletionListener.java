package app.board;

/**
 * onCompleted passes the result the caller produced, typed by T.
 */
public interface CompletionListener<T> {
    public void onCompleted(T result);
    public void onStatus(int code, String status);
}
