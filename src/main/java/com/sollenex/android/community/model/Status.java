/*
 * Holds one post's data as a plain bean that Gson can fill from JSON and that Android can pass
 * between components as a Parcelable. Every field has a plain getter and most have a setter.
 * Several booleans have both a getX and an isX method, and both read the same field. writeToParcel
 * and the Parcel constructor form a single protocol: they must write and read the fields in the
 * same order, with matching kinds, because Parcel data carries no field names. proportion()
 * derives the first picture's height-to-width ratio from picSizes. The nested PreparedShowObj
 * holds display values that are neither parceled nor, by default, serialized by Gson.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "STATUS" (see StatusDao); also the Gson bean of the API.
 */
public class Status implements Parcelable {
    /**
     * Primary identifier of the status. getId() returns this same field, so setStatusId changes
     * both getStatusId() and getId(). It is also the first long in the Parcel layout.
     */
    @Expose
    private long statusId;
    @Expose
    private long orderId;
    /**
     * Parceled with writeValue rather than a primitive call, so a null date survives the round
     * trip as null. A Date is written as a Serializable and read back as a new Date instance.
     */
    @Expose
    private Date createdAt;
    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String source;
    @Expose
    private String sourceUrl;
    @Expose
    private String target;
    @Expose
    private long inReplyToStatusId;
    @Expose
    private long inReplyToUserId;
    @Expose
    private String inReplyToScreenName;
    /**
     * Every boolean in this class crosses the Parcel as one byte, 1 for true and 0 for false. Any
     * nonzero byte reads back as true.
     */
    @Expose
    private boolean favorited;
    @Expose
    private boolean truncated;
    @Expose
    private String thumbnailPic;
    @Expose
    private String bmiddlePic;
    @Expose
    private String originalPic;
    @Expose
    private String andthumbPic;
    @Expose
    private int commentsCount;
    @Expose
    private int retweetsCount;
    @Expose
    private boolean unread;
    @Expose
    private boolean hasReply;
    @Expose
    private String formmatedText;
    @Expose
    private String description;
    @Expose
    private String screenName;
    @Expose
    private long userId;
    @Expose
    private long reTweetStatusId;
    @Expose
    private boolean blocked;
    @Expose
    private String pic;
    @Expose
    private String topicTitle;
    @Expose
    private String topicDesc;
    @Expose
    private String topicPicThumbnail;
    @Expose
    private String topicPic;
    @Expose
    private String topicPicHead;
    @Expose
    private String topicPicSmall;
    @Expose
    private int picType;
    @Expose
    private String topicPicHd;
    @Expose
    private String topicPicFirst;
    @Expose
    private int donateCount;
    @Expose
    private int donateSnowCoin;
    @Expose
    private String favount;
    @Expose
    private String promotionPic;
    @Expose
    private String promotionUrl;
    @Expose
    private long promotionId;
    @Expose
    private boolean reward;
    @Expose
    private int rewardCount;
    @Expose
    private long rewardAmount;
    @Expose
    private int rewardUserCount;
    @Expose
    private long paidMentionUserId;
    @Expose
    private int paidMentionAmount;
    @Expose
    private boolean isAnswer;
    @Expose
    private boolean isRefused;
    @Expose
    private long commentId;
    @Expose
    private String markDesc;
    @Expose
    private boolean isBonus;
    @Expose
    private boolean isPrivate;
    @Expose
    private int talkCount;
    @Expose
    private int viewCount;
    @Expose
    private boolean liked;
    @Expose
    private boolean showLikeAnim;
    @Expose
    private int likeCount;
    @Expose
    private String positionInRecommendTopicList;
    @Expose
    private boolean isSsMultiPic;
    @Expose
    private long timestamp;
    @Expose
    private String desc;
    @Expose
    private int mark;
    @Expose
    private String type;
    @Expose
    private long groupType;
    /**
     * From here on, nested objects and lists are parceled with writeValue. It records a type tag
     * before the data and writes null as a tag alone, so readValue can restore null.
     */
    @Expose
    private Offer offer;
    @Expose
    private User user;
    /**
     * Public, unlike the other fields, so code can assign it directly without going through
     * setCard; getCard returns whatever was last assigned either way.
     */
    @Expose
    public Card card;
    /**
     * A Status nested inside a Status. writeValue parcels it by calling this same class's
     * writeToParcel, and reading rebuilds it through CREATOR, so a chain of retweets is written
     * and read depth first.
     */
    @Expose
    private Status retweetedStatus;
    /**
     * proportion() reads only the first entry. The list is stored by reference, so later edits to
     * the caller's list show up here and in the Parcel.
     */
    @Expose
    private List<PicSize> picSizes;
    @Expose
    private List<Comment> answers;
    @Expose
    private List<PaidMention> paidMention;
    @Expose
    private List<Comment> excellentComments;
    @Expose
    private List<QuoteCards> quoteCards;
    @Expose
    private List<String> replyUserImages;
    @Expose
    private long replyUserCount;
    @Expose
    private String from;
    @Expose
    private int strategyId;
    @Expose
    private int unreadCount;
    /**
     * Not taken by the long constructor and has no setter in this class, so only Gson reflection
     * or the Parcel constructor fills it.
     */
    @Expose
    private String picSize;
    @Expose
    private transient PreparedShowObj preparedShowObj;
    /**
     * Like picSize and topic, this has no setter and is not a constructor argument; it is filled
     * only by Gson or the Parcel constructor and is otherwise null.
     */
    @Expose
    private RecommendCard<Status> recommendStatusCard;
    @Expose
    private Topic topic;

