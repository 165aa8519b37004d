/*
 * Presents one page's image and its vector elements to an ImageElementView, and passes element
 * edits on to a RemoteApi repository. bindPage creates and subscribes the repository, and
 * attachView then loads elements and position comments through it, so bindPage must run before
 * attachView, and attachContext must run before startPresenting reaches the Wi-Fi check for GIF
 * pages. Repository pushes arrive through the ListOperations callbacks, which keep elementsById
 * and svgTagsById in step and then forward the changes to the view. Edits and deletes check the
 * network, branch on element type and the DrawStyle permission mode, and report to the caller's
 * CompletionListener, with failures going through handleError.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.util.Log;

import binder.entity.EntityBase;
import binder.entity.Page;
import binder.entity.PendingResource;
import binder.entity.Resource;

import app.annotation.DrawStyle;
import app.board.CompletionListener;
import app.board.PageElementRepository;
import app.board.RemoteApi;

import cyvevia.BinderSdkHolder;
import util.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Serves both as the page presenter and as the listener the repository calls back; bindPage hands
 * itself to the repository for that.
 */
public class ImageElementPresenter implements ImagePagePresenter, RemoteApi.ListOperations {

    private static final String TAG = ImagePagePresenter.class.getSimpleName();

    /**
     * Created by bindPage and released by cleanup; retrieveElements, updateElement and
     * deleteElement call it, so they need bindPage to have run first.
     */
    private RemoteApi manager;

    /**
     * Set by attachView and cleared by unbind; most callbacks check it for null because repository
     * replies can arrive after unbind.
     */
    private ImageElementView view;

    /**
     * Read only by isWifiConnected.
     */
    private Context context;

    /**
     * Not null once bindPage has run, since a null page is replaced by an empty Page.
     */
    private Page pageSource;

    /**
     * Path from the last successful background or original image load, reused by onResume; stays
     * null until a load succeeds.
     */
    private String lastImagePath;

    /**
     * Maps item id to the Resource last received for it; updateElement, deleteElement and
     * fetchResourcePath look elements up here.
     */
    private Map elementsById = new HashMap();
    /**
     * Maps item id to the svg tag last stored for that element, so onElementsUpdated can skip
     * updates whose tag did not change.
     */
    private Map svgTagsById = new HashMap();

    @Override
    public void bindPage(Page page) {
        // A null page is swapped for an empty Page so that startPresenting and onResume can read
        // page fields without null checks.
        pageSource = page;
        if (pageSource == null)
            pageSource = new Page();

        // Each call builds a new repository, whose push callbacks are this presenter's
        // ListOperations methods.
        manager = new PageElementRepository();
        manager.bindPage(page, this);
        // The subscription is opened only after the repository knows the page and the listener.
        manager.subscribePage();
    }

