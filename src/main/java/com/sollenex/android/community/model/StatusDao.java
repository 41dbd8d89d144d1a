/*
 * Maps Status objects to and from the STATUS SQLite table through greenDAO's AbstractDao, which
 * calls the bind, read and key methods here whenever it inserts, updates or loads rows. Four
 * things must stay in lockstep for the same 81 columns: the Properties ordinals, the column order
 * in createTable, the 1-based bind indexes in both bindValues overloads, and the cursor offsets in
 * both readEntity overloads. Property ordinal n is bound at index n+1 and read at cursor column
 * offset+n. Primitive fields sit in NOT NULL INTEGER columns. Strings, the Date and
 * converter-encoded nested objects and lists sit in nullable columns that stay NULL whenever the
 * field is null.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.v2.base.converter.CardConverter;
import com.sollenex.android.v2.base.converter.CommentListConverter;
import com.sollenex.android.v2.base.converter.StatusConverter;
import com.sollenex.android.v2.base.converter.OfferConverter;
import com.sollenex.android.v2.base.converter.PaidMentionListConverter;
import com.sollenex.android.v2.base.converter.PicSizeListConverter;
import com.sollenex.android.v2.base.converter.QuoteCardsListConverter;
import com.sollenex.android.v2.base.converter.ReplyUserImagesConverter;
import com.sollenex.android.v2.base.converter.UserConverter;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "STATUS".
*/
public class StatusDao extends AbstractDao<Status, Long> {

