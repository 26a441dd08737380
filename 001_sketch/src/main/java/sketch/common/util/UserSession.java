/*
 * Holds the signed-in user's identity and point balance in one shared instance. signIn fills it
 * and the screens read it through getInstance.
 */
package sketch.common.util;

/** The signed-in user. Sign-in is not part of these screens: whoever signs in (or a test) fills it. */
public class UserSession {
    /**
     * The instance is created when the class loads, so getInstance never returns null and every
     * caller shares the same fields.
     */
    private static final UserSession INSTANCE = new UserSession();

    /**
     * The string fields start out empty rather than null, which lets isLoggedIn call isEmpty on
     * them directly.
     */
    public String loginId = "";
    public String sessionId = "";
    public String userName = "";
    public String userAlias = "";
    public int userId;
    public int userPoint;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public void signIn(String loginId, String sessionId, int userId, String userName, String userAlias, int userPoint) {
        this.loginId = loginId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.userName = userName;
        this.userAlias = userAlias;
        this.userPoint = userPoint;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserPoint() {
        return userPoint;
    }

    public boolean isLoggedIn() {
        // Both the login id and the session id must be non-empty. The tests clear only sessionId
        // to make a screen's load fail.
        return !loginId.isEmpty() && !sessionId.isEmpty();
    }
}
