/*
 * Requests data by URL, with the result sent to a CompletionListener.
 */
package app.board;

public interface DataCallback {
    public void requestData(String url, CompletionListener listener);
    public void cleanup();
}
