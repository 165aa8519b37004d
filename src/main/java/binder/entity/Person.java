/*
 * A person entity whose name, email, unique ID and self flag are SDK properties, with subclasses
 * naming where the group ID comes from. Equality widens the base rule so that the same person
 * reached through different IDs still compares equal.
 */
package binder.entity;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import app.util.CjkTextUtil;

/**
 * This class represents a person.
 */
public abstract class Person extends EntityBase {

    /**
     * get first name from SDK.
     *
     */
    public String getFirstName() {
        return super.getStringProperty("first_name");
    }

    /**
     * get last name from SDK.
     *
     */
    public String getLastName() {
        return super.getStringProperty("last_name");
    }

    /**
     * Get user display name.
     *
     */
    public String getDisplayName() {
        // Combines first name, last name, email and the name property through
        // CjkTextUtil.joinNames, in that order.
        String name = CjkTextUtil.joinNames(getFirstName(), getLastName(), getEmail(), super
                .getStringProperty("name"));
        return name;
    }

    /**
     * get user email.
     *
     */
    public String getEmail() {
        return super.getStringProperty("email");
    }

    public String getUniqueId() {
        return super.getStringProperty("unique_id");
    }

    public abstract String getUserGroupId();

    public boolean isMyself() {
        return super.getBoolProperty("is_myself");
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(itemId).append('\'');
        sb.append(", mObjectId='").append(objectId).append('\'');
        sb.append(", name='").append(getDisplayName()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Matching class and IDs settle it first. Otherwise any two persons match on a shared
        // non-empty email, or on a shared non-empty unique ID when their group IDs are both empty
        // or both equal.
        boolean result = super.equals(o);
        if (result)
            return true;

        // null check
        if ((o != null) && (o instanceof Person)) {
            Person instance = (Person)o;
            String email = getEmail();
            String emailInst = instance.getEmail();

            if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(emailInst) && email.equals(emailInst)) {
                result = true;
            } else {
                // Example: unique IDs u1 and u1 with groups g1 and empty give false, since one
                // side has a group and the other has none.
                result = !TextUtils.isEmpty(getUniqueId()) && !TextUtils.isEmpty(instance.getUniqueId())
                        && getUniqueId().equals(instance.getUniqueId());
                if (result) {
                    if (TextUtils.isEmpty(getUserGroupId()) && TextUtils.isEmpty(instance.getUserGroupId())) {
                        result = true;
                    } else {
                        if (!TextUtils.isEmpty(getUserGroupId()) && !TextUtils.isEmpty(instance.getUserGroupId())) {
                            result = getUserGroupId().equals(instance.getUserGroupId());
                        } else {
                            result = false;
                        }
                    }
                }
            }

        } else {
            result = false;
        }

        return result;
    }
}
