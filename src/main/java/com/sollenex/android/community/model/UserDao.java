/*
 * Maps User objects to rows of the SQLite table USER and back, as a greenDAO AbstractDao keyed by
 * the long userId. Every column has one ordinal shared across the code: the Properties entry, its
 * place in the CREATE TABLE list, the bind index ordinal+1 in bindValues, and the cursor position
 * offset+ordinal in readKey and readEntity. createTable and dropTable manage the schema. The
 * bindValues overloads write an entity into an insert statement, and the two readEntity forms
 * rebuild it from a cursor. Three converter fields, used by both the write and read paths, turn
 * the verified flags list, the verify type and the gender into TEXT and back.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.v2.base.converter.GenderConverter;
import com.sollenex.android.v2.base.converter.UserVerifiedTypeListConverter;
import com.sollenex.android.v2.base.converter.UserVerifyTypeConverter;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The generic parameters fix the entity type as User and the key type as boxed Long, matching the
 * primitive long userId that readKey, getKey and updateKeyAfterInsert handle.
 */
public class UserDao extends AbstractDao<User, java.lang.Long> {

    /**
     * The same table name is repeated as a quoted literal inside createTable and dropTable rather
     * than read from this constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity user.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal must equal the column's position in CREATE TABLE, because reads use
         * offset+ordinal and writes bind at ordinal+1. Only this entry passes true for the key
         * flag, and it maps userId to the column "_id" rather than to an upper-cased name like the
         * others.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "_id");
        /**
         * Primitive types such as int and boolean here match the columns declared INTEGER NOT
         * NULL, while String and Date entries map to nullable columns.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property VerifiedRealName = new Property(2, boolean.class, "verifiedRealName", false, "VERIFIED_REAL_NAME");
        public final static Property ScreenName = new Property(3, String.class, "screenName", false, "SCREEN_NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Domain = new Property(5, String.class, "domain", false, "DOMAIN");
        public final static Property Province = new Property(6, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(7, String.class, "city", false, "CITY");
        public final static Property Location = new Property(8, String.class, "location", false, "LOCATION");
        public final static Property BlogUrl = new Property(9, String.class, "blogUrl", false, "BLOG_URL");
        public final static Property PhotoDomain = new Property(10, String.class, "photoDomain", false, "PHOTO_DOMAIN");
        public final static Property ProfileImageUrls = new Property(11, String.class, "profileImageUrls", false, "PROFILE_IMAGE_URLS");
        public final static Property ProfileDefaultImageUrl = new Property(12, String.class, "profileDefaultImageUrl", false, "PROFILE_DEFAULT_IMAGE_URL");
        public final static Property ProfileLargeImageUrl = new Property(13, String.class, "profileLargeImageUrl", false, "PROFILE_LARGE_IMAGE_URL");
        public final static Property ProfileOriginImageUrl = new Property(14, String.class, "profileOriginImageUrl", false, "PROFILE_ORIGIN_IMAGE_URL");
        public final static Property FollowersCount = new Property(15, int.class, "followersCount", false, "FOLLOWERS_COUNT");
        public final static Property FriendsCount = new Property(16, int.class, "friendsCount", false, "FRIENDS_COUNT");
        public final static Property StatusesCount = new Property(17, int.class, "statusesCount", false, "STATUSES_COUNT");
        public final static Property StocksCount = new Property(18, int.class, "stocksCount", false, "STOCKS_COUNT");
        /**
         * The declared type is java.util.Date, but the column holds INTEGER epoch milliseconds:
         * bindValues stores getTime() and the readers wrap the stored long in a new Date.
         */
        public final static Property CreatedAt = new Property(19, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property FavouritesCount = new Property(20, int.class, "favouritesCount", false, "FAVOURITES_COUNT");
        public final static Property CubeCount = new Property(21, int.class, "cubeCount", false, "CUBE_COUNT");
        public final static Property Verified = new Property(22, boolean.class, "verified", false, "VERIFIED");
        /**
         * Declared as String because the column is TEXT, while the User field is an ArrayList of
         * UserVerifiedType that verifiedFlagsConverter turns into and out of that text.
         */
        public final static Property VerifiedFlags = new Property(23, String.class, "verifiedFlags", false, "VERIFIED_FLAGS");
        public final static Property VerifiedDescription = new Property(24, String.class, "verifiedDescription", false, "VERIFIED_DESCRIPTION");
        public final static Property Step = new Property(25, String.class, "step", false, "STEP");
        public final static Property Following = new Property(26, boolean.class, "following", false, "FOLLOWING");
        public final static Property FollowMe = new Property(27, boolean.class, "followMe", false, "FOLLOW_ME");
        public final static Property Recommend = new Property(28, String.class, "recommend", false, "RECOMMEND");
        public final static Property RecommendReason = new Property(29, String.class, "recommendReason", false, "RECOMMEND_REASON");
        public final static Property CommonCount = new Property(30, int.class, "commonCount", false, "COMMON_COUNT");
        public final static Property StockStatusCount = new Property(31, int.class, "stockStatusCount", false, "STOCK_STATUS_COUNT");
        public final static Property Remark = new Property(32, String.class, "remark", false, "REMARK");
        public final static Property Blocking = new Property(33, boolean.class, "blocking", false, "BLOCKING");
        public final static Property BlockStatus = new Property(34, int.class, "blockStatus", false, "BLOCK_STATUS");
        public final static Property PinyinRemark = new Property(35, String.class, "pinyinRemark", false, "PINYIN_REMARK");
        public final static Property PinyinScreenName = new Property(36, String.class, "pinyinScreenName", false, "PINYIN_SCREEN_NAME");
        public final static Property Telephone = new Property(37, String.class, "telephone", false, "TELEPHONE");
        public final static Property Anonymous = new Property(38, boolean.class, "anonymous", false, "ANONYMOUS");
        public final static Property AllowAllActMsg = new Property(39, boolean.class, "allowAllActMsg", false, "ALLOW_ALL_ACT_MSG");
        public final static Property GeoEnabled = new Property(40, boolean.class, "geoEnabled", false, "GEO_ENABLED");
        public final static Property RecExtraMsg = new Property(41, String.class, "recExtraMsg", false, "REC_EXTRA_MSG");
        /**
         * A second long identifier stored as an ordinary INTEGER NOT NULL column; unlike userId it
         * is not the key and is not changed by updateKeyAfterInsert.
         */
        public final static Property OAuthUserId = new Property(42, long.class, "oAuthUserId", false, "O_AUTH_USER_ID");
        public final static Property TraceSource = new Property(43, String.class, "traceSource", false, "TRACE_SOURCE");
        public final static Property ShowFollowedButton = new Property(44, boolean.class, "showFollowedButton", false, "SHOW_FOLLOWED_BUTTON");
        /**
         * Like VerifiedFlags, the column is TEXT holding the serialized form of a UserVerifyType
         * object.
         */
        public final static Property VerifyType = new Property(45, String.class, "verifyType", false, "VERIFY_TYPE");
        /**
         * Last ordinal, 46. It is bound at index 47 and read at offset+46, so a new column
         * appended after it would take ordinal 47, bind index 48 and cursor offset+47.
         */
        public final static Property Gender = new Property(46, String.class, "gender", false, "GENDER");
    }

