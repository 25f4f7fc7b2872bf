package com.qihoo.sdk.report.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.SdkContext;
import com.qihoo.sdk.report.common.SdkUtil;
import com.qihoo.sdk.report.event.EventDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the records until they are sent: one table, each record with its user and kind
 * ("session", "activity", "event", "error", "social").
 */
public class UploadManager {

    private static final String TABLE = "records";

    private static SQLiteOpenHelper helper;

    private static Context helperContext;

    /**
     * The records of one user, as {kind: [record ...]}, up to row lastId.
     */
    public static final class Batch {
        public final String user;
        public final JSONObject payload = new JSONObject();
        long lastId;

        Batch(String user) {
            this.user = user;
        }
    }

    public static synchronized boolean isInitialized() {
        return helper != null;
    }

    public static synchronized void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        helperContext = SdkContext.getAppContext(context);
        helper = new SQLiteOpenHelper(helperContext, "qhstat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, kind TEXT, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void saveSession(Context context, JSONObject data, long type, DataUploadLevel level) {
        if (type > 0) {
            put(data, "type", type);
        }
        save(context, SdkUtil.getUserId(context), "session", data, level, true);
    }

    public static void savePageEvent(Context context, String userId, JSONObject data, DataUploadLevel level) {
        save(context, userId, "activity", data, level, true);
    }

    /**
     * @param sync true to keep it now, false to keep it later on the agent's thread
     */
    public static void saveError(Context context, String userId, JSONObject data, boolean sync) {
        save(context, userId, "error", data, null, sync);
    }

    /**
     * @param sync true to keep it now, false to keep it later on the agent's thread
     */
    public static void saveEvent(Context context, JSONObject data, boolean sync, DataUploadLevel level) {
        save(context, SdkUtil.getUserId(context), "event", data, level, sync);
    }

    public static void saveSocialEvent(Context context, JSONObject data, String kind) {
        save(context, SdkUtil.getUserId(context), kind, data, null, true);
    }

    public static boolean isCacheEmpty(Context context) {
        return count(context) == 0;
    }

    public static long count(Context context) {
        return DatabaseUtils.queryNumEntries(db(context), TABLE);
    }

    /**
     * The kept records, one batch per user.
     */
    public static List<Batch> load(Context context) {
        Map<String, Batch> batches = new LinkedHashMap<String, Batch>();
        Cursor cursor = db(context).query(TABLE, new String[]{"_id", "user", "kind", "data"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Batch batch = batches.get(cursor.getString(1));
                if (batch == null) {
                    batch = new Batch(cursor.getString(1));
                    batches.put(batch.user, batch);
                }
                batch.lastId = cursor.getLong(0);
                JSONArray records = batch.payload.optJSONArray(cursor.getString(2));
                if (records == null) {
                    records = new JSONArray();
                    batch.payload.put(cursor.getString(2), records);
                }
                records.put(new JSONObject(cursor.getString(3)));
            }
        } catch (JSONException e) {
            SdkUtil.logException(QHStatAgent.TAG, "", e);
        } finally {
            cursor.close();
        }
        return new ArrayList<Batch>(batches.values());
    }

    /**
     * Drops a sent batch; records kept since it was loaded stay.
     */
    public static void remove(Context context, Batch batch) {
        db(context).delete(TABLE, "user = ? AND _id <= ?", new String[]{batch.user, String.valueOf(batch.lastId)});
    }

    private static void save(final Context context, final String user, final String kind, final JSONObject data, DataUploadLevel level, boolean sync) {
        if (level != null) {
            put(data, "level", level.name());
        }
        Runnable insert = new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("user", user);
                values.put("kind", kind);
                values.put("data", data.toString());
                db(context).insert(TABLE, null, values);
            }
        };
        if (sync) {
            insert.run();
        } else {
            EventDispatcher.executor.execute(insert);
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null || helperContext != SdkContext.getAppContext(context)) {
            init(context);
        }
        return helper.getWritableDatabase();
    }

    private static void put(JSONObject data, String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            SdkUtil.logException(QHStatAgent.TAG, "", e);
        }
    }
}
