/*
 * Gson type token whose getType() yields ArrayList<SpRank>, used to deserialize a rank reply's
 * list.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.trade.model.SpRank;

import java.util.ArrayList;

class RankTypeToken extends TypeToken<ArrayList<SpRank>> {

    final RankResponseCallback callback;

    RankTypeToken(RankResponseCallback callback) {
        this.callback = callback;
    }
}