    /**
     * Leaves every field at its Java default: 0, false or null. Gson uses a no-argument
     * constructor like this one when it exists and then sets fields by reflection.
     */
    public Status() {
    }

    /**
     * Assigns each field from the argument of the same name, in declaration order. Four fields are
     * left null: picSize, preparedShowObj, recommendStatusCard and topic. Objects and lists are
     * stored as given, not copied, so the caller still shares them.
     */
    public Status(long statusId, long orderId, Date createdAt, String title, String text, String source, String sourceUrl, String target, long inReplyToStatusId, long inReplyToUserId, String inReplyToScreenName, boolean favorited, boolean truncated, String thumbnailPic, String bmiddlePic, String originalPic, String andthumbPic, int commentsCount, int retweetsCount, boolean unread, boolean hasReply, String formmatedText, String description, String screenName, long userId, long reTweetStatusId, boolean blocked, String pic, String topicTitle, String topicDesc, String topicPicThumbnail, String topicPic, String topicPicHead, String topicPicSmall, int picType, String topicPicHd, String topicPicFirst, int donateCount, int donateSnowCoin, String favount, String promotionPic, String promotionUrl, long promotionId, boolean reward, int rewardCount, long rewardAmount, int rewardUserCount, long paidMentionUserId, int paidMentionAmount, boolean isAnswer, boolean isRefused, long commentId, String markDesc, boolean isBonus, boolean isPrivate, int talkCount, int viewCount, boolean liked, boolean showLikeAnim, int likeCount, String positionInRecommendTopicList, boolean isSsMultiPic, long timestamp, String desc, int mark, String type, long groupType, Offer offer, User user, Card card, Status retweetedStatus, List<PicSize> picSizes, List<Comment> answers, List<PaidMention> paidMention, List<Comment> excellentComments, List<QuoteCards> quoteCards, List<String> replyUserImages, long replyUserCount, String from, int strategyId, int unreadCount) {
        this.statusId = statusId;
        this.orderId = orderId;
        this.createdAt = createdAt;
        this.title = title;
        this.text = text;
        this.source = source;
        this.sourceUrl = sourceUrl;
        this.target = target;
        this.inReplyToStatusId = inReplyToStatusId;
        this.inReplyToUserId = inReplyToUserId;
        this.inReplyToScreenName = inReplyToScreenName;
        this.favorited = favorited;
        this.truncated = truncated;
        this.thumbnailPic = thumbnailPic;
        this.bmiddlePic = bmiddlePic;
        this.originalPic = originalPic;
        this.andthumbPic = andthumbPic;
        this.commentsCount = commentsCount;
        this.retweetsCount = retweetsCount;
        this.unread = unread;
        this.hasReply = hasReply;
        this.formmatedText = formmatedText;
        this.description = description;
        this.screenName = screenName;
        this.userId = userId;
        this.reTweetStatusId = reTweetStatusId;
        this.blocked = blocked;
        this.pic = pic;
        this.topicTitle = topicTitle;
        this.topicDesc = topicDesc;
        this.topicPicThumbnail = topicPicThumbnail;
        this.topicPic = topicPic;
        this.topicPicHead = topicPicHead;
        this.topicPicSmall = topicPicSmall;
        this.picType = picType;
        this.topicPicHd = topicPicHd;
        this.topicPicFirst = topicPicFirst;
        this.donateCount = donateCount;
        this.donateSnowCoin = donateSnowCoin;
        this.favount = favount;
        this.promotionPic = promotionPic;
        this.promotionUrl = promotionUrl;
        this.promotionId = promotionId;
        this.reward = reward;
        this.rewardCount = rewardCount;
        this.rewardAmount = rewardAmount;
        this.rewardUserCount = rewardUserCount;
        this.paidMentionUserId = paidMentionUserId;
        this.paidMentionAmount = paidMentionAmount;
        this.isAnswer = isAnswer;
        this.isRefused = isRefused;
        this.commentId = commentId;
        this.markDesc = markDesc;
        this.isBonus = isBonus;
        this.isPrivate = isPrivate;
        this.talkCount = talkCount;
        this.viewCount = viewCount;
        this.liked = liked;
        this.showLikeAnim = showLikeAnim;
        this.likeCount = likeCount;
        this.positionInRecommendTopicList = positionInRecommendTopicList;
        this.isSsMultiPic = isSsMultiPic;
        this.timestamp = timestamp;
        this.desc = desc;
        this.mark = mark;
        this.type = type;
        this.groupType = groupType;
        this.offer = offer;
        this.user = user;
        this.card = card;
        this.retweetedStatus = retweetedStatus;
        this.picSizes = picSizes;
        this.answers = answers;
        this.paidMention = paidMention;
        this.excellentComments = excellentComments;
        this.quoteCards = quoteCards;
        this.replyUserImages = replyUserImages;
        this.replyUserCount = replyUserCount;
        this.from = from;
        this.strategyId = strategyId;
        this.unreadCount = unreadCount;
    }

