/*
 * Cube helpers: an optimistic follow or unfollow toggle with rollback, plus lookups that map a
 * cube tag to gradient colors or drawables and a market to a background. followCubeWithShare flips
 * the cube's follow state and follower count at once, runs the request on the io scheduler, and on
 * a false result or an error flips both back and reports failure through FollowCallback. The three
 * tag lookups share one mapping: an empty tag gives the first blue level, four named tags get
 * their own colors, and the closed tag and any unknown tag fall to grey.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.http.RequestObservables;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.Market;

import rx.Observable;

public class CubeUtil {
    /**
     * Callbacks from followCubeWithShare; each receives the cube with the follow state and count
     * as they stand at that moment.
     */
    public interface FollowCallback {
        void onFollowStart(Cube cube);

        void onFollowSuccess(Cube cube);

        void onFollowFailed(Cube cube);
    }

    // 关注/取消关注组合
    public static void followCube(Cube cube, BaseActivity activity, FollowCallback callback) {
        followCubeWithShare(cube, activity, callback, true);
    }
    // 关注/取消关注组合
    public static void followCubeWithShare(final Cube cube, final BaseActivity activity, final FollowCallback callback, final boolean autoPopShare) {
        final Context mContext=activity.getBaseContext();
        Observable<Boolean> request;
        // The request is chosen from the state before the flip: a followed cube gets observeResult
        // and an unfollowed one gets observeTypedResult.
        if (cube.isFollowing()) {
            request = RequestObservables.observeResult(activity.getRequestHost(), cube.getSymbol());
        } else {
            request = RequestObservables.observeTypedResult(activity.getRequestHost(), cube.getSymbol());
        }

        // 改变关注状态
        cube.setFollowing(!cube.isFollowing());
        // 增加/减少关注者数
        if (cube.isFollowing()) {
            cube.setFollowerCount(cube.getFollowerCount() + 1);
        } else {
            // Unfollowing never takes the count below 0, e.g. from 0 it stays 0.
            cube.setFollowerCount(Math.max(0, cube.getFollowerCount() - 1));
        }


        // The request runs on the io scheduler and results arrive on the Android main thread; the
        // subscription is handed to the activity through addSubscription.
        activity.addSubscription(request.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (!result) {
                    // 关注失败的情况下回滚
                    cube.setFollowing(!cube.isFollowing());
                    if (cube.isFollowing()) {
                        cube.setFollowerCount(cube.getFollowerCount() + 1);
                    } else {
                        cube.setFollowerCount(Math.max(0, cube.getFollowerCount() - 1));
                    }
                    callback.onFollowFailed(cube);
                    return;
                } else if (cube.isFollowing() && autoPopShare) {
                    ImageUrlUtil.showShareDialog(mContext.getString(R.string.share_to_friends),
                            mContext.getString(R.string.tip_share_cube_follow, cube.getName(), cube.getSymbol(), cube.getNetValue()),
                            cube.getSymbol(), "cube", activity);
                }
                callback.onFollowSuccess(cube);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // 关注失败的情况下回滚
                cube.setFollowing(!cube.isFollowing());
                if (cube.isFollowing()) {
                    cube.setFollowerCount(cube.getFollowerCount() + 1);
                } else {
                    cube.setFollowerCount(Math.max(0, cube.getFollowerCount() - 1));
                }
                callback.onFollowFailed(cube);
                // Exceptions are shown in a dialog; any other Throwable is only logged.
                if (throwable instanceof Exception) {
                    DialogUtils.showError((Exception) throwable, activity);
                } else {
                    Logger2.warnWithThrowable("CubeUtil", "follow/unfollow failed.", throwable);
                }
            }
        }));
        // Called after subscribing, with the cube already flipped.
        callback.onFollowStart(cube);
    }

    /**
     * True for symbols starting with "sp" in any letter case, e.g. "SP1001"; null gives false.
     */
    public static boolean isSpecialSymbol(String symbol) {
        return symbol != null && symbol.toLowerCase().startsWith("sp");
    }

    /**
     * Builds a two-color gradient from the tag's begin and end colors, and shape goes straight to
     * setShape, e.g. GradientDrawable.RECTANGLE. Keep this tag mapping in step with
     * getGradientStartColor and getGradientDrawableRes.
     */
    @NonNull
    public static GradientDrawable createGradientDrawable(String tag, GradientDrawable.Orientation orientation, int shape) {

        int startColor;
        int endColor;

        if (TextUtils.isEmpty(tag)) {
            startColor = R.color.gradient_blu_level1_begin;
            endColor = R.color.gradient_blu_level1_end;
        } else {
            switch (tag) {
                case "稳如泰山":
                    startColor = R.color.gradient_blu_level2_begin;
                    endColor = R.color.gradient_blu_level2_end;
                    break;
                case "上蹿下跳":
                    startColor = R.color.gradient_yel_begin;
                    endColor = R.color.gradient_yel_end;
                    break;
                case "小浪花":
                    startColor = R.color.gradient_blu_level3_begin;
                    endColor = R.color.gradient_blu_level3_end;
                    break;
                case "疯狂过山车":
                    startColor = R.color.gradient_org_level1_begin;
                    endColor = R.color.gradient_org_level1_end;
                    break;
                //关停和其他标签均使用灰色
                case "关停":
                default:
                    startColor = R.color.gradient_gry_level1_begin;
                    endColor = R.color.gradient_gry_level1_end;
            }
        }

        GradientDrawable gd = new GradientDrawable(
                orientation,
                new int[]{ResourceUtils.getColor(startColor), ResourceUtils.getColor(endColor)});
        gd.setShape(shape);
        return gd;
    }

    /**
     * Returns only the resolved begin color of the tag's gradient, as a color int rather than a
     * resource id.
     */
    public static
    @ColorInt
    int getGradientStartColor(String tag) {

        int startColor;

        if (TextUtils.isEmpty(tag)) {
            startColor = R.color.gradient_blu_level1_begin;
        } else {
            switch (tag) {
                case "稳如泰山":
                    startColor = R.color.gradient_blu_level2_begin;
                    break;
                case "上蹿下跳":
                    startColor = R.color.gradient_yel_begin;
                    break;
                case "小浪花":
                    startColor = R.color.gradient_blu_level3_begin;
                    break;
                case "疯狂过山车":
                    startColor = R.color.gradient_org_level1_begin;
                    break;
                //关停和其他标签均使用灰色
                case "关停":
                default:
                    startColor = R.color.gradient_gry_level1_begin;
            }
        }
        return ResourceUtils.getColor(startColor);
    }

    /**
     * Returns a drawable resource id for the tag instead of building a drawable.
     */
    public static
    @DrawableRes
    int getGradientDrawableRes(String tag) {
        int bgRes;
        if (TextUtils.isEmpty(tag)) {
            bgRes = R.drawable.gradient_blu_level1;
        } else {
            switch (tag) {
                case "稳如泰山":
                    bgRes = R.drawable.gradient_blu_level2;
                    break;
                case "上蹿下跳":
                    bgRes = R.drawable.gradient_yel;
                    break;
                case "小浪花":
                    bgRes = R.drawable.gradient_blu_level3;
                    break;
                case "疯狂过山车":
                    bgRes = R.drawable.gradient_org_level1;
                    break;
                //关停和其他标签均使用灰色
                case "关停":
                default:
                    bgRes = R.drawable.gradient_gry_level1;
            }
        }
        return bgRes;
    }

    /**
     * CN and HK have their own backgrounds; every other market uses the US one.
     */
    public static int getMarketBackgroundRes(Market targetMarket) {
        switch (targetMarket) {
            case CN:
                return R.drawable.market_cn_round_corner_bg;
            case HK:
                return R.drawable.market_hk_round_corner_bg;
            default:
                return R.drawable.market_us_round_corner_bg;
        }
    }
}
