/*
 * Carries one comment as received from the API: ids, author, text, counts, flags, pictures, paid
 * mentions, the status it belongs to and an optional replied-to comment. It can be sent through a
 * Parcel, which writes and reads every field except preparedShowObj in one fixed order. It also
 * holds a PreparedShowObj slot where display code can keep text that is already formatted.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class Comment implements Parcelable {
    @Expose
    private boolean answer;
    @Expose
    private boolean blocked;
    @Expose
    private String commentPicture;
    @Expose
    private Date createdAt;
    @Expose
    private String description;
    @Expose
    private int donateCount;
    @Expose
    private long id;
    /**
     * CommentAdapter hides the like count when this is 0.
     */
    @Expose
    private int likeCount;
    @Expose
    private boolean liked;
    @Expose
    private List<PaidMention> paidMention;
    @Expose
    private List<PicSize> picSizes;
    @Expose
    private transient Comment.PreparedShowObj preparedShowObj;
    @Expose
    private boolean refused;
    /**
     * A Comment nested inside a Comment; parcelling writes it with writeValue, which writes its
     * fields recursively through its own writeToParcel.
     */
    @Expose
    private Comment replyComment;
    @Expose
    private long replyCommentId;
    @Expose
    private int replyCount;
    /**
     * When this is not empty, CommentAdapter puts a reply-to line built from it in front of the
     * text.
     */
    @Expose
    private String replyScreenName;
    @Expose
    private int rewardUserCount;
    @Expose
    private boolean showLoadMore;
    @Expose
    private String source;
    @Expose
    private String sourceUrl;
    /**
     * The status this comment belongs to; CommentAdapter shows its text in posted-by-me mode.
     */
    @Expose
    private Status status;
    /**
     * PaidMentionFragment uses this id, not the status object, to open the status detail screen.
     */
    @Expose
    private long statusId;
    @Expose
    private String text;
    @Expose
    private long timestamp;
    @Expose
    private boolean truncated;
    @Expose
    private User user;
    @Expose
    private long userId;

    public Comment() {
    }

    public String getCommentPicture() {
        return commentPicture;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public int getDonateCount() {
        return donateCount;
    }

    public long getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<PaidMention> getPaidMention() {
        return paidMention;
    }

    public List<PicSize> getPicSizes() {
        return picSizes;
    }

    public Comment.PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public Comment getReplyComment() {
        return replyComment;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getReplyScreenName() {
        return replyScreenName;
    }

    public int getRewardUserCount() {
        return rewardUserCount;
    }

    public Status getStatus() {
        return status;
    }

    public long getStatusId() {
        return statusId;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isAnswer() {
        return answer;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isRefused() {
        return refused;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setCommentPicture(String commentPicture) {
        this.commentPicture = commentPicture;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setPreparedShowObj(Comment.PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }

    public void setRefused(boolean refused) {
        this.refused = refused;
    }

    public void setReplyComment(Comment replyComment) {
        this.replyComment = replyComment;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, which matches the field
     * declaration order; a new field must go in the same position in both methods.
     */
    protected Comment(Parcel in) {
        answer = in.readByte() != 0;
        blocked = in.readByte() != 0;
        commentPicture = in.readString();
        createdAt = (Date) in.readValue(Comment.class.getClassLoader());
        description = in.readString();
        donateCount = in.readInt();
        id = in.readLong();
        likeCount = in.readInt();
        liked = in.readByte() != 0;
        // Lists and nested objects come back through readValue with this class's loader and an
        // unchecked cast; a null written on the other side reads back as null.
        paidMention = (List<PaidMention>) in.readValue(Comment.class.getClassLoader());
        picSizes = (List<PicSize>) in.readValue(Comment.class.getClassLoader());
        refused = in.readByte() != 0;
        replyComment = (Comment) in.readValue(Comment.class.getClassLoader());
        replyCommentId = in.readLong();
        replyCount = in.readInt();
        replyScreenName = in.readString();
        rewardUserCount = in.readInt();
        showLoadMore = in.readByte() != 0;
        source = in.readString();
        sourceUrl = in.readString();
        status = (Status) in.readValue(Comment.class.getClassLoader());
        statusId = in.readLong();
        text = in.readString();
        timestamp = in.readLong();
        truncated = in.readByte() != 0;
        user = (User) in.readValue(Comment.class.getClassLoader());
        userId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false, which the constructor
        // above turns back with != 0.
        dest.writeByte((byte) (answer ? 1 : 0));
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeString(commentPicture);
        dest.writeValue(createdAt);
        dest.writeString(description);
        dest.writeInt(donateCount);
        dest.writeLong(id);
        dest.writeInt(likeCount);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeValue(paidMention);
        dest.writeValue(picSizes);
        dest.writeByte((byte) (refused ? 1 : 0));
        // Strings, longs and ints use typed writes; nullable objects and lists use writeValue so
        // that their type and null state are recorded.
        dest.writeValue(replyComment);
        dest.writeLong(replyCommentId);
        dest.writeInt(replyCount);
        dest.writeString(replyScreenName);
        dest.writeInt(rewardUserCount);
        dest.writeByte((byte) (showLoadMore ? 1 : 0));
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeValue(status);
        dest.writeLong(statusId);
        dest.writeString(text);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (truncated ? 1 : 0));
        dest.writeValue(user);
        dest.writeLong(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Holds display-ready forms of the time, the text and the replied-to text. It lives only in
     * the transient field, so it must be rebuilt after any Gson deserialization or unparcelling.
     */
    public static class PreparedShowObj {
        @Expose
        public String createdAtFormated;
        @Expose
        public Spanned replyCommentTextFromHtml;
        @Expose
        public Spanned textFromHtml;
    }
}