    public String getAndthumbPic() {
        return andthumbPic;
    }

    public List<Comment> getAnswers() {
        return answers;
    }

    /**
     * Returns the same field as isBlocked(), so either name gives the same value.
     */
    public boolean getBlocked() {
        return blocked;
    }

    public String getBmiddlePic() {
        return bmiddlePic;
    }

    /**
     * May return a value that was assigned straight to the public field instead of through
     * setCard.
     */
    public Card getCard() {
        return card;
    }

    public long getCommentId() {
        return commentId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescription() {
        return description;
    }

    public int getDonateCount() {
        return donateCount;
    }

    public int getDonateSnowCoin() {
        return donateSnowCoin;
    }

    public List<Comment> getExcellentComments() {
        return excellentComments;
    }

    public boolean getFavorited() {
        return favorited;
    }

    public String getFavount() {
        return favount;
    }

    public String getFormmatedText() {
        return formmatedText;
    }

    public String getFrom() {
        return from;
    }

    public long getGroupType() {
        return groupType;
    }

    public boolean getHasReply() {
        return hasReply;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }

    public long getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public long getInReplyToUserId() {
        return inReplyToUserId;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public boolean getIsBonus() {
        return isBonus;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public boolean getIsRefused() {
        return isRefused;
    }

    /**
     * getSsMultiPic() reads this same field, so the two getters are interchangeable;
     * setIsSsMultiPic is the only setter for it.
     */
    public boolean getIsSsMultiPic() {
        return isSsMultiPic;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean getLiked() {
        return liked;
    }

    public int getMark() {
        return mark;
    }

    public String getMarkDesc() {
        return markDesc;
    }

    public Offer getOffer() {
        return offer;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOriginalPic() {
        return originalPic;
    }

    public List<PaidMention> getPaidMention() {
        return paidMention;
    }

    public int getPaidMentionAmount() {
        return paidMentionAmount;
    }

    public long getPaidMentionUserId() {
        return paidMentionUserId;
    }

    public String getPic() {
        return pic;
    }

    public String getPicSize() {
        return picSize;
    }

    public List<PicSize> getPicSizes() {
        return picSizes;
    }

    public int getPicType() {
        return picType;
    }

    public String getPositionInRecommendTopicList() {
        return positionInRecommendTopicList;
    }

    /**
     * Returns null on a fresh Status, after default Gson parsing and after unparceling, until
     * setPreparedShowObj is called on this instance.
     */
    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public String getPromotionPic() {
        return promotionPic;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public List<QuoteCards> getQuoteCards() {
        return quoteCards;
    }

    public long getReTweetStatusId() {
        return reTweetStatusId;
    }

    public RecommendCard<Status> getRecommendStatusCard() {
        return recommendStatusCard;
    }

    public long getReplyUserCount() {
        return replyUserCount;
    }

    public List<String> getReplyUserImages() {
        return replyUserImages;
    }

    public Status getRetweetedStatus() {
        return retweetedStatus;
    }

    public int getRetweetsCount() {
        return retweetsCount;
    }

    public boolean getReward() {
        return reward;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public int getRewardUserCount() {
        return rewardUserCount;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean getShowLikeAnim() {
        return showLikeAnim;
    }

    public String getSource() {
        return source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public boolean getSsMultiPic() {
        return isSsMultiPic;
    }

    public long getStatusId() {
        return statusId;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public int getTalkCount() {
        return talkCount;
    }

    public String getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null unless Gson or the Parcel constructor supplied a topic, since this class offers no
     * setter for it.
     */
    public Topic getTopic() {
        return topic;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public String getTopicPicFirst() {
        return topicPicFirst;
    }

    public String getTopicPicHd() {
        return topicPicHd;
    }

    public String getTopicPicHead() {
        return topicPicHead;
    }

    public String getTopicPicSmall() {
        return topicPicSmall;
    }

    public String getTopicPicThumbnail() {
        return topicPicThumbnail;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public boolean getTruncated() {
        return truncated;
    }

    public String getType() {
        return type;
    }

    public boolean getUnread() {
        return unread;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * user is a separate object from the flat userId and screenName fields. Nothing in this class
     * keeps them consistent with each other.
     */
    public User getUser() {
        return user;
    }

    public long getUserId() {
        return userId;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * The isX methods here return the same fields as the getX forms above: isAnswer and
     * getIsAnswer, isBlocked and getBlocked, isBonus and getIsBonus, isFavorited and getFavorited,
     * isLiked and getLiked, isPrivate and getIsPrivate, isRefused and getIsRefused, isShowLikeAnim
     * and getShowLikeAnim, isTruncated and getTruncated.
     */
    public boolean isAnswer() {
        return isAnswer;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isRefused() {
        return isRefused;
    }

    public boolean isShowLikeAnim() {
        return showLikeAnim;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setAndthumbPic(String andthumbPic) {
        this.andthumbPic = andthumbPic;
    }

    /**
     * Stores the list itself, so the caller's later changes to it are visible through getAnswers
     * and are written by writeToParcel.
     */
    public void setAnswers(List<Comment> answers) {
        this.answers = answers;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public void setDonateSnowCoin(int donateSnowCoin) {
        this.donateSnowCoin = donateSnowCoin;
    }

    public void setExcellentComments(List<Comment> excellentComments) {
        this.excellentComments = excellentComments;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setFavount(String favount) {
        this.favount = favount;
    }

    public void setFormmatedText(String formmatedText) {
        this.formmatedText = formmatedText;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroupType(long groupType) {
        this.groupType = groupType;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.inReplyToScreenName = inReplyToScreenName;
    }

    public void setInReplyToStatusId(long inReplyToStatusId) {
        this.inReplyToStatusId = inReplyToStatusId;
    }

    public void setInReplyToUserId(long inReplyToUserId) {
        this.inReplyToUserId = inReplyToUserId;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public void setIsBonus(boolean isBonus) {
        this.isBonus = isBonus;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsRefused(boolean isRefused) {
        this.isRefused = isRefused;
    }

    /**
     * Both getIsSsMultiPic and getSsMultiPic read the value set here.
     */
    public void setIsSsMultiPic(boolean isSsMultiPic) {
        this.isSsMultiPic = isSsMultiPic;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setMarkDesc(String markDesc) {
        this.markDesc = markDesc;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOriginalPic(String originalPic) {
        this.originalPic = originalPic;
    }

    public void setPaidMention(List<PaidMention> paidMention) {
        this.paidMention = paidMention;
    }

    public void setPaidMentionAmount(int paidMentionAmount) {
        this.paidMentionAmount = paidMentionAmount;
    }

    public void setPaidMentionUserId(long paidMentionUserId) {
        this.paidMentionUserId = paidMentionUserId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Changes what proportion() returns. A null or empty list, or a first entry of width 0, makes
     * it return 0.
     */
    public void setPicSizes(List<PicSize> picSizes) {
        this.picSizes = picSizes;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPositionInRecommendTopicList(String positionInRecommendTopicList) {
        this.positionInRecommendTopicList = positionInRecommendTopicList;
    }

    /**
     * Apart from reflection, this is the only way to fill preparedShowObj. The value lives only in
     * memory and is lost when the Status is parceled.
     */
    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionPic(String promotionPic) {
        this.promotionPic = promotionPic;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public void setQuoteCards(List<QuoteCards> quoteCards) {
        this.quoteCards = quoteCards;
    }

    public void setReTweetStatusId(long reTweetStatusId) {
        this.reTweetStatusId = reTweetStatusId;
    }

    public void setReplyUserCount(long replyUserCount) {
        this.replyUserCount = replyUserCount;
    }

    public void setReplyUserImages(List<String> replyUserImages) {
        this.replyUserImages = replyUserImages;
    }

    /**
     * The nested status is later parceled in full, together with its own retweetedStatus if it has
     * one.
     */
    public void setRetweetedStatus(Status retweetedStatus) {
        this.retweetedStatus = retweetedStatus;
    }

    public void setRetweetsCount(int retweetsCount) {
        this.retweetsCount = retweetsCount;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public void setRewardAmount(long rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setRewardUserCount(int rewardUserCount) {
        this.rewardUserCount = rewardUserCount;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setShowLikeAnim(boolean showLikeAnim) {
        this.showLikeAnim = showLikeAnim;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Also changes the value returned by getId(), which reads this same field.
     */
    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public void setTalkCount(int talkCount) {
        this.talkCount = talkCount;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public void setTopicPicFirst(String topicPicFirst) {
        this.topicPicFirst = topicPicFirst;
    }

    public void setTopicPicHd(String topicPicHd) {
        this.topicPicHd = topicPicHd;
    }

    public void setTopicPicHead(String topicPicHead) {
        this.topicPicHead = topicPicHead;
    }

    public void setTopicPicSmall(String topicPicSmall) {
        this.topicPicSmall = topicPicSmall;
    }

    public void setTopicPicThumbnail(String topicPicThumbnail) {
        this.topicPicThumbnail = topicPicThumbnail;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Does not update userId or screenName, which are stored separately from the user object.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * 首图的高宽比，没有图片尺寸时为 0
     */
    public float proportion() {
        // These checks return before the division. Dividing by a width of 0 would otherwise
        // produce Infinity or NaN, and reading the first entry of a null or empty list would
        // throw. Only the first picture is considered; any later sizes are ignored.
        if (picSizes == null || picSizes.isEmpty() || picSizes.get(0).getWidth() == 0) {
            return 0;
        }
        // Worked example: a first entry of height 300 and width 400 gives 300f / 400 = 0.75. The
        // float cast keeps the fraction; in whole numbers, 300 / 400 would be 0.
        return (float) picSizes.get(0).getHeight() / picSizes.get(0).getWidth();
    }

    /**
     * Returns statusId, the same value as getStatusId(), so both accessors always agree.
     */
    public long getId() {
        return statusId;
    }

    /**
     * Reads the fields in exactly the order, and with the same primitive kinds, that writeToParcel
     * writes them. Parcel data has no field names, so one read out of step shifts every later
     * value. Object values are read with this class's loader so that app classes such as Offer and
     * User can be resolved when unmarshalling.
     */
    protected Status(Parcel in) {
        statusId = in.readLong();
        orderId = in.readLong();
        createdAt = (Date) in.readValue(Status.class.getClassLoader());
        title = in.readString();
        text = in.readString();
        source = in.readString();
        sourceUrl = in.readString();
        target = in.readString();
        inReplyToStatusId = in.readLong();
        inReplyToUserId = in.readLong();
        inReplyToScreenName = in.readString();
        // Turns the stored byte back into a boolean: 1 becomes true and 0 becomes false.
        favorited = in.readByte() != 0;
        truncated = in.readByte() != 0;
        thumbnailPic = in.readString();
        bmiddlePic = in.readString();
        originalPic = in.readString();
        andthumbPic = in.readString();
        commentsCount = in.readInt();
        retweetsCount = in.readInt();
        unread = in.readByte() != 0;
        hasReply = in.readByte() != 0;
        formmatedText = in.readString();
        description = in.readString();
        screenName = in.readString();
        userId = in.readLong();
        reTweetStatusId = in.readLong();
        blocked = in.readByte() != 0;
        pic = in.readString();
        topicTitle = in.readString();
        topicDesc = in.readString();
        topicPicThumbnail = in.readString();
        topicPic = in.readString();
        topicPicHead = in.readString();
        topicPicSmall = in.readString();
        picType = in.readInt();
        topicPicHd = in.readString();
        topicPicFirst = in.readString();
        donateCount = in.readInt();
        donateSnowCoin = in.readInt();
        favount = in.readString();
        promotionPic = in.readString();
        promotionUrl = in.readString();
        promotionId = in.readLong();
        reward = in.readByte() != 0;
        rewardCount = in.readInt();
        rewardAmount = in.readLong();
        rewardUserCount = in.readInt();
        paidMentionUserId = in.readLong();
        paidMentionAmount = in.readInt();
        isAnswer = in.readByte() != 0;
        isRefused = in.readByte() != 0;
        commentId = in.readLong();
        markDesc = in.readString();
        isBonus = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        talkCount = in.readInt();
        viewCount = in.readInt();
        liked = in.readByte() != 0;
        showLikeAnim = in.readByte() != 0;
        likeCount = in.readInt();
        positionInRecommendTopicList = in.readString();
        isSsMultiPic = in.readByte() != 0;
        timestamp = in.readLong();
        desc = in.readString();
        mark = in.readInt();
        type = in.readString();
        groupType = in.readLong();
        offer = (Offer) in.readValue(Status.class.getClassLoader());
        user = (User) in.readValue(Status.class.getClassLoader());
        card = (Card) in.readValue(Status.class.getClassLoader());
        // Rebuilds the nested status through this class's CREATOR, which runs this constructor
        // again on the inner data.
        retweetedStatus = (Status) in.readValue(Status.class.getClassLoader());
        // The casts on lists are unchecked. readValue returns an untyped list, so a wrong element
        // type fails only later, where an element is used.
        picSizes = (List<PicSize>) in.readValue(Status.class.getClassLoader());
        answers = (List<Comment>) in.readValue(Status.class.getClassLoader());
        paidMention = (List<PaidMention>) in.readValue(Status.class.getClassLoader());
        excellentComments = (List<Comment>) in.readValue(Status.class.getClassLoader());
        quoteCards = (List<QuoteCards>) in.readValue(Status.class.getClassLoader());
        replyUserImages = (List<String>) in.readValue(Status.class.getClassLoader());
        replyUserCount = in.readLong();
        from = in.readString();
        strategyId = in.readInt();
        unreadCount = in.readInt();
        // Read after unreadCount to match its place near the end of writeToParcel.
        picSize = in.readString();
        recommendStatusCard = (RecommendCard<Status>) in.readValue(Status.class.getClassLoader());
        // The final read must match the final write. A new parceled field has to be added at the
        // same position here and in writeToParcel.
        topic = (Topic) in.readValue(Status.class.getClassLoader());
    }

    /**
     * Defines the layout that the Parcel constructor reads. Primitives use typed calls and
     * booleans become one byte. Strings go through writeString, which accepts null. Dates, objects
     * and lists go through writeValue, which tags each value's type. The flags argument is not
     * used, and preparedShowObj is never written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(statusId);
        dest.writeLong(orderId);
        dest.writeValue(createdAt);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeString(target);
        dest.writeLong(inReplyToStatusId);
        dest.writeLong(inReplyToUserId);
        dest.writeString(inReplyToScreenName);
        // true is written as 1 and false as 0; the Parcel constructor reads any nonzero byte as
        // true.
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeByte((byte) (truncated ? 1 : 0));
        dest.writeString(thumbnailPic);
        dest.writeString(bmiddlePic);
        dest.writeString(originalPic);
        dest.writeString(andthumbPic);
        dest.writeInt(commentsCount);
        dest.writeInt(retweetsCount);
        dest.writeByte((byte) (unread ? 1 : 0));
        dest.writeByte((byte) (hasReply ? 1 : 0));
        dest.writeString(formmatedText);
        dest.writeString(description);
        dest.writeString(screenName);
        dest.writeLong(userId);
        dest.writeLong(reTweetStatusId);
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeString(pic);
        dest.writeString(topicTitle);
        dest.writeString(topicDesc);
        dest.writeString(topicPicThumbnail);
        dest.writeString(topicPic);
        dest.writeString(topicPicHead);
        dest.writeString(topicPicSmall);
        dest.writeInt(picType);
        dest.writeString(topicPicHd);
        dest.writeString(topicPicFirst);
        dest.writeInt(donateCount);
        dest.writeInt(donateSnowCoin);
        dest.writeString(favount);
        dest.writeString(promotionPic);
        dest.writeString(promotionUrl);
        dest.writeLong(promotionId);
        dest.writeByte((byte) (reward ? 1 : 0));
        dest.writeInt(rewardCount);
        dest.writeLong(rewardAmount);
        dest.writeInt(rewardUserCount);
        dest.writeLong(paidMentionUserId);
        dest.writeInt(paidMentionAmount);
        dest.writeByte((byte) (isAnswer ? 1 : 0));
        dest.writeByte((byte) (isRefused ? 1 : 0));
        dest.writeLong(commentId);
        dest.writeString(markDesc);
        dest.writeByte((byte) (isBonus ? 1 : 0));
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeInt(talkCount);
        dest.writeInt(viewCount);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (showLikeAnim ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeString(positionInRecommendTopicList);
        dest.writeByte((byte) (isSsMultiPic ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(desc);
        dest.writeInt(mark);
        dest.writeString(type);
        dest.writeLong(groupType);
        dest.writeValue(offer);
        dest.writeValue(user);
        dest.writeValue(card);
        // Writes the nested status in full, including its own retweetedStatus, so each extra level
        // of nesting makes the Parcel larger.
        dest.writeValue(retweetedStatus);
        // writeValue writes a list as its size followed by each element through writeValue. Every
        // element must therefore be a type that Parcel can write, or the write fails.
        dest.writeValue(picSizes);
        dest.writeValue(answers);
        dest.writeValue(paidMention);
        dest.writeValue(excellentComments);
        dest.writeValue(quoteCards);
        dest.writeValue(replyUserImages);
        dest.writeLong(replyUserCount);
        dest.writeString(from);
        dest.writeInt(strategyId);
        dest.writeInt(unreadCount);
        dest.writeString(picSize);
        dest.writeValue(recommendStatusCard);
        dest.writeValue(topic);
    }

    /**
     * Returns 0, meaning the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a Status from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray allocates arrays for
     * typed array reads.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    /**
     * Display-ready values for one status: a date label, a source label, and the text and title
     * already converted to Spanned. It is not Parcelable and its owner field is transient, so it
     * exists only in memory.
     */
    public static class PreparedShowObj {
        @Expose
        public String createDateLabel;
        @Expose
        public String sourceLabel;
        @Expose
        public Spanned textFromHtml;
        @Expose
        public Spanned titleFromHtml;
    }
}
