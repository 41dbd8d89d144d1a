/*
 * Builds the one-line footer text for a timeline card from a status. buildSegments gathers up to
 * four pieces in a fixed order: the user's screen name, the link-stock description or column name,
 * the reply count and the like count. It drops the empty ones, and both summary methods join what
 * remains with two spaces. With type 1 it uses TimeLineStockTag.parseStockQuote to read the card's
 * stock name and drops the name or column piece that already contains it, so the footer does not
 * repeat the stock shown in the tag.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.text.TextUtils;

import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.status.ui.model.CubeStockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicTimelineTextHelper {

    /**
     * Holds one footer piece with its kind code; buildSegments sets the code by which piece it is
     * adding.
     */
    static class TextSegment {
        // 内容
        String text;
        // 0：用户名 1：专栏
        // 2：评论数 3：点赞数
        int type;

        public TextSegment(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }

    // 拼接各段文字，以两个空格分隔
    public static String buildSummary(PublicTimeline timeline, PublicTimelineStatus status, int type) {
        // Empty segments are skipped and the separator goes only between kept pieces, so a status
        // with a name and 12 replies yields "name  12评" with no leading or trailing spaces.
        List<TextSegment> segments = buildSegments(timeline, status, -1, type);
        StringBuilder sb = new StringBuilder();
        boolean hasData = false;
        for (int i = 0; i < segments.size(); i++) {
            String str = segments.get(i).text;
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (hasData) {
                sb.append("  ");
            }
            sb.append(str);
            hasData = true;
        }
        return sb.toString();
    }

    /**
     * Differs from buildSummary only in the line value passed to buildSegments: 2 when type is -1,
     * otherwise 1.
     */
    public static String buildTypedSummary(PublicTimeline timeline, PublicTimelineStatus status, int type) {
        List<TextSegment> segments = buildSegments(timeline, status, type == -1 ? 2 : 1, type);
        StringBuilder sb = new StringBuilder();
        boolean hasData = false;
        for (int i = 0; i < segments.size(); i++) {
            String str = segments.get(i).text;
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (hasData) {
                sb.append("  ");
            }
            sb.append(str);
            hasData = true;
        }
        return sb.toString();
    }

    // 获取卡片中的股票名
    private static String getStockName(PublicTimelineStatus status) {
        // Returns an empty string unless the card is a "short_stock" card whose first quote has a
        // name; the name is trimmed so the contains checks in buildSegments match.
        if (status.card == null) {
            return "";
        } else {
            if (status.card.type.equals("short_stock")) {
                CubeStockData stockData = TimeLineStockTag.parseStockQuote(status.card);
                if (stockData != null && stockData.name != null) {
                    return stockData.name.trim();
                }
            }
        }

        return "";
    }

    private static List<TextSegment> buildSegments(PublicTimeline timeline, PublicTimelineStatus status, int line, int type) {
        List<TextSegment> ret = new ArrayList<>();
        String linkStockDesc = "";
        // For type 1 the link-stock description is never taken, and the column name is used when
        // present; for other types the description wins and the column name is the fallback.
        if (!(type == 1) && !TextUtils.isEmpty(status.getLinkStockDesc())) {
            linkStockDesc = status.getLinkStockDesc();
        } else if (!TextUtils.isEmpty(timeline.getColumnName())) {
            linkStockDesc = timeline.getColumnName();
        }

        // Example: type 1, a short_stock card named X and the column "X daily" clears the column
        // piece, since it already names the stock.
        if (type == 1 && !(getStockName(status).equals("")) && linkStockDesc.contains(getStockName(status))) {
            linkStockDesc = "";
        }

        String userName;
        userName = status.getUser().getScreenName();

        if (type == 1 && !(getStockName(status).equals("")) && userName.contains(getStockName(status)))
            userName = "";
        String str;
        String comCountStr = String.valueOf(status.getReplyCount());
        String specCountStr;
        // Counts above 10000 are shown in units of 万 with one decimal: 12345 replies gives 1.2345
        // and so "1.2万评". Exactly 10000 stays "10000评", and a zero or negative count gives no
        // piece.
        if (status.getReplyCount() > 10000) {
            double com = status.getReplyCount() / 10000.0;
            specCountStr = String.format(Locale.CHINA, "%.1f万", com);
            str = String.format(Locale.CHINA, "%s评", specCountStr);
        } else if (status.getReplyCount() > 0) {
            str = String.format(Locale.CHINA, "%s评", comCountStr);
        } else str = "";
        String likeStr;

        String likeCountStr = String.valueOf(status.getLikeCount());
        String likeSpecCountStr;
        // Likes follow the same rule with 赞, so 25000 becomes "2.5万赞".
        if (status.getLikeCount() > 10000) {
            double like = status.getLikeCount() / 10000.0;
            likeSpecCountStr = String.format(Locale.CHINA, "%.1f万", like);
            likeStr = String.format(Locale.CHINA, "%s赞", likeSpecCountStr);
        } else if (status.getLikeCount() > 0) {
            likeStr = String.format(Locale.CHINA, "%s赞", likeCountStr);
        } else likeStr = "";


        // Pieces are appended in display order, and the kind code records which piece each one is.
        if (!TextUtils.isEmpty(userName)) {
            ret.add(new TextSegment(userName, 0));
        }
        if (!TextUtils.isEmpty(linkStockDesc)) {
            ret.add(new TextSegment(linkStockDesc, 1));
        }
        if (!TextUtils.isEmpty(str)) {
            ret.add(new TextSegment(str, 2));
        }
        if (!TextUtils.isEmpty(likeStr)) {
            ret.add(new TextSegment(likeStr, 3));
        }
        return ret;
    }
}
