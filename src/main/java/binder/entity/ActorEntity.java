/*
 * Exposes the acting user of an entity, resolved lazily from its "actor" property into a BoardUser
 * under the same object ID.
 */
package binder.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * Entity that has an acting board user.
 */
public abstract class ActorEntity extends EntityBase {
    private boolean detached;
    private BoardUser actor;

    public ActorEntity() {
        this(false);
    }

    public ActorEntity(boolean detached) {
        this.detached = detached;
    }

    /**
     * Never returns null: an empty or unreadable actor ID yields a fresh blank BoardUser, and the
     * cached user is replaced only when its item ID no longer matches the property.
     */
    public BoardUser getActor() {
        String actorId = super.getStringProperty("actor");
        if (StringUtils.isNotEmpty(actorId)) {
            if (actor == null || !StringUtils.equals(actor.getItemId(), actorId)) {
                actor = new BoardUser();
                actor.setItemId(actorId);
                actor.setObjectId(objectId);
            }
        } else {
            actor = new BoardUser();
        }

        return actor;
    }
}