    /**
     * Table name handed to greenDAO for the queries it builds. createTable and dropTable spell the
     * quoted name out literally rather than reading this constant, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "STATUS";

    /**
     * Properties of entity Status.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property whose primary-key flag is true. It maps to the _id
         * column, which createTable declares INTEGER PRIMARY KEY, so SQLite treats it as the
         * rowid. Its long type means every Status carries some key value, which is why hasKey
         * below cannot answer meaningfully.
         */
        public final static Property StatusId = new Property(0, long.class, "statusId", true, "_id");
        /**
         * Each Property takes its ordinal, Java type, entity field name, key flag and column name.
         * The ordinal must equal the column's position in createTable. OrderId at ordinal 1 is
         * therefore bound at index 2 and read from cursor column offset + 1.
         */
        public final static Property OrderId = new Property(1, long.class, "orderId", false, "ORDER_ID");
        /**
         * Declared as Date, but the column is a nullable INTEGER holding epoch milliseconds.
         * bindValues writes getTime(), and both readEntity overloads rebuild the value with new
         * Date(long).
         */
        public final static Property CreatedAt = new Property(2, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Source = new Property(5, String.class, "source", false, "SOURCE");
        public final static Property SourceUrl = new Property(6, String.class, "sourceUrl", false, "SOURCE_URL");
        public final static Property Target = new Property(7, String.class, "target", false, "TARGET");
        public final static Property InReplyToStatusId = new Property(8, long.class, "inReplyToStatusId", false, "IN_REPLY_TO_STATUS_ID");
        public final static Property InReplyToUserId = new Property(9, long.class, "inReplyToUserId", false, "IN_REPLY_TO_USER_ID");
        public final static Property InReplyToScreenName = new Property(10, String.class, "inReplyToScreenName", false, "IN_REPLY_TO_SCREEN_NAME");
        /**
         * Boolean properties like this one are stored in NOT NULL INTEGER columns as 1 or 0. They
         * are read back as getShort(...) != 0, so any nonzero stored value loads as true.
         */
        public final static Property Favorited = new Property(11, boolean.class, "favorited", false, "FAVORITED");
        public final static Property Truncated = new Property(12, boolean.class, "truncated", false, "TRUNCATED");
        public final static Property ThumbnailPic = new Property(13, String.class, "thumbnailPic", false, "THUMBNAIL_PIC");
        public final static Property BmiddlePic = new Property(14, String.class, "bmiddlePic", false, "BMIDDLE_PIC");
        public final static Property OriginalPic = new Property(15, String.class, "originalPic", false, "ORIGINAL_PIC");
        public final static Property AndthumbPic = new Property(16, String.class, "andthumbPic", false, "ANDTHUMB_PIC");
        public final static Property CommentsCount = new Property(17, int.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property RetweetsCount = new Property(18, int.class, "retweetsCount", false, "RETWEETS_COUNT");
        public final static Property Unread = new Property(19, boolean.class, "unread", false, "UNREAD");
        public final static Property HasReply = new Property(20, boolean.class, "hasReply", false, "HAS_REPLY");
        public final static Property FormmatedText = new Property(21, String.class, "formmatedText", false, "FORMMATED_TEXT");
        public final static Property Description = new Property(22, String.class, "description", false, "DESCRIPTION");
        public final static Property ScreenName = new Property(23, String.class, "screenName", false, "SCREEN_NAME");
        public final static Property UserId = new Property(24, long.class, "userId", false, "USER_ID");
        public final static Property ReTweetStatusId = new Property(25, long.class, "reTweetStatusId", false, "RE_TWEET_STATUS_ID");
        public final static Property Blocked = new Property(26, boolean.class, "blocked", false, "BLOCKED");
        public final static Property Pic = new Property(27, String.class, "pic", false, "PIC");
        public final static Property TopicTitle = new Property(28, String.class, "topicTitle", false, "TOPIC_TITLE");
        public final static Property TopicDesc = new Property(29, String.class, "topicDesc", false, "TOPIC_DESC");
        public final static Property TopicPicThumbnail = new Property(30, String.class, "topicPicThumbnail", false, "TOPIC_PIC_THUMBNAIL");
        public final static Property TopicPic = new Property(31, String.class, "topicPic", false, "TOPIC_PIC");
        public final static Property TopicPicHead = new Property(32, String.class, "topicPicHead", false, "TOPIC_PIC_HEAD");
        public final static Property TopicPicSmall = new Property(33, String.class, "topicPicSmall", false, "TOPIC_PIC_SMALL");
        public final static Property PicType = new Property(34, int.class, "picType", false, "PIC_TYPE");
        public final static Property TopicPicHd = new Property(35, String.class, "topicPicHd", false, "TOPIC_PIC_HD");
        public final static Property TopicPicFirst = new Property(36, String.class, "topicPicFirst", false, "TOPIC_PIC_FIRST");
        public final static Property DonateCount = new Property(37, int.class, "donateCount", false, "DONATE_COUNT");
        public final static Property DonateSnowCoin = new Property(38, int.class, "donateSnowCoin", false, "DONATE_SNOW_COIN");
        public final static Property Favount = new Property(39, String.class, "favount", false, "FAVOUNT");
        public final static Property PromotionPic = new Property(40, String.class, "promotionPic", false, "PROMOTION_PIC");
        public final static Property PromotionUrl = new Property(41, String.class, "promotionUrl", false, "PROMOTION_URL");
        public final static Property PromotionId = new Property(42, long.class, "promotionId", false, "PROMOTION_ID");
        public final static Property Reward = new Property(43, boolean.class, "reward", false, "REWARD");
        public final static Property RewardCount = new Property(44, int.class, "rewardCount", false, "REWARD_COUNT");
        public final static Property RewardAmount = new Property(45, long.class, "rewardAmount", false, "REWARD_AMOUNT");
        public final static Property RewardUserCount = new Property(46, int.class, "rewardUserCount", false, "REWARD_USER_COUNT");
        public final static Property PaidMentionUserId = new Property(47, long.class, "paidMentionUserId", false, "PAID_MENTION_USER_ID");
        public final static Property PaidMentionAmount = new Property(48, int.class, "paidMentionAmount", false, "PAID_MENTION_AMOUNT");
        public final static Property IsAnswer = new Property(49, boolean.class, "isAnswer", false, "IS_ANSWER");
        public final static Property IsRefused = new Property(50, boolean.class, "isRefused", false, "IS_REFUSED");
        public final static Property CommentId = new Property(51, long.class, "commentId", false, "COMMENT_ID");
        public final static Property MarkDesc = new Property(52, String.class, "markDesc", false, "MARK_DESC");
        public final static Property IsBonus = new Property(53, boolean.class, "isBonus", false, "IS_BONUS");
        public final static Property IsPrivate = new Property(54, boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property TalkCount = new Property(55, int.class, "talkCount", false, "TALK_COUNT");
        public final static Property ViewCount = new Property(56, int.class, "viewCount", false, "VIEW_COUNT");
        public final static Property Liked = new Property(57, boolean.class, "liked", false, "LIKED");
        public final static Property ShowLikeAnim = new Property(58, boolean.class, "showLikeAnim", false, "SHOW_LIKE_ANIM");
        public final static Property LikeCount = new Property(59, int.class, "likeCount", false, "LIKE_COUNT");
        public final static Property PositionInRecommendTopicList = new Property(60, String.class, "positionInRecommendTopicList", false, "POSITION_IN_RECOMMEND_TOPIC_LIST");
        public final static Property IsSsMultiPic = new Property(61, boolean.class, "isSsMultiPic", false, "IS_SS_MULTI_PIC");
        public final static Property Timestamp = new Property(62, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Desc = new Property(63, String.class, "desc", false, "DESC");
        public final static Property Mark = new Property(64, int.class, "mark", false, "MARK");
        public final static Property Type = new Property(65, String.class, "type", false, "TYPE");
        public final static Property GroupType = new Property(66, long.class, "groupType", false, "GROUP_TYPE");
        /**
         * This property and the ten after it, up to ReplyUserImages, are declared String.class
         * because their columns hold the text a converter produces, not the entity's own Offer,
         * User, Card, Status or List types. A QueryBuilder condition on one of them compares
         * against that stored string.
         */
        public final static Property Offer = new Property(67, String.class, "offer", false, "OFFER");
        public final static Property User = new Property(68, String.class, "user", false, "USER");
        public final static Property Card = new Property(69, String.class, "card", false, "CARD");
        /**
         * The retweeted Status is not a separate row or a foreign key. It is serialized whole into
         * this TEXT column of the same row and deserialized again on every load.
         */
        public final static Property RetweetedStatus = new Property(70, String.class, "retweetedStatus", false, "RETWEETED_STATUS");
        public final static Property PicSizes = new Property(71, String.class, "picSizes", false, "PIC_SIZES");
        public final static Property Answers = new Property(72, String.class, "answers", false, "ANSWERS");
        public final static Property PaidMention = new Property(73, String.class, "paidMention", false, "PAID_MENTION");
        public final static Property ExcellentComments = new Property(74, String.class, "excellentComments", false, "EXCELLENT_COMMENTS");
        public final static Property QuoteCards = new Property(75, String.class, "quoteCards", false, "QUOTE_CARDS");
        public final static Property ReplyUserImages = new Property(76, String.class, "replyUserImages", false, "REPLY_USER_IMAGES");
        public final static Property ReplyUserCount = new Property(77, long.class, "replyUserCount", false, "REPLY_USER_COUNT");
        public final static Property From = new Property(78, String.class, "from", false, "FROM");
        public final static Property StrategyId = new Property(79, int.class, "strategyId", false, "STRATEGY_ID");
        /**
         * Last ordinal, 80, which gives 81 columns in total. A new column needs ordinal 81, bind
         * index 82, cursor offset + 81 and a line in createTable. createTable with IF NOT EXISTS
         * leaves an existing table's columns unchanged.
         */
        public final static Property UnreadCount = new Property(80, int.class, "unreadCount", false, "UNREAD_COUNT");
    }

    /**
     * Converters are per-DAO instance fields shared by both bindValues overloads (serialize) and
     * both readEntity overloads (deserialize). Each converter turns one complex field into the
     * single TEXT column it occupies.
     */
    private final OfferConverter offerConverter = new OfferConverter();
    private final UserConverter userConverter = new UserConverter();
    private final CardConverter cardConverter = new CardConverter();
    /**
     * A StatusConverter is used for the nested retweeted status, so a Status can carry another
     * Status inside one row's RETWEETED_STATUS text.
     */
    private final StatusConverter retweetedStatusConverter = new StatusConverter();
    private final PicSizeListConverter picSizesConverter = new PicSizeListConverter();
    /**
     * answers and excellentComments each get their own CommentListConverter instance, although
     * both encode a List of Comment into a TEXT column.
     */
    private final CommentListConverter answersConverter = new CommentListConverter();
    private final PaidMentionListConverter paidMentionConverter = new PaidMentionListConverter();
    private final CommentListConverter excellentCommentsConverter = new CommentListConverter();
    private final QuoteCardsListConverter quoteCardsConverter = new QuoteCardsListConverter();
    private final ReplyUserImagesConverter replyUserImagesConverter = new ReplyUserImagesConverter();

    /**
     * Builds the DAO from a DaoConfig alone, without a DaoSession. AbstractDao takes its table
     * metadata and statement handling from that config.
     */
    public StatusDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as above but also hands the owning DaoSession to AbstractDao.
     */
    public StatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "STATUS" (...), so
        // calling it against a database that already has the table is a no-op rather than an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column name is double-quoted because several, such as TEXT, DESC, FROM, TYPE and
        // USER, collide with SQL keywords and would not parse bare. NOT NULL is given exactly to
        // the columns backing primitive fields, whose values are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"STATUS\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: statusId
                "\"ORDER_ID\" INTEGER NOT NULL ," + // 1: orderId
                "\"CREATED_AT\" INTEGER," + // 2: createdAt
                "\"TITLE\" TEXT," + // 3: title
                "\"TEXT\" TEXT," + // 4: text
                "\"SOURCE\" TEXT," + // 5: source
                "\"SOURCE_URL\" TEXT," + // 6: sourceUrl
                "\"TARGET\" TEXT," + // 7: target
                "\"IN_REPLY_TO_STATUS_ID\" INTEGER NOT NULL ," + // 8: inReplyToStatusId
                "\"IN_REPLY_TO_USER_ID\" INTEGER NOT NULL ," + // 9: inReplyToUserId
                "\"IN_REPLY_TO_SCREEN_NAME\" TEXT," + // 10: inReplyToScreenName
                "\"FAVORITED\" INTEGER NOT NULL ," + // 11: favorited
                "\"TRUNCATED\" INTEGER NOT NULL ," + // 12: truncated
                "\"THUMBNAIL_PIC\" TEXT," + // 13: thumbnailPic
                "\"BMIDDLE_PIC\" TEXT," + // 14: bmiddlePic
                "\"ORIGINAL_PIC\" TEXT," + // 15: originalPic
                "\"ANDTHUMB_PIC\" TEXT," + // 16: andthumbPic
                "\"COMMENTS_COUNT\" INTEGER NOT NULL ," + // 17: commentsCount
                "\"RETWEETS_COUNT\" INTEGER NOT NULL ," + // 18: retweetsCount
                "\"UNREAD\" INTEGER NOT NULL ," + // 19: unread
                "\"HAS_REPLY\" INTEGER NOT NULL ," + // 20: hasReply
                "\"FORMMATED_TEXT\" TEXT," + // 21: formmatedText
                "\"DESCRIPTION\" TEXT," + // 22: description
                "\"SCREEN_NAME\" TEXT," + // 23: screenName
                "\"USER_ID\" INTEGER NOT NULL ," + // 24: userId
                "\"RE_TWEET_STATUS_ID\" INTEGER NOT NULL ," + // 25: reTweetStatusId
                "\"BLOCKED\" INTEGER NOT NULL ," + // 26: blocked
                "\"PIC\" TEXT," + // 27: pic
                "\"TOPIC_TITLE\" TEXT," + // 28: topicTitle
                "\"TOPIC_DESC\" TEXT," + // 29: topicDesc
                "\"TOPIC_PIC_THUMBNAIL\" TEXT," + // 30: topicPicThumbnail
                "\"TOPIC_PIC\" TEXT," + // 31: topicPic
                "\"TOPIC_PIC_HEAD\" TEXT," + // 32: topicPicHead
                "\"TOPIC_PIC_SMALL\" TEXT," + // 33: topicPicSmall
                "\"PIC_TYPE\" INTEGER NOT NULL ," + // 34: picType
                "\"TOPIC_PIC_HD\" TEXT," + // 35: topicPicHd
                "\"TOPIC_PIC_FIRST\" TEXT," + // 36: topicPicFirst
                "\"DONATE_COUNT\" INTEGER NOT NULL ," + // 37: donateCount
                "\"DONATE_SNOW_COIN\" INTEGER NOT NULL ," + // 38: donateSnowCoin
                "\"FAVOUNT\" TEXT," + // 39: favount
                "\"PROMOTION_PIC\" TEXT," + // 40: promotionPic
                "\"PROMOTION_URL\" TEXT," + // 41: promotionUrl
                "\"PROMOTION_ID\" INTEGER NOT NULL ," + // 42: promotionId
                "\"REWARD\" INTEGER NOT NULL ," + // 43: reward
                "\"REWARD_COUNT\" INTEGER NOT NULL ," + // 44: rewardCount
                "\"REWARD_AMOUNT\" INTEGER NOT NULL ," + // 45: rewardAmount
                "\"REWARD_USER_COUNT\" INTEGER NOT NULL ," + // 46: rewardUserCount
                "\"PAID_MENTION_USER_ID\" INTEGER NOT NULL ," + // 47: paidMentionUserId
                "\"PAID_MENTION_AMOUNT\" INTEGER NOT NULL ," + // 48: paidMentionAmount
                "\"IS_ANSWER\" INTEGER NOT NULL ," + // 49: isAnswer
                "\"IS_REFUSED\" INTEGER NOT NULL ," + // 50: isRefused
                "\"COMMENT_ID\" INTEGER NOT NULL ," + // 51: commentId
                "\"MARK_DESC\" TEXT," + // 52: markDesc
                "\"IS_BONUS\" INTEGER NOT NULL ," + // 53: isBonus
                "\"IS_PRIVATE\" INTEGER NOT NULL ," + // 54: isPrivate
                "\"TALK_COUNT\" INTEGER NOT NULL ," + // 55: talkCount
                "\"VIEW_COUNT\" INTEGER NOT NULL ," + // 56: viewCount
                "\"LIKED\" INTEGER NOT NULL ," + // 57: liked
                "\"SHOW_LIKE_ANIM\" INTEGER NOT NULL ," + // 58: showLikeAnim
                "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 59: likeCount
                "\"POSITION_IN_RECOMMEND_TOPIC_LIST\" TEXT," + // 60: positionInRecommendTopicList
                "\"IS_SS_MULTI_PIC\" INTEGER NOT NULL ," + // 61: isSsMultiPic
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 62: timestamp
                "\"DESC\" TEXT," + // 63: desc
                "\"MARK\" INTEGER NOT NULL ," + // 64: mark
                "\"TYPE\" TEXT," + // 65: type
                "\"GROUP_TYPE\" INTEGER NOT NULL ," + // 66: groupType
                "\"OFFER\" TEXT," + // 67: offer
                "\"USER\" TEXT," + // 68: user
                "\"CARD\" TEXT," + // 69: card
                "\"RETWEETED_STATUS\" TEXT," + // 70: retweetedStatus
                "\"PIC_SIZES\" TEXT," + // 71: picSizes
                "\"ANSWERS\" TEXT," + // 72: answers
                "\"PAID_MENTION\" TEXT," + // 73: paidMention
                "\"EXCELLENT_COMMENTS\" TEXT," + // 74: excellentComments
                "\"QUOTE_CARDS\" TEXT," + // 75: quoteCards
                "\"REPLY_USER_IMAGES\" TEXT," + // 76: replyUserImages
                "\"REPLY_USER_COUNT\" INTEGER NOT NULL ," + // 77: replyUserCount
                "\"FROM\" TEXT," + // 78: from
                "\"STRATEGY_ID\" INTEGER NOT NULL ," + // 79: strategyId
                "\"UNREAD_COUNT\" INTEGER NOT NULL );"); // 80: unreadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does nothing instead of throwing an
        // SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATUS\"";
        db.execSQL(sql);
    }

    /**
     * Binds every Status field into a greenDAO DatabaseStatement for insert or update, using index
     * = Property ordinal + 1. The SQLiteStatement overload below repeats the same 81 bindings. Any
     * change to a column has to be made in both overloads, in both readEntity overloads and in
     * createTable.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Status entity) {
        // greenDAO reuses compiled statements across rows, so values from the previous entity
        // would otherwise remain bound. Clearing first resets all 81 parameters to NULL. That
        // reset is what lets each null field below simply skip its bind and still be written as
        // NULL.
        stmt.clearBindings();
 
        // The key is bound explicitly, so the row gets the caller's statusId rather than one
        // SQLite picks. An insert with an existing statusId collides with that _id.
        stmt.bindLong(1, entity.getStatusId());
        stmt.bindLong(2, entity.getOrderId());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // A Date 1,500 ms after the epoch is stored as the integer 1500. A null date leaves
            // index 3 at the NULL set by clearBindings.
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // Nullable strings are bound only when present. A null title leaves index 4 as NULL,
            // and readEntity maps that back to null; an empty string is bound and read back as an
            // empty string.
            stmt.bindString(4, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(7, sourceUrl);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(8, target);
        }
        // Primitive long fields are bound unconditionally, so these NOT NULL columns always
        // receive a value, 0 included.
        stmt.bindLong(9, entity.getInReplyToStatusId());
        stmt.bindLong(10, entity.getInReplyToUserId());
 
        String inReplyToScreenName = entity.getInReplyToScreenName();
        if (inReplyToScreenName != null) {
            stmt.bindString(11, inReplyToScreenName);
        }
        // Booleans become 1L or 0L because SQLite has no boolean type. readEntity reverses this
        // with getShort != 0.
        stmt.bindLong(12, entity.getFavorited() ? 1L : 0L);
        stmt.bindLong(13, entity.getTruncated() ? 1L: 0L);
 
        String thumbnailPic = entity.getThumbnailPic();
        if (thumbnailPic != null) {
            stmt.bindString(14, thumbnailPic);
        }
 
        String bmiddlePic = entity.getBmiddlePic();
        if (bmiddlePic != null) {
            stmt.bindString(15, bmiddlePic);
        }
 
        String originalPic = entity.getOriginalPic();
        if (originalPic != null) {
            stmt.bindString(16, originalPic);
        }
 
        String andthumbPic = entity.getAndthumbPic();
        if (andthumbPic != null) {
            stmt.bindString(17, andthumbPic);
        }
        stmt.bindLong(18, entity.getCommentsCount());
        stmt.bindLong(19, entity.getRetweetsCount());
        stmt.bindLong(20, entity.getUnread() ? 1L: 0L);
        stmt.bindLong(21, entity.getHasReply() ? 1L: 0L);
 
        String formmatedText = entity.getFormmatedText();
        if (formmatedText != null) {
            stmt.bindString(22, formmatedText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(23, description);
        }
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(24, screenName);
        }
        stmt.bindLong(25, entity.getUserId());
        stmt.bindLong(26, entity.getReTweetStatusId());
        stmt.bindLong(27, entity.getBlocked() ? 1L: 0L);
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(28, pic);
        }
 
        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(29, topicTitle);
        }
 
        String topicDesc = entity.getTopicDesc();
        if (topicDesc != null) {
            stmt.bindString(30, topicDesc);
        }
 
        String topicPicThumbnail = entity.getTopicPicThumbnail();
        if (topicPicThumbnail != null) {
            stmt.bindString(31, topicPicThumbnail);
        }
 
        String topicPic = entity.getTopicPic();
        if (topicPic != null) {
            stmt.bindString(32, topicPic);
        }
 
        String topicPicHead = entity.getTopicPicHead();
        if (topicPicHead != null) {
            stmt.bindString(33, topicPicHead);
        }
 
        String topicPicSmall = entity.getTopicPicSmall();
        if (topicPicSmall != null) {
            stmt.bindString(34, topicPicSmall);
        }
        // Int fields such as picType go through bindLong as well, widened to long. readEntity
        // narrows them back with getInt.
        stmt.bindLong(35, entity.getPicType());
 
        String topicPicHd = entity.getTopicPicHd();
        if (topicPicHd != null) {
            stmt.bindString(36, topicPicHd);
        }
 
        String topicPicFirst = entity.getTopicPicFirst();
        if (topicPicFirst != null) {
            stmt.bindString(37, topicPicFirst);
        }
        stmt.bindLong(38, entity.getDonateCount());
        stmt.bindLong(39, entity.getDonateSnowCoin());
 
        String favount = entity.getFavount();
        if (favount != null) {
            stmt.bindString(40, favount);
        }
 
        String promotionPic = entity.getPromotionPic();
        if (promotionPic != null) {
            stmt.bindString(41, promotionPic);
        }
 
        String promotionUrl = entity.getPromotionUrl();
        if (promotionUrl != null) {
            stmt.bindString(42, promotionUrl);
        }
        stmt.bindLong(43, entity.getPromotionId());
        stmt.bindLong(44, entity.getReward() ? 1L: 0L);
        stmt.bindLong(45, entity.getRewardCount());
        // rewardAmount is a long end to end: bound with bindLong, declared long.class in
        // Properties, and read with getLong rather than getInt.
        stmt.bindLong(46, entity.getRewardAmount());
        stmt.bindLong(47, entity.getRewardUserCount());
        stmt.bindLong(48, entity.getPaidMentionUserId());
        stmt.bindLong(49, entity.getPaidMentionAmount());
        stmt.bindLong(50, entity.getIsAnswer() ? 1L: 0L);
        stmt.bindLong(51, entity.getIsRefused() ? 1L: 0L);
        stmt.bindLong(52, entity.getCommentId());
 
        String markDesc = entity.getMarkDesc();
        if (markDesc != null) {
            stmt.bindString(53, markDesc);
        }
        stmt.bindLong(54, entity.getIsBonus() ? 1L: 0L);
        stmt.bindLong(55, entity.getIsPrivate() ? 1L: 0L);
        stmt.bindLong(56, entity.getTalkCount());
        stmt.bindLong(57, entity.getViewCount());
        stmt.bindLong(58, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(59, entity.getShowLikeAnim() ? 1L: 0L);
        stmt.bindLong(60, entity.getLikeCount());
 
        String positionInRecommendTopicList = entity.getPositionInRecommendTopicList();
        if (positionInRecommendTopicList != null) {
            stmt.bindString(61, positionInRecommendTopicList);
        }
        stmt.bindLong(62, entity.getIsSsMultiPic() ? 1L: 0L);
        stmt.bindLong(63, entity.getTimestamp());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(64, desc);
        }
        stmt.bindLong(65, entity.getMark());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(66, type);
        }
        stmt.bindLong(67, entity.getGroupType());
 
        Offer offer = entity.getOffer();
        if (offer != null) {
            // Offer is stored as whatever string offerConverter.serialize returns. Only a null
            // offer leaves OFFER as NULL.
            stmt.bindString(68, offerConverter.serialize(offer));
        }
 
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(69, userConverter.serialize(user));
        }
 
        Card card = entity.getCard();
        if (card != null) {
            stmt.bindString(70, cardConverter.serialize(card));
        }
 
        Status retweetedStatus = entity.getRetweetedStatus();
        if (retweetedStatus != null) {
            // The nested Status is flattened into text here. Its own retweeted status, if any, is
            // encoded only to the extent StatusConverter includes it.
            stmt.bindString(71, retweetedStatusConverter.serialize(retweetedStatus));
        }
 
        List<PicSize> picSizes = entity.getPicSizes();
        if (picSizes != null) {
            // Only a null list leaves PIC_SIZES as NULL. An empty list is still passed to the
            // converter and stored as the string it returns, so null and empty may load back
            // differently.
            stmt.bindString(72, picSizesConverter.serialize(picSizes));
        }
 
        List<Comment> answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(73, answersConverter.serialize(answers));
        }
 
        List<PaidMention> paidMention = entity.getPaidMention();
        if (paidMention != null) {
            stmt.bindString(74, paidMentionConverter.serialize(paidMention));
        }
 
        List<Comment> excellentComments = entity.getExcellentComments();
        if (excellentComments != null) {
            stmt.bindString(75, excellentCommentsConverter.serialize(excellentComments));
        }
 
        List<QuoteCards> quoteCards = entity.getQuoteCards();
        if (quoteCards != null) {
            stmt.bindString(76, quoteCardsConverter.serialize(quoteCards));
        }
 
        List<String> replyUserImages = entity.getReplyUserImages();
        if (replyUserImages != null) {
            // List of String for reply user images goes through its own converter into a single
            // TEXT value rather than a child table.
            stmt.bindString(77, replyUserImagesConverter.serialize(replyUserImages));
        }
        // replyUserCount, index 78, is a long column bound regardless of whether replyUserImages
        // above was null.
        stmt.bindLong(78, entity.getReplyUserCount());
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(79, from);
        }
        stmt.bindLong(80, entity.getStrategyId());
        // Index 81 is the last parameter and equals the column count. A mismatch between this
        // index and the column list in createTable would fail at bind time or shift values into
        // the wrong columns.
        stmt.bindLong(81, entity.getUnreadCount());
    }

    /**
     * Android SQLiteStatement overload of the binding above, with the same index layout. Both must
     * produce identical rows for the same Status, since AbstractDao may bind through either
     * statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Status entity) {
        // Same reason as the other overload: statements are reused, so stale bindings are wiped to
        // NULL before the conditional binds.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getStatusId());
        stmt.bindLong(2, entity.getOrderId());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(7, sourceUrl);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(8, target);
        }
        stmt.bindLong(9, entity.getInReplyToStatusId());
        stmt.bindLong(10, entity.getInReplyToUserId());
 
        String inReplyToScreenName = entity.getInReplyToScreenName();
        if (inReplyToScreenName != null) {
            stmt.bindString(11, inReplyToScreenName);
        }
        stmt.bindLong(12, entity.getFavorited() ? 1L : 0L);
        stmt.bindLong(13, entity.getTruncated() ? 1L: 0L);
 
        String thumbnailPic = entity.getThumbnailPic();
        if (thumbnailPic != null) {
            stmt.bindString(14, thumbnailPic);
        }
 
        String bmiddlePic = entity.getBmiddlePic();
        if (bmiddlePic != null) {
            stmt.bindString(15, bmiddlePic);
        }
 
        String originalPic = entity.getOriginalPic();
        if (originalPic != null) {
            stmt.bindString(16, originalPic);
        }
 
        String andthumbPic = entity.getAndthumbPic();
        if (andthumbPic != null) {
            stmt.bindString(17, andthumbPic);
        }
        stmt.bindLong(18, entity.getCommentsCount());
        stmt.bindLong(19, entity.getRetweetsCount());
        stmt.bindLong(20, entity.getUnread() ? 1L: 0L);
        stmt.bindLong(21, entity.getHasReply() ? 1L: 0L);
 
        String formmatedText = entity.getFormmatedText();
        if (formmatedText != null) {
            stmt.bindString(22, formmatedText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(23, description);
        }
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(24, screenName);
        }
        stmt.bindLong(25, entity.getUserId());
        stmt.bindLong(26, entity.getReTweetStatusId());
        stmt.bindLong(27, entity.getBlocked() ? 1L: 0L);
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(28, pic);
        }
 
        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(29, topicTitle);
        }
 
        String topicDesc = entity.getTopicDesc();
        if (topicDesc != null) {
            stmt.bindString(30, topicDesc);
        }
 
        String topicPicThumbnail = entity.getTopicPicThumbnail();
        if (topicPicThumbnail != null) {
            stmt.bindString(31, topicPicThumbnail);
        }
 
        String topicPic = entity.getTopicPic();
        if (topicPic != null) {
            stmt.bindString(32, topicPic);
        }
 
        String topicPicHead = entity.getTopicPicHead();
        if (topicPicHead != null) {
            stmt.bindString(33, topicPicHead);
        }
 
        String topicPicSmall = entity.getTopicPicSmall();
        if (topicPicSmall != null) {
            stmt.bindString(34, topicPicSmall);
        }
        stmt.bindLong(35, entity.getPicType());
 
        String topicPicHd = entity.getTopicPicHd();
        if (topicPicHd != null) {
            stmt.bindString(36, topicPicHd);
        }
 
        String topicPicFirst = entity.getTopicPicFirst();
        if (topicPicFirst != null) {
            stmt.bindString(37, topicPicFirst);
        }
        stmt.bindLong(38, entity.getDonateCount());
        stmt.bindLong(39, entity.getDonateSnowCoin());
 
        String favount = entity.getFavount();
        if (favount != null) {
            stmt.bindString(40, favount);
        }
 
        String promotionPic = entity.getPromotionPic();
        if (promotionPic != null) {
            stmt.bindString(41, promotionPic);
        }
 
        String promotionUrl = entity.getPromotionUrl();
        if (promotionUrl != null) {
            stmt.bindString(42, promotionUrl);
        }
        stmt.bindLong(43, entity.getPromotionId());
        stmt.bindLong(44, entity.getReward() ? 1L: 0L);
        stmt.bindLong(45, entity.getRewardCount());
        stmt.bindLong(46, entity.getRewardAmount());
        stmt.bindLong(47, entity.getRewardUserCount());
        stmt.bindLong(48, entity.getPaidMentionUserId());
        stmt.bindLong(49, entity.getPaidMentionAmount());
        stmt.bindLong(50, entity.getIsAnswer() ? 1L: 0L);
        stmt.bindLong(51, entity.getIsRefused() ? 1L: 0L);
        stmt.bindLong(52, entity.getCommentId());
 
        String markDesc = entity.getMarkDesc();
        if (markDesc != null) {
            stmt.bindString(53, markDesc);
        }
        stmt.bindLong(54, entity.getIsBonus() ? 1L: 0L);
        stmt.bindLong(55, entity.getIsPrivate() ? 1L: 0L);
        stmt.bindLong(56, entity.getTalkCount());
        stmt.bindLong(57, entity.getViewCount());
        stmt.bindLong(58, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(59, entity.getShowLikeAnim() ? 1L: 0L);
        stmt.bindLong(60, entity.getLikeCount());
 
        String positionInRecommendTopicList = entity.getPositionInRecommendTopicList();
        if (positionInRecommendTopicList != null) {
            stmt.bindString(61, positionInRecommendTopicList);
        }
        stmt.bindLong(62, entity.getIsSsMultiPic() ? 1L: 0L);
        stmt.bindLong(63, entity.getTimestamp());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(64, desc);
        }
        stmt.bindLong(65, entity.getMark());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(66, type);
        }
        stmt.bindLong(67, entity.getGroupType());
 
        Offer offer = entity.getOffer();
        if (offer != null) {
            // Converter output is bound exactly as in the DatabaseStatement overload. Serialized
            // text is the only form these objects take in the table.
            stmt.bindString(68, offerConverter.serialize(offer));
        }
 
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(69, userConverter.serialize(user));
        }
 
        Card card = entity.getCard();
        if (card != null) {
            stmt.bindString(70, cardConverter.serialize(card));
        }
 
        Status retweetedStatus = entity.getRetweetedStatus();
        if (retweetedStatus != null) {
            stmt.bindString(71, retweetedStatusConverter.serialize(retweetedStatus));
        }
 
        List<PicSize> picSizes = entity.getPicSizes();
        if (picSizes != null) {
            stmt.bindString(72, picSizesConverter.serialize(picSizes));
        }
 
        List<Comment> answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(73, answersConverter.serialize(answers));
        }
 
        List<PaidMention> paidMention = entity.getPaidMention();
        if (paidMention != null) {
            stmt.bindString(74, paidMentionConverter.serialize(paidMention));
        }
 
        List<Comment> excellentComments = entity.getExcellentComments();
        if (excellentComments != null) {
            stmt.bindString(75, excellentCommentsConverter.serialize(excellentComments));
        }
 
        List<QuoteCards> quoteCards = entity.getQuoteCards();
        if (quoteCards != null) {
            stmt.bindString(76, quoteCardsConverter.serialize(quoteCards));
        }
 
        List<String> replyUserImages = entity.getReplyUserImages();
        if (replyUserImages != null) {
            stmt.bindString(77, replyUserImagesConverter.serialize(replyUserImages));
        }
        stmt.bindLong(78, entity.getReplyUserCount());
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(79, from);
        }
        stmt.bindLong(80, entity.getStrategyId());
        // Final binding, index 81, matching ordinal 80 and cursor offset + 80 in readEntity.
        stmt.bindLong(81, entity.getUnreadCount());
    }

    /**
     * Reads the primary key from the first column of this entity's slice of the cursor. With
     * offset 0 that is column 0, _id. In a row where this entity's columns start at position 10,
     * it reads column 10.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Status readEntity(Cursor cursor, int offset) {
        // Constructs a fresh Status by passing all 81 column values in ordinal order to the Status
        // constructor, so argument position k must be the field stored at offset + k. offset is
        // where this entity's columns begin in the cursor row: with offset 5, title (ordinal 3) is
        // read from cursor column 8. Nullable columns are checked with isNull first so absent
        // values become null rather than empty strings or epoch dates. Converter-backed columns
        // are deserialized only when non-NULL.
        Status entity = new Status(
            cursor.getLong(offset + 0), // statusId
            cursor.getLong(offset + 1), // orderId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sourceUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // target
            cursor.getLong(offset + 8), // inReplyToStatusId
            cursor.getLong(offset + 9), // inReplyToUserId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // inReplyToScreenName
            cursor.getShort(offset + 11) != 0, // favorited
            cursor.getShort(offset + 12) != 0, // truncated
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumbnailPic
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bmiddlePic
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // originalPic
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // andthumbPic
            cursor.getInt(offset + 17), // commentsCount
            cursor.getInt(offset + 18), // retweetsCount
            cursor.getShort(offset + 19) != 0, // unread
            cursor.getShort(offset + 20) != 0, // hasReply
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // formmatedText
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // description
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // screenName
            cursor.getLong(offset + 24), // userId
            cursor.getLong(offset + 25), // reTweetStatusId
            cursor.getShort(offset + 26) != 0, // blocked
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // pic
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // topicTitle
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // topicDesc
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // topicPicThumbnail
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // topicPic
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // topicPicHead
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // topicPicSmall
            cursor.getInt(offset + 34), // picType
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // topicPicHd
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // topicPicFirst
            cursor.getInt(offset + 37), // donateCount
            cursor.getInt(offset + 38), // donateSnowCoin
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // favount
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // promotionPic
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // promotionUrl
            cursor.getLong(offset + 42), // promotionId
            cursor.getShort(offset + 43) != 0, // reward
            cursor.getInt(offset + 44), // rewardCount
            cursor.getLong(offset + 45), // rewardAmount
            cursor.getInt(offset + 46), // rewardUserCount
            cursor.getLong(offset + 47), // paidMentionUserId
            cursor.getInt(offset + 48), // paidMentionAmount
            cursor.getShort(offset + 49) != 0, // isAnswer
            cursor.getShort(offset + 50) != 0, // isRefused
            cursor.getLong(offset + 51), // commentId
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // markDesc
            cursor.getShort(offset + 53) != 0, // isBonus
            cursor.getShort(offset + 54) != 0, // isPrivate
            cursor.getInt(offset + 55), // talkCount
            cursor.getInt(offset + 56), // viewCount
            cursor.getShort(offset + 57) != 0, // liked
            cursor.getShort(offset + 58) != 0, // showLikeAnim
            cursor.getInt(offset + 59), // likeCount
            cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // positionInRecommendTopicList
            cursor.getShort(offset + 61) != 0, // isSsMultiPic
            cursor.getLong(offset + 62), // timestamp
            cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63), // desc
            cursor.getInt(offset + 64), // mark
            cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65), // type
            cursor.getLong(offset + 66), // groupType
            cursor.isNull(offset + 67) ? null : offerConverter.deserialize(cursor.getString(offset + 67)), // offer
            cursor.isNull(offset + 68) ? null : userConverter.deserialize(cursor.getString(offset + 68)), // user
            cursor.isNull(offset + 69) ? null : cardConverter.deserialize(cursor.getString(offset + 69)), // card
            cursor.isNull(offset + 70) ? null : retweetedStatusConverter.deserialize(cursor.getString(offset + 70)), // retweetedStatus
            cursor.isNull(offset + 71) ? null : picSizesConverter.deserialize(cursor.getString(offset + 71)), // picSizes
            cursor.isNull(offset + 72) ? null : answersConverter.deserialize(cursor.getString(offset + 72)), // answers
            cursor.isNull(offset + 73) ? null : paidMentionConverter.deserialize(cursor.getString(offset + 73)), // paidMention
            cursor.isNull(offset + 74) ? null : excellentCommentsConverter.deserialize(cursor.getString(offset + 74)), // excellentComments
            cursor.isNull(offset + 75) ? null : quoteCardsConverter.deserialize(cursor.getString(offset + 75)), // quoteCards
            cursor.isNull(offset + 76) ? null : replyUserImagesConverter.deserialize(cursor.getString(offset + 76)), // replyUserImages
            cursor.getLong(offset + 77), // replyUserCount
            cursor.isNull(offset + 78) ? null : cursor.getString(offset + 78), // from
            cursor.getInt(offset + 79), // strategyId
            cursor.getInt(offset + 80) // unreadCount
        );
        // Each call returns a new object. Keeping at most one instance per key is left to
        // AbstractDao's identity handling.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Status entity, int offset) {
        // Overwrites every field of an existing Status in place from the cursor, using the same
        // offsets as the constructor form above. This is the path used to reload an entity the
        // caller already holds.
        entity.setStatusId(cursor.getLong(offset + 0));
        entity.setOrderId(cursor.getLong(offset + 1));
        // A NULL CREATED_AT clears the field to null. Otherwise the stored milliseconds, e.g.
        // 1500, become new Date(1500).
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTarget(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInReplyToStatusId(cursor.getLong(offset + 8));
        entity.setInReplyToUserId(cursor.getLong(offset + 9));
        entity.setInReplyToScreenName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Boolean columns are read as shorts. 0 gives false and any other stored integer gives
        // true.
        entity.setFavorited(cursor.getShort(offset + 11) != 0);
        entity.setTruncated(cursor.getShort(offset + 12) != 0);
        entity.setThumbnailPic(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBmiddlePic(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOriginalPic(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAndthumbPic(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCommentsCount(cursor.getInt(offset + 17));
        entity.setRetweetsCount(cursor.getInt(offset + 18));
        entity.setUnread(cursor.getShort(offset + 19) != 0);
        entity.setHasReply(cursor.getShort(offset + 20) != 0);
        entity.setFormmatedText(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDescription(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setScreenName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUserId(cursor.getLong(offset + 24));
        entity.setReTweetStatusId(cursor.getLong(offset + 25));
        entity.setBlocked(cursor.getShort(offset + 26) != 0);
        entity.setPic(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTopicTitle(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setTopicDesc(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setTopicPicThumbnail(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTopicPic(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTopicPicHead(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setTopicPicSmall(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setPicType(cursor.getInt(offset + 34));
        entity.setTopicPicHd(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setTopicPicFirst(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setDonateCount(cursor.getInt(offset + 37));
        entity.setDonateSnowCoin(cursor.getInt(offset + 38));
        entity.setFavount(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setPromotionPic(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setPromotionUrl(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setPromotionId(cursor.getLong(offset + 42));
        entity.setReward(cursor.getShort(offset + 43) != 0);
        entity.setRewardCount(cursor.getInt(offset + 44));
        entity.setRewardAmount(cursor.getLong(offset + 45));
        entity.setRewardUserCount(cursor.getInt(offset + 46));
        entity.setPaidMentionUserId(cursor.getLong(offset + 47));
        entity.setPaidMentionAmount(cursor.getInt(offset + 48));
        entity.setIsAnswer(cursor.getShort(offset + 49) != 0);
        entity.setIsRefused(cursor.getShort(offset + 50) != 0);
        entity.setCommentId(cursor.getLong(offset + 51));
        entity.setMarkDesc(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setIsBonus(cursor.getShort(offset + 53) != 0);
        entity.setIsPrivate(cursor.getShort(offset + 54) != 0);
        entity.setTalkCount(cursor.getInt(offset + 55));
        entity.setViewCount(cursor.getInt(offset + 56));
        entity.setLiked(cursor.getShort(offset + 57) != 0);
        entity.setShowLikeAnim(cursor.getShort(offset + 58) != 0);
        entity.setLikeCount(cursor.getInt(offset + 59));
        entity.setPositionInRecommendTopicList(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        entity.setIsSsMultiPic(cursor.getShort(offset + 61) != 0);
        entity.setTimestamp(cursor.getLong(offset + 62));
        entity.setDesc(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        entity.setMark(cursor.getInt(offset + 64));
        entity.setType(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        entity.setGroupType(cursor.getLong(offset + 66));
        // Each converter-backed field is set to null when its column is NULL, and otherwise to the
        // converter's decoding of the stored text. A string the converter cannot decode surfaces
        // here during load.
        entity.setOffer(cursor.isNull(offset + 67) ? null : offerConverter.deserialize(cursor.getString(offset + 67)));
        entity.setUser(cursor.isNull(offset + 68) ? null : userConverter.deserialize(cursor.getString(offset + 68)));
        entity.setCard(cursor.isNull(offset + 69) ? null : cardConverter.deserialize(cursor.getString(offset + 69)));
        entity.setRetweetedStatus(cursor.isNull(offset + 70) ? null : retweetedStatusConverter.deserialize(cursor.getString(offset + 70)));
        entity.setPicSizes(cursor.isNull(offset + 71) ? null : picSizesConverter.deserialize(cursor.getString(offset + 71)));
        entity.setAnswers(cursor.isNull(offset + 72) ? null : answersConverter.deserialize(cursor.getString(offset + 72)));
        entity.setPaidMention(cursor.isNull(offset + 73) ? null : paidMentionConverter.deserialize(cursor.getString(offset + 73)));
        entity.setExcellentComments(cursor.isNull(offset + 74) ? null : excellentCommentsConverter.deserialize(cursor.getString(offset + 74)));
        entity.setQuoteCards(cursor.isNull(offset + 75) ? null : quoteCardsConverter.deserialize(cursor.getString(offset + 75)));
        entity.setReplyUserImages(cursor.isNull(offset + 76) ? null : replyUserImagesConverter.deserialize(cursor.getString(offset + 76)));
        entity.setReplyUserCount(cursor.getLong(offset + 77));
        entity.setFrom(cursor.isNull(offset + 78) ? null : cursor.getString(offset + 78));
        entity.setStrategyId(cursor.getInt(offset + 79));
        // Last column, offset + 80. Every one of the 81 fields is reassigned, so no value from the
        // entity's previous state survives a refresh.
        entity.setUnreadCount(cursor.getInt(offset + 80));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Status entity, long rowId) {
        // After an insert AbstractDao passes the SQLite rowid. Because _id is INTEGER PRIMARY KEY
        // it is the rowid, so this equals the statusId bound at index 1. Writing it back and
        // returning it keeps the entity and the key AbstractDao tracks aligned.
        entity.setStatusId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Status entity) {
        // Returns the boxed statusId for a non-null entity. For a null entity it returns null
        // instead of throwing.
        if(entity != null) {
            return entity.getStatusId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Status entity) {
        // The key is a primitive long, so every Status has some value in statusId and presence
        // cannot be told apart from zero. Every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that Status instances are mutable, which matches the setter-based
        // readEntity overload above.
        return true;
    }
    
}
