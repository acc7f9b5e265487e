/*
 * Maps UserInfo to the INS_BEAN table, one column per property, with the property ordinal used
 * both as the cursor offset and as the bind index minus one. Nullable text columns are bound only
 * when set and read back as null. The int and long columns are NOT NULL and are always bound. An
 * insert writes the generated row id back into the entity, and hasKey then reports it as stored,
 * so update and delete can find its row.
 */
package com.mt.downloader.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import model.UserInfo;

/**
 * DAO for table "INS_BEAN": the downloaded posts (model.UserInfo), written as greenDAO's generator
 * writes one.
 */
public class InsBeanDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "INS_BEAN";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal in each Property matches the column's position in CREATE TABLE and in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property UserLink = new Property(3, String.class, "userLink", false, "USER_LINK");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Label = new Property(6, String.class, "label", false, "LABEL");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Thumbnail = new Property(8, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property FileType = new Property(9, int.class, "fileType", false, "FILE_TYPE");
        public final static Property PlatformCode = new Property(10, int.class, "platformCode", false, "PLATFORM_CODE");
        public final static Property FilePath = new Property(11, String.class, "filePath", false, "FILE_PATH");
        public final static Property Size = new Property(12, long.class, "size", false, "SIZE");
        public final static Property OriginUrl = new Property(13, String.class, "originUrl", false, "ORIGIN_URL");
    }

    public InsBeanDao(DaoConfig config) {
        super(config);
    }

    public InsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix makes creation a no-op when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"INS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"USER_NAME\" TEXT ," + // 2: userName
                "\"USER_LINK\" TEXT ," + // 3: userLink
                "\"AVATAR\" TEXT ," + // 4: avatar
                "\"CONTENT\" TEXT ," + // 5: content
                "\"LABEL\" TEXT ," + // 6: label
                "\"URL\" TEXT ," + // 7: url
                "\"THUMBNAIL\" TEXT ," + // 8: thumbnail
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 9: fileType
                "\"PLATFORM_CODE\" INTEGER NOT NULL ," + // 10: platformCode
                "\"FILE_PATH\" TEXT ," + // 11: filePath
                "\"SIZE\" INTEGER NOT NULL ," + // 12: size
                "\"ORIGIN_URL\" TEXT);"); // 13: originUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing first matters because the statement is reused: an unset field stays unbound,
        // which SQLite stores as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns a new AUTOINCREMENT id, which is
        // never reused.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String userLink = entity.getUserLink();
        if (userLink != null) {
            stmt.bindString(4, userLink);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(7, label);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(9, thumbnail);
        }
        // File type, platform code and size are always bound because their columns are NOT NULL.
        stmt.bindLong(10, entity.getFileType());
        stmt.bindLong(11, entity.getPlatformCode());

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(12, filePath);
        }
        stmt.bindLong(13, entity.getSize());

        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(14, originUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Lets a raw SQLiteStatement go through the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column after the offset, so a null _id reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Each column is read at offset plus its ordinal; nullable columns check isNull so an
        // empty column reads back as null, not "" or 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLabel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbnail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // NOT NULL columns are read directly, with no null check.
        entity.setFileType(cursor.getInt(offset + 9));
        entity.setPlatformCode(cursor.getInt(offset + 10));
        entity.setFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSize(cursor.getLong(offset + 12));
        entity.setOriginUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Writing the row id back lets the entity be updated or deleted later without reloading
        // it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // A post without an id has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allowing updates is what lets the stored path and size be rewritten after each download.
        return true;
    }

}
