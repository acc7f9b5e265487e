/*
 * Value object for one frequent-visit entry. Everything except the visit count is fixed at
 * construction; the count starts at 1 and changes only through setCount.
 */
package model;

/**
 * A user listed among the frequent visits: the platform type, the user, and how many times the
 * user was visited (a new record counts 1).
 */
public class VisitRecord {
    /**
     * Platform type code. Platform.fromType maps it back to a constant, or to null for an unknown
     * code.
     */
    private final int type;
    /**
     * May be empty. PostFragment.openUserPage then builds the page link from the platform and the
     * user name.
     */
    private final String url;
    private final String userId;
    private final String userName;
    private final String avatar;
    private int count = 1;

    public VisitRecord(int type, String url, String userId, String userName, String avatar) {
        this.type = type;
        this.url = url;
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
