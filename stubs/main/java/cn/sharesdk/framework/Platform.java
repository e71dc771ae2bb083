/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), one sign-in/share target. Called
 * members only. authorize() and share() need the platform's client app (see
 * ShareSDK.installClient); they answer through the registered listener on the caller's thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    /** Name of the client app this platform works through. */
    protected String getClientName() {
        return getName();
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return ShareSDK.clientAccount(getClientName()) != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true: sign in through a web page instead of the client app; the stand-in has no web page. */
    public void SSOSetting(boolean disabled) {
    }

    public void authorize() {
        String account = ShareSDK.clientAccount(getClientName());
        if (account == null) {
            fail(ACTION_AUTHORIZING, "client app not installed: " + getClientName());
            return;
        }
        db.clear();
        db.put(accountKey(), account);
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put(accountKey(), account);
            listener.onComplete(this, ACTION_AUTHORIZING, res);
        }
    }

    /** The Db key under which the signed-in account's id is kept. */
    protected String accountKey() {
        return "userID";
    }

    public void share(ShareParams params) {
        if (ShareSDK.clientAccount(getClientName()) == null) {
            fail(ACTION_SHARE, "client app not installed: " + getClientName());
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void fail(int action, String message) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(message));
        }
    }

    /** What to share. */
    public static class ShareParams {
        protected final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }
    }
}
