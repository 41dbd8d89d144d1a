/*
 * Holds the signed-in user's market-data privileges and answers per-stock-type access questions
 * from them. The privilege object is deserialized from a JSON string kept in PrivilegePreferences.
 * That happens first in the constructor and again whenever fetchPrivilege receives new data, so
 * the stored copy and the in-memory copy are refreshed together. A successful fetch also posts a
 * PrivilegeChangedEvent on the default EventBus. The Hong Kong Lv2 checks share a "had tip"
 * preference flag: showHkDisclaimer sets it, needsHkAgreement reads it, and a fetch that returns
 * status -2 clears it so the notice can appear again.
 */
package com.sollenex.android.stock.chart;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.model.UserPrivilege;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;

import org.greenrobot.eventbus.EventBus;

public class PrivilegeManager {

    /**
     * Replaced as a whole by each loadPrivilege call; every check below reads its status fields,
     * where only a status of 1 grants access.
     */
    private UserPrivilege privilege;
    /**
     * Application context from ThemeManager, used for the preference writes in the fetch callback
     * and for the flag read in needsHkAgreement.
     */
    private Context context;
    private static PrivilegeManager instance;

    /**
     * Creates the single instance on the first call; later calls return the same object, so all
     * callers see the privilege that was last loaded.
     */
    public static PrivilegeManager getInstance() {
        if (instance == null) {
            instance = new PrivilegeManager();
        }
        return instance;
    }

    private PrivilegeManager() {
        this.context = ThemeManager.getInstance().getAppContext();
        this.loadPrivilege();
    }

    /**
     * US stocks depend on usLv1 and HK stocks on hkLv2, each granted only when the status is 1;
     * any other type is allowed only if PriceFormatter classes it as a CN fund or a free quote
     * type.
     */
    public boolean hasQuotePermission(int stockType) {
        if (PriceFormatter.isUsStock(stockType)) {
            return this.privilege.usLv1.status == 1;
        } else if (PriceFormatter.isHkStock(stockType)) {
            return this.privilege.hkLv2.status == 1;
        } else {
            return PriceFormatter.isCnFund(stockType) || PriceFormatter.isFreeQuoteType(stockType);
        }
    }

    public boolean hasHkLv2Permission(int stockType) {
        return PriceFormatter.isHkStock(stockType) && this.privilege.hkLv2.status == 1;
    }

    public boolean isHkLv2Enabled() {
        return this.privilege.hkLv2.status == 1;
    }

    /**
     * Unlike isHkLv2Enabled, any nonzero status counts here, including the negative values that
     * isHkLv2Unavailable checks.
     */
    public boolean isHkLv2Activated() {
        return this.privilege.hkLv2.status != 0;
    }

    /**
     * Returns 0, 1 or 2. CN stocks and funds never drop below 1: an "SH" exchange uses shLv2 and
     * every other exchange uses szLv2, giving 2 when that status is 1. HK gives 2 or 0 from hkLv2,
     * US stocks and options give 1 or 0 from usLv1, and all other types give 0. For example, an SZ
     * stock with szLv2.status 0 yields 1.
     */
    public int getPermissionLevel(StockQuote stock) {
        int permission = 0;
        if (!PriceFormatter.isCnStock(stock.type) && !PriceFormatter.isCnFund(stock.type)) {
            if (PriceFormatter.isHkStock(stock.type)) {
                permission = this.privilege.hkLv2.status == 1 ? 2 : 0;
            } else if (PriceFormatter.isUsOption(stock.type) || PriceFormatter.isUsStock(stock.type)) {
                permission = this.privilege.usLv1.status == 1 ? 1 : 0;
            }
        } else {
            permission = "SH".equals(stock.exchange) ? (this.privilege.shLv2.status == 1 ? 2 : 1) : (this.privilege.szLv2.status == 1 ? 2 : 1);
        }

        return permission;
    }

    /**
     * True only for an HK stock whose hkLv2 status is -3 or -2, and only while the notice flag has
     * not been stored as true.
     */
    public boolean needsHkAgreement(int stockType) {
        if (PriceFormatter.isHkStock(stockType)) {
            if (this.privilege.hkLv2.status == -3 || this.privilege.hkLv2.status == -2) {
                return !PrivilegePreferences.getBoolean(this.context, PrivilegePreferences.hadTipNotMainlandIpKey, false);
            }
        }

        return false;
    }

    public boolean isHkLv2Unavailable(int stockType) {
        return PriceFormatter.isHkStock(stockType) && (this.privilege.hkLv2.status == -3 || this.privilege.hkLv2.status == -2);
    }

    /**
     * The flag is stored right after show is called, before any button is pressed, so
     * needsHkAgreement turns false however the dialog is closed.
     */
    public void showHkDisclaimer(Context context) {
        CommonDialog dialog = CommonDialog.create(context);
        dialog.setTitle(ResourceUtils.getString(R.string.tip));
        dialog.setContent("根据港交所规定，您的港股Lv2功能的使用范围为中国内地，您在境外将无法使用");
        dialog.setRightButton(ResourceUtils.getString(R.string.confirm));
        dialog.show();
        PrivilegePreferences.putBoolean(context, PrivilegePreferences.hadTipNotMainlandIpKey, true);
    }

    /**
     * The result arrives asynchronously in the callback; a failure leaves the current privilege
     * and the stored JSON untouched.
     */
    public void fetchPrivilege() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchUserPrivileges(new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result != null) {
                    // A missing or JSON-null "data" member is ignored, so such a response does not
                    // overwrite the stored privileges.
                    if (result.has("data") && !result.get("data").isJsonNull()) {
                        String data = result.get("data").toString();
                        // The raw "data" JSON is persisted before loadPrivilege re-reads it, so
                        // the new value is kept across restarts and becomes the in-memory one in
                        // the same step.
                        PrivilegePreferences.putString(context, PrivilegePreferences.privilegeConfigName, data);
                        loadPrivilege();
                        // Status -2 re-arms the notice by clearing the flag that showHkDisclaimer
                        // sets.
                        if (privilege.hkLv2.status == -2) {
                            PrivilegePreferences.putBoolean(context, PrivilegePreferences.hadTipNotMainlandIpKey, false);
                        }

                        // Posted after the reload, so subscribers receive the freshly parsed
                        // object.
                        EventBus.getDefault().post(new PrivilegeChangedEvent(privilege));
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
            }
        });
    }

    /**
     * An empty or missing stored string yields a default UserPrivilege instead of being parsed.
     */
    private void loadPrivilege() {
        String json = PrivilegePreferences.getString(ThemeManager.getInstance().getContext(), PrivilegePreferences.privilegeConfigName, "");
        if (TextUtils.isEmpty(json)) {
            this.privilege = new UserPrivilege();
        } else {
            this.privilege = GsonUtil.getGson().fromJson(json, UserPrivilege.class);
        }

    }

    /**
     * Only PrivilegeManager can construct it, because the constructor is private; subscribers
     * receive the privilege object that was current when the event was posted.
     */
    public static class PrivilegeChangedEvent {
        public UserPrivilege privilege;

        private PrivilegeChangedEvent(UserPrivilege result) {
            this.privilege = result;
        }
    }
}
