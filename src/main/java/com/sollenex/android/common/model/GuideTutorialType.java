/*
 * Lists the one-time guide tips and gives each one a fixed string key through storeKey. The switch
 * in storeKey has a case for all eight constants. The keys do not follow the constant names in one
 * pattern.
 */
package com.sollenex.android.common.model;

public enum GuideTutorialType {

    CUBE_FIRST_IN, TRADE_FIRST_IN, PAY_ASK_FIRST_IN, SHARE_COMMENT_FIRST_IN,

    CHOOSE_OFFER_ANSWER, IMPORT_STOCK_NOTICE, TRADING_OPPORTUNITY, TRADING_OPPORTUNITY_ENTRANCE;

    public String storeKey() {
        // A constant with no case returns this initial value. Among the shown keys, CUBE_FIRST_IN
        // gives "guide_tip_type_cube_first_in", while PAY_ASK_FIRST_IN gives just "pay_first_in".
        String key = "";
        switch (this) {
            case CUBE_FIRST_IN:
                key = "guide_tip_type_cube_first_in";
                break;
            case TRADE_FIRST_IN:
                key = "guide_tip_type_trade_first_in";
                break;
            case PAY_ASK_FIRST_IN:
                key = "pay_first_in";
                break;
            case SHARE_COMMENT_FIRST_IN:
                key = "share_comment_first_in";
                break;
            case CHOOSE_OFFER_ANSWER:
                key = "choose_offer_answer";
                break;
            case IMPORT_STOCK_NOTICE:
                key = "import_stock_notice";
                break;
            case TRADING_OPPORTUNITY:
                key = "trading_opportunity";
                break;
            case TRADING_OPPORTUNITY_ENTRANCE:
                key = "trading_opportunity_entrance";
                break;
        }
        return key;
    }

}