    /**
     * Converts the verified flags list to the TEXT of column 23 and back. It is called only when
     * the value is non-null, because a null list stays an unbound NULL column and a NULL column
     * reads back as null.
     */
    private final UserVerifiedTypeListConverter verifiedFlagsConverter = new UserVerifiedTypeListConverter();
    /**
     * Converts UserVerifyType to the TEXT of column 45 and back, with the same rule that null
     * values never reach the converter.
     */
    private final UserVerifyTypeConverter verifyTypeConverter = new UserVerifyTypeConverter();
    /**
     * Converts User.Gender to the TEXT of column 46 and back. The instance is created with the DAO
     * and shared by the bind and read methods.
     */
    private final GenderConverter genderConverter = new GenderConverter();

    /**
     * Builds the DAO from its table configuration alone, without a session, so the base class has
     * no DaoSession to pass on.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO with the DaoSession that owns it, handing both to AbstractDao.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, SQLite skips creation when USER already exists. With false,
        // running this against an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns must stay in ordinal order, since cursor reads and statement bindings are
        // positional. Primitive fields get NOT NULL, while strings, the date and converter-backed
        // fields may be NULL. "_id" is INTEGER PRIMARY KEY, so SQLite uses it as the rowid, which
        // lets updateKeyAfterInsert copy the returned rowId into userId.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"VERIFIED_REAL_NAME\" INTEGER NOT NULL ," + // 2: verifiedRealName
                "\"SCREEN_NAME\" TEXT," + // 3: screenName
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"DOMAIN\" TEXT," + // 5: domain
                "\"PROVINCE\" TEXT," + // 6: province
                "\"CITY\" TEXT," + // 7: city
                "\"LOCATION\" TEXT," + // 8: location
                "\"BLOG_URL\" TEXT," + // 9: blogUrl
                "\"PHOTO_DOMAIN\" TEXT," + // 10: photoDomain
                "\"PROFILE_IMAGE_URLS\" TEXT," + // 11: profileImageUrls
                "\"PROFILE_DEFAULT_IMAGE_URL\" TEXT," + // 12: profileDefaultImageUrl
                "\"PROFILE_LARGE_IMAGE_URL\" TEXT," + // 13: profileLargeImageUrl
                "\"PROFILE_ORIGIN_IMAGE_URL\" TEXT," + // 14: profileOriginImageUrl
                "\"FOLLOWERS_COUNT\" INTEGER NOT NULL ," + // 15: followersCount
                "\"FRIENDS_COUNT\" INTEGER NOT NULL ," + // 16: friendsCount
                "\"STATUSES_COUNT\" INTEGER NOT NULL ," + // 17: statusesCount
                "\"STOCKS_COUNT\" INTEGER NOT NULL ," + // 18: stocksCount
                "\"CREATED_AT\" INTEGER," + // 19: createdAt
                "\"FAVOURITES_COUNT\" INTEGER NOT NULL ," + // 20: favouritesCount
                "\"CUBE_COUNT\" INTEGER NOT NULL ," + // 21: cubeCount
                "\"VERIFIED\" INTEGER NOT NULL ," + // 22: verified
                "\"VERIFIED_FLAGS\" TEXT," + // 23: verifiedFlags
                "\"VERIFIED_DESCRIPTION\" TEXT," + // 24: verifiedDescription
                "\"STEP\" TEXT," + // 25: step
                "\"FOLLOWING\" INTEGER NOT NULL ," + // 26: following
                "\"FOLLOW_ME\" INTEGER NOT NULL ," + // 27: followMe
                "\"RECOMMEND\" TEXT," + // 28: recommend
                "\"RECOMMEND_REASON\" TEXT," + // 29: recommendReason
                "\"COMMON_COUNT\" INTEGER NOT NULL ," + // 30: commonCount
                "\"STOCK_STATUS_COUNT\" INTEGER NOT NULL ," + // 31: stockStatusCount
                "\"REMARK\" TEXT," + // 32: remark
                "\"BLOCKING\" INTEGER NOT NULL ," + // 33: blocking
                "\"BLOCK_STATUS\" INTEGER NOT NULL ," + // 34: blockStatus
                "\"PINYIN_REMARK\" TEXT," + // 35: pinyinRemark
                "\"PINYIN_SCREEN_NAME\" TEXT," + // 36: pinyinScreenName
                "\"TELEPHONE\" TEXT," + // 37: telephone
                "\"ANONYMOUS\" INTEGER NOT NULL ," + // 38: anonymous
                "\"ALLOW_ALL_ACT_MSG\" INTEGER NOT NULL ," + // 39: allowAllActMsg
                "\"GEO_ENABLED\" INTEGER NOT NULL ," + // 40: geoEnabled
                "\"REC_EXTRA_MSG\" TEXT," + // 41: recExtraMsg
                "\"O_AUTH_USER_ID\" INTEGER NOT NULL ," + // 42: oAuthUserId
                "\"TRACE_SOURCE\" TEXT," + // 43: traceSource
                "\"SHOW_FOLLOWED_BUTTON\" INTEGER NOT NULL ," + // 44: showFollowedButton
                "\"VERIFY_TYPE\" TEXT," + // 45: verifyType
                "\"GENDER\" TEXT);"); // 46: gender
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so that dropping a missing table is a no-op rather than an
        // execSQL failure. Every row in USER is lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Writes every field of the entity into the statement in column order, at bind index
     * ordinal+1, because SQLite parameters are 1-based. For example, userId with ordinal 0 goes to
     * index 1 and gender with ordinal 46 goes to index 47. Any change here must be mirrored in the
     * SQLiteStatement overload below, which repeats the same steps.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Resets every parameter to NULL first. Fields that are null are skipped rather than
        // bound, so on a statement bound earlier a skipped index would otherwise keep the previous
        // entity's value instead of NULL.
        stmt.clearBindings();
        // The key is always bound, even when it is 0, so the row is written under the userId the
        // entity already carries.
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getType());
        // Booleans are stored as 1 or 0. The readers turn them back with getShort != 0, so any
        // nonzero stored value reads as true.
        stmt.bindLong(3, entity.getVerifiedRealName() ? 1L : 0L);

        // Each nullable string follows this pattern: bind only when non-null and otherwise leave
        // the parameter at the NULL set by clearBindings, which the readers turn back into null
        // through cursor.isNull.
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(4, screenName);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(6, domain);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }

        String blogUrl = entity.getBlogUrl();
        if (blogUrl != null) {
            stmt.bindString(10, blogUrl);
        }

        String photoDomain = entity.getPhotoDomain();
        if (photoDomain != null) {
            stmt.bindString(11, photoDomain);
        }

        String profileImageUrls = entity.getProfileImageUrls();
        if (profileImageUrls != null) {
            stmt.bindString(12, profileImageUrls);
        }

        String profileDefaultImageUrl = entity.getProfileDefaultImageUrl();
        if (profileDefaultImageUrl != null) {
            stmt.bindString(13, profileDefaultImageUrl);
        }

        String profileLargeImageUrl = entity.getProfileLargeImageUrl();
        if (profileLargeImageUrl != null) {
            stmt.bindString(14, profileLargeImageUrl);
        }

        String profileOriginImageUrl = entity.getProfileOriginImageUrl();
        if (profileOriginImageUrl != null) {
            stmt.bindString(15, profileOriginImageUrl);
        }
        // The int counters are bound directly as longs. Their columns are NOT NULL, so they are
        // bound unconditionally and a 0 count is stored as 0, not as NULL.
        stmt.bindLong(16, entity.getFollowersCount());
        stmt.bindLong(17, entity.getFriendsCount());
        stmt.bindLong(18, entity.getStatusesCount());
        stmt.bindLong(19, entity.getStocksCount());

        // The date is stored as epoch milliseconds; a Date of 1,000 ms after the epoch is stored
        // as 1000 and read back as new Date(1000).
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(20, createdAt.getTime());
        }
        stmt.bindLong(21, entity.getFavouritesCount());
        stmt.bindLong(22, entity.getCubeCount());
        stmt.bindLong(23, entity.getVerified() ? 1L : 0L);

        // The list is serialized only when non-null, so a null list becomes a NULL column. Whether
        // an empty list survives the round trip as empty depends on what the converter produces
        // and accepts.
        ArrayList<UserVerifiedType> verifiedFlags = entity.getVerifiedFlags();
        if (verifiedFlags != null) {
            stmt.bindString(24, verifiedFlagsConverter.serialize(verifiedFlags));
        }

        String verifiedDescription = entity.getVerifiedDescription();
        if (verifiedDescription != null) {
            stmt.bindString(25, verifiedDescription);
        }

        String step = entity.getStep();
        if (step != null) {
            stmt.bindString(26, step);
        }
        // following and followMe are independent flags, each stored as its own 1 or 0 at indexes
        // 27 and 28.
        stmt.bindLong(27, entity.getFollowing() ? 1L : 0L);
        stmt.bindLong(28, entity.getFollowMe() ? 1L : 0L);

        String recommend = entity.getRecommend();
        if (recommend != null) {
            stmt.bindString(29, recommend);
        }

        String recommendReason = entity.getRecommendReason();
        if (recommendReason != null) {
            stmt.bindString(30, recommendReason);
        }
        stmt.bindLong(31, entity.getCommonCount());
        stmt.bindLong(32, entity.getStockStatusCount());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(33, remark);
        }
        stmt.bindLong(34, entity.getBlocking() ? 1L : 0L);
        stmt.bindLong(35, entity.getBlockStatus());

        String pinyinRemark = entity.getPinyinRemark();
        if (pinyinRemark != null) {
            stmt.bindString(36, pinyinRemark);
        }

        String pinyinScreenName = entity.getPinyinScreenName();
        if (pinyinScreenName != null) {
            stmt.bindString(37, pinyinScreenName);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(38, telephone);
        }
        stmt.bindLong(39, entity.getAnonymous() ? 1L : 0L);
        stmt.bindLong(40, entity.getAllowAllActMsg() ? 1L : 0L);
        stmt.bindLong(41, entity.getGeoEnabled() ? 1L : 0L);

        String recExtraMsg = entity.getRecExtraMsg();
        if (recExtraMsg != null) {
            stmt.bindString(42, recExtraMsg);
        }
        // oAuthUserId is a primitive long, so it is always bound. An entity with no value stores 0
        // rather than NULL.
        stmt.bindLong(43, entity.getOAuthUserId());

        String traceSource = entity.getTraceSource();
        if (traceSource != null) {
            stmt.bindString(44, traceSource);
        }
        stmt.bindLong(45, entity.getShowFollowedButton() ? 1L: 0L);

        // Converter-backed values follow the same null rule as strings: only a non-null value is
        // passed to serialize and bound.
        UserVerifyType verifyType = entity.getVerifyType();
        if (verifyType != null) {
            stmt.bindString(46, verifyTypeConverter.serialize(verifyType));
        }

        // User.Gender is a type nested in User. It is stored through genderConverter at the final
        // bind index, 47.
        User.Gender gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(47, genderConverter.serialize(gender));
        }
    }

    /**
     * Same steps as the DatabaseStatement overload, applied to the platform SQLiteStatement. Both
     * must bind identical values at identical indexes, or rows would differ depending on which
     * statement type performs the write.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Clears old bindings for the same reason as in the other overload, so skipped null fields
        // end up as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getVerifiedRealName() ? 1L : 0L);

        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(4, screenName);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(6, domain);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }

        String blogUrl = entity.getBlogUrl();
        if (blogUrl != null) {
            stmt.bindString(10, blogUrl);
        }

        String photoDomain = entity.getPhotoDomain();
        if (photoDomain != null) {
            stmt.bindString(11, photoDomain);
        }

        String profileImageUrls = entity.getProfileImageUrls();
        if (profileImageUrls != null) {
            stmt.bindString(12, profileImageUrls);
        }

        String profileDefaultImageUrl = entity.getProfileDefaultImageUrl();
        if (profileDefaultImageUrl != null) {
            stmt.bindString(13, profileDefaultImageUrl);
        }

        String profileLargeImageUrl = entity.getProfileLargeImageUrl();
        if (profileLargeImageUrl != null) {
            stmt.bindString(14, profileLargeImageUrl);
        }

        String profileOriginImageUrl = entity.getProfileOriginImageUrl();
        if (profileOriginImageUrl != null) {
            stmt.bindString(15, profileOriginImageUrl);
        }
        stmt.bindLong(16, entity.getFollowersCount());
        stmt.bindLong(17, entity.getFriendsCount());
        stmt.bindLong(18, entity.getStatusesCount());
        stmt.bindLong(19, entity.getStocksCount());

        // Same millisecond encoding as the other overload. The readers depend on this column
        // holding a long.
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(20, createdAt.getTime());
        }
        stmt.bindLong(21, entity.getFavouritesCount());
        stmt.bindLong(22, entity.getCubeCount());
        stmt.bindLong(23, entity.getVerified() ? 1L : 0L);

        // Uses the same shared converter instance as the other overload and the readers, so
        // written and read text formats match.
        ArrayList<UserVerifiedType> verifiedFlags = entity.getVerifiedFlags();
        if (verifiedFlags != null) {
            stmt.bindString(24, verifiedFlagsConverter.serialize(verifiedFlags));
        }

        String verifiedDescription = entity.getVerifiedDescription();
        if (verifiedDescription != null) {
            stmt.bindString(25, verifiedDescription);
        }

        String step = entity.getStep();
        if (step != null) {
            stmt.bindString(26, step);
        }
        stmt.bindLong(27, entity.getFollowing() ? 1L : 0L);
        stmt.bindLong(28, entity.getFollowMe() ? 1L : 0L);

        String recommend = entity.getRecommend();
        if (recommend != null) {
            stmt.bindString(29, recommend);
        }

        String recommendReason = entity.getRecommendReason();
        if (recommendReason != null) {
            stmt.bindString(30, recommendReason);
        }
        stmt.bindLong(31, entity.getCommonCount());
        stmt.bindLong(32, entity.getStockStatusCount());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(33, remark);
        }
        stmt.bindLong(34, entity.getBlocking() ? 1L : 0L);
        stmt.bindLong(35, entity.getBlockStatus());

        String pinyinRemark = entity.getPinyinRemark();
        if (pinyinRemark != null) {
            stmt.bindString(36, pinyinRemark);
        }

        String pinyinScreenName = entity.getPinyinScreenName();
        if (pinyinScreenName != null) {
            stmt.bindString(37, pinyinScreenName);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(38, telephone);
        }
        stmt.bindLong(39, entity.getAnonymous() ? 1L : 0L);
        stmt.bindLong(40, entity.getAllowAllActMsg() ? 1L : 0L);
        stmt.bindLong(41, entity.getGeoEnabled() ? 1L : 0L);

        String recExtraMsg = entity.getRecExtraMsg();
        if (recExtraMsg != null) {
            stmt.bindString(42, recExtraMsg);
        }
        stmt.bindLong(43, entity.getOAuthUserId());

        String traceSource = entity.getTraceSource();
        if (traceSource != null) {
            stmt.bindString(44, traceSource);
        }
        stmt.bindLong(45, entity.getShowFollowedButton() ? 1L: 0L);

        UserVerifyType verifyType = entity.getVerifyType();
        if (verifyType != null) {
            stmt.bindString(46, verifyTypeConverter.serialize(verifyType));
        }

        // Last binding, index 47. No statement parameter follows it.
        User.Gender gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(47, genderConverter.serialize(gender));
        }
    }

    /**
     * Reads the key from the first column of this entity's block. offset is where that block
     * starts in the cursor row, and it is 0 when the query selects only USER's columns.
     */
    @Override
    public java.lang.Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so getLong is read without an isNull check, and the result
        // is boxed into the Long key type.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User from cursor columns offset+0 through offset+46. Arguments are passed
        // positionally, so their order must match both the column order and the parameter order of
        // the User constructor. Nullable columns go through isNull and become null; booleans come
        // from getShort != 0; the date and converter-backed columns are decoded only when not
        // NULL.
        User entity = new User( //
                cursor.getLong(offset + 0), // userId
                cursor.getInt(offset + 1), // type
                cursor.getShort(offset + 2) != 0, // verifiedRealName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // screenName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // domain
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // province
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // city
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // location
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // blogUrl
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // photoDomain
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // profileImageUrls
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // profileDefaultImageUrl
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // profileLargeImageUrl
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // profileOriginImageUrl
                cursor.getInt(offset + 15), // followersCount
                cursor.getInt(offset + 16), // friendsCount
                cursor.getInt(offset + 17), // statusesCount
                cursor.getInt(offset + 18), // stocksCount
                cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // createdAt
                cursor.getInt(offset + 20), // favouritesCount
                cursor.getInt(offset + 21), // cubeCount
                cursor.getShort(offset + 22) != 0, // verified
                cursor.isNull(offset + 23) ? null : verifiedFlagsConverter.deserialize(cursor.getString(offset + 23)), // verifiedFlags
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // verifiedDescription
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // step
                cursor.getShort(offset + 26) != 0, // following
                cursor.getShort(offset + 27) != 0, // followMe
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // recommend
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // recommendReason
                cursor.getInt(offset + 30), // commonCount
                cursor.getInt(offset + 31), // stockStatusCount
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // remark
                cursor.getShort(offset + 33) != 0, // blocking
                cursor.getInt(offset + 34), // blockStatus
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // pinyinRemark
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // pinyinScreenName
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // telephone
                cursor.getShort(offset + 38) != 0, // anonymous
                cursor.getShort(offset + 39) != 0, // allowAllActMsg
                cursor.getShort(offset + 40) != 0, // geoEnabled
                cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // recExtraMsg
                cursor.getLong(offset + 42), // oAuthUserId
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // traceSource
                cursor.getShort(offset + 44) != 0, // showFollowedButton
                cursor.isNull(offset + 45) ? null : verifyTypeConverter.deserialize(cursor.getString(offset + 45)), // verifyType
                cursor.isNull(offset + 46) ? null : genderConverter.deserialize(cursor.getString(offset + 46)) // gender
        );
        // The entity is returned to the caller without being registered here; any caching is done
        // by the base class that calls this method.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User in place instead of allocating a new one, using the same
        // offset+ordinal positions and decoding rules as the constructing form above. The two
        // readers must stay in step.
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        // Stored 1 becomes true and 0 becomes false. A value written as anything other than 0 also
        // reads as true.
        entity.setVerifiedRealName(cursor.getShort(offset + 2) != 0);
        entity.setScreenName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDomain(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBlogUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhotoDomain(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProfileImageUrls(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setProfileDefaultImageUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProfileLargeImageUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProfileOriginImageUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFollowersCount(cursor.getInt(offset + 15));
        entity.setFriendsCount(cursor.getInt(offset + 16));
        entity.setStatusesCount(cursor.getInt(offset + 17));
        entity.setStocksCount(cursor.getInt(offset + 18));
        // A NULL column sets createdAt to null. Otherwise the stored milliseconds become a new
        // Date, so the entity never shares a Date instance with earlier reads.
        entity.setCreatedAt(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setFavouritesCount(cursor.getInt(offset + 20));
        entity.setCubeCount(cursor.getInt(offset + 21));
        entity.setVerified(cursor.getShort(offset + 22) != 0);
        // deserialize receives only non-NULL text. A NULL column skips the converter and sets the
        // list to null.
        entity.setVerifiedFlags(cursor.isNull(offset + 23) ? null : verifiedFlagsConverter.deserialize(cursor.getString(offset + 23)));
        entity.setVerifiedDescription(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setStep(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFollowing(cursor.getShort(offset + 26) != 0);
        entity.setFollowMe(cursor.getShort(offset + 27) != 0);
        entity.setRecommend(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRecommendReason(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCommonCount(cursor.getInt(offset + 30));
        entity.setStockStatusCount(cursor.getInt(offset + 31));
        entity.setRemark(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setBlocking(cursor.getShort(offset + 33) != 0);
        entity.setBlockStatus(cursor.getInt(offset + 34));
        entity.setPinyinRemark(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setPinyinScreenName(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setTelephone(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setAnonymous(cursor.getShort(offset + 38) != 0);
        entity.setAllowAllActMsg(cursor.getShort(offset + 39) != 0);
        entity.setGeoEnabled(cursor.getShort(offset + 40) != 0);
        entity.setRecExtraMsg(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        // Read without an isNull check because the column is NOT NULL and bindValues always binds
        // it.
        entity.setOAuthUserId(cursor.getLong(offset + 42));
        entity.setTraceSource(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setShowFollowedButton(cursor.getShort(offset + 44) != 0);
        entity.setVerifyType(cursor.isNull(offset + 45) ? null : verifyTypeConverter.deserialize(cursor.getString(offset + 45)));
        // Last column, offset+46. A gender stored as NULL stays null and never reaches
        // genderConverter.
        entity.setGender(cursor.isNull(offset + 46) ? null : genderConverter.deserialize(cursor.getString(offset + 46)));
    }

    /**
     * After an insert, copies SQLite's rowId into the entity as its userId and returns it as the
     * key. Because "_id" is the INTEGER PRIMARY KEY and therefore the rowid, this equals the
     * userId that bindValues bound at index 1.
     */
    @Override
    protected final java.lang.Long updateKeyAfterInsert(User entity, long rowId) {
        entity.setUserId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public java.lang.Long getKey(User entity) {
        // A null entity yields a null key rather than throwing. Any other entity yields its
        // primitive userId boxed, so that result is never null.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(User entity) {
        // Any call throws, whatever the entity. Callers must not rely on this method to test for a
        // key; the key is a primitive long that is always present.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true tells the base class that User entities may be updated in place, and
     * readEntity(cursor, entity, offset) supports refreshing an existing instance.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
