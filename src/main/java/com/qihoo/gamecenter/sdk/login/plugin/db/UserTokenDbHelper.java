/*
 * Stores per-account token, qt and info strings in one SQLite table named "users". Those three
 * values are encrypted with a key derived from the device GUID before they are written, and
 * getQtByAccount decrypts qt on read. Public methods run their read-then-write sequences inside a
 * static LOCK, so one caller's query and following insert or update are not interleaved with
 * another caller's. Reads go through queryField, which returns the first matching value, or null
 * when no row matches or an error occurs. Writes go through insertRaw and updateRaw, which set
 * every column and write "" into the five ext columns. Rows are keyed by the account text, which
 * is never encrypted.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

/**
 * 该类用户提供用户Token信息的读写操作
 */
public class UserTokenDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "Plugin.db.UserTokenQTDBHelper";
    private final static String USERS_TABLE = "users";

    private static final String ACCOUNT_COLUMN_NAME = "account";
    private static final String TOKEN_COLUMN_NAME = "token";
    private static final String QT_COLUMN_NAME = "qt";
    private static final String INFO_COLUMN_NAME = "info";
    private static final String EXT1 = "ext1";
    private static final String EXT2 = "ext2";
    private static final String EXT3 = "ext3";
    private static final String EXT4 = "ext4";
    private static final String EXT5 = "ext5";

    // 版本
    private static final int DB_VERSION = 1;
    // 数据库名称
    private static final String DB_NAME = "com.qihoo.gamecenter.sdk.user";

    /**
     * Created on the first getInstance call. That first caller's context is the one kept for the
     * life of the helper.
     */
    private static UserTokenDbHelper instance = null;
    private Context context;
    /**
     * Serializes database sequences across the public methods; getInstance uses the class monitor
     * instead.
     */
    private static final Object LOCK = new Object();

    /**
     * 使用单例模式创建
     */
    public static synchronized UserTokenDbHelper getInstance(Context context) {
        Logger2.debug(TAG, "getInstance Entry!");
        // Later calls return the same helper and ignore the context they pass in.
        if (instance == null) {
            instance = new UserTokenDbHelper(context, DB_NAME, null, DB_VERSION);
        }
        return instance;
    }

    private UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * 添加用户
     */
    public void addUserInfo(String acc, String token, String qt, String info){
        Logger2.debug(TAG, "addUserInfo Entry!"," account = ",acc);

        // Encryption runs outside the lock; a null value stays null.
        token = encryptValue(token);
        qt = encryptValue(qt);
        info = encryptValue(info);

        synchronized(LOCK){
	    	// An account counts as present when a row for it exists. Otherwise a
	    	// new row is inserted. The ext columns are always written as "".
	    	String db_token = queryField(ACCOUNT_COLUMN_NAME, acc, ACCOUNT_COLUMN_NAME);
	    	// queryField returns null both for a missing row and for a failed query, so either
	    	// case leads to an insert.
	    	if(TextUtils.isEmpty(db_token)){
	    		insertRaw(acc, token, qt, info, "", "", "", "", "");
	    	}else{
	    		updateRaw(acc, token, qt, info, "", "", "", "", "");
	    	}
        }
    }

    /**
     * 更改用户token
     */
    public void updateTokenByAccount (String acc, String token) {
        Logger2.debug(TAG, "updateTokenByAccount Entry!"," account: ", acc);

        synchronized(LOCK){
            // qt and info are read as stored, still encrypted, and written back unchanged.
            String qt = queryField(ACCOUNT_COLUMN_NAME, acc, QT_COLUMN_NAME);
            String info = queryField(ACCOUNT_COLUMN_NAME, acc, INFO_COLUMN_NAME);

            // The token is replaced only when the row has both a non-empty qt and a non-empty
            // info; otherwise nothing is written.
            if (!TextUtils.isEmpty(qt) && !TextUtils.isEmpty(info)) {
                updateRaw(acc, encryptValue(token), qt, info, "", "", "", "", "");
            }
        }
    }

    /**
     * 根据qt获取用户的账号
     */
    public String getAccountByQt(String qt) {
        Logger2.debug(TAG, "getAccountByQt Entry!");
        synchronized(LOCK){
            // The stored column holds encrypted text, so the given qt is encrypted first and
            // compared as ciphertext. The account that is returned is the stored value, which is
            // not encrypted.
            String encodeQt = encryptValue(qt);
            return queryField(QT_COLUMN_NAME, encodeQt, ACCOUNT_COLUMN_NAME);
        }
    }

    /**
     * 根据用户名获取Qt
     */
    public String getQtByAccount(String acc) {
        Logger2.debug(TAG, new Object[]{"getQtByAccount Entry! acc: "+acc});
        // Guest accounts return null without touching the database.
        boolean isGuest = ErrorMessages.isGuest(context, acc);
        if (isGuest) {
            return null;
        }
        synchronized(LOCK){
            String encQt = queryField(ACCOUNT_COLUMN_NAME, acc, QT_COLUMN_NAME);
            // A missing row gives null from queryField, and decryptValue passes that null through.
            String qt = decryptValue(encQt);
            return qt;
        }
    }

    /**
     * 更改用户qt
     */
    public void updateQtByAccount (String acc, String qt) {
        Logger2.debug(TAG, "updateTokenByAccount Entry!"," account: ", acc);

        synchronized(LOCK){
            // The token and info are read as stored ciphertext and kept as they are. A null from
            // the read becomes "" so the update writes empty strings rather than NULL.
            String token = queryField(ACCOUNT_COLUMN_NAME, acc, TOKEN_COLUMN_NAME);
            if (token == null) {
                token = "";
            }
            String info = queryField(ACCOUNT_COLUMN_NAME, acc, INFO_COLUMN_NAME);
            if (info == null) {
                info = "";
            }
            // When the account has no row, the update matches nothing and no row is created.
            updateRaw(acc, token, encryptValue(qt), info, "", "", "", "", "");
        }
    }

    /**
     * 删除用户
     */
    public void removeUserInfo(String acc) {
        Logger2.debug(TAG, new Object[]{"removeUserInfo Entry! acc: "+acc});
        synchronized(LOCK){
            // Deletes every row with this account, not just the first one.
            deleteByColumn(ACCOUNT_COLUMN_NAME, acc);
        }
    }

    /**
     * 通过指定列名，值删除记录
     */
    private void deleteByColumn(String columnName, String value) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // The value is bound through "?" rather than concatenated into the SQL.
            db.delete(USERS_TABLE, columnName + "=?", new String[]{value});
        } catch (Exception e) {
            Logger2.error(TAG, "removeUserInfo Exception!", e);
        } finally {
            if (db != null) {
                // The database is closed after every delete.
                NetworkUtil.closeDatabase(db);
            }
        }
    }

    //*******************************操作数据库***************************************************//

    /**
     * 通过key, keyV, query， 获取db，根据key、keyV获取记录中query列的值
     */
    private String queryField(String key, String keyV, String query) {
        Logger2.debug(TAG, "doQueryNoLock Entry!");
        Logger2.debug(TAG, "key = "+key);
        Logger2.debug(TAG, "keyV = "+keyV);
        Logger2.debug(TAG, "query = "+query);
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            c = db.query(USERS_TABLE, new String[]{query}, key + "=?", new String[]{keyV}, null, null, null);
            if(c != null) {
                Logger2.debug(TAG, "doquery count: "+c.getCount());
                // Only the first matching row is used when several rows share the key.
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getUserInfo Exception!", e);
        } finally {
            // The finally block also runs when the try block returns early, so the cursor and the
            // database are closed on every path.
            NetworkUtil.closeCursor(c);
            NetworkUtil.closeDatabase(db);
        }

        return null;
    }

    /**
     * 按account更新数据库中的记录
     */
    private boolean updateRaw(String acc, String token,
                              String qt, String info,
                              String ext1, String ext2,
                              String ext3, String ext4, String ext5) {
        Logger2.debug(TAG, "updateRaw Entry!");
    	try {
    		SQLiteDatabase db = getWritableDatabase();
    		ContentValues values = new ContentValues();
    		values.put(ACCOUNT_COLUMN_NAME, acc);
    		values.put(TOKEN_COLUMN_NAME, token);
            values.put(QT_COLUMN_NAME, qt);
            values.put(INFO_COLUMN_NAME, info);

            values.put(EXT1, ext1);
            values.put(EXT2, ext2);
            values.put(EXT3, ext3);
            values.put(EXT4, ext4);
            values.put(EXT5, ext5);

            // Returns true even when zero rows matched, because the count returned by update is
            // ignored.
            db.update(USERS_TABLE, values, ACCOUNT_COLUMN_NAME + "=?", new String[]{acc});
    		return true;
    	} catch(Exception e) {
            Logger2.error(TAG, "updateRaw Exception!", e);
            return false;
    	}
    }

    /**
     * 写入数据库
     */
    private boolean insertRaw(String acc, String token,
                              String qt, String info,
                              String ext1, String ext2,
                              String ext3, String ext4, String ext5){
        Logger2.debug(TAG, "addNewRaw Entry!");
    	try {
    		SQLiteDatabase db = getWritableDatabase();
    		ContentValues values = new ContentValues();
    		values.put(ACCOUNT_COLUMN_NAME, acc);
            values.put(TOKEN_COLUMN_NAME, token);
            values.put(QT_COLUMN_NAME, qt);
            values.put(INFO_COLUMN_NAME, info);

            values.put(EXT1, ext1);
            values.put(EXT2, ext2);
            values.put(EXT3, ext3);
            values.put(EXT4, ext4);
            values.put(EXT5, ext5);

            // Adds a new row with no check for duplicates; uniqueness depends on the
            // check-then-insert in addUserInfo running under LOCK.
            db.insert(USERS_TABLE, "", values);
    		return true;
    	} catch(Exception e) {
            Logger2.error(TAG, "updateRaw Exception!", e);
            return false;
    	}
    }

    /**
     * 加密数据
     */
    private String encryptValue(String data) {
        // Null passes through, so a missing value is stored as SQL NULL rather than being
        // encrypted.
        if (data == null) {
            return null;
        }
        return NetworkUtil.encrypt(data, getCryptKey());
    }

    /**
     * 解密数据
     */
    private String decryptValue(String data) {
        if (data == null) {
            return null;
        }
        return NetworkUtil.decrypt(data, getCryptKey());
    }

    /**
     * 获取秘钥
     */
    public String getCryptKey() {
        // The key is "v6" followed by the first 6 characters of the GUID; for example, a GUID
        // starting "a1b2c3" gives "v6a1b2c3". A GUID that is missing or shorter than 6 characters
        // falls back to a fixed key. Changing this derivation leaves existing rows unreadable.
        String guId = DisplayUtils.getGuid(context);
        if (TextUtils.isEmpty(guId) || guId.length() < 6) {
            return "<secret>";
        }
        String key = "v6" + guId.substring(0, 6);
        return key;
    }

    //*******************************操作数据库***行数据******************************************************//
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // onCreate只有在数据库不存在时才会被调用，即第一次创建数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug(TAG, "onCreate Entry!");

        // onCreate runs only when the database file is new, so this drop normally finds no table.
        db.execSQL("DROP TABLE IF EXISTS " + USERS_TABLE);

        // There is no primary key and no unique constraint, so the schema itself does not prevent
        // two rows from sharing an account.
        db.execSQL("CREATE TABLE " + USERS_TABLE +"("
                + ACCOUNT_COLUMN_NAME + " TEXT, "
                + TOKEN_COLUMN_NAME + " TEXT, "
                + QT_COLUMN_NAME + " TEXT, "
                + INFO_COLUMN_NAME + " TEXT, "
                + EXT1 + " TEXT, "
                + EXT2 + " TEXT, "
                + EXT3 + " TEXT, "
                + EXT4 + " TEXT, "
                + EXT5 + " TEXT);");
    }
}
