/*
 * Keeps a client-side view of one bound board page. It uses the shared binder SDK to subscribe to
 * page events, the page's element list and its position comments, and caches element and comment
 * objects by item id. It also sends requests that delete, update, sign or unassign elements.
 * bindPage must run first, since nearly every request reads the bound page's ids. Each
 * subscription listener is registered under a random id that is also the request id of the
 * matching long request. For the element and comment lists, the first list arrives through
 * onExecute, and later pushes become added, updated and deleted batches for the bound listener.
 * Single requests call onCompleted on success and onStatus with the SDK error otherwise.
 */
package app.board;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.util.FileCopyUtil;
import cyvevia.BinderSdkHolder;
import binder.entity.Annotation;
import binder.entity.PendingResource;
import binder.entity.Resource;
import binder.entity.Page;

public class PageElementRepository implements RemoteApi {
    private static final String logTag = "h";

    /**
     * Taken from BinderSdkHolder at construction; every request and listener registration in this
     * class goes through this one instance.
     */
    private MxBinderSdk sdk;

    /**
     * Set only by bindPage. Its item id and object id address most requests, and the handlers
     * stamp its object id onto newly created elements and comments, so it must be bound before any
     * subscription or request.
     */
    private Page page;
    /**
     * Receives pushed batches and page events; when null, the handlers still update the caches but
     * notify nobody.
     */
    private RemoteApi.ListOperations listener;

    /**
     * Each of these ids is both the key of a registered SDK listener and the request id of the
     * matching long request; null or empty means no listener is held.
     */
    private String elementsSubscriptionId;            // Id of element list subscription
    private String pageSubscriptionId;                // Id of page subscription
    private String pageEventsSubscriptionId;          // Id of page event subscription
    private String positionCommentsSubscriptionId;    // Id of position comments subscription

    /**
     * Keyed by item id, so the first list and later pushes hand out the same Resource instance for
     * one element; cleared on each retrieveElements.
     */
    private Map elementsById;                         // Dictionary of elements
    private Map signatureElementsById;
    /**
     * Unlike elementsById, this map is not cleared when comments are retrieved again, so cached
     * Annotation objects outlive a re-subscription.
     */
    private Map positionCommentsById;               // Dictionary of position comments
    private Map resourcesById;

    public PageElementRepository() {
        sdk = BinderSdkHolder.getInstance();
        elementsById = new HashMap();
        signatureElementsById = new HashMap();
        positionCommentsById = new HashMap();
        resourcesById = new HashMap();
    }

