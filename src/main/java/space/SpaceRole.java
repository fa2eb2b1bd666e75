package space;

/**
 * A member's role in a shared space, with the number the service and the database use for it.
 * Roles 1-3 may edit (owner, manager, content manager); 4 and 5 may only read.
 */
public enum SpaceRole {
    ROLE_NONE(0),
    OWNER(1),
    MANAGER(2),
    MANAGER_CONTENT(3),
    MEMBER_READ(4),
    MEMBER_COMMENT(5);

    private final int role;

    SpaceRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    /** The role with that number; ROLE_NONE for an unknown number. */
    public static SpaceRole valueOf(int role) {
        for (SpaceRole r : values()) {
            if (r.role == role) {
                return r;
            }
        }
        return ROLE_NONE;
    }
}
