/*
 * Keeps the signed-in user's chart indicator settings in step with a server copy. syncSettings
 * fetches the server settings and merges them with the locally stored ones through
 * AlgorithmSettings. It then installs the merged result and posts back the indicators whose update
 * time differs from the server's. uploadChangedSettings runs the same compare-and-post step for a
 * pair of settings the caller supplies. The singleton keeps no settings of its own: the state
 * lives in AlgorithmSettings and UserSession, and the network work goes through ApiSession's
 * client.
 */
package com.sollenex.android.stock.chart;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.AlgorithmData;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmSettingsManager {
    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a half-built instance.
     */
    private volatile static AlgorithmSettingsManager instance = null;

    private AlgorithmSettingsManager() {
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static AlgorithmSettingsManager getInstance() {
        if (instance == null) {
            synchronized (AlgorithmSettingsManager.class) {
                if (instance == null) {
                    instance = new AlgorithmSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetch errors are ignored, so a failed request leaves the active settings exactly as they
     * were.
     */
    public void syncSettings() {
        // Concatenating with "" gives the same text as String.valueOf, for example 12345 becomes
        // "12345", so the comparison in the callback matches the same user.
        String userId = "" + UserSession.getInstance().getUserId();
        ApiSession.getHttpClient().fetchAlgorithmSettings(userId, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject algorithmSetting) {
                AlgorithmDetailBean cloudSetting = AlgorithmSettings.getInstance().parseDetail(algorithmSetting);
                // The user id is read again at response time; a reply for a user who is no longer
                // logged in is dropped.
                String currentUserId = String.valueOf(UserSession.getInstance().getUserId());
                if (!userId.equals(currentUserId)) {
                    return;
                }
                AlgorithmDetailBean localSetting = AlgorithmSettings.getInstance().loadDetail(ThemeManager.getInstance().getContext(), userId);
                // Three cases follow. With both copies present, they are merged and the
                // differences are uploaded. With only the cloud copy, it is adopted as is and
                // nothing is uploaded. With no cloud copy, nothing changes.
                if (cloudSetting != null && localSetting != null) {
                    AlgorithmDetailBean finalSetting = AlgorithmSettings.getInstance().merge(localSetting, cloudSetting);
                    AlgorithmSettings.getInstance().setDetail(finalSetting);
                    // The diff is taken against the cloud copy, so only indicators whose merged
                    // update time differs from the server's are sent. Unlike
                    // uploadChangedSettings, the list is posted here even when it is empty.
                    List<AlgorithmData> algorithmData = collectChangedSettings(finalSetting, cloudSetting);
                    uploadSettings(algorithmData);
                } else if (cloudSetting != null) {
                    AlgorithmSettings.getInstance().setDetail(cloudSetting);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
            }
        });
    }

    /**
     * cloudAlgorithmDetail is dereferenced for every indicator, so it must not be null. Nothing is
     * posted when the new settings are null or when no indicator differs.
     */
    public void uploadChangedSettings(AlgorithmDetailBean newAlgorithmDetail, AlgorithmDetailBean cloudAlgorithmDetail) {
        if (newAlgorithmDetail == null) {
            return;
        }
        List<AlgorithmData> algorithmData = collectChangedSettings(newAlgorithmDetail, cloudAlgorithmDetail);
        if (algorithmData != null && algorithmData.size() > 0) {
            uploadSettings(algorithmData);
        }
    }

    /**
     * Checks the eleven beans from getMaBean through getAmountBean in a fixed order, and that
     * order is the order they are uploaded in. The list returned is never null but may be empty.
     * Both details must be non-null, along with every bean they return.
     */
    private List<AlgorithmData> collectChangedSettings(AlgorithmDetailBean newAlgorithmDetail, AlgorithmDetailBean cloudAlgorithmDetail) {
        List<AlgorithmData> algorithmData = new ArrayList<>();
        AlgorithmData maData = buildChangedData(newAlgorithmDetail.getMaBean(), cloudAlgorithmDetail.getMaBean());
        if (maData != null) {
            algorithmData.add(maData);
        }
        AlgorithmData bollData = buildChangedData(newAlgorithmDetail.getBollBean(), cloudAlgorithmDetail.getBollBean());
        if (bollData != null) {
            algorithmData.add(bollData);
        }
        AlgorithmData biasData = buildChangedData(newAlgorithmDetail.getBiasBean(), cloudAlgorithmDetail.getBiasBean());
        if (biasData != null) {
            algorithmData.add(biasData);
        }
        AlgorithmData cciData = buildChangedData(newAlgorithmDetail.getCciBean(), cloudAlgorithmDetail.getCciBean());
        if (cciData != null) {
            algorithmData.add(cciData);
        }
        AlgorithmData kdjData = buildChangedData(newAlgorithmDetail.getKdjBean(), cloudAlgorithmDetail.getKdjBean());
        if (kdjData != null) {
            algorithmData.add(kdjData);
        }
        AlgorithmData psyData = buildChangedData(newAlgorithmDetail.getPsyBean(), cloudAlgorithmDetail.getPsyBean());
        if (psyData != null) {
            algorithmData.add(psyData);
        }
        AlgorithmData rsiData = buildChangedData(newAlgorithmDetail.getRsiBean(), cloudAlgorithmDetail.getRsiBean());
        if (rsiData != null) {
            algorithmData.add(rsiData);
        }
        AlgorithmData wrData = buildChangedData(newAlgorithmDetail.getWrBean(), cloudAlgorithmDetail.getWrBean());
        if (wrData != null) {
            algorithmData.add(wrData);
        }
        AlgorithmData macdData = buildChangedData(newAlgorithmDetail.getMacdBean(), cloudAlgorithmDetail.getMacdBean());
        if (macdData != null) {
            algorithmData.add(macdData);
        }
        AlgorithmData volumeData = buildChangedData(newAlgorithmDetail.getVolumeBean(), cloudAlgorithmDetail.getVolumeBean());
        if (volumeData != null) {
            algorithmData.add(volumeData);
        }
        AlgorithmData amountBean = buildChangedData(newAlgorithmDetail.getAmountBean(), cloudAlgorithmDetail.getAmountBean());
        if (amountBean != null) {
            algorithmData.add(amountBean);
        }
        return algorithmData;
    }

    /**
     * The user id is read again at upload time rather than passed in. The outcome is only logged
     * and there is no retry.
     */
    private void uploadSettings(List<AlgorithmData> algorithmData) {
        ApiSession.getHttpClient().postAlgorithmSettings(String.valueOf(UserSession.getInstance().getUserId()), algorithmData, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject algorithmSetting) {
                Logger2.info("KlineSettingUploadManager", "upload kline setting success");
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                Logger2.info("KlineSettingUploadManager", "upload kline setting failed");
            }
        });
    }

    // Returns null unless the setting was modified and differs from the cloud version
    private AlgorithmData buildChangedData(AlgorithmDetailBean.BaseBean newData, AlgorithmDetailBean.BaseBean cloudData) {
        // An update time of 0 marks a setting never changed locally, and an empty type leaves
        // nothing to key it by. For example, new time 1800 against cloud time 1800 gives null,
        // while 1800 against 1700 builds an entry.
        if (newData.getUpdate_time() == 0 || TextUtils.isEmpty(newData.getType()) || newData.getUpdate_time() == cloudData.getUpdate_time()) {
            return null;
        }
        AlgorithmData algorithmData = new AlgorithmData();
        algorithmData.setUpdate_time(newData.getUpdate_time());
        algorithmData.setType(newData.getType());
        ArrayList<AlgorithmData.SettingsBean> settings = new ArrayList<>();
        // Each entry's name, value and on/off flag are copied into a new SettingsBean. A null list
        // would throw here, since the for-each dereferences it.
        for (AlgorithmDetailBean.ADIBean settingBean : newData.getList()) {
            AlgorithmData.SettingsBean settingData = new AlgorithmData.SettingsBean();
            settingData.setName(settingBean.getName());
            settingData.setValue(settingBean.getValue());
            settingData.setOn_off(settingBean.getOnOff());
            settings.add(settingData);
        }
        algorithmData.setSettings(settings);
        return algorithmData;
    }
}