    /**
     * Sends an online signature update for one element, addressed by the element's item id and the
     * page's object id. A null element or svgTag logs a warning and returns without calling the
     * callback. Otherwise the callback gets onCompleted(null) on success, or onStatus with the SDK
     * error code and description.
     */
    private void updateSignatureElement(final Resource element, final String svgTag, final boolean isLocalSigned, final CompletionListener callback) {
        Log.i(logTag, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element == null || svgTag == null) {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        // svg_tag is always present in this request, since null was rejected above.
        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("is_signed", isLocalSigned);

        Log.i(logTag, "updateSignatureElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Offline counterpart of updateSignatureElement, sent as LOCAL_UPDATE_SIGNATURE_ELEMENT. It
     * accepts a null or empty svgTag and leaves svg_tag out of the request, but it always sends
     * is_signed. A null element or an unbound page returns without calling the callback.
     */
    private void updateSignatureElementOffline(final Resource element, final String svgTag, final boolean isSigned, final CompletionListener callback) {

        Log.i(logTag, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", element, svgTag, isSigned, callback);

        if (element == null) {
            Log.w(logTag, "updateSignatureElementOffline: no page element!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());

        if (!StringUtils.isEmpty(svgTag))
            req.addDataItem("svg_tag", svgTag);
        req.addDataItem("is_signed", isSigned);

        Log.i(logTag, "updateSignatureElementOffline: req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Handles the first element list from the retrieveElements subscription. Each id under
     * "elements" maps to its cached Resource, or to a new one that is stamped with the page's
     * object id and cached. The result keeps the response order. A null response returns without
     * calling the callback, and a success with no data reports an empty list.
     */
    private void handleElementsResponse(JsonResponse rsp, CompletionListener callback) {
        if (rsp == null) {
            Log.w(logTag, "handleElementsResponse(), no response content!");
            return;
        }

        if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List elements = new ArrayList();

            JsonResponseData datas = rsp.getDatas();
            if (datas != null) {
                List items = datas.datasWithKey("elements");
                if (items != null) {
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        JsonResponseData _data = (JsonResponseData)(iterator.next());
                        String id = _data.stringValueWithKey("id");

                        Resource element = (Resource) elementsById.get(id);
                        if (element == null) {
                            element = new Resource();
                            element.setItemId(id);
                            element.setObjectId(page.getObjectId());

                            elementsById.put(id, element);
                        }

                        elements.add(element);
                    }
                }
            }

            if (callback != null)
                callback.onCompleted(elements);
        } else {
            if (callback != null)
                callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
        }
    }

    /**
     * Applies pushed element changes and reports them in three batches. ADD reuses or creates and
     * caches a Resource, UPDATE reports only ids already cached, DELETE removes the entry and
     * reports it, and other operations are ignored. For example, a push of ADD a, UPDATE b (b
     * uncached), DELETE a yields onElementsAdded([a]) then onElementsDeleted([a]). No update call
     * is made, and a is no longer cached. A failed response is dropped without notification.
     */
    private void handleElementsUpdate(JsonResponse rsp) {
        if (rsp == null) {
            Log.w(logTag, "handleElementsUpdate(), no response content!");
            return;
        }

        if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List addedList = new ArrayList();
            List updatedList = new ArrayList();
            List removedList = new ArrayList();

            JsonResponseData datas = rsp.getDatas();
            if (datas != null) {
                List items = datas.datasWithKey("elements");
                if (items != null) {
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        JsonResponseData _data = (JsonResponseData)(iterator.next());
                        String id = _data.stringValueWithKey("id");
                        String operation = _data.stringValueWithKey("operation");

                        // A repeated ADD for a cached id reuses that instance, so the listener can
                        // receive the same object as added more than once.
                        if ("ADD".equals(operation)) {
                            Resource element = (Resource) elementsById.get(id);
                            if (element == null) {
                                element = new Resource();
                                element.setItemId(id);
                                element.setObjectId(page.getObjectId());

                                elementsById.put(id, element);
                            }

                            addedList.add(element);
                        } else if ("UPDATE".equals(operation)) {
                            Resource element = (Resource) elementsById.get(id);
                            if (element != null)
                                updatedList.add(element);
                        } else if ("DELETE".equals(operation)) {
                            // remove hands back the cached instance, so the listener gets the same
                            // object it was given when the element was added.
                            Resource element = (Resource) elementsById.remove(id);
                            if (element != null)
                                removedList.add(element);
                        }
                    }
                }
            }

            if (listener != null) {
                // Batches go out in add, update, delete order, and empty batches are skipped.
                if (!addedList.isEmpty()) {
                    listener.onElementsAdded(addedList);
                }

                if (!updatedList.isEmpty()) {
                    listener.onElementsUpdated(updatedList);
                }

                if (!removedList.isEmpty()) {
                    listener.onElementsDeleted(removedList);
                }
            }
        }
    }

    /**
     * Turns each entry in the push's "event" list into the listener call matching its name.
     * Several events in one push produce several calls in list order. Unknown names and failed
     * responses are ignored.
     */
    private void handlePageUpdated(JsonResponse rsp) {
        if (rsp == null) {
            Log.w(logTag, "handlePageUpdated(), no response content!");
            return;
        }

        if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = rsp.getDatas();
            if (datas != null) {
                List items = datas.datasWithKey("event");
                if (items != null) {
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        JsonResponseData _data = (JsonResponseData)(iterator.next());
                        String name = _data.stringValueWithKey("name");

                        if ("PAGE_VECTOR_UPDATED".equals(name)) {
                            if (listener != null) {
                                listener.onPageVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(name)) {
                            if (listener != null) {
                                listener.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(name)) {
                            if (listener != null) {
                                listener.onPageDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as handleElementsResponse, but it reads "page_position_comments" and caches
     * Annotation objects in positionCommentsById.
     */
    private void handlePositionCommentsResponse(JsonResponse rsp, CompletionListener callback) {
        if (rsp == null) {
            Log.w(logTag, "handlePositionCommentsResponse(), no response content!");
            return;
        }

        if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List comments = new ArrayList();

            JsonResponseData datas = rsp.getDatas();
            if (datas != null) {
                List items = datas.datasWithKey("page_position_comments");
                if (items != null) {
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        JsonResponseData _data = (JsonResponseData)(iterator.next());
                        String id = _data.stringValueWithKey("id");

                        Annotation comment = (Annotation) positionCommentsById.get(id);
                        if (comment == null) {
                            comment = new Annotation();
                            comment.setItemId(id);
                            comment.setObjectId(page.getObjectId());

                            positionCommentsById.put(id, comment);
                        }

                        comments.add(comment);
                    }
                }
            }

            if (callback != null)
                callback.onCompleted(comments);
        } else {
            if (callback != null)
                callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
        }
    }

    /**
     * Same add, update and delete handling as handleElementsUpdate, applied to position comments
     * and reported through the listener's comment callbacks.
     */
    private void handlePositionCommentsUpdate(JsonResponse rsp) {
        if (rsp == null) {
            Log.w(logTag, "handlePositionCommentsUpdate(), no response content!");
            return;
        }

        if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List addedList = new ArrayList();
            List updatedList = new ArrayList();
            List removedList = new ArrayList();

            JsonResponseData datas = rsp.getDatas();
            if (datas != null) {
                List items = datas.datasWithKey("page_position_comments");
                if (items != null) {
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        JsonResponseData _data = (JsonResponseData)(iterator.next());
                        String id = _data.stringValueWithKey("id");
                        String operation = _data.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            Annotation comment = (Annotation) positionCommentsById.get(id);
                            if (comment == null) {
                                comment = new Annotation();
                                comment.setItemId(id);
                                comment.setObjectId(page.getObjectId());

                                positionCommentsById.put(id, comment);
                            }

                            addedList.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            Annotation comment = (Annotation) positionCommentsById.get(id);
                            if (comment != null)
                                updatedList.add(comment);
                        } else if ("DELETE".equals(operation)) {
                            Annotation comment = (Annotation) positionCommentsById.remove(id);
                            if (comment != null)
                                removedList.add(comment);
                        }
                    }
                }
            }

            if (listener != null) {
                if (!addedList.isEmpty()) {
                    listener.onPositionCommentsAdded(addedList);
                }

                if (!updatedList.isEmpty()) {
                    listener.onPositionCommentsUpdated(updatedList);
                }

                if (!removedList.isEmpty()) {
                    listener.onPositionCommentsDeleted(removedList);
                }
            }
        }
    }

    /**
     * Tells the server to end the page subscription with no response listener, so the reply is
     * ignored, then drops the local listener. Clearing the id makes the next subscribePage
     * register a fresh listener under a new id. With no bound page it returns early and leaves any
     * registered listener in place.
     */
    private void unsubscribePage() {
        if (page == null) {
            Log.w(logTag, "unsubscribe(), no page object!");
            return;
        }

        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "unsubscribe(), req={}", req);

        sdk.sendRequest(req, null);

        if (StringUtils.isNotEmpty(pageSubscriptionId)) {
            sdk.unregisterSubscribeListener(pageSubscriptionId);
            pageSubscriptionId = null;
        }
    }

    private void unsubscribePageEvents() {
        if (StringUtils.isNotEmpty(pageEventsSubscriptionId)) {
            sdk.unregisterSubscribeListener(pageEventsSubscriptionId);
            pageEventsSubscriptionId = null;
        }
    }

    /**
     * Runs before each retrieval of position comments, so only the newest comment listener stays
     * registered.
     */
    private void unsubscribePositionComments() {
        if (StringUtils.isNotEmpty(positionCommentsSubscriptionId)) {
            sdk.unregisterSubscribeListener(positionCommentsSubscriptionId);
            positionCommentsSubscriptionId = null;
        }
    }

    /**
     * Also runs at the start of retrieveElements, so a repeated retrieve drops the previous
     * listener before registering the next one; a second call in a row does nothing.
     */
    private void unsubscribeElements() {
        if (StringUtils.isNotEmpty(elementsSubscriptionId)) {
            sdk.unregisterSubscribeListener(elementsSubscriptionId);
            elementsSubscriptionId = null;
        }
    }
    /**
     * Stores the page and listener without sending anything. The handlers read the listener field
     * whenever a push arrives, so after a rebind, pushes from existing subscriptions go to the new
     * listener.
     */
    @Override
    public void bindPage(Page page, RemoteApi.ListOperations listener) {
        this.page = page;
        this.listener = listener;
    }

    /**
     * Registers the page-event listener only when no subscription id is held. A repeat call reuses
     * that id and listener and just sends the subscribe request again. Events arrive through
     * onResponse and go to handlePageUpdated, while onExecute does nothing.
     */
    @Override
    public void subscribePage() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");

        if (StringUtils.isEmpty(pageSubscriptionId)) {
            pageSubscriptionId = UUID.randomUUID().toString();

            sdk.registerSubscribeListener(pageSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse jsonResponse, String s) {

                }

                @Override
                public void onResponse(JsonResponse rsp, String name) {
                    handlePageUpdated(rsp);
                }
            });
        }

        // The request id equals the listener key above, which ties this long request to that
        // listener.
        req.setRequestId(pageSubscriptionId);
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "subscribe(), req={}", req);

        sdk.sendLongRequest(req);
    }

    /**
     * Starts a fresh element subscription. The cache is cleared and the old listener dropped
     * first, so objects from an earlier list are not reused. The first list reaches the callback
     * through onExecute, while later changes reach the bound listener through onResponse. The
     * callback stays held by the registered listener until it is unregistered.
     */
    @Override
    public void retrieveElements(final CompletionListener callback) {
        elementsById.clear();
        unsubscribeElements();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        elementsSubscriptionId = UUID.randomUUID().toString();

        sdk.registerSubscribeListener(elementsSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse rsp, String s) {
                handleElementsUpdate(rsp);
            }

            @Override
            public void onExecute(JsonResponse rsp, String s) {
                handleElementsResponse(rsp, callback);
            }
        });

