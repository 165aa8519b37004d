/*
 * A page of an object, read through SDK properties for type, size, rotation and URLs, plus
 * asynchronous fetches of its original image, vector and background files. Each fetch method keeps
 * its own token field as an in-flight marker. The token becomes the request ID, and the response
 * listener clears it once the SDK reports the request done. While a token is set, repeat calls for
 * the same file are ignored. isGif and getOriginalResource chain to a ResourceContent built from
 * the original_resource property.
 */
package binder.entity;

import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import cyvevia.PropertyResponseListener;

/**
 * page
 */
public class Page extends EntityBase {
    /**
     * Request IDs of the in-flight fetches; null or empty means no fetch of that file is running.
     */
    private String backgroundToken;
    private String vectorToken;
    private String originalImageToken;

    public Page() {
    }

    /**
     * @return page type
     */
    public int getPageType() {
        return super.getIntProperty("page_type");
    }

    public String getUrl() {
        return super.getStringProperty("url");
    }

    public long getWidth() {
        return super.getLongProperty("width");
    }

    public long getHeight() {
        return super.getLongProperty("height");
    }

    public long getRotate() {
        return super.getLongProperty("rotate");
    }

    public String getVectorUrl() {
        return super.getStringProperty("vector_url");
    }

    public String getVectorResourceName() {
        return super.getStringProperty("vector_resource_name");
    }

    /**
     * check if page is an gif page
     *
     * @return true - is gif page
     *
     */
    public boolean isGif() {
        // False when there is no original resource; otherwise compares the resource's content_type
        // against image/gif exactly.
        ResourceContent rc = getOriginalResource();
        return rc != null && StringUtils.equals("image/gif", rc.getContentType());

    }

    /**
     * check if the original image exists
     *
     * @return true - image exists
     *
     */
    public boolean isOriginalImageExist() {
        return super.getBoolProperty("original_image_exist");
    }


    /**
     * property name: original_image_path
     *
     */
    public void requestOriginalImagePath(final PropertyListener propertyListener) {
        // A call made while a fetch is running sends nothing and never calls this listener, so a
        // caller that needs the result must wait for the first fetch.
        if (StringUtils.isEmpty(originalImageToken)) {
            originalImageToken = UUID.randomUUID().toString();

            super.retrievePropertyWithId("original_image_path", originalImageToken,
                    new PropertyResponseListener("original_image_path", propertyListener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            // The token is released only once the request is done, so progress
                            // responses keep further calls blocked.
                            if (response.isRequestDone()) {
                                originalImageToken = null;
                            }
                        }
                    });
        }
    }

    /**
     * retrieve vector path from server
     * <p>
     * property name: vector_path
     *
     */
    public void requestVectorPath(final PropertyListener propertyListener) {
        if (StringUtils.isEmpty(vectorToken)) {
            vectorToken = UUID.randomUUID().toString();

            super.retrievePropertyWithId("vector_path", vectorToken,
                    new PropertyResponseListener("vector_path", propertyListener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                vectorToken = null;
                            }
                        }
                    });
        }
    }


    /**
     * request background path.
     * <p>
     * property name: background_path
     *
     */
    public void requestBackgroundPath(final PropertyListener propertyListener) {
        // Uses the same guard as the other two fetches but with its own token, so a background
        // fetch can run alongside a vector or original-image fetch.
        if (StringUtils.isEmpty(backgroundToken)) {
            backgroundToken = UUID.randomUUID().toString();
            super.retrievePropertyWithId("background_path", backgroundToken,
                    new PropertyResponseListener("background_path", propertyListener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            if (response.isRequestDone()) {
                                backgroundToken = null;
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the page's thumbnail (background_path) with the request*Path contract: progress
     * through onProgress, then the local path through onValue, or an error through onError.
     */
    public void loadProperties(final PropertyListener propertyListener) {
        requestBackgroundPath(propertyListener);
    }

    /**
     * Fetches the page's document file (vector_path), as loadProperties does the thumbnail.
     */
    public void loadPropertiesAsync(final PropertyListener propertyListener) {
        requestVectorPath(propertyListener);
    }

    /**
     * get original resource
     *
     */
    public ResourceContent getOriginalResource() {
        // Builds a new ResourceContent on every call, sharing this page's object ID, so callers
        // should not expect the same instance twice.
        String resourceId = super.getStringProperty("original_resource");
        if (StringUtils.isNotEmpty(resourceId)) {
            ResourceContent resource = new ResourceContent();
            resource.setItemId(resourceId);
            resource.setObjectId(objectId);
            return resource;
        }

        return null;
    }

    @Override
    public String toString() {
        // Reads page_type, width and height from the SDK each time, so printing a page costs three
        // property lookups.
        return super.toString() + " pageType=" + getPageType() + " size=(" + getWidth() + ":" +
                getHeight() + ")";
    }
}
