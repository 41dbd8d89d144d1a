/*
 * Maps screen, stock and market conditions to numeric page codes for analytics, and tags intents
 * with where the user came from. Lookup methods are pure switches that fall back to 0 or a default
 * code when no case matches; addComeFromExtra inspects the launching context's class, and
 * logSymbolSearch sends a fixed search event through EventTracker.
 */
package com.sollenex.android.base;

import android.content.Context;
import android.content.Intent;

import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.search.SearchActivity;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.stock.StockSearchActivity;

public class TrackingCodes {

    /**
     * Type 2, for example, returns 331; any type other than 1, 2 or 3 gives 0.
     */
    public static int getPageCodeByType(int stockSymbolType) {

        switch (stockSymbolType) {
            case 1:
                return 311;
            case 2:
                return 331;
            case 3:
                return 341;
            default:
                return 0;

        }
    }

    public static int getPageCodeByAction(int stockStatus, int stockCode, int permissionStatus,
                                          boolean isLoggedIn) {
        switch (stockStatus) {
            case 1:
                // Logged-in users with permissionStatus -1 are sorted by stockCode, e.g. code -5
                // gives 212; an unlisted code drops through to the login check below, which fails
                // for them, so the result is 0.
                if (permissionStatus == -1 && isLoggedIn) {
                    if (stockCode == -1) {
                        return 211;
                    } else if (stockCode == -5) {
                        return 212;
                    } else if (stockCode == -7) {
                        return 213;
                    } else if (stockCode == -6) {
                        return 214;
                    }
                } else if (permissionStatus == 1 && isLoggedIn) {
                    return 215;
                }

                // Reached when none of the logged-in branches returned; logged-out users get 81
                // whatever the other arguments are.
                if (!isLoggedIn) {
                    return 81;
                }
                break;
            case 2:
                // Same pattern for status 2: only -110 and -17 map for logged-in users, and
                // logged-out users get 82.
                if (stockCode == -110 && isLoggedIn) {
                    return 221;
                } else if (stockCode == -17 && isLoggedIn) {
                    return 222;
                }

                if (!isLoggedIn) {
                    return 82;
                }

                break;
        }

        // Any stockStatus other than 1 or 2, and every unmatched combination above, ends here.
        return 0;
    }

    public static int getSecondaryPageCode() {
        return 343;
    }

    public static int getDefaultPageCode() {
        return 315;
    }

    // Maps a page type to its tracking page code
    public static int getTabPageCode(int tabName) {
        // Several tab values share a code; values not listed return 0.
        switch (tabName) {
            case 1:
            case 2:
            case 10:
            case 20:
                return 313;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 102:
            case 104:
                return 316;
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
            case 110:
            case 180:
                return 335;
            case 21:
            case 22:
            case 25:
            case 26:
            case 27:
                return 346;
            case 41:
            case 42:
            case 43:
            case 44:
                return 371;
            case 92:
            case 95:
            case 97:
            case 99:
            case 100:
                return 351;
            case 30:
                return 361;
            default:
                return 0;
        }
    }

    public static int getFallbackPageCode() {
        return 41;
    }

    public static int getAltFallbackPageCode() {
        return 12;
    }

    public static int getMarketPageCode(String market, String productType) {
        // Switching on a null productType throws a NullPointerException, whereas comparing through
        // the Market constants' toString tolerates a null market.
        switch (productType) {
            case "AREA":
                if (Market.CN.toString().equals(market)) {
                    return 323;
                }
            // AREA has no break, so a non-CN AREA market falls into this case: AREA with US
            // returns 334, while AREA with HK breaks out and reaches 345 below.
            case "0003":
            case "0004":
                if (Market.CN.toString().equals(market)) {
                    return 322;
                }
                if (Market.US.toString().equals(market)) {
                    return 334;
                }

                break;
        }
        if (Market.US.toString().equals(market)) {
            return 333;
        }

        if (Market.HK.toString().equals(market)) {
            return 345;
        }
        // Reached for CN outside the listed product types, and for a null or unrecognized market.
        return 321;
    }

    public static Intent addComeFromExtra(Context context, Intent intent) {
        // A null context leaves the intent unchanged. The instanceof checks run in order and only
        // the first match adds its extra; MainActivity contributes a tab extra instead of a type.
        if (context != null) {
            if (context instanceof StatusDetailActivity) {
                intent.putExtra("extra_come_from_type", 12);
            } else if (context instanceof ChatActivity) {
                intent.putExtra("extra_come_from_type", 72);
            } else if (context instanceof USearchActivity || context instanceof StockSearchActivity ||
                    context instanceof SearchActivity) {
                intent.putExtra("extra_come_from_type",
                        TrackingCodes.getFallbackPageCode());
            } else if (context instanceof MainActivity) {
                // Reads the static current tab at call time and stores it as a String.
                intent.putExtra("extra_come_from_tab", String.valueOf(MainActivity.currentTab));
            } else {
                intent.putExtra("extra_come_from_acitivity", context.getClass().getSimpleName());
            }
        }
        // default: no indication of from where
        return intent;
    }

    public static void logSymbolSearch(String symbol) {
        // Both event numbers and the name value are fixed, so only the symbol varies between
        // calls.
        TrackEvent event = new TrackEvent(1600,133);
        event.put("symbol", symbol);
        event.put("name", String.valueOf(91));
        EventTracker.track(event);
    }
}
