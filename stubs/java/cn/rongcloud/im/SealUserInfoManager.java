// Stand-in for the IM SDK demo's user info manager: a no-op holder; there is no local user
// database here, so openDB does nothing.
package cn.rongcloud.im;

public class SealUserInfoManager {
    private static final SealUserInfoManager INSTANCE = new SealUserInfoManager();

    public static SealUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void openDB() {
    }
}
