/*
 * Resolves the object's first page from its first_page property into a Page handle.
 */
package binder.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * object to represent first page related information
 */
public class FirstPageEntity extends EntityBase {
    private Page firstPage;
    private int pageIndex = 0;

    public FirstPageEntity() {

    }

    /**
     * Reuses the cached Page while the ID is unchanged, otherwise builds one under this object's
     * ID; returns null when the property is empty or unreadable.
     */
    public Page getFirstPage() {
        String firstPageId = super.getStringProperty("first_page");

        if (!StringUtils.isEmpty(firstPageId)) {
            if (firstPage == null || !StringUtils.equals(firstPageId, firstPage.getItemId())) {
                firstPage = new Page();
                firstPage.setItemId(firstPageId);
                firstPage.setObjectId(objectId);
            }
        } else {
            firstPage = null;
        }

        return firstPage;
    }


}
