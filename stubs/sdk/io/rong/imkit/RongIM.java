// Stand-in for RongCloud IM's IMKit (not served here). There is no IM server: connect succeeds for
// any token and answers onTokenIncorrect for none; the connected user is the token's text before
// its first ':' (the app's server issues "<member id>:<secret>"). Conversations and the messages
// written in them stay on this device, in a small SQLite database, per connected user.
// startPrivateChat starts the chat intent rong://<package>/conversation/private?targetId=…&title=…
package io.rong.imkit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();

    private final Context context;
    private final Store store;
    private String currentUserId;

    private RongIM(Context context) {
        this.context = context.getApplicationContext();
        this.store = new Store(this.context);
    }

    public static void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RongIM(context);
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    /**
     * This returns nothing, whereas IMKit's connect returns the RongIMClient. No server is
     * contacted, so the callback runs before this returns, on the caller's thread.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (instance == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        } else if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
        } else {
            int colon = token.indexOf(':');
            instance.currentUserId = colon < 0 ? token : token.substring(0, colon);
            callback.onSuccess(instance.currentUserId);
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        if (currentUserId != null) {
            store.touch(currentUserId, targetId);
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        // supportedConversation is ignored here. IMKit adds each entry of the map to this uri as a
        // query parameter, naming a conversation type and whether it is aggregated.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName + "/conversationlist");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** The connected user, or null before a successful connect. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Asks the app's provider (blocking: call it off the main thread), through the cache. */
    public UserInfo getUserInfo(String userId) {
        synchronized (userInfoCache) {
            if (userInfoCache.containsKey(userId)) {
                return userInfoCache.get(userId);
            }
        }
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            synchronized (userInfoCache) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** The other users of the current user's conversations, the latest first. */
    public List<String> getConversationTargets() {
        return currentUserId == null ? new ArrayList<String>() : store.targets(currentUserId);
    }

    /** The messages of a conversation, oldest first: {sender id, text}. */
    public List<String[]> getMessages(String targetId) {
        return currentUserId == null ? new ArrayList<String[]>() : store.messages(currentUserId, targetId);
    }

    public void sendMessage(String targetId, String text) {
        if (currentUserId != null) {
            store.addMessage(currentUserId, targetId, text);
        }
    }

    private static class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, "rong_standin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE conversation (owner TEXT, target TEXT, updated INTEGER, PRIMARY KEY (owner, target))");
            db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, target TEXT, sender TEXT, content TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void touch(String owner, String target) {
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("target", target);
            values.put("updated", System.currentTimeMillis());
            getWritableDatabase().insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        synchronized void addMessage(String owner, String target, String text) {
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("target", target);
            values.put("sender", owner);
            values.put("content", text);
            getWritableDatabase().insert("message", null, values);
            touch(owner, target);
        }

        synchronized List<String> targets(String owner) {
            List<String> list = new ArrayList<>();
            Cursor c = getReadableDatabase().query("conversation", new String[]{"target"}, "owner = ?",
                    new String[]{owner}, null, null, "updated DESC");
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            c.close();
            return list;
        }

        synchronized List<String[]> messages(String owner, String target) {
            List<String[]> list = new ArrayList<>();
            Cursor c = getReadableDatabase().query("message", new String[]{"sender", "content"},
                    "owner = ? AND target = ?", new String[]{owner, target}, null, null, "id");
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), c.getString(1)});
            }
            c.close();
            return list;
        }
    }
}