        req.setRequestId(elementsSubscriptionId);
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "elements");
        req.setSubscribe(true);

        sdk.sendLongRequest(req);
    }

    /**
     * Same pattern as retrieveElements for the page's position comments, except that
     * positionCommentsById is not cleared first.
     */
    @Override
    public void retrievePositionComments(final CompletionListener callback) {
        unsubscribePositionComments();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        positionCommentsSubscriptionId = UUID.randomUUID().toString();

        sdk.registerSubscribeListener(positionCommentsSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse rsp, String s) {
                handlePositionCommentsUpdate(rsp);
            }

            @Override
            public void onExecute(JsonResponse rsp, String s) {
                handlePositionCommentsResponse(rsp, callback);
            }
        });

        req.setRequestId(positionCommentsSubscriptionId);
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "page_position_comments");
        req.setSubscribe(true);

        sdk.sendLongRequest(req);
    }

    /**
     * Wraps one element in a one-item list so it goes through the same request and callbacks as
     * deleteElements.
     */
    @Override
    public void deleteElement(Resource element, CompletionListener callback) {
        List list = Arrays.asList(element);
        deleteElements(list, callback);
    }

    /**
     * Sends the item ids of the given elements in one request addressed to the page. The cache is
     * left unchanged; an entry leaves elementsById only when a pushed DELETE reaches
     * handleElementsUpdate. A null or empty list returns without calling the callback.
     */
    public void deleteElements(final List elements, final CompletionListener callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(logTag, "deleteElements(), <elements> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        List list = new ArrayList();

        Iterator iterator = elements.iterator();
        while (iterator.hasNext()) {
            Resource element = (Resource)(iterator.next());
            list.add(element.getItemId());
        }

        req.addDataItem("elements", list);

        Log.i(logTag, "deleteElements(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Updates a signature element's SVG and attached resources in one request. resource_names is
     * sent as given. Each non-empty path is first copied into the SDK temp folder, and the copy's
     * absolute path is sent; empty entries are skipped. So names [a, b] with paths [p, ""] send
     * two names and one path. A null element or svgTag returns without calling the callback.
     */
    @Override
    public void updateSignatureElementResources(Resource element, final String svgTag, final List resourceNames, final List resourcePaths, final CompletionListener callback) {
        if (element == null || svgTag == null) {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("svg_tag", svgTag);

        req.addDataItem("resource_names", resourceNames);

        List datas = new ArrayList();

        if (resourcePaths != null) {
            Iterator iterator = resourcePaths.iterator();
            while (iterator.hasNext()) {
                String resourcePath = (String)(iterator.next());
                if (StringUtils.isEmpty(resourcePath)) {
                    continue;
                }

                // Copy the resource into the SDK's temp folder before sending its path
                String copiedPath = FileCopyUtil.copyToDirectory(resourcePath, BinderSdkHolder.getInstance().getResourceTempFolder()).getAbsolutePath();
                datas.add(copiedPath);
            }
        }

        // Always sent, as an empty list when resourcePaths is null or holds only empty entries.
        req.addDataItem("resource_paths", datas);

        Log.i(logTag, "updateSignatureElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Same request shape and callback handling as deleteElements, using the signature-element
     * delete request; the cache is not touched.
     */
    @Override
    public void deleteSignatureElements(final List elements, final CompletionListener callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(logTag, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        List list = new ArrayList();

        Iterator iterator = elements.iterator();
        while (iterator.hasNext()) {
            Resource element = (Resource)(iterator.next());
            list.add(element.getItemId());
        }

        req.addDataItem("elements", list);

        Log.i(logTag, "deleteSignatureElements(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks the server to unassign one signature element, addressed by its item id and the page's
     * object id. A null element or an unbound page returns without calling the callback.
     */
    @Override
    public void unassignSignatureElement(Resource element, final CompletionListener callback) {
        if (element == null) {
            Log.w(logTag, "unassignSignatureElement: no element!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Chooses between a local update alone and an upload followed by a local update. If the
     * resource name or path is empty, only the local update runs, and is_signed is true only for a
     * pending element with a non-null svgTag. For example, a pending element with a null svgTag
     * sends is_signed false and no svg_tag. With both name and path present, the upload runs
     * first, and its success triggers the offline update.
     */
    @Override
    public void signElementOffline(final PendingResource element, final String svgTag, final String resourceName, final String resourcePath, final CompletionListener callback) {
        Log.i(logTag, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);

        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        }

        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            updateSignatureElementOffline(element, svgTag, element.isPending() && svgTag != null, callback);
        } else {
            uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, true, callback);
        }
    }

    /**
     * Online version of signElementOffline. Without both a resource name and path, it updates the
     * element directly with is_signed taken from isPending(); otherwise it uploads first. A null
     * svgTag makes updateSignatureElement return without calling the callback on either branch.
     */
    @Override
    public void signElement(final PendingResource element, final String svgTag, final String resourceName, final String resourcePath, final CompletionListener callback) {
        Log.i(logTag, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);

        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        }

        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            updateSignatureElement(element, svgTag, element.isPending(), callback);
        } else {
            uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, false, callback);
        }
    }

    /**
     * Uploads one resource for the bound page, leaving out an empty name or path. On success it
     * chains to the offline or online element update chosen by isOffline, and that update delivers
     * the final callback. On failure the callback gets onStatus and no update is sent. An unbound
     * page returns without calling the callback.
     */
    public void uploadSignatureElementResource(final PendingResource element, final String svgTag, final String resourceName, final String resourcePath, final boolean isOffline, final CompletionListener callback) {
        Log.i(logTag, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svgTag, resourceName, resourcePath, isOffline, callback);
        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        if (!StringUtils.isEmpty(resourceName))
            req.addDataItem("resource_name", resourceName);
        if (!StringUtils.isEmpty(resourcePath))
            req.addDataItem("resource_path", resourcePath);

        Log.i(logTag, "uploadSignatureElementResource(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (isOffline)
                        updateSignatureElementOffline(element, svgTag, element.isPending(), callback);
                    else updateSignatureElement(element, svgTag, element.isPending(), callback);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Builds its request like updateSignatureElementResources but for ordinary elements, and on
     * success resolves the reply to a Resource for the callback.
     */
    @Override
    public void updateElement(Resource element, final String svgTag, final List resourceNames, final List resourcePaths, final CompletionListener callback) {
        if (element == null || svgTag == null) {
            Log.w(logTag, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_PAGE_ELEMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("svg_tag", svgTag);

        req.addDataItem("resource_names", resourceNames);

        List datas = new ArrayList();

        if (resourcePaths != null) {
            Iterator iterator = resourcePaths.iterator();
            while (iterator.hasNext()) {
                String resourcePath = (String)(iterator.next());

                if (StringUtils.isEmpty(resourcePath))
                    continue;

                // Copy the resource into the SDK's temp folder before sending its path
                String copiedPath = FileCopyUtil.copyToDirectory(resourcePath, BinderSdkHolder.getInstance().getResourceTempFolder()).getAbsolutePath();
                datas.add(copiedPath);
            }
        }

        req.addDataItem("resource_paths", datas);

        Log.i(logTag, "updateElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse rsp, String name) {
                // Stays null when a successful reply carries no data, so onCompleted can receive
                // null.
                Resource element = null;

                if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = rsp.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("item_id");

                        // Uses the cached instance when the reply's item_id is known. The fallback
                        // Resource is not put into elementsById, so a later ADD push for the same
                        // id caches a different instance.
                        element = (Resource) elementsById.get(id);
                        if (element == null) {
                            element = new Resource();
                            element.setItemId(id);
                            element.setObjectId(page.getObjectId());
                        }
                    }

                    if (callback != null)
                        callback.onCompleted(element);
                } else {
                    if (callback != null)
                        callback.onStatus(rsp.getErrorCode(), rsp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Unregisters every listener this object holds, then sends the page unsubscribe last while the
     * page is still bound. The caches and the bound page are kept, so subscribePage or
     * retrieveElements can be called again afterwards.
     */
    @Override
    public void cleanup() {
        unsubscribeElements();
        unsubscribePageEvents();
        unsubscribePositionComments();
        unsubscribePage();
    }
}
