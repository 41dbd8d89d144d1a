/*
 * Maps an integer category code to a CategoryType through a single static switch with no state,
 * and any code that is not listed falls back to UNKNOWN.
 */
package com.sollenex.android.publictimeline.ui.holder;

public class CategoryTypeResolver {

    /**
     * Several codes share one type: 0 through 4 and 12 all give TODAY_TOPIC, and 9997 and 9998
     * both give REFRESH, so typeForCode(3) returns TODAY_TOPIC.
     */
    public static CategoryType typeForCode(int code) {
        CategoryType type;
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                type = CategoryType.TODAY_TOPIC;
                break;
            case 5:
                type = CategoryType.INTERVIEW;
                break;
            case 6:
                type = CategoryType.STOCK_MARKET_LIVE;
                break;
            case 9:
                type = CategoryType.RECOMMEND;
                break;
            case 12:
                type = CategoryType.TODAY_TOPIC;
                break;
            case 14:
                type = CategoryType.AD;
                break;
            case 15:
                type = CategoryType.RE_PASTE;
                break;
            case 16:
                type = CategoryType.RE_COMMENT;
                break;
            case 17:
                type = CategoryType.TODAY_HOTS;
                break;
            case 99:
                type = CategoryType.RECOMMEND_ARTICLE;
                break;
            case 9996:
                type = CategoryType.HOT_TAG;
                break;
            case 9997:
            case 9998:
                type = CategoryType.REFRESH;
                break;
            case 9999:
                type = CategoryType.HOT_SPOT;
                break;
            // Any other code, such as 7 or a negative value, yields UNKNOWN rather than an
            // exception, so callers never receive null.
            default:
                type = CategoryType.UNKNOWN;
                break;

        }
        return type;
    }
}
