/*
 * A person whose group ID comes from the board_user_group_id property.
 */
package binder.entity;

/**
 * user
 */
public class BoardUser extends Person {
    public BoardUser() {
        super();
    }

    @Override
    public String getUserGroupId() {
        return super.getStringProperty("board_user_group_id");
    }
}