    /**
     * Releases the repository and drops the context. isWifiConnected needs the context, so it may
     * not be called after this.
     */
    @Override
    public void cleanup() {
        if (manager != null) {
            manager.cleanup();
            // The field is nulled so that a second cleanup does not release the repository again.
            manager = null;
        }
        // Late callbacks may still arrive, so the maps are emptied rather than dropped.
        elementsById.clear();
        svgTagsById.clear();
        context = null;
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(ImageElementView view) {
        // The view is set before the two requests, so their replies have a view to deliver to;
        // replies that arrive while view is null are kept in the maps but not shown.
        this.view = view;
        retrieveElements();
        subscribeComments();
    }

    private void retrieveElements() {
        manager.retrieveElements(new CompletionListener<List<Resource>>() {
            @Override
            public void onStatus(int status, String errorMessage) {
                // A failure is only logged, and the view is not told.
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}", status, errorMessage);
            }

            @Override
            public void onCompleted(List<Resource> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);

                // Entries are only added or overwritten here, never removed, so elements missing
                // from the reply stay in both maps until removeAllElements or a delete clears
                // them.
                for (Resource element : response) {
                    elementsById.put(element.getItemId(), element);
                    svgTagsById.put(element.getItemId(), element.getSvgTag());
                }
                // For an empty reply showElements is not called, so the view keeps what it already
                // shows.
                if (ImageElementPresenter.this.view != null && !response.isEmpty()) {
                    ImageElementPresenter.this.view.showElements(response);
                }
            }
        });
    }

    private void subscribeComments() {
        // Fetches the full list of position comments every time and passes it to the view whole;
        // the comment callbacks below call this again instead of applying the lists they receive.
        manager.retrievePositionComments(new CompletionListener<List>() {
            @Override
            public void onStatus(int status, String errorMessage) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}", status, errorMessage);
            }

            @Override
            public void onCompleted(List response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.showComments(response);
                }
            }
        });
    }

    @Override
    public void startPresenting() {
        // Page type 0 shows the empty state and requests no image.
        if (pageSource.getPageType() == 0) {

            if (view != null) {
                view.showEmptyState();
            }

        } else if (pageSource.isGif()) {
            // All four conditions must hold to hold a GIF back: no Wi-Fi, no local original, a
            // known original resource, and a content length above 2 MiB (1024 * 1024 * 2 =
            // 2,097,152 bytes). For example, a 3,000,000-byte original on mobile data only raises
            // the loading indicator, and startLoading has to be called later to fetch it, while a
            // 1,500,000-byte one loads at once.
            if (!isWifiConnected() &&
                    !pageSource.isOriginalImageExist() && pageSource.getOriginalResource() != null &&
                    pageSource.getOriginalResource().getContentLength() > 1024 * 1024 * 2) {
                // show loading if too large
                if (view != null)
                    view.setLoadingIndicator(true);
            } else {
                // In every other GIF case the indicator is cleared and the original is fetched
                // right away through startLoading.
                if (view != null)
                    view.setLoadingIndicator(false);
                startLoading();
            }
        } else {
            // showProgress and hideProgress bracket the request. hideProgress is called on both the
            // error path and the success path.
            view.showProgress();
            // Pages that are neither type 0 nor GIF load the background image, not the original,
            // and the view receives isOriginal = false.
            pageSource.requestBackgroundPath(new EntityBase.PropertyListener() {
                @Override
                public void onError(String name, int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                    if (view != null)
                        view.hideProgress();
                }

                @Override
                public void onValue(String name, String value) {
                    // Stored before the view check so that onResume can redraw this path even if
                    // the view was detached when the reply arrived.
                    lastImagePath = value;
                    if (view != null) {
                        // The rotation is reduced modulo 360 before the int cast, so 450 becomes
                        // 90 and 360 becomes 0; Java's remainder keeps the sign, so -90 stays -90.
                        view.showImage(value, (int) (pageSource.getRotate() % 360), pageSource.isGif(), false);
                        view.hideProgress();
                    }
                }

                @Override
                public void onProgress(String name, long value, long extra) {
                    // download progress: bytes so far of the total
                    if (view != null)
                        view.updateProgress((int) value, (int) extra);
                }
            });
        }
    }

    /**
     * Loads the original image, for example after a deferred large GIF. The view receives
     * isOriginal = true. hideProgress follows showProgress on both the error path and the success
     * path.
     */
    @Override
    public void startLoading() {
        // pageSource is null only before bindPage, since bindPage replaces a null page with an
        // empty Page.
        if (pageSource == null)
            return;

        if (view != null) {
            view.showProgress();
        }

        pageSource.requestOriginalImagePath(new EntityBase.PropertyListener() {
            @Override
            public void onError(String name, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onValue(String name, String value) {
                // Also recorded for onResume, which redraws it with isOriginal = false.
                lastImagePath = value;
                if (view != null) {
                    view.showImage(value, (int) (pageSource.getRotate() % 360), pageSource.isGif(), true);
                    view.hideProgress();
                }
            }

            @Override
            public void onProgress(String name, long value, long extra) {
                if (view != null)
                    view.updateProgress((int) value, (int) extra);
            }
        });
    }

    @Override
    public void unbind() {
        // Only the element map and the view are dropped; svgTagsById and the repository stay, so a
        // later onElementsUpdated still compares against tags stored before unbind.
        elementsById.clear();
        view = null;
    }

    @Override
    public void onElementsAdded(List elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        // The raw list is cast to Resource elements, and each one overwrites any entry with the
        // same item id in both maps.
        for (Resource element : (List<Resource>) elements) {
            elementsById.put(element.getItemId(), element);
            svgTagsById.put(element.getItemId(), element.getSvgTag());
        }
        // The view gets the whole incoming list without filtering.
        if (view != null)
            view.addElements(elements);
    }

    @Override
    public void onElementsUpdated(List elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        List<Resource> resList = new ArrayList<>();
        for (Resource element : (List<Resource>) elements) {
            // An element is skipped only if a tag is already stored for its id and equals the new
            // one, and an unknown id always passes. For example, with "a" stored for id 7, an
            // update for 7 with tag "a" is skipped, while one with tag "b" is stored and
            // forwarded.
            if (svgTagsById.containsKey(element.getItemId()) &&
                    ((String) svgTagsById.get(element.getItemId())).equals(element.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", element.getItemId());
                continue;
            }
            // Only changed elements reach the maps and the view, and resList collects them.
            resList.add(element);
            elementsById.put(element.getItemId(), element);
            svgTagsById.put(element.getItemId(), element.getSvgTag());
        }
        // If every update was skipped, the view is not called.
        if (view != null && !resList.isEmpty())
            view.updateElements(resList);
    }

    @Override
    public void onElementsDeleted(List elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for (Resource element : (List<Resource>) elements) {
            // Removal is by item id, so an element unknown to the maps changes nothing there but
            // is still passed to the view.
            elementsById.remove(element.getItemId());
            svgTagsById.remove(element.getItemId());
        }
        if (view != null)
            view.removeElements(elements);
    }

    /**
     * The lifecycle hooks onStart and onPause do nothing here.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Redraws the last loaded path only when the page is not type 0 and the draw-style permission
     * mode is 0.
     */
    @Override
    public void onResume() {
        // pageSource is read here, so bindPage must have run; lastImagePath may still be null if
        // no load has succeeded, and that null goes to the view.
        if (view != null && pageSource.getPageType() != 0
                && DrawStyle.getInstance().getPermissionMode() == 0)
            view.showImage(lastImagePath, (int) (pageSource.getRotate() % 360), pageSource.isGif(), false);
    }

    @Override
    public void onPositionCommentsAdded(List comments) {
        // Each change refetches the full comment list, and the comments passed in are not used;
        // the updated and deleted callbacks below work the same way.
        subscribeComments();
    }

    @Override
    public void onPositionCommentsUpdated(List comments) {
        subscribeComments();
    }

    @Override
    public void onPositionCommentsDeleted(List comments) {
        subscribeComments();
    }

    /**
     * The page's elements changed as a whole: the view drops the ones it shows and gets the new
     * list.
     */
    @Override
    public void onPageVectorUpdated() {
        // Clearing first is what removes elements that are absent from the new list, since
        // retrieveElements only adds to the maps.
        removeAllElements();
        retrieveElements();
    }

    /**
     * The page itself changed: its background is presented again.
     */
    @Override
    public void onPageUpdated() {
        // With no view attached the page update is ignored.
        if (view != null) {
            startPresenting();
        }
    }

    /**
     * The page is gone: the view keeps none of its elements.
     */
    @Override
    public void onPageDeleted() {
        removeAllElements();
    }

    private void removeAllElements() {
        // The values are copied before clearing, because values() is a live view of the map and
        // would be empty after clear(); the copy is what the view removes.
        List<Resource> shown = new ArrayList<>((java.util.Collection<Resource>) elementsById.values());
        elementsById.clear();
        svgTagsById.clear();
        // An empty map sends nothing to the view.
        if (view != null && !shown.isEmpty()) {
            view.removeElements(shown);
        }
    }

    /**
     * The network check comes first; when it fails, code 3000 makes handleError show the
     * network-unavailable state. Permission mode 1 updates signature resources with the filtered
     * lists. Mode 2 signs offline, and mode 4 signs online; both use only the first name and path.
     * For any other mode with a sign field layer, nothing is sent and the listener is never called.
     */
    @Override
    public void updateElement(String itemId, String svgTag, int elementType, List<String> names, List<String> paths,
                                 final CompletionListener<Void> onCompletedListener) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",
                itemId, svgTag, elementType, names, paths);
        // The network check goes through the view, so updateElement needs an attached view.
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, onCompletedListener);
            return;
        }

        // resNames and resPaths stay aligned by index: a path and the name at the same index are
        // added together or not at all.
        final List<String> resNames = new ArrayList<>();
        final List<String> resPaths = new ArrayList<>();
        // keep only new resources and those in the temp folder
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            ListIterator<String> iter = paths.listIterator();
            while (iter.hasNext()) {
                int index = iter.nextIndex();
                String path = iter.next();
                // skip binder data resources outside the temp folder
                if (!path.contains("binder.data") || path.contains(BinderSdkHolder.getInstance().getResourceTempFolder())) {
                    resPaths.add(path);
                    resNames.add(names.get(index));
                }
            }
        }

        Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}",
                itemId, svgTag, resNames, resPaths);

        // Sign field layers branch on the global permission mode, and all other element types go
        // to a plain element update.
        if (ValueUtils.isSignFieldLayer(elementType)) {
            if (DrawStyle.getInstance().getPermissionMode() == 1) {
                // Mode 1 sends the stored element together with the filtered names and paths.
                manager.updateSignatureElementResources((Resource) (elementsById.get(itemId)), svgTag, resNames, resPaths,
                        new CompletionListener<Void>() {
                            @Override
                            public void onStatus(int status, String errorMessage) {
                                Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", status, errorMessage);
                                handleError(status, errorMessage, onCompletedListener);
                            }

                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                                if (onCompletedListener != null) {
                                    onCompletedListener.onCompleted(null);
                                }
                            }
                        });
            } else if (DrawStyle.getInstance().getPermissionMode() == 2) {
                // The stored element is turned into a PendingResource whose pending state follows
                // the DrawStyle flag for this item id.
                final PendingResource pendingResource = ((Resource) elementsById.get(itemId)).toPendingResource();
                pendingResource.setPending(DrawStyle.getInstance().isFlagSet(itemId));
                // This check and the arguments below use the names and paths as passed in, not the
                // filtered lists; with no names, the name and path are both sent as null.
                if (names == null || names.size() <= 0) {
                    manager.signElementOffline(
                            pendingResource,
                            svgTag,
                            null, null, new CompletionListener<Void>() {
                                @Override
                                public void onStatus(int status, String errorMessage) {
                                    Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", status, errorMessage);
                                    handleError(status, errorMessage, onCompletedListener);
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                    if (onCompletedListener != null) {
                                        onCompletedListener.onCompleted(null);
                                    }
                                }
                            });
                } else {
                    // Only the first name and the first path are sent, so paths needs at least one
                    // entry whenever names has one.
                    manager.signElementOffline(
                            pendingResource,
                            svgTag,
                            names.get(0), paths.get(0),
                            new CompletionListener<Void>() {
                                @Override
                                public void onStatus(int status, String errorMessage) {
                                    Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", status, errorMessage);
                                    handleError(status, errorMessage, onCompletedListener);
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                    // A message with the element's item id is shown only after a
                                    // signing that carried a resource; the signing without one
                                    // above shows none.
                                    if (view != null) {
                                        view.showMessage(pendingResource.getItemId());
                                    }
                                    if (onCompletedListener != null) {
                                        onCompletedListener.onCompleted(null);
                                    }
                                }
                            });
                }
            } else if (DrawStyle.getInstance().getPermissionMode() == 4) {
                // Prepared the same way as mode 2, but the repository's signElement is called
                // instead of signElementOffline.
                final PendingResource pendingResource = ((Resource) elementsById.get(itemId)).toPendingResource();
                pendingResource.setPending(DrawStyle.getInstance().isFlagSet(itemId));
                if (names == null || names.size() <= 0) {
                    manager.signElement(
                            pendingResource,
                            svgTag,
                            null, null, new CompletionListener<Void>() {
                                @Override
                                public void onStatus(int status, String errorMessage) {
                                    Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", status, errorMessage);
                                    handleError(status, errorMessage, onCompletedListener);
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                    if (onCompletedListener != null) {
                                        onCompletedListener.onCompleted(null);
                                    }
                                }
                            });
                } else {
                    manager.signElement(
                            pendingResource,
                            svgTag,
                            names.get(0), paths.get(0),
                            new CompletionListener<Void>() {
                                @Override
                                public void onStatus(int status, String errorMessage) {
                                    Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", status, errorMessage);
                                    handleError(status, errorMessage, onCompletedListener);
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                    if (view != null) {
                                        view.showMessage(pendingResource.getItemId());
                                    }
                                    if (onCompletedListener != null) {
                                        onCompletedListener.onCompleted(null);
                                    }
                                }
                            });
                }
            }
        } else {
            // An element drawn here is not known yet: it is created on the page.
            Resource element = (Resource) elementsById.get(itemId);
            // The new Resource takes the page's object id and item id; the itemId argument is not
            // set on it.
            if (element == null) {
                element = new Resource();
                element.setObjectId(pageSource.getObjectId());
                element.setItemId(pageSource.getItemId());
            }
            // Unlike the signing branches this passes the filtered lists; the Resource the
            // repository returns is not used, and the caller gets null.
            manager.updateElement(element, svgTag, resNames, resPaths,
                    new CompletionListener<Resource>() {
                        @Override
                        public void onStatus(int status, String errorMessage) {
                            Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", status, errorMessage);
                            handleError(status, errorMessage, onCompletedListener);
                        }

                        @Override
                        public void onCompleted(Resource response) {
                            Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                            if (onCompletedListener != null) {
                                onCompletedListener.onCompleted(null);
                            }
                        }
                    });
        }
    }

    /**
     * Wraps one resource in a one-element list for the batch delete call; success reaches the
     * caller's listener directly and failure goes through handleError.
     */
    private void deleteSignatureElement(Resource resource,
                                        final CompletionListener<Void> onCompletedListener) {
        List<Resource> resources = new ArrayList<>(1);
        resources.add(resource);
        manager.deleteSignatureElements(resources,
                new CompletionListener<Void>() {
                    @Override
                    public void onStatus(int status, String errorMessage) {
                        Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", status, errorMessage);
                        handleError(status, errorMessage, onCompletedListener);
                    }

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                        if (onCompletedListener != null) {
                            onCompletedListener.onCompleted(null);
                        }
                    }
                });
    }


    /**
     * With no view attached nothing happens at all: no message is shown and the caller's listener
     * is not told about the failure either.
     */
    private void handleError(int errorCode, String errorMessage, CompletionListener<Void> onCompletedListener) {
        if (view != null) {
            // 3000: network unavailable
            if (errorCode == 3000) {
                view.showNetworkUnavailable();
            } else {
                // Every code other than 3000 shows the generic error message.
                view.showErrorMessage();
            }

            if (onCompletedListener != null) {
                onCompletedListener.onStatus(errorCode, errorMessage);
            }
        }
    }

    /**
     * Ids missing from elementsById are ignored, and the listener is not called. For a valid level
     * with permission mode 1, the signature is unassigned before it is deleted, and the delete starts only
     * after the unassign succeeds.
     */
    @Override
    public void deleteElement(String itemId, int elementType, final CompletionListener<Void> onCompletedListener) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", itemId, elementType);
        // Like updateElement, the network check needs an attached view.
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, onCompletedListener);
            return;
        }

        if (elementsById.containsKey(itemId)) {
            if (ValueUtils.isSignFieldLayer(elementType)) {
                if (DrawStyle.getInstance().getPermissionMode() == 1) {
                    // A failed unassign ends here: handleError reports it and no delete is sent.
                    manager.unassignSignatureElement((Resource) (elementsById.get(itemId)), new CompletionListener<Void>() {
                        @Override
                        public void onStatus(int status, String errorMessage) {
                            Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", status, errorMessage);
                            handleError(status, errorMessage, onCompletedListener);
                        }

                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                            // The element is looked up again by itemId when the unassign
                            // completes.
                            deleteSignatureElement((Resource) elementsById.get(itemId), onCompletedListener);
                        }
                    });
                } else {
                    // Other permission modes delete the signature element directly without
                    // unassigning.
                    deleteSignatureElement((Resource) elementsById.get(itemId), onCompletedListener);
                }
            } else {
                // Elements that are not sign field layers use the plain element delete.
                manager.deleteElement((Resource) (elementsById.get(itemId)), new CompletionListener<Void>() {
                    @Override
                    public void onStatus(int status, String errorMessage) {
                        Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", status, errorMessage);
                        handleError(status, errorMessage, onCompletedListener);
                    }

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                        if (onCompletedListener != null) {
                            onCompletedListener.onCompleted(null);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void fetchResourcePath(String itemId, String resourceId, final CompletionListener<String> onCompletedListener) {
        // There is no network check and no handleError here: both outcomes go straight to the
        // caller's listener, so the listener must not be null and itemId must be in elementsById.
        Log.d(TAG, "fetchResourcePath() called with: id = [" + itemId + "], name = [" + resourceId + "]");
        ((Resource) elementsById.get(itemId)).fetchResourcePath(resourceId, new CompletionListener<String>() {
            @Override
            public void onStatus(int status, String errorMessage) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", status, errorMessage);
                onCompletedListener.onStatus(status, errorMessage);
            }

            @Override
            public void onCompleted(String response) {
                onCompletedListener.onCompleted(response);
            }
        });
    }

    /**
     * Checks only the Wi-Fi network: mobile data or any other transport counts as not connected.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The result is false when the system reports no Wi-Fi NetworkInfo.
        return mWifi != null ? mWifi.isConnected() : false;
    }
}
