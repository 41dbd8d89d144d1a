/*
 * Turns each API call into a path on the API host, an HTTP verb, a map of named text values and a
 * response type, and sends it through the SNBFClient that FoundationHttp holds. Most methods pass
 * name–value pairs to params(), which drops nulls and joins arrays and collections with commas,
 * then to the private get or post, whose parser() hands a String result over raw and reads any
 * other type with Gson. A few calls bring their own map, a multipart body, a request policy or a
 * parser. Many public methods only forward to another, so changing the target changes all its
 * aliases; the class keeps no state.
 */
package com.sollenex.android.base.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.client.parser.PagedGroupParser;
import com.sollenex.android.common.model.CheckNameResult;
import com.sollenex.android.common.model.FileUploadResult;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.common.model.LoginResult;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.common.model.parser.PublicTimelineList;
import com.sollenex.android.common.userguide.RecommendUserByStock;
import com.sollenex.android.community.model.AdBanner;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.BonusReceiver;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineHot;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserTimeline;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeTopic;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.cube.model.Holding;
import com.sollenex.android.foundation.FoundationHttp;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.ResponseParser;
import com.sollenex.android.foundation.http.SNBFClient;
import com.sollenex.android.foundation.http.SNBFRequest;
import com.sollenex.android.foundation.http.SNBFRequestListener;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.body.HttpBody;
import com.sollenex.android.message.model.Apply;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.AlgorithmData;
import com.sollenex.android.stock.model.BigEvent;
import com.sollenex.android.stock.model.CompanyReportBean;
import com.sollenex.android.stock.model.F10IndBean;
import com.sollenex.android.stock.model.F10Page;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.HKF10CompanyLeaders;
import com.sollenex.android.stock.model.HKF10Dividend;
import com.sollenex.android.stock.model.HKF10ShareHolderChange;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stock.model.HSBigDealBean;
import com.sollenex.android.stock.model.HSBigDealDateListBean;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.HotStocksBean;
import com.sollenex.android.stock.model.IndustriesBean;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.LimitUpAndDown;
import com.sollenex.android.stock.model.MarginFinance;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.model.MarginListData;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.OperationHistory;
import com.sollenex.android.stock.model.OperationStyle;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioRecommendStock;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.PrePostQuotec;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.android.stock.model.RiseFallDistribution;
import com.sollenex.android.stock.model.ScreenerBean;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockFollowersBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRemarkBean;
import com.sollenex.android.stock.model.StockReport;
import com.sollenex.android.stock.model.StockReportEarning;
import com.sollenex.android.stock.model.StockReportRate;
import com.sollenex.android.stock.model.StockSuspensionTips;
import com.sollenex.android.stock.model.USF10CompanyHoldDetail;
import com.sollenex.android.stock.model.USF10CompanyLeaders;
import com.sollenex.android.stock.model.USF10Dividend;
import com.sollenex.android.stock.model.USF10ShareHolderChange;
import com.sollenex.android.stock.model.USF10StockChange;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.android.stock.model.WarrantArgumentsInfo;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stock.stockselector.bean.AreaFilterBean;
import com.sollenex.android.stock.stockselector.bean.FavoriteStrategyData;
import com.sollenex.android.stock.stockselector.bean.StockQueryParams;
import com.sollenex.android.stock.winnerslist.bean.WinnerListIds;
import com.sollenex.android.stock.winnerslist.bean.WinnerListResponse;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.tactic.model.TacticOrder;
import com.sollenex.android.tactic.model.TacticProduct;
import com.sollenex.android.tactic.model.TacticPush;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.SubscribeRecord;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeFee;
import com.sollenex.android.trade.model.TradeNotification;
import com.sollenex.android.trade.model.TradeRecordResult;
import com.sollenex.android.trade.model.TradeRedDot;
import com.sollenex.android.trade.model.TransferRecord;
import com.sollenex.android.trade.model.TrustDeed;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's API: one method per call. Each builds its request on the shared SNBFClient with a path
 * relative to the API host and hands the parsed answer, or the failure, to the callback.
 */
public class ApiService {

  // ---- calls that take a whole query object, a body of their own or a parser ----

  /**
   * Requests a url or path with the given method ("get" or "post") and headers; the answer is
   * handed over as it came.
   */
  public SNBFRequest<JsonElement> request(String url, String method, HashMap<String, String> params, Map<String, String> headers, HttpCallback<JsonElement> callback) {
    // The verb is compared ignoring case, so "POST" or "Post" posts; any other value, null
    // included, falls through to a GET.
    if ("post".equalsIgnoreCase(method)) {
      // Unlike the private helpers, this passes the caller's headers on, and the body is always
      // read as a JsonElement tree whatever its shape.
      return client().post(url, params, headers, callback, parser(JsonElement.class));
    }
    return client().get(url, params, headers, callback, parser(JsonElement.class));
  }

  public SNBFRequest<JsonObject> postCallback(String path, Map<String, String> params, HttpCallback<JsonObject> callback) {
    // Posts the caller's map to any path and reads the reply as a JsonObject; the map is sent as
    // built, without the null filtering of params().
    return post(path, params, callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<OldPortFolio>> fetchHotStocks(HttpCallback<ArrayList<OldPortFolio>> callback, int category, int page, int size, ResponseParser<ArrayList<OldPortFolio>> parser) {
    // The caller's parser goes straight to the client instead of through parser(), so the body is
    // read however that parser reads it; category, page and size go as decimal text, e.g. page 2
    // as "2".
    return client().get("/hot/stocks_rank", params("category", category, "page", page, "size", size), callback, parser);
  }

  public SNBFRequest<ArrayList<OldPortFolio>> fetchUsNewStocks(HttpCallback<ArrayList<OldPortFolio>> callback, String type, String order, String orderBy, int page, int size, ResponseParser<ArrayList<OldPortFolio>> parser) {
    // Again with a caller's parser; a null type, order or orderBy is left out by params(), while
    // page and size are primitives and always sent.
    return client().get("/us/new_stocks", params("type", type, "order", order, "order_by", orderBy, "page", page, "size", size), callback, parser);
  }

  public SNBFRequest<ScreenerBean> fetchScreenerResult(StockQueryParams query, boolean countOnly, HttpCallback<ScreenerBean> callback) {
    // beanParams keeps only the primitive JSON fields of the query; its nested objects and arrays
    // are not sent.
    Map<String, String> params = beanParams(query);
    // putAll runs after the bean fields, so an extra value with the same name as a field replaces
    // that field's value.
    params.putAll(query.getExtraParams());
    // Written last, so only_count wins over any field or extra of that name; true goes as "true".
    params.put("only_count", String.valueOf(countOnly));
    return get("/screener/result", params, callback, ScreenerBean.class);
  }

  public SNBFRequest<ScreenerBean> query(StockQueryParams query, boolean countOnly, HttpCallback<ScreenerBean> callback) {
    // Another name for fetchScreenerResult: GET /screener/result with the same bean fields, extras
    // and only_count.
    return fetchScreenerResult(query, countOnly, callback);
  }

  public SNBFRequest<ArrayList<WarrantInfo>> getWarrantList(WarrantArgumentsInfo query, HttpCallback<ArrayList<WarrantInfo>> callback) {
    // The warrant query is flattened by beanParams, and the TypeToken subclass keeps WarrantInfo
    // as the list's element type, which a plain class literal would lose to erasure.
    return get("/warrant/list", beanParams(query), callback, new TypeToken<ArrayList<WarrantInfo>>() {}.getType());
  }

  public SNBFRequest<JsonObject> postAlgorithmSettings(String userId, List<AlgorithmData> settings, HttpCallback<JsonObject> callback) {
    // The settings list becomes one JSON string from the shared Gson, sent as the single
    // "settings" value; Gson writes a null list as the text "null", so that key is still sent
    // rather than dropped.
    return post("/algorithm/settings_post", params("user_id", userId, "settings", GsonUtil.getGson().toJson(settings)), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> postSettings(String userId, List<AlgorithmData> settings, HttpCallback<JsonObject> callback) {
    // Another name for postAlgorithmSettings, posting to /algorithm/settings_post.
    return postAlgorithmSettings(userId, settings, callback);
  }

  public SNBFRequest<PhotoUploadResult> uploadImage(byte[] data, String fileName, HttpCallback<PhotoUploadResult> callback) {
    // The bytes go as a multipart part named "file" with the MIME type fixed to image/jpeg
    // whatever the data is; the reply is read by Gson as PhotoUploadResult.
    return client().upload("/image/upload", new HttpBody().addFile("file", fileName, "image/jpeg", data), callback, parser(PhotoUploadResult.class));
  }

  public SNBFRequest<FileUploadResult> uploadProfileImage(byte[] data, String fileName, HttpCallback<FileUploadResult> callback) {
    // Same multipart shape as uploadImage, but to /profile/image_upload and read as
    // FileUploadResult.
    return client().upload("/profile/image_upload", new HttpBody().addFile("file", fileName, "image/jpeg", data), callback, parser(FileUploadResult.class));
  }

  public SNBFRequest<PhotoUploadResult> uploadPhoto(byte[] data, String fileName, long toId, boolean toGroup, String text, HttpCallback<PhotoUploadResult> callback) {
    // The id and flag become text parts: toId 42 and toGroup true go as "42" and "true".
    HttpBody body = new HttpBody().addPart("to_id", String.valueOf(toId)).addPart("to_group", String.valueOf(toGroup));
    // The text is optional; with null no text part is added at all.
    if (text != null) {
      body.addPart("text", text);
    }
    // The file part is appended after to_id, to_group and any text part.
    return client().upload("/photo/upload", body.addFile("file", fileName, "image/jpeg", data), callback, parser(PhotoUploadResult.class));
  }

  // ---- lists whose callers read the paging of a PagedGroup ----

  public SNBFRequest<ArrayList<Topic>> getFollowingTopics(long userId, int page, int count, HttpCallback<ArrayList<Topic>> callback) {
    // This bypasses get() and parser(): the client receives a PagedGroupParser built with the key
    // "topics" and the list type.
    return client().get("/user/following_topics", params("user_id", userId, "page", page, "count", count), callback, new PagedGroupParser("topics", new TypeToken<ArrayList<Topic>>() {}.getType()));
  }

  public SNBFRequest<ArrayList<User>> getFollowingUsers(long userId, long groupId, int page, int count, HttpCallback<ArrayList<User>> callback) {
    // Same parser pattern with the key "users"; groupId is a primitive and always sent, 0
    // included.
    return client().get("/user/following_users", params("user_id", userId, "group_id", groupId, "page", page, "count", count), callback, new PagedGroupParser("users", new TypeToken<ArrayList<User>>() {}.getType()));
  }

  public SNBFRequest<ArrayList<User>> getStatusUsers(long statusId, int page, int count, boolean liked, HttpCallback<ArrayList<User>> callback) {
    // Same pattern, key "users"; liked goes as "true" or "false".
    return client().get("/status/users", params("status_id", statusId, "page", page, "count", count, "liked", liked), callback, new PagedGroupParser("users", new TypeToken<ArrayList<User>>() {}.getType()));
  }

  // ---- sign-in, account and profile ----

  public SNBFRequest<LoginResult> bindOAuthAccount(String phone, String password, String accessToken, String source, String openid, String openid2, String screenName, String profileImageUrl, String oauthToken, long oauthExpiredIn, String oauthScreenName, HttpCallback<LoginResult> callback) {
    // All eleven values go as form fields; any null string among them is left out, while
    // oauthExpiredIn, a primitive long, is always sent.
    return post("/oauth/account_bind", params("phone", phone, "password", password, "access_token", accessToken, "source", source, "openid", openid, "openid2", openid2, "screen_name", screenName, "profile_image_url", profileImageUrl, "oauth_token", oauthToken, "oauth_expired_in", oauthExpiredIn, "oauth_screen_name", oauthScreenName), callback, LoginResult.class);
  }

  public SNBFRequest<RequestResult> changePassword(String accessToken, String areaCode, String password, String phone, String verifyCode, String passwordRe, HttpCallback<RequestResult> callback) {
    // Each null string is dropped by params(), so the server receives no key for it rather than an
    // empty one.
    return post("/password/change", params("access_token", accessToken, "area_code", areaCode, "password", password, "phone", phone, "verify_code", verifyCode, "password_re", passwordRe), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> checkPhoneRegistered(String name, String account, String phoneNum, String verifyCode, String password, HttpCallback<JsonObject> callback) {
    // A GET with five optional strings; the untyped JsonObject reply is left for the caller to
    // read.
    return get("/phone/registered_check", params("name", name, "account", account, "phone_num", phoneNum, "verify_code", verifyCode, "password", password), callback, JsonObject.class);
  }

  public SNBFRequest<CheckNameResult> checkScreenName(String nickName, HttpCallback<CheckNameResult> callback) {
    // The reply is bound to CheckNameResult by Gson; a null nickname sends no value at all.
    return get("/screen/name_check", params("nick_name", nickName), callback, CheckNameResult.class);
  }

  public SNBFRequest<LoginResult> fetchAccessToken(String username, String password, String captcha, HttpCallback<LoginResult> callback) {
    // A null captcha is simply not posted, so one call serves sign-ins with and without it.
    return post("/account/access_token", params("username", username, "password", password, "captcha", captcha), callback, LoginResult.class);
  }

  public SNBFRequest<LoginResult> login(String username, String password, String captcha, HttpCallback<LoginResult> callback) {
    // This three-string login is not the four-argument one further down: it posts to
    // /account/access_token through fetchAccessToken, not to /account/login.
    return fetchAccessToken(username, password, captcha, callback);
  }

  public SNBFRequest<JsonObject> fetchAccountBindInfo(HttpCallback<JsonObject> callback) {
    // params() with no pairs gives an empty map, so the request carries no values of its own.
    return get("/account/bind_info", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchAccountInfo(HttpCallback<JsonObject> callback) {
    // Again no values; the reply stays an untyped JsonObject.
    return get("/account/info", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchProvinceCityData(HttpCallback<JsonObject> callback) {
    // No values are sent; the caller reads the province and city data out of the JsonObject.
    return get("/province/city_data", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchUserPrivileges(HttpCallback<JsonObject> callback) {
    // Empty parameter map; the privileges come back untyped.
    return get("/user/privileges", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getGeetestConfig(String deviceId, String token, HttpCallback<JsonObject> callback) {
    // Either value may be null, in which case its key is left out.
    return get("/geetest/config", params("device_id", deviceId, "token", token), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<InterestSubject>> getInterestSubjects(HttpCallback<ArrayList<InterestSubject>> callback) {
    // The TypeToken subclass keeps the element type at runtime so Gson builds InterestSubject
    // objects rather than maps.
    return get("/interest/subjects", params(), callback, new TypeToken<ArrayList<InterestSubject>>() {}.getType());
  }

  public SNBFRequest<Integer> getPrivacyAgreement(HttpCallback<Integer> callback) {
    // An Integer result goes through GsonParser; only String.class takes the raw-body path in
    // parser().
    return get("/privacy/agreement", params(), callback, Integer.class);
  }

  public SNBFRequest<User> getUserByScreenName(String screenName, HttpCallback<User> callback) {
    // A null screen name sends an empty query map; the reply is bound to User.
    return get("/user/by_screen_name", params("screen_name", screenName), callback, User.class);
  }

  public SNBFRequest<JsonObject> getWeiboUserInfo(String accessToken, String uid, HttpCallback<JsonObject> callback) {
    // The caller's token and uid are forwarded as plain values; the reply is not typed.
    return get("/weibo/user_info", params("access_token", accessToken, "uid", uid), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> loginAsGuest(String deviceId, String version, HttpCallback<JsonObject> callback) {
    // Neither value is required at this level, since params() drops nulls.
    return post("/guest/login", params("device_id", deviceId, "version", version), callback, JsonObject.class);
  }

  public SNBFRequest<LoginResult> loginWithSmsCode(String phoneNum, String validateCode, HttpCallback<LoginResult> callback) {
    // Answered with a LoginResult, the same type as the password sign-ins.
    return post("/sms/code_login", params("phone_num", phoneNum, "validate_code", validateCode), callback, LoginResult.class);
  }

  public SNBFRequest<LoginResult> login(String areaCode, String account, String password, boolean remember, HttpCallback<LoginResult> callback) {
    // remember is a primitive boolean, so it is always sent, as "true" or "false"; this overload
    // posts to /account/login.
    return post("/account/login", params("area_code", areaCode, "account", account, "password", password, "remember", remember), callback, LoginResult.class);
  }

  public SNBFRequest<RequestResult> register(String areaCode, String phone, String nickName, String accessToken, String sign, String password, HttpCallback<RequestResult> callback) {
    // The six strings go as form fields; sign is forwarded as given, nothing here computes it.
    return post("/account/register", params("area_code", areaCode, "phone", phone, "nick_name", nickName, "access_token", accessToken, "sign", sign, "password", password), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> resetPassword(String email, String accessToken, HttpCallback<JsonObject> callback) {
    // Both strings are optional; the reply is an untyped JsonObject.
    return post("/password/reset", params("email", email, "access_token", accessToken), callback, JsonObject.class);
  }

  public SNBFRequest<RequestResult> saveProfileImage(String imageUrl, HttpCallback<RequestResult> callback) {
    // The image is referred to by its url string; no file is sent.
    return post("/profile/image_save", params("image_url", imageUrl), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> sendSmsCode(String areaCode, String phoneNum, String accessToken, HttpCallback<RequestResult> callback) {
    // sendVoiceCode posts the same three keys to /voice/code_send instead.
    return post("/sms/code_send", params("area_code", areaCode, "phone_num", phoneNum, "access_token", accessToken), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> sendVerifyCode(String areaCode, String accessToken, HttpCallback<RequestResult> callback) {
    // Unlike sendSmsCode this sends no phone number, only area_code and access_token.
    return post("/verify/code_send", params("area_code", areaCode, "access_token", accessToken), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> sendVoiceCode(String areaCode, String phoneNum, String accessToken, HttpCallback<RequestResult> callback) {
    // Same keys as sendSmsCode, different path.
    return post("/voice/code_send", params("area_code", areaCode, "phone_num", phoneNum, "access_token", accessToken), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> setInterestSubjects(String channelIds, HttpCallback<RequestResult> callback) {
    // channelIds is one string the caller has already built; params() passes it as is, without
    // joining.
    return post("/interest/subjects_set", params("channel_ids", channelIds), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updatePassword(String oldPassword, String newPassword, String confirmNewPassword, HttpCallback<RequestResult> callback) {
    // All three passwords are posted; nothing here compares the new one with its confirmation.
    return post("/password/update", params("old_password", oldPassword, "new_password", newPassword, "confirm_new_password", confirmNewPassword), callback, RequestResult.class);
  }

  public SNBFRequest<Boolean> updatePrivacyAgreement(int agreement, HttpCallback<Boolean> callback) {
    // agreement goes as decimal text, e.g. 1 as "1", and the reply is read as a Boolean.
    return post("/privacy/agreement_update", params("agreement", agreement), callback, Boolean.class);
  }

  public SNBFRequest<RequestResult> updateProfileImage(String profileImageId, HttpCallback<RequestResult> callback) {
    // A null id leaves the form empty rather than sending an empty value.
    return post("/profile/image_update", params("profile_image_id", profileImageId), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updateProfile(String screenName, String gender, String province, String city, String description, HttpCallback<RequestResult> callback) {
    // Each null argument is left out of the form, so only the non-null fields reach the server.
    return post("/profile/update", params("screen_name", screenName, "gender", gender, "province", province, "city", city, "description", description), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updateTimeZone(int timeZoneOffset, HttpCallback<RequestResult> callback) {
    // The offset is a primitive int, sent as its decimal text with its sign, e.g. -480 as "-480".
    return post("/time/zone_update", params("time_zone_offset", timeZoneOffset), callback, RequestResult.class);
  }

  public SNBFRequest<Boolean> updateTokenExpires(int value, String tid, String aid, HttpCallback<Boolean> callback) {
    // value always goes as decimal text; a null tid or aid is dropped.
    return post("/token/expires_update", params("value", value, "tid", tid, "aid", aid), callback, Boolean.class);
  }

  public SNBFRequest<RequestResult> updateUserInfo(String newScreenName, String genderCode, String newProvince, String newCity, String newDescription, HttpCallback<RequestResult> callback) {
    // Same shape as updateProfile but with the new_ and gender_code keys on /user/info_update.
    return post("/user/info_update", params("new_screen_name", newScreenName, "gender_code", genderCode, "new_province", newProvince, "new_city", newCity, "new_description", newDescription), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> verifyPhone(String areaCode, String phoneNum, String verifyCode, String accessToken, HttpCallback<RequestResult> callback) {
    // Four strings, each dropped when null.
    return post("/phone/verify", params("area_code", areaCode, "phone_num", phoneNum, "verify_code", verifyCode, "access_token", accessToken), callback, RequestResult.class);
  }

  // ---- simulated trading ----

  public SNBFRequest<SimulateAccount> createSimulateAccount(String accountName, HttpCallback<SimulateAccount> callback) {
    // The new account is read back as a SimulateAccount.
    return post("/simulate/account_create", params("account_name", accountName), callback, SimulateAccount.class);
  }

  public SNBFRequest<Boolean> deleteSimulateAccount(String aid, HttpCallback<Boolean> callback) {
    // The reply is read as a Boolean by Gson.
    return post("/simulate/account_delete", params("aid", aid), callback, Boolean.class);
  }

  public SNBFRequest<Boolean> deleteSimulatePosition(String symbol, String aid, HttpCallback<Boolean> callback) {
    // Both strings are optional at this level; a null one is not sent.
    return post("/simulate/position_delete", params("symbol", symbol, "aid", aid), callback, Boolean.class);
  }

  public SNBFRequest<Boolean> deleteSimulateTransaction(String aid, long tid, HttpCallback<Boolean> callback) {
    // tid here is a long, posted as decimal text.
    return post("/simulate/transaction_delete", params("aid", aid, "tid", tid), callback, Boolean.class);
  }

  public SNBFRequest<Boolean> deleteSimulationTransaction(String aid, long tid, HttpCallback<Boolean> callback) {
    // Another name for deleteSimulateTransaction; posts aid and tid to
    // /simulate/transaction_delete.
    return deleteSimulateTransaction(aid, tid, callback);
  }

  public SNBFRequest<Boolean> deleteSimulateTransferRecord(String aid, long tid, HttpCallback<Boolean> callback) {
    // Same two keys as the transaction delete but to /simulate/transfer_record_delete.
    return post("/simulate/transfer_record_delete", params("aid", aid, "tid", tid), callback, Boolean.class);
  }

  public SNBFRequest<ClearedPosition> fetchClearedPositionDetail(String aid, String tid, String stockCode, String openDate, String clearanceDate, HttpCallback<ClearedPosition> callback) {
    // The two dates go as the strings the caller formatted; any null one is dropped.
    return get("/cleared/position_detail", params("aid", aid, "tid", tid, "stock_code", stockCode, "open_date", openDate, "clearance_date", clearanceDate), callback, ClearedPosition.class);
  }

  public SNBFRequest<Double> fetchHoldShareCount(String aid, String date, String symbol, HttpCallback<Double> callback) {
    // The count is read as a Double, so a whole count arrives as e.g. 300.0.
    return get("/simulate/hold_share_count", params("aid", aid, "date", date, "symbol", symbol), callback, Double.class);
  }

  public SNBFRequest<JsonObject> fetchTransactionRecords(String aid, String date, HttpCallback<JsonObject> callback) {
    // date is passed as the caller formatted it.
    return get("/transaction/records", params("aid", aid, "date", date), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<TransferRecord>> fetchTransferRecords(String tid, String aid, String bankNo, int count, String pos, HttpCallback<ArrayList<TransferRecord>> callback) {
    // count is an int and always sent; pos, tid, aid and bank_no are dropped when null.
    return get("/transfer/records", params("tid", tid, "aid", aid, "bank_no", bankNo, "count", count, "pos", pos), callback, new TypeToken<ArrayList<TransferRecord>>() {}.getType());
  }

  public SNBFRequest<List<ClearedPositionMonthGroup>> getClearedPositions(String tid, String aid, HttpCallback<List<ClearedPositionMonthGroup>> callback) {
    // The TypeToken gives Gson ClearedPositionMonthGroup as the element type of the list.
    return get("/trade/cleared_positions", params("tid", tid, "aid", aid), callback, new TypeToken<List<ClearedPositionMonthGroup>>() {}.getType());
  }

  public SNBFRequest<List<SimulateAccount>> getSimulateAccounts(HttpCallback<List<SimulateAccount>> callback) {
    // No values; the accounts come back as a typed list.
    return get("/simulate/accounts", params(), callback, new TypeToken<List<SimulateAccount>>() {}.getType());
  }

  public SNBFRequest<List<SimulateMarketPosition>> getSimulateHistoryPositions(String aid, HttpCallback<List<SimulateMarketPosition>> callback) {
    // A null aid sends an empty query.
    return get("/simulate/history_positions", params("aid", aid), callback, new TypeToken<List<SimulateMarketPosition>>() {}.getType());
  }

  public SNBFRequest<SimulatePosition> getSimulatePosition(String aid, String symbol, HttpCallback<SimulatePosition> callback) {
    // The reply is one SimulatePosition, not a list.
    return get("/simulate/position", params("aid", aid, "symbol", symbol), callback, SimulatePosition.class);
  }

  public SNBFRequest<JsonObject> getSimulateTransactions(String aid, String symbol, String pos, int count, HttpCallback<JsonObject> callback) {
    // The cursor pos is a string and left out when null; count always goes.
    return get("/simulate/transactions", params("aid", aid, "symbol", symbol, "pos", pos, "count", count), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getSimulateTransferRecords(String aid, String pos, int count, HttpCallback<JsonObject> callback) {
    // Same cursor pattern as the transactions call.
    return get("/simulate/transfer_records", params("aid", aid, "pos", pos, "count", count), callback, JsonObject.class);
  }

  public SNBFRequest<List<SimulateMarketPosition>> loadSimulatePositions(String aid, boolean refresh, HttpCallback<List<SimulateMarketPosition>> callback) {
    // refresh always goes, as "true" or "false".
    return get("/simulate/positions", params("aid", aid, "refresh", refresh), callback, new TypeToken<List<SimulateMarketPosition>>() {}.getType());
  }

  public SNBFRequest<List<SimulateMarketPosition>> fetchPositionList(String aid, boolean refresh, HttpCallback<List<SimulateMarketPosition>> callback) {
    // Another name for loadSimulatePositions; GET /simulate/positions with aid and refresh.
    return loadSimulatePositions(aid, refresh, callback);
  }

  public SNBFRequest<JsonObject> requestBankTransfer(String aid, String action, double amount, String date, String market, HttpCallback<JsonObject> callback) {
    // amount is a double, so String.valueOf writes it with a decimal point: 100 goes as "100.0"
    // and 0.5 as "0.5".
    return post("/bank/transfer", params("aid", aid, "action", action, "amount", amount, "date", date, "market", market), callback, JsonObject.class);
  }

  public SNBFRequest<SimulateTransaction> submitBonus(Map<String, String> map, HttpCallback<SimulateTransaction> callback) {
    // The caller's map is posted as built, bypassing params(), so any null handling or joining is
    // the caller's job.
    return post("/simulate/bonus_submit", map, callback, SimulateTransaction.class);
  }

  public SNBFRequest<SimulateTransaction> submitJoinSplitShares(Map<String, String> map, HttpCallback<SimulateTransaction> callback) {
    // Caller-built map again, with no filtering here.
    return post("/simulate/join_split_shares_submit", map, callback, SimulateTransaction.class);
  }

  public SNBFRequest<SimulateTransaction> submitTrade(Map<String, String> map, HttpCallback<SimulateTransaction> callback) {
    // The trade map is posted as built and the reply bound to SimulateTransaction; nothing here
    // validates it.
    return post("/simulate/trade_submit", map, callback, SimulateTransaction.class);
  }

  public SNBFRequest<SimulateAccount> updateSimulateAccountName(String accountId, String newName, HttpCallback<SimulateAccount> callback) {
    // A null newName is dropped from the form.
    return post("/simulate/account_name_update", params("account_id", accountId, "new_name", newName), callback, SimulateAccount.class);
  }

  // ---- brokerage trading ----

  public SNBFRequest<JsonArray> bankTransfer(String tid, String accountId, String transferType, String bankSignNo, double amount, String bankCardPwd, String withdrawBankName, String writeToken, HttpCallback<JsonArray> callback) {
    // The values land in a HashMap, which keeps no insertion order; amount is a double and goes as
    // e.g. "200.0".
    return post("/transfer/bank", params("tid", tid, "account_id", accountId, "bank_sign_no", bankSignNo, "transfer_type", transferType, "amount", amount, "bank_card_pwd", bankCardPwd, "withdraw_bank_name", withdrawBankName, "write_token", writeToken), callback, JsonArray.class);
  }

  public SNBFRequest<JsonObject> cancelOrder(String orderNo, String tid, String aid, String xoid, HttpCallback<JsonObject> callback) {
    // Nulls are dropped, e.g. without xoid only order_no, tid and aid remain.
    return post("/order/cancel", params("order_no", orderNo, "tid", tid, "aid", aid, "xoid", xoid), callback, JsonObject.class);
  }

  public SNBFRequest<JsonArray> fetchBankInfo(String tid, String aid, HttpCallback<JsonArray> callback) {
    // The reply is kept as a raw JsonArray.
    return get("/bank/info", params("tid", tid, "aid", aid), callback, JsonArray.class);
  }

  public SNBFRequest<List<OrderSheet>> fetchOrderSheet(String tid, String aid, String action, String code, String priceType, double price, int quantity, String writeToken, String etype, String hkAccountId, String hkExchange, HttpCallback<List<OrderSheet>> callback) {
    // This overload sends code, etype, hk_account_id and hk_exchange; the nine-value one below
    // sends stock_code and exchange_type instead, to the same path.
    return get("/order/sheet", params("tid", tid, "aid", aid, "action", action, "code", code, "price_type", priceType, "price", price, "quantity", quantity, "write_token", writeToken, "etype", etype, "hk_account_id", hkAccountId, "hk_exchange", hkExchange), callback, new TypeToken<List<OrderSheet>>() {}.getType());
  }

  public SNBFRequest<List<OrderSheet>> fetchOrderSheet(String tid, String aid, String action, String stockCode, String priceType, double price, int quantity, String writeToken, String exchangeType, HttpCallback<List<OrderSheet>> callback) {
    // price is a double, e.g. "10.5"; quantity an int, always sent.
    return get("/order/sheet", params("tid", tid, "aid", aid, "action", action, "stock_code", stockCode, "price_type", priceType, "price", price, "quantity", quantity, "write_token", writeToken, "exchange_type", exchangeType), callback, new TypeToken<List<OrderSheet>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchTradeBrokers(String symbol, HttpCallback<JsonObject> callback) {
    // The brokers come back untyped.
    return get("/quote/brokers", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<String> fetchTradeKey(HttpCallback<String> callback) {
    // String.class makes parser() hand the body over raw, without Gson.
    return get("/trade/key", params(), callback, String.class);
  }

  public SNBFRequest<Map<String, TradeRedDot>> fetchTradeRedDots(String aid, HttpCallback<Map<String, TradeRedDot>> callback) {
    // The reply is read as a map from string keys to TradeRedDot values.
    return get("/trade/red_dots", params("aid", aid), callback, new TypeToken<Map<String, TradeRedDot>>() {}.getType());
  }

  public SNBFRequest<HashMap<String, String>> fetchTradeSettings(String[] tradeSettings, HttpCallback<HashMap<String, String>> callback) {
    // The setting names are joined with commas: {"a", "b"} goes as "a,b".
    return get("/trade/settings", params("trade_settings", tradeSettings), callback, new TypeToken<HashMap<String, String>>() {}.getType());
  }

  public SNBFRequest<List<AccountFundInfo>> getAccountFundInfo(String aid, String tid, HttpCallback<List<AccountFundInfo>> callback) {
    // Gson fills a list of AccountFundInfo.
    return get("/account/fund_info", params("aid", aid, "tid", tid), callback, new TypeToken<List<AccountFundInfo>>() {}.getType());
  }

  public SNBFRequest<JsonObject> getBrokerDetail(String tid, HttpCallback<JsonObject> callback) {
    // A null tid sends no value.
    return get("/broker/detail", params("tid", tid), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<OrderCondition>> getHkOrderCondition(String etype, String tid, String aid, String side, String symbol, double prc, String type, String id, String exchange, HttpCallback<ArrayList<OrderCondition>> callback) {
    // prc is a double, so 12 goes as "12.0"; id and exchange set this apart from
    // getOrderCondition.
    return get("/hk/order_condition", params("etype", etype, "tid", tid, "aid", aid, "side", side, "symbol", symbol, "prc", prc, "type", type, "id", id, "exchange", exchange), callback, new TypeToken<ArrayList<OrderCondition>>() {}.getType());
  }

  public SNBFRequest<JsonObject> getNewStockSubscribeLimit(String aid, String tid, HttpCallback<JsonObject> callback) {
    // Both strings optional; untyped reply.
    return get("/new/stock_subscribe_limit", params("aid", aid, "tid", tid), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<OrderCondition>> getOrderCondition(String etype, String tid, String aid, String side, String symbol, double prc, String type, HttpCallback<ArrayList<OrderCondition>> callback) {
    // Same keys as the Hong Kong variant without id and exchange, on /order/condition.
    return get("/order/condition", params("etype", etype, "tid", tid, "aid", aid, "side", side, "symbol", symbol, "prc", prc, "type", type), callback, new TypeToken<ArrayList<OrderCondition>>() {}.getType());
  }

  public SNBFRequest<ArrayList<SubscribableStock>> getSubscribableStocks(long now, long startTime, String type, HttpCallback<ArrayList<SubscribableStock>> callback) {
    // now and startTime are longs and always sent, 0 included.
    return get("/subscribable/stocks", params("now", now, "start_time", startTime, "type", type), callback, new TypeToken<ArrayList<SubscribableStock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<SubscribeRecord>> getSubscribeRecords(String aid, String tid, HttpCallback<ArrayList<SubscribeRecord>> callback) {
    // Gson builds a list of SubscribeRecord.
    return get("/subscribe/records", params("aid", aid, "tid", tid), callback, new TypeToken<ArrayList<SubscribeRecord>>() {}.getType());
  }

  public SNBFRequest<JsonArray> getTradeBrokers(HttpCallback<JsonArray> callback) {
    // No values; raw JsonArray reply.
    return get("/trade/brokers", params(), callback, JsonArray.class);
  }

  public SNBFRequest<TradeFee> getTradeFee(String tid, double price, double quantity, String action, String symbol, HttpCallback<TradeFee> callback) {
    // price and quantity are both doubles, so a quantity of 100 goes as "100.0".
    return get("/trade/fee", params("tid", tid, "price", price, "quantity", quantity, "action", action, "symbol", symbol), callback, TradeFee.class);
  }

  public SNBFRequest<TradeFee> fetchFee(String tid, double price, double quantity, String action, String symbol, HttpCallback<TradeFee> callback) {
    // Another name for getTradeFee; GET /trade/fee with the same five values.
    return getTradeFee(tid, price, quantity, action, symbol, callback);
  }

  public SNBFRequest<ArrayList<TradeNotification>> getTradeNotifications(long maxId, int count, HttpCallback<ArrayList<TradeNotification>> callback) {
    // maxId is always sent, including 0.
    return get("/trade/notifications", params("max_id", maxId, "count", count), callback, new TypeToken<ArrayList<TradeNotification>>() {}.getType());
  }

  public SNBFRequest<List<TrustDeed>> getTradeOrders(String tid, String aid, String month, HttpCallback<List<TrustDeed>> callback) {
    // month is the caller's string, dropped when null.
    return get("/trade/orders", params("tid", tid, "aid", aid, "month", month), callback, new TypeToken<List<TrustDeed>>() {}.getType());
  }

  public SNBFRequest<JsonObject> getTradePositions(String tid, String aid, HttpCallback<JsonObject> callback) {
    // Both ids optional; untyped reply.
    return get("/trade/positions", params("tid", tid, "aid", aid), callback, JsonObject.class);
  }

  public SNBFRequest<TradeRecordResult> getTradeStatements(String tid, String aid, String cursorId, int operation, HttpCallback<TradeRecordResult> callback) {
    // operation is an int and always sent; cursorId is dropped when null.
    return get("/trade/statements", params("tid", tid, "aid", aid, "cursor_id", cursorId, "operation", operation), callback, TradeRecordResult.class);
  }

  public SNBFRequest<TradeRecordResult> getTradeTransactions(String tid, String aid, String date, HttpCallback<TradeRecordResult> callback) {
    // date is dropped when null.
    return get("/trade/transactions", params("tid", tid, "aid", aid, "date", date), callback, TradeRecordResult.class);
  }

  public SNBFRequest<List<OrderSheet>> placeOrder(String tid, String aid, String action, String symbol, String priceType, double issPrice, int subscribeAmount, String token, String exchange, HttpCallback<List<OrderSheet>> callback) {
    // Overload choice matters: with an int quantity the compiler picks this subscription form
    // (iss_price, subscribe_amount, token, exchange), since int is more specific than double; a
    // double quantity picks the form below.
    return post("/order/place", params("tid", tid, "aid", aid, "action", action, "symbol", symbol, "price_type", priceType, "iss_price", issPrice, "subscribe_amount", subscribeAmount, "token", token, "exchange", exchange), callback, new TypeToken<List<OrderSheet>>() {}.getType());
  }

  public SNBFRequest<List<OrderSheet>> placeOrder(String tid, String aid, String action, String symbol, String priceType, double price, double quantity, String wtoken, String tradeTypeC, HttpCallback<List<OrderSheet>> callback) {
    // This form posts price, quantity, wtoken and trade_type_c; quantity is a double, so 100 goes
    // as "100.0".
    return post("/order/place", params("tid", tid, "aid", aid, "action", action, "symbol", symbol, "price_type", priceType, "price", price, "quantity", quantity, "wtoken", wtoken, "trade_type_c", tradeTypeC), callback, new TypeToken<List<OrderSheet>>() {}.getType());
  }

  public SNBFRequest<JsonObject> postLog(String content, String params, HttpCallback<JsonObject> callback) {
    // The String argument named params is only a value here; the call params(...) still resolves
    // to the helper, since Java keeps method and variable names apart.
    return post("/log/post", params("content", content, "params", params), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> postTradeEvent(String eventKey, String param, HttpCallback<JsonObject> callback) {
    // param is one prebuilt string, not serialized here.
    return post("/trade/event_post", params("event_key", eventKey, "param", param), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> queryBankBalance(String tid, String aid, String bankSignNo, String bankCardPwd, HttpCallback<JsonObject> callback) {
    // Four strings, each dropped when null; the reply is untyped.
    return get("/bank/balance", params("tid", tid, "aid", aid, "bank_sign_no", bankSignNo, "bank_card_pwd", bankCardPwd), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> queryNotifySettings(String aid, String tid, String key, HttpCallback<JsonObject> callback) {
    // key is dropped when null.
    return get("/notify/settings", params("aid", aid, "tid", tid, "key", key), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> queryXjbStatus(String tid, String aid, HttpCallback<JsonObject> callback) {
    // Both ids optional.
    return get("/xjb/status", params("tid", tid, "aid", aid), callback, JsonObject.class);
  }

  public SNBFRequest<JsonArray> subscribeNewStocks(String tid, String aid, String writeToken, String postData, HttpCallback<JsonArray> callback) {
    // postData is one string posted as the caller built it.
    return post("/new/stocks_subscribe", params("tid", tid, "aid", aid, "write_token", writeToken, "post_data", postData), callback, JsonArray.class);
  }

  public SNBFRequest<JsonPrimitive> unbindTradeAccount(String aid, String tid, String mobileId, HttpCallback<JsonPrimitive> callback) {
    // The reply is read as a JsonPrimitive: a bare number, string or boolean.
    return post("/trade/account_unbind", params("aid", aid, "tid", tid, "mobile_id", mobileId), callback, JsonPrimitive.class);
  }

  public SNBFRequest<JsonObject> updateAccountNickname(String uid, String accountId, String nickname, HttpCallback<JsonObject> callback) {
    // Three strings, nulls dropped.
    return post("/account/nickname_update", params("uid", uid, "account_id", accountId, "nickname", nickname), callback, JsonObject.class);
  }

  public SNBFRequest<JsonElement> updateNotifySetting(String aid, String tid, String key, boolean enable, String time, HttpCallback<JsonElement> callback) {
    // enable always goes as "true" or "false"; time is dropped when null.
    return post("/notify/setting_update", params("aid", aid, "tid", tid, "key", key, "enable", enable, "time", time), callback, JsonElement.class);
  }

  public SNBFRequest<JsonObject> uploadEvent(String eventId, String valueObj, HttpCallback<JsonObject> callback) {
    // valueObj is a prebuilt string, not serialized here.
    return post("/event/upload", params("event_id", eventId, "value_obj", valueObj), callback, JsonObject.class);
  }

  // ---- cubes, tactics and live portfolios ----

  public SNBFRequest<RequestResult> checkCreateCube(HttpCallback<RequestResult> callback) {
    // An empty GET whose reply is a RequestResult.
    return get("/create/cube_check", params(), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> checkCubeCreatable(HttpCallback<RequestResult> callback) {
    // Another name for checkCreateCube, GET /create/cube_check.
    return checkCreateCube(callback);
  }

  public SNBFRequest<RequestResult> createCube(String name, HttpCallback<RequestResult> callback) {
    // The three createCube overloads share /cube/create and differ only in which of name, market
    // and holdings they post.
    return post("/cube/create", params("name", name), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> createCube(String name, String market, String holdings, HttpCallback<RequestResult> callback) {
    // holdings is one prebuilt string; nothing is joined here.
    return post("/cube/create", params("name", name, "market", market, "holdings", holdings), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> createCube(HttpCallback<RequestResult> callback) {
    // No values at all: an empty form goes to /cube/create.
    return post("/cube/create", params(), callback, RequestResult.class);
  }

  public SNBFRequest<Map<String, StockQuoteV4>> fetchCubeQuotes(List<String> symbols, String fields, HttpCallback<Map<String, StockQuoteV4>> callback) {
    // The symbol list is joined with commas, e.g. ["A", "B"] goes as "A,B"; the reply is read as a
    // map from string keys to StockQuoteV4.
    return get("/cube/quotes", params("symbols", symbols, "fields", fields), callback, new TypeToken<Map<String, StockQuoteV4>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchCubeRankFilter(long updatedAt, int type, String market, HttpCallback<JsonObject> callback) {
    // updatedAt and type always go; market only when non-null.
    return get("/cube/rank_filter", params("updated_at", updatedAt, "type", type, "market", market), callback, JsonObject.class);
  }

  public SNBFRequest<WinnerListIds> fetchRestDays(String type, long startTime, long endTime, boolean hk, HttpCallback<WinnerListIds> callback) {
    // The two times are longs and hk a boolean, all always sent.
    return get("/rest/days", params("type", type, "start_time", startTime, "end_time", endTime, "hk", hk), callback, WinnerListIds.class);
  }

  public SNBFRequest<JsonObject> fetchSpAccountStatus(HttpCallback<JsonObject> callback) {
    // No values; untyped reply.
    return get("/sp/account_status", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchSpTopStocks(int type, HttpCallback<JsonObject> callback) {
    // type always sent.
    return get("/sp/top_stocks", params("type", type), callback, JsonObject.class);
  }

  public SNBFRequest<List<Holding>> getCubeHoldings(String symbol, HttpCallback<List<Holding>> callback) {
    // Gson fills a list of Holding.
    return get("/cube/holdings", params("symbol", symbol), callback, new TypeToken<List<Holding>>() {}.getType());
  }

  public SNBFRequest<Cube> getCube(String symbol, HttpCallback<Cube> callback) {
    // One Cube object.
    return get("/cube/show", params("symbol", symbol), callback, Cube.class);
  }

  public SNBFRequest<ArrayList<Editorial>> getEditorials(int page, int count, HttpCallback<ArrayList<Editorial>> callback) {
    // page and count always sent.
    return get("/editorials", params("page", page, "count", count), callback, new TypeToken<ArrayList<Editorial>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Editorial>> getEditorialHistory(int page, int count, HttpCallback<ArrayList<Editorial>> callback) {
    // Another name for getEditorials, GET /editorials with page and count.
    return getEditorials(page, count, callback);
  }

  public SNBFRequest<JsonObject> getRankList(String key, int rankType, Integer requestCount, String source, HttpCallback<JsonObject> callback) {
    // requestCount is a boxed Integer: when null its key is not sent, unlike rankType, which
    // always goes.
    return get("/sp/rank_list", params("key", key, "rank_type", rankType, "request_count", requestCount, "source", source), callback, JsonObject.class);
  }

  public SNBFRequest<String> getSpLiveStatusesBefore(int count, long maxId, long sinceId, HttpCallback<String> callback) {
    // A String result, so the body comes back raw, not parsed.
    return get("/sp/live_statuses_before", params("count", count, "max_id", maxId, "since_id", sinceId), callback, String.class);
  }

  public SNBFRequest<String> getSpLiveStatuses(int count, long maxId, long sinceId, HttpCallback<String> callback) {
    // Same raw-body handling as the call above, on /sp/live_statuses.
    return get("/sp/live_statuses", params("count", count, "max_id", maxId, "since_id", sinceId), callback, String.class);
  }

  public SNBFRequest<List<TacticOrder>> getSubscriptions(HttpCallback<List<TacticOrder>> callback) {
    // No values; a list of TacticOrder.
    return get("/subscriptions", params(), callback, new TypeToken<List<TacticOrder>>() {}.getType());
  }

  public SNBFRequest<List<TacticProduct>> getTacticProducts(int category, HttpCallback<List<TacticProduct>> callback) {
    // category always sent.
    return get("/tactic/products", params("category", category), callback, new TypeToken<List<TacticProduct>>() {}.getType());
  }

  public SNBFRequest<TacticProduct> getTacticProduct(long id, HttpCallback<TacticProduct> callback) {
    // id is a long, sent as decimal text.
    return get("/tactic/product", params("id", id), callback, TacticProduct.class);
  }

  public SNBFRequest<ArrayList<TacticPush>> getTacticPushes(long productId, HttpCallback<ArrayList<TacticPush>> callback) {
    // Gson builds a list of TacticPush.
    return get("/tactic/pushes", params("product_id", productId), callback, new TypeToken<ArrayList<TacticPush>>() {}.getType());
  }

  public SNBFRequest<TacticPush> getTacticPush(long id, HttpCallback<TacticPush> callback) {
    // One TacticPush.
    return get("/tactic/push", params("id", id), callback, TacticPush.class);
  }

  public SNBFRequest<ArrayList<Cube>> getTopCubes(int page, int count, HttpCallback<ArrayList<Cube>> callback) {
    // page and count always sent.
    return get("/cube/top", params("page", page, "count", count), callback, new TypeToken<ArrayList<Cube>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Cube>> getUserCubes(long userId, int page, int count, HttpCallback<ArrayList<Cube>> callback) {
    // userId is a long, always sent.
    return get("/user/cubes", params("user_id", userId, "page", page, "count", count), callback, new TypeToken<ArrayList<Cube>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Cube>> fetchUserCubes(long userId, int page, int count, HttpCallback<ArrayList<Cube>> callback) {
    // One of three other names for getUserCubes, all ending at GET /user/cubes.
    return getUserCubes(userId, page, count, callback);
  }

  public SNBFRequest<ArrayList<Cube>> fetchCubes(long userId, int page, int count, HttpCallback<ArrayList<Cube>> callback) {
    return getUserCubes(userId, page, count, callback);
  }

  public SNBFRequest<ArrayList<Cube>> getCubes(long userId, int page, int count, HttpCallback<ArrayList<Cube>> callback) {
    return getUserCubes(userId, page, count, callback);
  }

  public SNBFRequest<WinnerListResponse> getWinnersList(int type, long time, HttpCallback<WinnerListResponse> callback) {
    // time is a long and always sent.
    return get("/winners/list", params("type", type, "time", time), callback, WinnerListResponse.class);
  }

  public SNBFRequest<List<CubeTopic>> loadCubeTopics(int tagCount, boolean picker, HttpCallback<List<CubeTopic>> callback) {
    // tag_count and picker always go.
    return get("/cube/topics", params("tag_count", tagCount, "picker", picker), callback, new TypeToken<List<CubeTopic>>() {}.getType());
  }

  public SNBFRequest<RequestResult> rebalanceCube(String symbol, String holdings, HttpCallback<RequestResult> callback) {
    // holdings is one prebuilt string.
    return post("/cube/rebalance", params("symbol", symbol, "holdings", holdings), callback, RequestResult.class);
  }

  // ---- portfolios and followed stocks ----

  public SNBFRequest<ResultBean> addStocksToGroup(long[] stockIds, int groupId, HttpCallback<ResultBean> callback) {
    // The long[] ids are joined: {5, 8} goes as "5,8".
    return post("/stocks/to_group_add", params("stock_ids", stockIds, "group_id", groupId), callback, ResultBean.class);
  }

  public SNBFRequest<RequestResult> addStocksToPortfolios(String[] symbols, String[] pids, int category, HttpCallback<RequestResult> callback) {
    // Both arrays are joined on their own, e.g. symbols "A,B" and pids "1,2"; nothing here checks
    // that they line up.
    return post("/stocks/to_portfolios_add", params("symbols", symbols, "pids", pids, "category", category), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> followStocks(String[] symbols, String[] pids, int category, HttpCallback<RequestResult> callback) {
    // This followStocks takes pids and posts to /stocks/to_portfolios_add for a RequestResult; the
    // overload without pids posts to /stocks/follow for a ResultBean.
    return addStocksToPortfolios(symbols, pids, category, callback);
  }

  public SNBFRequest<RequestResult> addPortfolioStocks(String[] symbols, String[] pids, int category, HttpCallback<RequestResult> callback) {
    // Also reaches /stocks/to_portfolios_add.
    return addStocksToPortfolios(symbols, pids, category, callback);
  }

  public SNBFRequest<RequestResult> addToPortfolio(String[] symbols, String[] pids, int category, HttpCallback<RequestResult> callback) {
    // Same request as addPortfolioStocks.
    return addStocksToPortfolios(symbols, pids, category, callback);
  }

  public SNBFRequest<ResultBean> addStocksToPortfolio(String[] symbols, String[] pids, int category, HttpCallback<ResultBean> callback) {
    // Note the singular path /stocks/to_portfolio_add and the ResultBean result, unlike the plural
    // call above.
    return post("/stocks/to_portfolio_add", params("symbols", symbols, "pids", pids, "category", category), callback, ResultBean.class);
  }

  public SNBFRequest<JsonObject> createPortfolioGroups(int category, List<String> names, HttpCallback<JsonObject> callback) {
    // The names are joined with commas, so a name that itself holds a comma cannot be told from
    // two names in the sent value.
    return post("/portfolio/groups_create", params("category", category, "names", names), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> createPortfolios(int category, List<String> names, HttpCallback<JsonObject> callback) {
    // createPortfolios and createPortfolioGroup both forward to createPortfolioGroups.
    return createPortfolioGroups(category, names, callback);
  }

  public SNBFRequest<JsonObject> createPortfolioGroup(int category, List<String> names, HttpCallback<JsonObject> callback) {
    return createPortfolioGroups(category, names, callback);
  }

  public SNBFRequest<ResultBean> deleteGroup(long id, HttpCallback<ResultBean> callback) {
    // id always sent.
    return post("/group/delete", params("id", id), callback, ResultBean.class);
  }

  public SNBFRequest<ResultBean> deletePortfolioGroup(long id, HttpCallback<ResultBean> callback) {
    // A different path from deleteGroup, with the same single key.
    return post("/portfolio/group_delete", params("id", id), callback, ResultBean.class);
  }

  public SNBFRequest<List<PortfolioStock>> fetchPortfolioStocks(long userId, int pid, int category, int page, int size, HttpCallback<List<PortfolioStock>> callback) {
    // pid, category, page and size are ints and always sent, 0 included.
    return get("/portfolio/stocks", params("user_id", userId, "pid", pid, "category", category, "page", page, "size", size), callback, new TypeToken<List<PortfolioStock>>() {}.getType());
  }

  public SNBFRequest<List<PortfolioStock>> getPortfolioStocks(long userId, int pid, int category, int page, int size, HttpCallback<List<PortfolioStock>> callback) {
    // Same GET /portfolio/stocks.
    return fetchPortfolioStocks(userId, pid, category, page, size, callback);
  }

  public SNBFRequest<List<Portfolio>> fetchPortfolios(long uid, String userId, int category, HttpCallback<List<Portfolio>> callback) {
    // uid is a long and always sent, while userId is a string and dropped when null.
    return get("/portfolios", params("uid", uid, "user_id", userId, "category", category), callback, new TypeToken<List<Portfolio>>() {}.getType());
  }

  public SNBFRequest<List<Portfolio>> getPortfolios(long uid, String userId, int category, HttpCallback<List<Portfolio>> callback) {
    // Forwards to the GET /portfolios call.
    return fetchPortfolios(uid, userId, category, callback);
  }

  public SNBFRequest<List<Portfolio>> getPortfolioList(long uid, String userId, int category, HttpCallback<List<Portfolio>> callback) {
    return fetchPortfolios(uid, userId, category, callback);
  }

  public SNBFRequest<List<Portfolio>> fetchPortfolioGroups(long uid, String userId, int category, HttpCallback<List<Portfolio>> callback) {
    // getPortfolios, getPortfolioList and this one all end at GET /portfolios.
    return fetchPortfolios(uid, userId, category, callback);
  }

  public SNBFRequest<ArrayList<PortfolioRecommendStock>> fetchRecommendStocks(String symbol, HttpCallback<ArrayList<PortfolioRecommendStock>> callback) {
    // A null symbol sends no value.
    return get("/portfolio/recommend_stocks", params("symbol", symbol), callback, new TypeToken<ArrayList<PortfolioRecommendStock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<PortfolioRecommendStock>> getRecommendStocks(String symbol, HttpCallback<ArrayList<PortfolioRecommendStock>> callback) {
    // Same GET /portfolio/recommend_stocks.
    return fetchRecommendStocks(symbol, callback);
  }

  public SNBFRequest<ResultBean> followStocks(String[] symbols, int category, HttpCallback<ResultBean> callback) {
    // The array is joined with commas under symbols.
    return post("/stocks/follow", params("symbols", symbols, "category", category), callback, ResultBean.class);
  }

  public SNBFRequest<ResultBean> followSymbols(String[] symbols, int category, HttpCallback<ResultBean> callback) {
    // Same POST /stocks/follow.
    return followStocks(symbols, category, callback);
  }

  public SNBFRequest<RequestResult> followStock(String symbol, int category, HttpCallback<RequestResult> callback) {
    // A single symbol on /stock/follow, unlike the batch /stocks/follow.
    return post("/stock/follow", params("symbol", symbol, "category", category), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> addStock(String symbol, int category, HttpCallback<RequestResult> callback) {
    // Same POST /stock/follow.
    return followStock(symbol, category, callback);
  }

  public SNBFRequest<RequestResult> follow(String symbol, int category, HttpCallback<RequestResult> callback) {
    // Same POST /stock/follow.
    return followStock(symbol, category, callback);
  }

  public SNBFRequest<ArrayList<InterestStock>> getInterestStocks(HttpCallback<ArrayList<InterestStock>> callback) {
    // No values; a list of InterestStock.
    return get("/interest/stocks", params(), callback, new TypeToken<ArrayList<InterestStock>>() {}.getType());
  }

  public SNBFRequest<List<RecommendStock>> getRecommendStocks(HttpCallback<List<RecommendStock>> callback) {
    // No values; a list of RecommendStock.
    return get("/recommend/stocks", params(), callback, new TypeToken<List<RecommendStock>>() {}.getType());
  }

  public SNBFRequest<StockRemarkBean> getStockRemark(String symbol, HttpCallback<StockRemarkBean> callback) {
    // One remark object for the symbol.
    return get("/stock/remark", params("symbol", symbol), callback, StockRemarkBean.class);
  }

  public SNBFRequest<ResultBean> moveToGroup(long[] ids, int groupId, HttpCallback<ResultBean> callback) {
    // ids are joined with commas; groupId always goes.
    return post("/group/move", params("ids", ids, "group_id", groupId), callback, ResultBean.class);
  }

  public SNBFRequest<ResultBean> removeStocksFromPortfolio(String[] symbolsArray, int id, HttpCallback<ResultBean> callback) {
    // The array goes as one comma-joined value.
    return post("/stocks/from_portfolio_remove", params("symbols_array", symbolsArray, "id", id), callback, ResultBean.class);
  }

  public SNBFRequest<ResultBean> renamePortfolioGroup(long id, String newName, int groupType, HttpCallback<ResultBean> callback) {
    // groupType always goes; newName only when non-null.
    return post("/portfolio/group_rename", params("id", id, "new_name", newName, "group_type", groupType), callback, ResultBean.class);
  }

  public SNBFRequest<JsonObject> saveStockRemark(String symbol, String remark, HttpCallback<JsonObject> callback) {
    // A null remark is dropped rather than sent empty.
    return post("/stock/remark_save", params("symbol", symbol, "remark", remark), callback, JsonObject.class);
  }

  public SNBFRequest<RequestResult> sortStocks(long[] ids, int[] orders, HttpCallback<RequestResult> callback) {
    // ids and orders are joined separately: {7, 9} and {1, 2} go as "7,9" and "1,2".
    return post("/stocks/sort", params("ids", ids, "orders", orders), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> unfollowStock(String symbol, HttpCallback<RequestResult> callback) {
    // Four other names below forward here: removeStock, unfollowStocks, removePortfolioStock and
    // unfollow.
    return post("/stock/unfollow", params("symbol", symbol), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> removeStock(String symbol, HttpCallback<RequestResult> callback) {
    return unfollowStock(symbol, callback);
  }

  public SNBFRequest<RequestResult> unfollowStocks(String symbol, HttpCallback<RequestResult> callback) {
    return unfollowStock(symbol, callback);
  }

  public SNBFRequest<RequestResult> removePortfolioStock(String symbol, HttpCallback<RequestResult> callback) {
    return unfollowStock(symbol, callback);
  }

  public SNBFRequest<RequestResult> unfollow(String symbol, HttpCallback<RequestResult> callback) {
    return unfollowStock(symbol, callback);
  }

  public SNBFRequest<ResultBean> updateGroup(long id, String name, int type, HttpCallback<ResultBean> callback) {
    // type always sent, name only when non-null.
    return post("/group/update", params("id", id, "name", name, "type", type), callback, ResultBean.class);
  }

  public SNBFRequest<ResultBean> updatePortfolioStocks(List<String> symbols, Integer pid, Integer category, HttpCallback<ResultBean> callback) {
    // pid and category are boxed Integers, so a null one leaves its key out; the symbols list is
    // joined with commas.
    return post("/portfolio/stocks_update", params("symbols", symbols, "pid", pid, "category", category), callback, ResultBean.class);
  }

  public SNBFRequest<ResultBean> updateStockOrder(List<String> symbols, Integer pid, Integer category, HttpCallback<ResultBean> callback) {
    return updatePortfolioStocks(symbols, pid, category, callback);
  }

  public SNBFRequest<ResultBean> moveStocksToTop(List<String> symbols, Integer pid, Integer category, HttpCallback<ResultBean> callback) {
    // updateStockOrder and moveStocksToTop both send exactly this request; what sets them apart is
    // only the symbols the caller passes.
    return updatePortfolioStocks(symbols, pid, category, callback);
  }

  // ---- quotes and charts ----

  public SNBFRequest<ArrayList<AdBanner>> fetchAdBanners(int position, HttpCallback<ArrayList<AdBanner>> callback) {
    // position always sent.
    return get("/ad/banners", params("position", position), callback, new TypeToken<ArrayList<AdBanner>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchConceptDetails(String symbol, String type, String indCodes, HttpCallback<JsonObject> callback) {
    // indCodes is one prebuilt string.
    return get("/concept/details", params("symbol", symbol, "type", type, "ind_codes", indCodes), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchEtfList(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/etf/list", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchF10IndustryConcept(String symbol, String type, HttpCallback<JsonObject> callback) {
    // type dropped when null.
    return get("/f10/industry_concept", params("symbol", symbol, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<NewStock>> fetchHKNewStockCalendar(HttpCallback<ArrayList<NewStock>> callback) {
    // No values; a list of NewStock.
    return get("/hk/new_stock_calendar", params(), callback, new TypeToken<ArrayList<NewStock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<StockHeaderIcon>> fetchHeaderIcons(String symbol, HttpCallback<ArrayList<StockHeaderIcon>> callback) {
    // Gson fills a list of StockHeaderIcon.
    return get("/header/icons", params("symbol", symbol), callback, new TypeToken<ArrayList<StockHeaderIcon>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchHgtInfo(HttpCallback<JsonObject> callback) {
    // No values; untyped reply.
    return get("/hgt/info", params(), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<HotStocksBean.ItemsBean>> fetchHotStocks(int rankType, int page, int size, HttpCallback<ArrayList<HotStocksBean.ItemsBean>> callback) {
    // Not the category-based fetchHotStocks at the top, which goes to /hot/stocks_rank with a
    // caller's parser; this one sends rank_type to /hot/stocks.
    return get("/hot/stocks", params("rank_type", rankType, "page", page, "size", size), callback, new TypeToken<ArrayList<HotStocksBean.ItemsBean>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchIndustryChart(int page, int size, String industryKey, String orderBy, String order, SNBFRequestPolicy policy, HttpCallback<JsonObject> callback) {
    // The policy is handed to the client with the request; what it does is decided there.
    return get("/industry/chart", params("page", page, "size", size, "industry_key", industryKey, "order_by", orderBy, "order", order), policy, callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchIndustryCompare(String symbol, String marketType, String type, HttpCallback<JsonObject> callback) {
    // Three strings, nulls dropped.
    return get("/industry/compare", params("symbol", symbol, "market_type", marketType, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getIndustryCompare(String symbol, String marketType, String type, HttpCallback<JsonObject> callback) {
    // Same GET /industry/compare.
    return fetchIndustryCompare(symbol, marketType, type, callback);
  }

  public SNBFRequest<JsonObject> fetchIndustryConceptPercent(String indCode, String type, HttpCallback<JsonObject> callback) {
    // Both optional.
    return get("/industry/concept_percent", params("ind_code", indCode, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchIndustryFinance(String symbol, String indCode, HttpCallback<JsonObject> callback) {
    // Both optional.
    return get("/industry/finance", params("symbol", symbol, "ind_code", indCode), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<IndustryInStock>> fetchIndustryList(int page, int size, String indClass, String orderBy, String order, SNBFRequestPolicy policy, HttpCallback<ArrayList<IndustryInStock>> callback) {
    // Also carries a request policy; ind_class, order_by and order are dropped when null.
    return get("/industry/list", params("page", page, "size", size, "ind_class", indClass, "order_by", orderBy, "order", order), policy, callback, new TypeToken<ArrayList<IndustryInStock>>() {}.getType());
  }

  public SNBFRequest<FundMarginTradingBean> fetchIndustryMarginTradingSummary(HashMap<String, String> params, HttpCallback<FundMarginTradingBean> callback) {
    // The caller's map is sent as built.
    return get("/industry/margin_trading_summary", params, callback, FundMarginTradingBean.class);
  }

  public SNBFRequest<JsonObject> fetchIndustryPlates(int page, int size, String type, String orderBy, String order, SNBFRequestPolicy policy, HttpCallback<JsonObject> callback) {
    // Another call that forwards a request policy.
    return get("/industry/plates", params("page", page, "size", size, "type", type, "order_by", orderBy, "order", order), policy, callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<F10IndBean>> fetchIndustryStocks(String industryCode, String industryClass, HttpCallback<ArrayList<F10IndBean>> callback) {
    // Gson builds a list of F10IndBean.
    return get("/industry/stocks", params("industry_code", industryCode, "industry_class", industryClass), callback, new TypeToken<ArrayList<F10IndBean>>() {}.getType());
  }

  public SNBFRequest<LimitUpAndDown> fetchLimitUpAndDown(String tag, HttpCallback<LimitUpAndDown> callback) {
    // tag dropped when null.
    return get("/limit/up_and_down", params("tag", tag), callback, LimitUpAndDown.class);
  }

  public SNBFRequest<LimitUpAndDown> ap(String tag, HttpCallback<LimitUpAndDown> callback) {
    // Same GET /limit/up_and_down with tag as fetchLimitUpAndDown.
    return fetchLimitUpAndDown(tag, callback);
  }

  public SNBFRequest<MarginListData> fetchList(HashMap<String, String> params, HttpCallback<MarginListData> callback) {
    // The caller's map again, to /margin/industry_stock_list.
    return get("/margin/industry_stock_list", params, callback, MarginListData.class);
  }

  public SNBFRequest<ArrayList<MarginInfo>> fetchMarginList(String exchangeArea, String orderBy, String order, int page, int size, String type, HttpCallback<ArrayList<MarginInfo>> callback) {
    // page and size always sent; the four strings only when non-null.
    return get("/margin/list", params("exchange_area", exchangeArea, "order_by", orderBy, "order", order, "page", page, "size", size, "type", type), callback, new TypeToken<ArrayList<MarginInfo>>() {}.getType());
  }

  public SNBFRequest<ArrayList<MarginInfo>> getMarginList(String exchangeArea, String orderBy, String order, int page, int size, String type, HttpCallback<ArrayList<MarginInfo>> callback) {
    return fetchMarginList(exchangeArea, orderBy, order, page, size, type, callback);
  }

  public SNBFRequest<ArrayList<MarginInfo>> getMarginTradingList(String exchangeArea, String orderBy, String order, int page, int size, String type, HttpCallback<ArrayList<MarginInfo>> callback) {
    // getMarginList and getMarginTradingList both forward to fetchMarginList.
    return fetchMarginList(exchangeArea, orderBy, order, page, size, type, callback);
  }

  public SNBFRequest<FundMarginTradingBean> fetchMarginTradingSummary(int type, HttpCallback<FundMarginTradingBean> callback) {
    // type always sent.
    return get("/margin/trading_summary", params("type", type), callback, FundMarginTradingBean.class);
  }

  public SNBFRequest<JsonObject> fetchNewStockCount(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/new/stock_count", params(), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<NewStock>> fetchNewStocks(HttpCallback<ArrayList<NewStock>> callback) {
    // No values; a list of NewStock.
    return get("/new/stocks", params(), callback, new TypeToken<ArrayList<NewStock>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchPankou(String symbol, boolean normalStock, HttpCallback<JsonObject> callback) {
    // normal_stock always goes as "true" or "false".
    return get("/quote/pankou", params("symbol", symbol, "normal_stock", normalStock), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<PrePostQuotec>> fetchPrePostQuotec(String symbol, int code, HttpCallback<ArrayList<PrePostQuotec>> callback) {
    // code always sent.
    return get("/pre/post_quotec", params("symbol", symbol, "code", code), callback, new TypeToken<ArrayList<PrePostQuotec>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchPrivateFundConfirmation(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/private/fund_confirmation", params(), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<Quotec>> fetchQuotec(String query, HttpCallback<ArrayList<Quotec>> callback) {
    // query is one string passed as the caller built it, not joined.
    return get("/quote/quotec", params("query", query), callback, new TypeToken<ArrayList<Quotec>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Quotec>> fetchQuotec(String query, boolean byDelay, HttpCallback<ArrayList<Quotec>> callback) {
    // Adds by_delay to the same path; fetchQuotesByHttp uses this overload.
    return get("/quote/quotec", params("query", query, "by_delay", byDelay), callback, new TypeToken<ArrayList<Quotec>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Quotec>> fetchQuotesByHttp(String query, boolean byDelay, HttpCallback<ArrayList<Quotec>> callback) {
    // Same GET /quote/quotec with by_delay.
    return fetchQuotec(query, byDelay, callback);
  }

  public SNBFRequest<Map<String, StockQuoteV4>> fetchQuotesV4(List<String> symbols, String fields, boolean extend, HttpCallback<Map<String, StockQuoteV4>> callback) {
    // extend is sent only by this overload; the three-argument one below leaves it out altogether.
    return get("/quotes/v4", params("symbols", symbols, "fields", fields, "extend", extend), callback, new TypeToken<Map<String, StockQuoteV4>>() {}.getType());
  }

  public SNBFRequest<Map<String, StockQuoteV4>> fetchQuoteV4(List<String> symbols, String fields, boolean extend, HttpCallback<Map<String, StockQuoteV4>> callback) {
    // Same GET /quotes/v4 with extend.
    return fetchQuotesV4(symbols, fields, extend, callback);
  }

  public SNBFRequest<Map<String, StockQuoteV4>> fetchStockQuotesV4(List<String> symbols, String fields, boolean extend, HttpCallback<Map<String, StockQuoteV4>> callback) {
    // fetchQuoteV4 and fetchStockQuotesV4 both reach the four-argument fetchQuotesV4.
    return fetchQuotesV4(symbols, fields, extend, callback);
  }

  public SNBFRequest<Map<String, StockQuoteV4>> fetchQuotesV4(List<String> symbols, String fields, HttpCallback<Map<String, StockQuoteV4>> callback) {
    // Without extend: only the joined symbols and fields are sent.
    return get("/quotes/v4", params("symbols", symbols, "fields", fields), callback, new TypeToken<Map<String, StockQuoteV4>>() {}.getType());
  }

  public SNBFRequest<ArrayList<OldPortFolio>> fetchRankList(String rankGroup, String market, String type, String sortField, String sortOrder, int page, int size, HttpCallback<ArrayList<OldPortFolio>> callback) {
    // page and size always sent.
    return get("/rank/list", params("rank_group", rankGroup, "market", market, "type", type, "sort_field", sortField, "sort_order", sortOrder, "page", page, "size", size), callback, new TypeToken<ArrayList<OldPortFolio>>() {}.getType());
  }

  public SNBFRequest<ArrayList<OldPortFolio>> getQuoteRankList(String rankGroup, String market, String type, String sortField, String sortOrder, int page, int size, HttpCallback<ArrayList<OldPortFolio>> callback) {
    // Same GET /rank/list.
    return fetchRankList(rankGroup, market, type, sortField, sortOrder, page, size, callback);
  }

  public SNBFRequest<RiseFallDistribution> fetchRiseFallDistribution(HttpCallback<RiseFallDistribution> callback) {
    // No values.
    return get("/rise/fall_distribution", params(), callback, RiseFallDistribution.class);
  }

  public SNBFRequest<ArrayList<OldPortFolio>> fetchScreenerList(int parentType, int type, String sortField, String sortOrder, int page, int size, HttpCallback<ArrayList<OldPortFolio>> callback) {
    // The four ints always go.
    return get("/screener/list", params("parent_type", parentType, "type", type, "sort_field", sortField, "sort_order", sortOrder, "page", page, "size", size), callback, new TypeToken<ArrayList<OldPortFolio>>() {}.getType());
  }

  public SNBFRequest<ArrayList<OldPortFolio>> fetchScreenedList(int parentType, int type, String sortField, String sortOrder, int page, int size, HttpCallback<ArrayList<OldPortFolio>> callback) {
    // Same GET /screener/list.
    return fetchScreenerList(parentType, type, sortField, sortOrder, page, size, callback);
  }

  public SNBFRequest<ArrayList<FavoriteStrategyData>> fetchScreenerStrategies(String category, HttpCallback<ArrayList<FavoriteStrategyData>> callback) {
    // category dropped when null.
    return get("/screener/strategies", params("category", category), callback, new TypeToken<ArrayList<FavoriteStrategyData>>() {}.getType());
  }

  public SNBFRequest<List<StockQuote>> fetchStockQuotes(List<String> symbols, boolean extend, boolean detail, HttpCallback<List<StockQuote>> callback) {
    // A list of symbols joined with commas, plus extend and detail, both always sent.
    return get("/stock/quotes", params("symbols", symbols, "extend", extend, "detail", detail), callback, new TypeToken<List<StockQuote>>() {}.getType());
  }

  public SNBFRequest<List<StockQuote>> fetchStockQuotes(String symbols, boolean byDelay, HttpCallback<List<StockQuote>> callback) {
    // Here symbols is already one string and goes unchanged; getQuotes and fetchQuotesBatch
    // forward to this overload.
    return get("/stock/quotes", params("symbols", symbols, "by_delay", byDelay), callback, new TypeToken<List<StockQuote>>() {}.getType());
  }

  public SNBFRequest<List<StockQuote>> getQuotes(String symbols, boolean byDelay, HttpCallback<List<StockQuote>> callback) {
    return fetchStockQuotes(symbols, byDelay, callback);
  }

  public SNBFRequest<List<StockQuote>> fetchQuotesBatch(String symbols, boolean byDelay, HttpCallback<List<StockQuote>> callback) {
    return fetchStockQuotes(symbols, byDelay, callback);
  }

  public SNBFRequest<StockQuote> fetchStockQuote(String symbol, HttpCallback<StockQuote> callback) {
    // GET /stock/quote with one symbol; fetchQuote, getQuote and getStockQuote forward here.
    return get("/stock/quote", params("symbol", symbol), callback, StockQuote.class);
  }

  public SNBFRequest<StockQuote> fetchQuote(String symbol, HttpCallback<StockQuote> callback) {
    return fetchStockQuote(symbol, callback);
  }

  public SNBFRequest<StockQuote> getQuote(String symbol, HttpCallback<StockQuote> callback) {
    return fetchStockQuote(symbol, callback);
  }

  public SNBFRequest<StockQuote> getStockQuote(String symbol, HttpCallback<StockQuote> callback) {
    return fetchStockQuote(symbol, callback);
  }

  public SNBFRequest<StockSuspensionTips> fetchSuspensionTips(String symbol, HttpCallback<StockSuspensionTips> callback) {
    // One StockSuspensionTips object.
    return get("/suspension/tips", params("symbol", symbol), callback, StockSuspensionTips.class);
  }

  public SNBFRequest<TradableStockInfo> fetchTradableStockInfo(String tid, String symbol, HttpCallback<TradableStockInfo> callback) {
    // Same path as getTradableStockInfo further down, which adds market_code and channel.
    return get("/tradable/stock_info", params("tid", tid, "symbol", symbol), callback, TradableStockInfo.class);
  }

  public SNBFRequest<JsonObject> fetchTradeDetails(String symbol, String extraSymbol, int code, int count, HttpCallback<JsonObject> callback) {
    // code and count are ints and always sent; extraSymbol is dropped when null.
    return get("/trade/details", params("symbol", symbol, "extra_symbol", extraSymbol, "code", code, "count", count), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchTradeDetails(String symbols, int count, HttpCallback<JsonObject> callback) {
    // Shares /trade/details with the other overloads but sends symbols, plural, and count only.
    return get("/trade/details", params("symbols", symbols, "count", count), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<AHStockQuote>> getAhStockRank(String market, String order, int page, int count, HttpCallback<ArrayList<AHStockQuote>> callback) {
    // page and count always sent.
    return get("/ah/stock_rank", params("market", market, "order", order, "page", page, "count", count), callback, new TypeToken<ArrayList<AHStockQuote>>() {}.getType());
  }

  public SNBFRequest<ArrayList<AHStockQuote>> fetchAhQuotes(String market, String order, int page, int count, HttpCallback<ArrayList<AHStockQuote>> callback) {
    // Same GET /ah/stock_rank.
    return getAhStockRank(market, order, page, count, callback);
  }

  public SNBFRequest<AreaFilterBean> getAreaFilter(HttpCallback<AreaFilterBean> callback) {
    // No values.
    return get("/area/filter", params(), callback, AreaFilterBean.class);
  }

  public SNBFRequest<IndustriesBean> getIndustries(String category, HttpCallback<IndustriesBean> callback) {
    // category dropped when null.
    return get("/industries", params("category", category), callback, IndustriesBean.class);
  }

  public SNBFRequest<JsonObject> getIndustryRankList(int page, int size, String industryType, String sortKey, String sortOrder, SNBFRequestPolicy policy, HttpCallback<JsonObject> callback) {
    // The fourth call that forwards a request policy; sort_key and sort_order are dropped when
    // null.
    return get("/industry/rank_list", params("page", page, "size", size, "industry_type", industryType, "sort_key", sortKey, "sort_order", sortOrder), policy, callback, JsonObject.class);
  }

  public SNBFRequest<MarginListData> getMarginBandStockList(Map<String, String> params, HttpCallback<MarginListData> callback) {
    // The caller's map, sent as built.
    return get("/margin/band_stock_list", params, callback, MarginListData.class);
  }

  public SNBFRequest<MarginFinance> getMarginFinance(String symbol, HttpCallback<MarginFinance> callback) {
    // One MarginFinance object.
    return get("/margin/finance", params("symbol", symbol), callback, MarginFinance.class);
  }

  public SNBFRequest<MarginListData> getMarginForumStockList(Map<String, String> params, HttpCallback<MarginListData> callback) {
    // The caller's map, sent as built.
    return get("/margin/forum_stock_list", params, callback, MarginListData.class);
  }

  public SNBFRequest<MarginListData> getMarginTradingStockList(Map<String, String> params, HttpCallback<MarginListData> callback) {
    // The caller's map, sent as built.
    return get("/margin/trading_stock_list", params, callback, MarginListData.class);
  }

  public SNBFRequest<JsonObject> getQuoteDetail(String symbol, boolean extend, HttpCallback<JsonObject> callback) {
    // extend always goes.
    return get("/quote/detail", params("symbol", symbol, "extend", extend), callback, JsonObject.class);
  }

  public SNBFRequest<JsonElement> getQuoteJson(Map<String, String> params, HttpCallback<JsonElement> callback) {
    // The body is kept as a JsonElement, so the caller gets the tree whether it is an object or an
    // array.
    return get("/quote/kline", params, callback, JsonElement.class);
  }

  public SNBFRequest<JsonElement> getStockJson(Map<String, String> params, HttpCallback<JsonElement> callback) {
    // The caller's map, read as a JsonElement tree.
    return get("/quote/events", params, callback, JsonElement.class);
  }

  public SNBFRequest<TimeSharingList> getTimeSharing(Map<String, String> params, HttpCallback<TimeSharingList> callback) {
    // The caller's map, read as TimeSharingList.
    return get("/quote/time_sharing", params, callback, TimeSharingList.class);
  }

  public SNBFRequest<TradableStockInfo> getTradableStockInfo(String tid, String symbol, String marketCode, String channel, HttpCallback<TradableStockInfo> callback) {
    // channel and market_code are dropped when null.
    return get("/tradable/stock_info", params("tid", tid, "symbol", symbol, "market_code", marketCode, "channel", channel), callback, TradableStockInfo.class);
  }

  public SNBFRequest<ArrayList<UpDownBreakStockBean>> getUpDownBreakStocks(String type, int status, HttpCallback<ArrayList<UpDownBreakStockBean>> callback) {
    // status always sent.
    return get("/up/down_break_stocks", params("type", type, "status", status), callback, new TypeToken<ArrayList<UpDownBreakStockBean>>() {}.getType());
  }

  public SNBFRequest<ArrayList<UpDownBreakStockBean>> fetchUpDownBreakStocks(String type, int status, HttpCallback<ArrayList<UpDownBreakStockBean>> callback) {
    // Same GET /up/down_break_stocks.
    return getUpDownBreakStocks(type, status, callback);
  }

  public SNBFRequest<JsonObject> getUsExtRankList(String region, String sortField, String sortOrder, int page, int size, HttpCallback<JsonObject> callback) {
    // page and size always sent.
    return get("/us/ext_rank_list", params("region", region, "sort_field", sortField, "sort_order", sortOrder, "page", page, "size", size), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> requestTradeDetails(String symbol, long timeMillis, int count, HttpCallback<JsonObject> callback) {
    // time_millis is a long, sent as its decimal text.
    return get("/trade/details", params("symbol", symbol, "time_millis", timeMillis, "count", count), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> requestTradeDetails(String symbol, long timeMillis, int totalCount, int count, HttpCallback<JsonObject> callback) {
    // Adds total_count to the three-value form above.
    return get("/trade/details", params("symbol", symbol, "time_millis", timeMillis, "total_count", totalCount, "count", count), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> saveScreenerStrategy(HashMap<String, String> params, HttpCallback<JsonObject> callback) {
    // The strategy map is posted as the caller built it.
    return post("/screener/strategy_save", params, callback, JsonObject.class);
  }

  // ---- funds ----

  public SNBFRequest<List<FundType>> fetchChildTypes(int type, HttpCallback<List<FundType>> callback) {
    // type always sent.
    return get("/fund/child_types", params("type", type), callback, new TypeToken<List<FundType>>() {}.getType());
  }

  public SNBFRequest<List<StockQuote>> fetchDjFundQuotes(String symbols, HttpCallback<List<StockQuote>> callback) {
    // Gson reads a list of StockQuote.
    return get("/dj/fund_quotes", params("symbols", symbols), callback, new TypeToken<List<StockQuote>>() {}.getType());
  }

  public SNBFRequest<Integer> fetchFollowers(String symbol, HttpCallback<Integer> callback) {
    // The count is read as an Integer through Gson.
    return get("/fund/followers_count", params("symbol", symbol), callback, Integer.class);
  }

  public SNBFRequest<JsonObject> fetchFundDetail(String code, HttpCallback<JsonObject> callback) {
    // code dropped when null.
    return get("/fund/detail", params("code", code), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getFundDetail(String code, HttpCallback<JsonObject> callback) {
    // Same GET /fund/detail.
    return fetchFundDetail(code, callback);
  }

  public SNBFRequest<ArrayList<ArrayList<FundDragonTigerBean>>> fetchFundDragonTigerList(String symbol, int page, int count, HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>> callback) {
    // Read as a list of lists, the inner element type supplied by the nested TypeToken.
    return get("/fund/dragon_tiger_list", params("symbol", symbol, "page", page, "count", count), callback, new TypeToken<ArrayList<ArrayList<FundDragonTigerBean>>>() {}.getType());
  }

  public SNBFRequest<ArrayList<ArrayList<FundDragonTigerBean>>> getFundDragonTiger(String symbol, int page, int count, HttpCallback<ArrayList<ArrayList<FundDragonTigerBean>>> callback) {
    // Same GET /fund/dragon_tiger_list.
    return fetchFundDragonTigerList(symbol, page, count, callback);
  }

  public SNBFRequest<JsonObject> fetchFundNavHistory(String code, int page, HttpCallback<JsonObject> callback) {
    // page always sent.
    return get("/fund/nav_history", params("code", code, "page", page), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> requestNavHistory(String code, int page, HttpCallback<JsonObject> callback) {
    // Same GET /fund/nav_history.
    return fetchFundNavHistory(code, page, callback);
  }

  public SNBFRequest<JsonObject> fetchFundNetValues(String fundSymbol, String period, HttpCallback<JsonObject> callback) {
    // period dropped when null.
    return get("/fund/net_values", params("fund_symbol", fundSymbol, "period", period), callback, JsonObject.class);
  }

  public SNBFRequest<List<StockQuote>> fetchFundQuotes(String symbols, HttpCallback<List<StockQuote>> callback) {
    // Same element type as fetchDjFundQuotes but on /fund/quotes.
    return get("/fund/quotes", params("symbols", symbols), callback, new TypeToken<List<StockQuote>>() {}.getType());
  }

  public SNBFRequest<List<StockQuote>> fetchFundQuotesPlain(String symbols, HttpCallback<List<StockQuote>> callback) {
    // Same GET /fund/quotes.
    return fetchFundQuotes(symbols, callback);
  }

  public SNBFRequest<ArrayList<OldPortFolio>> fetchFundRankList(int parentType, int type, String sortKey, String order, int page, int size, HttpCallback<ArrayList<OldPortFolio>> callback) {
    // The four ints always go; sortKey and order only when non-null.
    return get("/fund/rank_list", params("parent_type", parentType, "type", type, "sort_key", sortKey, "order", order, "page", page, "size", size), callback, new TypeToken<ArrayList<OldPortFolio>>() {}.getType());
  }

  public SNBFRequest<List<FundType>> fetchFundTypes(int parentTypeId, HttpCallback<List<FundType>> callback) {
    // parentTypeId always sent.
    return get("/fund/types", params("parent_type_id", parentTypeId), callback, new TypeToken<List<FundType>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchGrowth(String code, int days, HttpCallback<JsonObject> callback) {
    // days always sent.
    return get("/fund/growth", params("code", code, "days", days), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<OperationHistory>> fetchOperationHistory(String branchId, HttpCallback<ArrayList<OperationHistory>> callback) {
    // Gson builds a list of OperationHistory.
    return get("/fund/operation_history", params("branch_id", branchId), callback, new TypeToken<ArrayList<OperationHistory>>() {}.getType());
  }

  public SNBFRequest<OperationStyle> fetchOperationStyle(String branchId, HttpCallback<OperationStyle> callback) {
    // One OperationStyle object.
    return get("/fund/operation_style", params("branch_id", branchId), callback, OperationStyle.class);
  }

  public SNBFRequest<FundMarginTradingBean> getFundMarginTrading(String symbol, int page, HttpCallback<FundMarginTradingBean> callback) {
    // page always sent.
    return get("/fund/margin_trading", params("symbol", symbol, "page", page), callback, FundMarginTradingBean.class);
  }

  // ---- stock detail, f10 and finance ----

  public SNBFRequest<JsonObject> fetchBalance(String symbol, boolean isDetail, String type, long timestamp, int count, String market, HttpCallback<JsonObject> callback) {
    // is_detail, timestamp and count are primitives and always sent; type and market only when
    // non-null.
    return get("/finance/balance", params("symbol", symbol, "is_detail", isDetail, "type", type, "timestamp", timestamp, "count", count, "market", market), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<FundBigDealBean>> fetchBigDeals(String symbol, int page, HttpCallback<ArrayList<FundBigDealBean>> callback) {
    // page always sent.
    return get("/stock/big_deals", params("symbol", symbol, "page", page), callback, new TypeToken<ArrayList<FundBigDealBean>>() {}.getType());
  }

  public SNBFRequest<List<BigEvent>> fetchBigEvents(String symbol, int type, String scope, String beginDate, String endDate, int page, int size, HttpCallback<List<BigEvent>> callback) {
    // beginDate and endDate go as the strings the caller formatted; type, page and size always go.
    return get("/big/events", params("symbol", symbol, "type", type, "scope", scope, "begin_date", beginDate, "end_date", endDate, "page", page, "size", size), callback, new TypeToken<List<BigEvent>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchBusinessAnalysis(String symbol, String type, HttpCallback<JsonObject> callback) {
    // type dropped when null.
    return get("/business/analysis", params("symbol", symbol, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<USF10CompanyHoldDetail> fetchCompanyHolders(String symbol, HttpCallback<USF10CompanyHoldDetail> callback) {
    // One USF10CompanyHoldDetail.
    return get("/company/holders", params("symbol", symbol), callback, USF10CompanyHoldDetail.class);
  }

  public SNBFRequest<JsonObject> fetchCompanyInfo(String symbol, String stockType, HttpCallback<JsonObject> callback) {
    // stockType dropped when null.
    return get("/company/info", params("symbol", symbol, "stock_type", stockType), callback, JsonObject.class);
  }

  public SNBFRequest<USF10CompanyLeaders> fetchCompanyLeaders(String symbol, HttpCallback<USF10CompanyLeaders> callback) {
    // One USF10CompanyLeaders.
    return get("/company/leaders", params("symbol", symbol), callback, USF10CompanyLeaders.class);
  }

  public SNBFRequest<CompanyReportBean> fetchCompanyReport(String report, String exchange, String reportDate, int profitType, String orderBy, String order, int page, int size, HttpCallback<CompanyReportBean> callback) {
    // Eight values; profitType, page and size always go, the five strings only when non-null.
    return get("/company/report", params("report", report, "exchange", exchange, "report_date", reportDate, "profit_type", profitType, "order_by", orderBy, "order", order, "page", page, "size", size), callback, CompanyReportBean.class);
  }

  public SNBFRequest<CompanyReportBean> requestCompanyReport(String report, String exchange, String reportDate, int profitType, String orderBy, String order, int page, int size, HttpCallback<CompanyReportBean> callback) {
    return fetchCompanyReport(report, exchange, reportDate, profitType, orderBy, order, page, size, callback);
  }

  public SNBFRequest<CompanyReportBean> fetchCompanyReports(String report, String exchange, String reportDate, int profitType, String orderBy, String order, int page, int size, HttpCallback<CompanyReportBean> callback) {
    // requestCompanyReport and fetchCompanyReports both forward to fetchCompanyReport.
    return fetchCompanyReport(report, exchange, reportDate, profitType, orderBy, order, page, size, callback);
  }

  public SNBFRequest<JsonObject> fetchDividendData(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/dividend/data", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchF10HSHold(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/f10/hs_hold", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchF10HoldDetail(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/f10/hold_detail", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<F10Page> fetchF10Page(String symbol, int page, HttpCallback<F10Page> callback) {
    // page always sent.
    return get("/f10/page", params("symbol", symbol, "page", page), callback, F10Page.class);
  }

  public SNBFRequest<JsonObject> fetchF10USHold(String symbol, int type, HttpCallback<JsonObject> callback) {
    // type always sent.
    return get("/f10/us_hold", params("symbol", symbol, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchFinanceData(String symbol, String dataUrl, String type, String period, HttpCallback<JsonObject> callback) {
    // dataUrl is sent as a value under data_url; it is not used as the request path.
    return get("/finance/data", params("symbol", symbol, "data_url", dataUrl, "type", type, "period", period), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchFinanceReports(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/finance/reports", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchFinanceReport(String symbol, String dataUrl, String type, String period, HttpCallback<JsonObject> callback) {
    // Same keys as fetchFinanceData but on /finance/report.
    return get("/finance/report", params("symbol", symbol, "data_url", dataUrl, "type", type, "period", period), callback, JsonObject.class);
  }

  public SNBFRequest<HKF10Dividend> fetchHKF10Dividend(String symbol, int page, int size, HttpCallback<HKF10Dividend> callback) {
    // page and size always sent.
    return get("/hkf10/dividend", params("symbol", symbol, "page", page, "size", size), callback, HKF10Dividend.class);
  }

  public SNBFRequest<HKF10Dividend> getHKF10Dividend(String symbol, int page, int size, HttpCallback<HKF10Dividend> callback) {
    // Same GET /hkf10/dividend.
    return fetchHKF10Dividend(symbol, page, size, callback);
  }

  public SNBFRequest<HKF10StockChange> fetchHKF10StockChange(String symbol, int page, int size, int type, HttpCallback<HKF10StockChange> callback) {
    // page, size and type always sent.
    return get("/hkf10/stock_change", params("symbol", symbol, "page", page, "size", size, "type", type), callback, HKF10StockChange.class);
  }

  public SNBFRequest<HKF10ShareHolderChange> fetchHKShareHolderChange(String symbol, int type, HttpCallback<HKF10ShareHolderChange> callback) {
    // type always sent.
    return get("/hk/share_holder_change", params("symbol", symbol, "type", type), callback, HKF10ShareHolderChange.class);
  }

  public SNBFRequest<JsonObject> fetchJson(String symbol, String page, HttpCallback<JsonObject> callback) {
    // page here is a string, sent as given, unlike the int pages elsewhere.
    return get("/f10/table", params("symbol", symbol, "page", page), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchMainBusiness(String symbol, boolean isDetail, int count, String market, HttpCallback<JsonObject> callback) {
    // is_detail and count always go.
    return get("/main/business", params("symbol", symbol, "is_detail", isDetail, "count", count, "market", market), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getMainBusiness(String symbol, boolean isDetail, int count, String market, HttpCallback<JsonObject> callback) {
    // Same GET /main/business.
    return fetchMainBusiness(symbol, isDetail, count, market, callback);
  }

  public SNBFRequest<JsonObject> fetchManagerHoldingChanges(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/manager/holding_changes", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchManagerIntroductions(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/manager/introductions", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchShareholderInfo(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/shareholder/info", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<Status>> fetchSourceStatuses(String symbol, String source, int page, int count, HttpCallback<ArrayList<Status>> callback) {
    // page and count always sent.
    return get("/stock/source_statuses", params("symbol", symbol, "source", source, "page", page, "count", count), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> getStockStatuses(String symbol, String source, int page, int count, HttpCallback<ArrayList<Status>> callback) {
    // Same GET /stock/source_statuses.
    return fetchSourceStatuses(symbol, source, page, count, callback);
  }

  public SNBFRequest<JsonObject> fetchStockFinance(String symbol, String market, String type, String period, HttpCallback<JsonObject> callback) {
    // Three strings after symbol, each dropped when null.
    return get("/stock/finance", params("symbol", symbol, "market", market, "type", type, "period", period), callback, JsonObject.class);
  }

  public SNBFRequest<StockFollowInfo> fetchStockFollowInfo(String symbol, HttpCallback<StockFollowInfo> callback) {
    // fetchFollowInfo and getStockFollowInfo forward to this call.
    return get("/stock/follow_info", params("symbol", symbol), callback, StockFollowInfo.class);
  }

  public SNBFRequest<StockFollowInfo> fetchFollowInfo(String symbol, HttpCallback<StockFollowInfo> callback) {
    return fetchStockFollowInfo(symbol, callback);
  }

  public SNBFRequest<StockFollowInfo> getStockFollowInfo(String symbol, HttpCallback<StockFollowInfo> callback) {
    return fetchStockFollowInfo(symbol, callback);
  }

  public SNBFRequest<ArrayList<User>> fetchStockFollowers(String symbol, int page, int count, String type, HttpCallback<ArrayList<User>> callback) {
    // type dropped when null.
    return get("/stock/follower_users", params("symbol", symbol, "page", page, "count", count, "type", type), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> fetchStockStatuses(String keyword, String symbol, String source, int page, int count, long maxId, String sort, boolean hotOnly, HttpCallback<ArrayList<Status>> callback) {
    // maxId and hotOnly are primitives and always sent, while keyword, symbol, source and sort go
    // only when non-null.
    return get("/stock/statuses", params("keyword", keyword, "symbol", symbol, "source", source, "page", page, "count", count, "max_id", maxId, "sort", sort, "hot_only", hotOnly), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<HSBigDealDateListBean> getBigDealDates(int count, HttpCallback<HSBigDealDateListBean> callback) {
    // count always sent.
    return get("/big/deal_dates", params("count", count), callback, HSBigDealDateListBean.class);
  }

  public SNBFRequest<HSBigDealDateListBean> fetchBigDealDates(int count, HttpCallback<HSBigDealDateListBean> callback) {
    // Same GET /big/deal_dates.
    return getBigDealDates(count, callback);
  }

  public SNBFRequest<HSBigDealBean> getBigDeals(Long date, int page, int count, String sortField, String sortOrder, HttpCallback<HSBigDealBean> callback) {
    // date is a boxed Long, so null leaves the key out and sends only page, count and the non-null
    // sort values.
    return get("/big/deals", params("date", date, "page", page, "count", count, "sort_field", sortField, "sort_order", sortOrder), callback, HSBigDealBean.class);
  }

  public SNBFRequest<HSBigDealBean> fetchBigDeals(Long date, int page, int count, String sortField, String sortOrder, HttpCallback<HSBigDealBean> callback) {
    // Same GET /big/deals.
    return getBigDeals(date, page, count, sortField, sortOrder, callback);
  }

  public SNBFRequest<JsonObject> getCapitalAssort(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/capital/assort", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getCapitalFlow(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/capital/flow", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getCapitalHistory(String symbol, int days, HttpCallback<JsonObject> callback) {
    // days always sent.
    return get("/capital/history", params("symbol", symbol, "days", days), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getCompanyInfo(String symbol, String chainCode, HttpCallback<JsonObject> callback) {
    // This goes to /hkf10/company_info with chain_code, not to /f10/company_info.
    return get("/hkf10/company_info", params("symbol", symbol, "chain_code", chainCode), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getF10CompanyInfo(String symbol, String market, HttpCallback<JsonObject> callback) {
    // market dropped when null.
    return get("/f10/company_info", params("symbol", symbol, "market", market), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getF10Data(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/f10/data", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getF10Dividend(String symbol, HttpCallback<JsonObject> callback) {
    // One symbol, untyped reply.
    return get("/f10/dividend", params("symbol", symbol), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getF10HolderInfo(String symbol, Integer type, String date, HttpCallback<JsonObject> callback) {
    // type is a boxed Integer and dropped when null, as is a null date.
    return get("/f10/holder_info", params("symbol", symbol, "type", type, "date", date), callback, JsonObject.class);
  }

  public SNBFRequest<HSF10ShareHolderChange> getF10ShareHolderChange(String symbol, HttpCallback<HSF10ShareHolderChange> callback) {
    // One HSF10ShareHolderChange.
    return get("/f10/share_holder_change", params("symbol", symbol), callback, HSF10ShareHolderChange.class);
  }

  public SNBFRequest<JsonObject> getF10ShareHolders(String symbol, String stockType, HttpCallback<JsonObject> callback) {
    // stockType dropped when null.
    return get("/f10/share_holders", params("symbol", symbol, "stock_type", stockType), callback, JsonObject.class);
  }

  public SNBFRequest<HKF10CompanyLeaders> getHKF10CompanyLeaders(String symbol, HttpCallback<HKF10CompanyLeaders> callback) {
    // One HKF10CompanyLeaders.
    return get("/hkf10/company_leaders", params("symbol", symbol), callback, HKF10CompanyLeaders.class);
  }

  public SNBFRequest<JsonObject> getMainIndicator(String symbol, String marketType, HttpCallback<JsonObject> callback) {
    // marketType dropped when null.
    return get("/main/indicator", params("symbol", symbol, "market_type", marketType), callback, JsonObject.class);
  }

  public SNBFRequest<HSF10ShareHolderChange> getShareHolderChanges(String symbol, HttpCallback<HSF10ShareHolderChange> callback) {
    // Same result type as getF10ShareHolderChange, on another path.
    return get("/share/holder_changes", params("symbol", symbol), callback, HSF10ShareHolderChange.class);
  }

  public SNBFRequest<JsonObject> getShareHolderNumbers(String symbol, String symbolType, HttpCallback<JsonObject> callback) {
    // symbolType dropped when null.
    return get("/share/holder_numbers", params("symbol", symbol, "symbol_type", symbolType), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getShareHolders(String symbol, Integer type, Long reportTimeStamp, HttpCallback<JsonObject> callback) {
    // type and reportTimeStamp are boxed, so either may be null and left out.
    return get("/share/holders", params("symbol", symbol, "type", type, "report_time_stamp", reportTimeStamp), callback, JsonObject.class);
  }

  public SNBFRequest<ShareHoldingBean> getShareHolding(String symbol, long timestamp, int count, HttpCallback<ShareHoldingBean> callback) {
    // timestamp and count always sent.
    return get("/share/holding", params("symbol", symbol, "timestamp", timestamp, "count", count), callback, ShareHoldingBean.class);
  }

  public SNBFRequest<ShortSellingBean> getShortSelling(String symbol, String type, long timestamp, int count, HttpCallback<ShortSellingBean> callback) {
    // type dropped when null; timestamp and count always go.
    return get("/short/selling", params("symbol", symbol, "type", type, "timestamp", timestamp, "count", count), callback, ShortSellingBean.class);
  }

  public SNBFRequest<ShortSellingBean> getShortSellingData(String symbol, String type, long timestamp, int count, HttpCallback<ShortSellingBean> callback) {
    return getShortSelling(symbol, type, timestamp, count, callback);
  }

  public SNBFRequest<ShortSellingBean> fetchShortSelling(String symbol, String type, long timestamp, int count, HttpCallback<ShortSellingBean> callback) {
    // getShortSellingData and fetchShortSelling both forward to getShortSelling.
    return getShortSelling(symbol, type, timestamp, count, callback);
  }

  public SNBFRequest<ArrayList<User>> getStockActiveUsers(String symbol, int page, int count, HttpCallback<ArrayList<User>> callback) {
    // page and count always sent.
    return get("/stock/active_users", params("symbol", symbol, "page", page, "count", count), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<StockFollowersBean> getStockFollowers(String symbol, int page, int count, HttpCallback<StockFollowersBean> callback) {
    // Unlike the user list calls, this reads the whole reply into StockFollowersBean.
    return get("/stock/followers", params("symbol", symbol, "page", page, "count", count), callback, StockFollowersBean.class);
  }

  public SNBFRequest<ArrayList<StockReportEarning>> getStockReportEarnings(String symbol, HttpCallback<ArrayList<StockReportEarning>> callback) {
    // Gson builds a list of StockReportEarning.
    return get("/stock/report_earnings", params("symbol", symbol), callback, new TypeToken<ArrayList<StockReportEarning>>() {}.getType());
  }

  public SNBFRequest<ArrayList<StockReportRate>> getStockReportRates(String symbol, HttpCallback<ArrayList<StockReportRate>> callback) {
    // Gson builds a list of StockReportRate.
    return get("/stock/report_rates", params("symbol", symbol), callback, new TypeToken<ArrayList<StockReportRate>>() {}.getType());
  }

  public SNBFRequest<ArrayList<StockReport>> getStockReports(String symbol, int page, HttpCallback<ArrayList<StockReport>> callback) {
    // page always sent.
    return get("/stock/reports", params("symbol", symbol, "page", page), callback, new TypeToken<ArrayList<StockReport>>() {}.getType());
  }

  public SNBFRequest<USF10Dividend> getUSF10Dividend(String symbol, int page, int count, HttpCallback<USF10Dividend> callback) {
    // page and count always sent.
    return get("/usf10/dividend", params("symbol", symbol, "page", page, "count", count), callback, USF10Dividend.class);
  }

  public SNBFRequest<USF10StockChange> getUSF10StockChange(String symbol, int page, int count, int type, long timestamp, HttpCallback<USF10StockChange> callback) {
    // timestamp is a long and always sent, 0 included.
    return get("/usf10/stock_change", params("symbol", symbol, "page", page, "count", count, "type", type, "timestamp", timestamp), callback, USF10StockChange.class);
  }

  public SNBFRequest<USF10ShareHolderChange> getUSShareHolderChange(String symbol, int type, HttpCallback<USF10ShareHolderChange> callback) {
    // type always sent.
    return get("/us/share_holder_change", params("symbol", symbol, "type", type), callback, USF10ShareHolderChange.class);
  }

  // ---- chat groups and messages ----

  public SNBFRequest<Boolean> applyToGroup(long groupId, String message, HttpCallback<Boolean> callback) {
    // message is dropped when null.
    return post("/chat/group_apply", params("group_id", groupId, "message", message), callback, Boolean.class);
  }

  public SNBFRequest<Boolean> deleteGroupApply(long id, HttpCallback<Boolean> callback) {
    // id always sent.
    return post("/chat/group_apply_delete", params("id", id), callback, Boolean.class);
  }

  public SNBFRequest<ArrayList<Apply>> fetchGroupApplies(int count, int page, HttpCallback<ArrayList<Apply>> callback) {
    // count and page always sent.
    return get("/chat/group_applies", params("count", count, "page", page), callback, new TypeToken<ArrayList<Apply>>() {}.getType());
  }

  public SNBFRequest<List<IMGroup>> fetchGroups(Long[] ids, HttpCallback<List<IMGroup>> callback) {
    // The boxed Long ids are joined: {1L, 2L} goes as "1,2"; a null element is written as "null".
    return get("/chat/groups", params("ids", ids), callback, new TypeToken<List<IMGroup>>() {}.getType());
  }

  public SNBFRequest<IMGroup> getGroupById(long groupId, HttpCallback<IMGroup> callback) {
    // One IMGroup.
    return get("/chat/group", params("group_id", groupId), callback, IMGroup.class);
  }

  public SNBFRequest<IMGroup> getGroup(long groupId, HttpCallback<IMGroup> callback) {
    // Same GET /chat/group.
    return getGroupById(groupId, callback);
  }

  public SNBFRequest<List<String>> getGroupMemberAvatars(long groupId, int count, HttpCallback<List<String>> callback) {
    // The reply is a list of strings built by Gson, not raw text.
    return get("/chat/group_member_avatars", params("group_id", groupId, "count", count), callback, new TypeToken<List<String>>() {}.getType());
  }

  public SNBFRequest<ArrayList<User>> getGroupMembers(long groupId, HttpCallback<ArrayList<User>> callback) {
    // Gson builds a list of User.
    return get("/chat/group_members", params("group_id", groupId), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  // A HostBoundRequest here, as the friendship group's renameGroup takes an HttpCallback of the same erasure.
  public SNBFRequest<IMGroup> renameGroup(long groupId, String name, HostBoundRequest<IMGroup> callback) {
    // post() takes an HttpCallback, so the HostBoundRequest passed in is one; the reply is an
    // IMGroup.
    return post("/chat/group_rename", params("group_id", groupId, "name", name), callback, IMGroup.class);
  }

  public SNBFRequest<PhotoUploadResult> uploadPhotoFromUrl(long toId, boolean toGroup, String msg, HttpCallback<PhotoUploadResult> callback) {
    // An ordinary form POST of to_id, to_group and msg; no HttpBody or file part is involved.
    return post("/chat/photo_from_url_upload", params("to_id", toId, "to_group", toGroup, "msg", msg), callback, PhotoUploadResult.class);
  }

  // ---- users and friendships ----

  public SNBFRequest<RequestResult> blacklist(long id, HttpCallback<RequestResult> callback) {
    // id always sent.
    return post("/user/blacklist", params("id", id), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> blockUser(long userId, HttpCallback<RequestResult> callback) {
    // userId always sent.
    return post("/user/block", params("user_id", userId), callback, RequestResult.class);
  }

  public SNBFRequest<FriendshipGroup> createFriendshipGroup(String name, HttpCallback<FriendshipGroup> callback) {
    // The new group is read back as a FriendshipGroup.
    return post("/friendship/group_create", params("name", name), callback, FriendshipGroup.class);
  }

  public SNBFRequest<List<FriendshipGroup>> fetchFriendshipGroups(long userId, HttpCallback<List<FriendshipGroup>> callback) {
    // user_id always sent.
    return get("/friendship/groups", params("user_id", userId), callback, new TypeToken<List<FriendshipGroup>>() {}.getType());
  }

  public SNBFRequest<List<FriendshipGroup>> getFriendshipGroups(long userId, HttpCallback<List<FriendshipGroup>> callback) {
    // Same GET /friendship/groups with user_id.
    return fetchFriendshipGroups(userId, callback);
  }

  public SNBFRequest<List<LinkedTreeMap<String, String>>> fetchFriendshipGroups(HttpCallback<List<LinkedTreeMap<String, String>>> callback) {
    // Same path as the overload above but with no user_id, and the reply stays Gson's
    // LinkedTreeMap string maps instead of FriendshipGroup objects.
    return get("/friendship/groups", params(), callback, new TypeToken<List<LinkedTreeMap<String, String>>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchUserGuideRecommend(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/user/guide_recommend", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchUserSettings(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/user/settings", params(), callback, JsonObject.class);
  }

  public SNBFRequest<List<User>> fetchUsers(Long[] uidList, HttpCallback<List<User>> callback) {
    // The Long[] uid_list is joined with commas; getUsers further down sends the same to /users
    // but wants an ArrayList.
    return get("/users", params("uid_list", uidList), callback, new TypeToken<List<User>>() {}.getType());
  }

  public SNBFRequest<List<User>> getUsersByIds(Long[] uidList, HttpCallback<List<User>> callback) {
    // Same GET /users.
    return fetchUsers(uidList, callback);
  }

  public SNBFRequest<User> fetchUser(String userId, HttpCallback<User> callback) {
    // userId is a string here; the long overloads below send it as decimal text under the same
    // key.
    return get("/user/show", params("user_id", userId), callback, User.class);
  }

  public SNBFRequest<User> getUser(String userId, HttpCallback<User> callback) {
    // Same GET /user/show with a string id.
    return fetchUser(userId, callback);
  }

  public SNBFRequest<User> getUserById(String userId, HttpCallback<User> callback) {
    // Same GET /user/show with a string id.
    return fetchUser(userId, callback);
  }

  public SNBFRequest<User> fetchUser(long userId, String traceSource, HttpCallback<User> callback) {
    // traceSource is dropped when null, which makes it the same request as fetchUser(long).
    return get("/user/show", params("user_id", userId, "trace_source", traceSource), callback, User.class);
  }

  public SNBFRequest<User> getUserById(long userId, String traceSource, HttpCallback<User> callback) {
    // Same GET /user/show with trace_source.
    return fetchUser(userId, traceSource, callback);
  }

  public SNBFRequest<User> fetchUser(long userId, HttpCallback<User> callback) {
    // Only user_id is sent.
    return get("/user/show", params("user_id", userId), callback, User.class);
  }

  public SNBFRequest<User> getUserInfo(long userId, HttpCallback<User> callback) {
    return fetchUser(userId, callback);
  }

  public SNBFRequest<User> fetchUserInfo(long userId, HttpCallback<User> callback) {
    // getUserInfo and fetchUserInfo both forward to fetchUser(long).
    return fetchUser(userId, callback);
  }

  public SNBFRequest<RequestResult> followRecommendedUser(long userId, String recExtraMsg, HttpCallback<RequestResult> callback) {
    // recExtraMsg dropped when null.
    return post("/recommended/user_follow", params("user_id", userId, "rec_extra_msg", recExtraMsg), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> followTopic(long id, HttpCallback<RequestResult> callback) {
    // id always sent.
    return post("/topic/follow", params("id", id), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> followUsers(Long[] userIds, HttpCallback<RequestResult> callback) {
    // user_ids is joined with commas.
    return post("/users/follow", params("user_ids", userIds), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> followUser(String userId, int source, HttpCallback<RequestResult> callback) {
    // source always goes as an int.
    return post("/user/follow", params("user_id", userId, "source", source), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> followUser(long userId, HttpCallback<RequestResult> callback) {
    // No source value here, unlike the String overload.
    return post("/user/follow", params("user_id", userId), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> getFollowMap(long userId, HttpCallback<JsonObject> callback) {
    // userId always sent.
    return get("/follow/map", params("user_id", userId), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<User>> getFollowers(long userId, HttpCallback<ArrayList<User>> callback) {
    // Gson builds a list of User.
    return get("/user/followers", params("user_id", userId), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<FriendshipGroup> getFriendshipGroup(String shortName, HttpCallback<FriendshipGroup> callback) {
    // shortName dropped when null.
    return get("/friendship/group", params("short_name", shortName), callback, FriendshipGroup.class);
  }

  public SNBFRequest<JsonObject> getGroupsByIds(int type, List<String> ids, HttpCallback<JsonObject> callback) {
    // The ids list is joined; type always goes.
    return get("/groups/by_ids", params("type", type, "ids", ids), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<User>> getIndustryUsers(int industryId, int count, int page, HttpCallback<ArrayList<User>> callback) {
    // The three ints always go.
    return get("/industry/users", params("industry_id", industryId, "count", count, "page", page), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<ArrayList<SimplePrivateFund>> getPrivateFunds(long userId, HttpCallback<ArrayList<SimplePrivateFund>> callback) {
    // Gson builds a list of SimplePrivateFund.
    return get("/private/funds", params("user_id", userId), callback, new TypeToken<ArrayList<SimplePrivateFund>>() {}.getType());
  }

  public SNBFRequest<ArrayList<IndustryOfUser>> getRecommendIndustries(HttpCallback<ArrayList<IndustryOfUser>> callback) {
    // No values.
    return get("/recommend/industries", params(), callback, new TypeToken<ArrayList<IndustryOfUser>>() {}.getType());
  }

  public SNBFRequest<JsonObject> getRecommendUserGroups(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/recommend/user_groups", params(), callback, JsonObject.class);
  }

  public SNBFRequest<List<RecommendUserByStock>> getRecommendUsersByStock(String stockCode, HttpCallback<List<RecommendUserByStock>> callback) {
    // stockCode dropped when null.
    return get("/recommend/users_by_stock", params("stock_code", stockCode), callback, new TypeToken<List<RecommendUserByStock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<User>> getRecommendUsers(int type, int count, int page, HttpCallback<ArrayList<User>> callback) {
    // The three ints always go.
    return get("/recommend/users", params("type", type, "count", count, "page", page), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<ArrayList<User>> getRecommendedUsers(int count, int page, HttpCallback<ArrayList<User>> callback) {
    // Note the path /recommended/users, apart from /recommend/users above.
    return get("/recommended/users", params("count", count, "page", page), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<UserTimeline> getStatuses(long userId, int statusType, int count, int page, HttpCallback<UserTimeline> callback) {
    // This overload pages by page number; the one below uses since_id and max_id instead.
    return get("/statuses", params("user_id", userId, "status_type", statusType, "count", count, "page", page), callback, UserTimeline.class);
  }

  public SNBFRequest<UserTimeline> getStatuses(long userId, int statusType, long sinceId, long maxId, int count, HttpCallback<UserTimeline> callback) {
    // sinceId and maxId are longs and always sent, 0 included.
    return get("/statuses", params("user_id", userId, "status_type", statusType, "since_id", sinceId, "max_id", maxId, "count", count), callback, UserTimeline.class);
  }

  public SNBFRequest<ArrayList<User>> getSuggestedUsers(int offset, int count, HttpCallback<ArrayList<User>> callback) {
    // offset and count always sent.
    return get("/suggested/users", params("offset", offset, "count", count), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<JsonObject> getUserAmount(String userId, HttpCallback<JsonObject> callback) {
    // userId dropped when null.
    return get("/user/amount", params("user_id", userId), callback, JsonObject.class);
  }

  public SNBFRequest<User> getUserByDomain(String domain, HttpCallback<User> callback) {
    // domain dropped when null.
    return get("/user/by_domain", params("domain", domain), callback, User.class);
  }

  public SNBFRequest<ArrayList<IndustryOfUser>> getUserIndustries(HttpCallback<ArrayList<IndustryOfUser>> callback) {
    // No values.
    return get("/user/industries", params(), callback, new TypeToken<ArrayList<IndustryOfUser>>() {}.getType());
  }

  public SNBFRequest<UserTimeline> getUserTimeline(long userId, int statusType, int count, int page, String traceSource, HttpCallback<UserTimeline> callback) {
    // traceSource dropped when null.
    return get("/user/timeline", params("user_id", userId, "status_type", statusType, "count", count, "page", page, "trace_source", traceSource), callback, UserTimeline.class);
  }

  public SNBFRequest<ArrayList<User>> getUsersByType(int type, int page, String source, HttpCallback<ArrayList<User>> callback) {
    // source dropped when null.
    return get("/users/by_type", params("type", type, "page", page, "source", source), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<ArrayList<User>> getUsers(Long[] uidList, HttpCallback<ArrayList<User>> callback) {
    // Same request as fetchUsers, but the callback type is ArrayList.
    return get("/users", params("uid_list", uidList), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<RequestResult> removeGroup(long id, HttpCallback<RequestResult> callback) {
    // id always sent.
    return post("/group/remove", params("id", id), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> renameGroup(long id, String newName, HttpCallback<RequestResult> callback) {
    // Not the chat renameGroup above: this posts to /group/rename and takes a plain HttpCallback.
    return post("/group/rename", params("id", id, "new_name", newName), callback, RequestResult.class);
  }

  public SNBFRequest<Boolean> requestUserInfo(long id, HttpCallback<Boolean> callback) {
    // The reply is read as a Boolean by Gson.
    return get("/user/info", params("id", id), callback, Boolean.class);
  }

  public SNBFRequest<RequestResult> setUserGroups(long userId, List<Integer> groupIds, HttpCallback<RequestResult> callback) {
    // The Integer list is joined: [3, 4] goes as "3,4".
    return post("/user/groups_set", params("user_id", userId, "group_ids", groupIds), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> unblockUser(long userId, HttpCallback<RequestResult> callback) {
    // userId always sent.
    return post("/user/unblock", params("user_id", userId), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> unfollowTopic(long id, HttpCallback<RequestResult> callback) {
    // id always sent.
    return post("/topic/unfollow", params("id", id), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> unfollowUser(String userId, HttpCallback<RequestResult> callback) {
    // A null userId sends an empty form.
    return post("/user/unfollow", params("user_id", userId), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> unfollowUser(long userId, HttpCallback<RequestResult> callback) {
    // The long overload sends the same key as the String one, as decimal text.
    return post("/user/unfollow", params("user_id", userId), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updateGroups(String[] userIds, String[] groupNames, int category, HttpCallback<RequestResult> callback) {
    // Both arrays are joined on their own.
    return post("/groups/update", params("user_ids", userIds, "group_names", groupNames, "category", category), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updateGroup(int category, String userIds, String[] groupNames, HttpCallback<RequestResult> callback) {
    // userIds is one string here, sent unchanged, while groupNames is still joined; same path as
    // updateGroups.
    return post("/groups/update", params("category", category, "user_ids", userIds, "group_names", groupNames), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updateUserSettings(String[] serverKey, String[] values, HttpCallback<RequestResult> callback) {
    // serverKey and values are joined separately; nothing here checks that both arrays have the
    // same length.
    return post("/user/settings_update", params("server_key", serverKey, "values", values), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> updateSettings(String[] serverKey, String[] values, HttpCallback<RequestResult> callback) {
    // Same POST /user/settings_update.
    return updateUserSettings(serverKey, values, callback);
  }

  // ---- statuses, comments and timelines ----

  public SNBFRequest<Comment> answerPaidMention(long statusId, long replyCommentId, String text, String targetType, boolean answer, boolean cancel, HttpCallback<Comment> callback) {
    // answer and cancel are always sent as "true" or "false".
    return post("/paid/mention_answer", params("status_id", statusId, "reply_comment_id", replyCommentId, "text", text, "target_type", targetType, "answer", answer, "cancel", cancel), callback, Comment.class);
  }

  public SNBFRequest<JsonObject> cancelPromotion(int type, HttpCallback<JsonObject> callback) {
    // type always sent.
    return post("/promotion/cancel", params("type", type), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> checkCommentPermission(long statusId, HttpCallback<JsonObject> callback) {
    // statusId always sent.
    return get("/comment/permission_check", params("status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> closeAdPromotion(long userId, String type, String pageId, long promotionId, HttpCallback<JsonObject> callback) {
    // type and pageId dropped when null.
    return post("/ad/promotion_close", params("user_id", userId, "type", type, "page_id", pageId, "promotion_id", promotionId), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> closeBannerAd(long userId, String type, String pageId, long promotionId, HttpCallback<JsonObject> callback) {
    // Same POST /ad/promotion_close.
    return closeAdPromotion(userId, type, pageId, promotionId, callback);
  }

  public SNBFRequest<RequestResult> deleteComment(long id, HttpCallback<RequestResult> callback) {
    // id always sent.
    return post("/comment/delete", params("id", id), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> deleteStatus(long statusId, HttpCallback<RequestResult> callback) {
    // statusId always sent.
    return post("/status/delete", params("status_id", statusId), callback, RequestResult.class);
  }

  public SNBFRequest<Boolean> dislikeAd(long adId, HttpCallback<Boolean> callback) {
    // The reply is read as a Boolean.
    return post("/ad/dislike", params("ad_id", adId), callback, Boolean.class);
  }

  public SNBFRequest<Boolean> dislikeStatus(long timelineId, int strategyId, long statusId, String symbol, String id, HttpCallback<Boolean> callback) {
    // symbol and id are strings dropped when null; the three numbers always go.
    return post("/status/dislike", params("timeline_id", timelineId, "strategy_id", strategyId, "status_id", statusId, "symbol", symbol, "id", id), callback, Boolean.class);
  }

  public SNBFRequest<JsonObject> dismissAd(long adId, String key, HttpCallback<JsonObject> callback) {
    // key dropped when null.
    return post("/ad/dismiss", params("ad_id", adId, "key", key), callback, JsonObject.class);
  }

  public SNBFRequest<Boolean> dismissTip(String tipId, HttpCallback<Boolean> callback) {
    // tipId dropped when null.
    return post("/tip/dismiss", params("tip_id", tipId), callback, Boolean.class);
  }

  public SNBFRequest<Boolean> closeTip(String tipId, HttpCallback<Boolean> callback) {
    // Same POST /tip/dismiss.
    return dismissTip(tipId, callback);
  }

  public SNBFRequest<Boolean> dispenseOffer(long statusId, long commentId, long amount, HttpCallback<Boolean> callback) {
    // amount is a long and goes as whole-number text.
    return post("/offer/dispense", params("status_id", statusId, "comment_id", commentId, "amount", amount), callback, Boolean.class);
  }

  public SNBFRequest<Status> favoriteStatus(long statusId, HttpCallback<Status> callback) {
    // The status is read back as a Status.
    return post("/status/favorite", params("status_id", statusId), callback, Status.class);
  }

  public SNBFRequest<Status> addFavorite(long statusId, HttpCallback<Status> callback) {
    // Same POST /status/favorite.
    return favoriteStatus(statusId, callback);
  }

  public SNBFRequest<Long> fetchOfferAmount(long statusId, HttpCallback<Long> callback) {
    // The amount is read as a Long.
    return get("/offer/amount", params("status_id", statusId), callback, Long.class);
  }

  public SNBFRequest<ArrayList<Comment>> fetchPostedComments(long maxId, long minId, int count, HttpCallback<ArrayList<Comment>> callback) {
    // maxId and minId are always sent, 0 included.
    return get("/posted/comments", params("max_id", maxId, "min_id", minId, "count", count), callback, new TypeToken<ArrayList<Comment>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchPublicTimelineConfig(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/public/timeline_config", params(), callback, JsonObject.class);
  }

  public SNBFRequest<ArrayList<Comment>> fetchReceivedComments(long maxId, long minId, int count, HttpCallback<ArrayList<Comment>> callback) {
    // Same three values as fetchPostedComments, on /received/comments.
    return get("/received/comments", params("max_id", maxId, "min_id", minId, "count", count), callback, new TypeToken<ArrayList<Comment>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchRecommendCard(long id, HttpCallback<JsonObject> callback) {
    // id always sent.
    return get("/recommend/card", params("id", id), callback, JsonObject.class);
  }

  public SNBFRequest<ShareContent> fetchShareContent(int type, long id, HttpCallback<ShareContent> callback) {
    // Three overloads share /share/content; this one sends only type and id.
    return get("/share/content", params("type", type, "id", id), callback, ShareContent.class);
  }

  public SNBFRequest<JsonObject> getAds(String positions, String types, HttpCallback<JsonObject> callback) {
    // positions and types are prebuilt strings, not joined here.
    return get("/ads", params("positions", positions, "types", types), callback, JsonObject.class);
  }

  public SNBFRequest<PagedList<BonusReceiver>> getBonusReceivers(long statusId, int page, int count, HttpCallback<PagedList<BonusReceiver>> callback) {
    // A PagedList of BonusReceiver through the TypeToken.
    return get("/bonus/receivers", params("status_id", statusId, "page", page, "count", count), callback, new TypeToken<PagedList<BonusReceiver>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> getBonusStatuses(long currentUserId, long sinceId, long maxId, long count, HttpCallback<ArrayList<Status>> callback) {
    // count here is a long.
    return get("/bonus/statuses", params("current_user_id", currentUserId, "since_id", sinceId, "max_id", maxId, "count", count), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<Bonus> getBonus(long statusId, HttpCallback<Bonus> callback) {
    // One Bonus object.
    return get("/bonus", params("status_id", statusId), callback, Bonus.class);
  }

  public SNBFRequest<JsonObject> getCommentConfig(long statusId, HttpCallback<JsonObject> callback) {
    // statusId always sent.
    return get("/comment/config", params("status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<PagedList<Comment>> getCommentReplies(long commentId, int count, int page, int sortType, HttpCallback<PagedList<Comment>> callback) {
    // The four numbers always go.
    return get("/comment/replies", params("comment_id", commentId, "count", count, "page", page, "sort_type", sortType), callback, new TypeToken<PagedList<Comment>>() {}.getType());
  }

  public SNBFRequest<PagedIdList<Comment>> getCommentsById(long statusId, long sinceId, long maxId, int count, int sortType, HttpCallback<PagedIdList<Comment>> callback) {
    // Read as a PagedIdList that uses since_id and max_id, unlike the page-based
    // getCommentsByPage.
    return get("/comments/by_id", params("status_id", statusId, "since_id", sinceId, "max_id", maxId, "count", count, "sort_type", sortType), callback, new TypeToken<PagedIdList<Comment>>() {}.getType());
  }

  public SNBFRequest<PagedList<Comment>> getCommentsByPage(long statusId, long count, int page, boolean asc, HttpCallback<PagedList<Comment>> callback) {
    // count is a long here, and asc always goes as "true" or "false".
    return get("/comments/by_page", params("status_id", statusId, "count", count, "page", page, "asc", asc), callback, new TypeToken<PagedList<Comment>>() {}.getType());
  }

  public SNBFRequest<Comment> getComment(long commentId, HttpCallback<Comment> callback) {
    // One Comment.
    return get("/comment", params("comment_id", commentId), callback, Comment.class);
  }

  public SNBFRequest<Boolean> getFavoriteState(long statusId, HttpCallback<Boolean> callback) {
    // The state is read as a Boolean.
    return get("/status/favorite_state", params("status_id", statusId), callback, Boolean.class);
  }

  public SNBFRequest<ArrayList<Status>> getFavoriteStatuses(long userId, int page, int count, HttpCallback<ArrayList<Status>> callback) {
    // Built like the paged-group lists near the top, with the key "statuses", bypassing parser().
    return client().get("/favorite/statuses", params("user_id", userId, "page", page, "count", count), callback, new PagedGroupParser("statuses", new TypeToken<ArrayList<Status>>() {}.getType()));
  }

  public SNBFRequest<ArrayList<Status>> fetchFavorites(long userId, int page, int count, HttpCallback<ArrayList<Status>> callback) {
    // Same GET /favorite/statuses.
    return getFavoriteStatuses(userId, page, count, callback);
  }

  public SNBFRequest<ArrayList<Status>> getHomeTimeline(String source, long sinceId, long maxId, int count, long categoryId, int type, boolean newVersion, int discussIndex, HttpCallback<ArrayList<Status>> callback) {
    // Eight values, all but source primitives and therefore always sent.
    return get("/home/timeline", params("source", source, "since_id", sinceId, "max_id", maxId, "count", count, "category_id", categoryId, "type", type, "new_version", newVersion, "discuss_index", discussIndex), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<PagedList<Comment>> getHotComments(long statusId, int page, int count, HttpCallback<PagedList<Comment>> callback) {
    // page and count always sent.
    return get("/comments/hot", params("status_id", statusId, "page", page, "count", count), callback, new TypeToken<PagedList<Comment>>() {}.getType());
  }

  public SNBFRequest<ArrayList<LikeReceive>> getLikeReceives(int type, long maxId, int count, HttpCallback<ArrayList<LikeReceive>> callback) {
    // Overload choice: this one takes (int type, long maxId, int count), the other (long sinceId,
    // int type, int count); a call with three int arguments matches neither more closely and does
    // not compile, so the place of the long argument selects the variant.
    return get("/like/receives", params("type", type, "max_id", maxId, "count", count), callback, new TypeToken<ArrayList<LikeReceive>>() {}.getType());
  }

  public SNBFRequest<ArrayList<LikeReceive>> getLikeReceives(long sinceId, int type, int count, HttpCallback<ArrayList<LikeReceive>> callback) {
    // Sends since_id instead of max_id.
    return get("/like/receives", params("since_id", sinceId, "type", type, "count", count), callback, new TypeToken<ArrayList<LikeReceive>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> getMentionStatuses(long maxId, int count, HttpCallback<ArrayList<Status>> callback) {
    // maxId always sent.
    return get("/statuses/mentions", params("max_id", maxId, "count", count), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<PagedList<PublicTimelineStatus>> getOriginalTimeline(long originalId, int page, int count, HttpCallback<PagedList<PublicTimelineStatus>> callback) {
    // A PagedList of PublicTimelineStatus.
    return get("/original/timeline", params("original_id", originalId, "page", page, "count", count), callback, new TypeToken<PagedList<PublicTimelineStatus>>() {}.getType());
  }

  public SNBFRequest<Original> getOriginal(long originalId, HttpCallback<Original> callback) {
    // One Original.
    return get("/original", params("original_id", originalId), callback, Original.class);
  }

  public SNBFRequest<Integer> getPaidCash(HttpCallback<Integer> callback) {
    // The cash is read as an Integer.
    return get("/paid/cash", params(), callback, Integer.class);
  }

  public SNBFRequest<PagedIdList<Comment>> getPaidComments(int requestType, long sinceId, long maxId, int count, HttpCallback<PagedIdList<Comment>> callback) {
    // The four numbers always go.
    return get("/paid/comments", params("request_type", requestType, "since_id", sinceId, "max_id", maxId, "count", count), callback, new TypeToken<PagedIdList<Comment>>() {}.getType());
  }

  public SNBFRequest<PagedIdList<Status>> getPaidStatuses(int requestType, long sinceId, long maxId, int count, HttpCallback<PagedIdList<Status>> callback) {
    // Same shape as getPaidComments, read as statuses.
    return get("/paid/statuses", params("request_type", requestType, "since_id", sinceId, "max_id", maxId, "count", count), callback, new TypeToken<PagedIdList<Status>>() {}.getType());
  }

  public SNBFRequest<PublicTimelineHot> getPublicTimelineHot(long tagId, HttpCallback<PublicTimelineHot> callback) {
    // tagId always sent.
    return get("/public/timeline_hot", params("tag_id", tagId), callback, PublicTimelineHot.class);
  }

  public SNBFRequest<PublicTimelineHot> getHotSpot(long tagId, HttpCallback<PublicTimelineHot> callback) {
    // Same GET /public/timeline_hot.
    return getPublicTimelineHot(tagId, callback);
  }

  public SNBFRequest<PublicTimelineList> getPublicTimeline(long sinceId, long maxId, int count, int category, String stockSymbol, long tagId, HttpCallback<PublicTimelineList> callback) {
    // stockSymbol is dropped when null; all numeric values always go.
    return get("/public/timeline", params("since_id", sinceId, "max_id", maxId, "count", count, "category", category, "stock_symbol", stockSymbol, "tag_id", tagId), callback, PublicTimelineList.class);
  }

  public SNBFRequest<PublicTimelineList> getTimelineList(long sinceId, long maxId, int count, int category, String stockSymbol, long tagId, HttpCallback<PublicTimelineList> callback) {
    // Same GET /public/timeline.
    return getPublicTimeline(sinceId, maxId, count, category, stockSymbol, tagId, callback);
  }

  public SNBFRequest<PagedIdList<Status>> getReadHistory(long sinceId, long maxId, int count, HttpCallback<PagedIdList<Status>> callback) {
    // The three numbers always go.
    return get("/read/history", params("since_id", sinceId, "max_id", maxId, "count", count), callback, new TypeToken<PagedIdList<Status>>() {}.getType());
  }

  public SNBFRequest<PagedList<RewardCash>> getRewardCashList(long statusId, int count, int page, HttpCallback<PagedList<RewardCash>> callback) {
    // A PagedList of RewardCash.
    return get("/reward/cash_list", params("status_id", statusId, "count", count, "page", page), callback, new TypeToken<PagedList<RewardCash>>() {}.getType());
  }

  public SNBFRequest<ShareContent> getShareContent(int type, String screenName, long id, HttpCallback<ShareContent> callback) {
    // This overload adds screen_name to type and id.
    return get("/share/content", params("type", type, "screen_name", screenName, "id", id), callback, ShareContent.class);
  }

  public SNBFRequest<ShareContent> getShareContent(int type, long id, long topicId, String topicTitle, HttpCallback<ShareContent> callback) {
    // This one adds topic_id and topic_title instead.
    return get("/share/content", params("type", type, "id", id, "topic_id", topicId, "topic_title", topicTitle), callback, ShareContent.class);
  }

  public SNBFRequest<JsonObject> getSpecialDetail(long specialId, HttpCallback<JsonObject> callback) {
    // specialId always sent.
    return get("/special/detail", params("special_id", specialId), callback, JsonObject.class);
  }

  public SNBFRequest<PagedList<Status>> getSpecialStatuses(long specialId, int page, int count, HttpCallback<PagedList<Status>> callback) {
    // A PagedList of Status.
    return get("/special/statuses", params("special_id", specialId, "page", page, "count", count), callback, new TypeToken<PagedList<Status>>() {}.getType());
  }

  public SNBFRequest<Status> getStatus(long statusId, boolean full, String content, HttpCallback<Status> callback) {
    // full always goes; content is dropped when null.
    return get("/status/show", params("status_id", statusId, "full", full, "content", content), callback, Status.class);
  }

  public SNBFRequest<Status> getStatus(long statusId, boolean full, String content, String mentions, HttpCallback<Status> callback) {
    // Adds mentions; getStatusDetail forwards to this form.
    return get("/status/show", params("status_id", statusId, "full", full, "content", content, "mentions", mentions), callback, Status.class);
  }

  public SNBFRequest<Status> getStatusDetail(long statusId, boolean full, String content, String mentions, HttpCallback<Status> callback) {
    // Same GET /status/show with mentions.
    return getStatus(statusId, full, content, mentions, callback);
  }

  public SNBFRequest<ArrayList<Status>> getTodayTopics(int page, int count, String source, HttpCallback<ArrayList<Status>> callback) {
    // source dropped when null.
    return get("/today/topics", params("page", page, "count", count, "source", source), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<ArrayList<TopicCategory>> getTopicCategories(HttpCallback<ArrayList<TopicCategory>> callback) {
    // No values.
    return get("/topic/categories", params(), callback, new TypeToken<ArrayList<TopicCategory>>() {}.getType());
  }

  public SNBFRequest<PagedList<TopicInfo>> getTopicInfos(int page, int count, String category, HttpCallback<PagedList<TopicInfo>> callback) {
    // category dropped when null.
    return get("/topic/infos", params("page", page, "count", count, "category", category), callback, new TypeToken<PagedList<TopicInfo>>() {}.getType());
  }

  public SNBFRequest<PagedList<TopicInfo>> fetchTopics(int page, int count, String category, HttpCallback<PagedList<TopicInfo>> callback) {
    // Same GET /topic/infos.
    return getTopicInfos(page, count, category, callback);
  }

  public SNBFRequest<PagedList<Topic>> getTopicPage(int page, int count, HttpCallback<PagedList<Topic>> callback) {
    // A PagedList of Topic.
    return get("/topic/page", params("page", page, "count", count), callback, new TypeToken<PagedList<Topic>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> getTopicStatuses(String topicTag, int page, String orderType, HttpCallback<ArrayList<Status>> callback) {
    // orderType dropped when null.
    return get("/topic/statuses", params("topic_tag", topicTag, "page", page, "order_type", orderType), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> getTopicTimeline(String tag, long sinceId, long maxId, int count, HttpCallback<ArrayList<Status>> callback) {
    // The type given is HomeTimelineStatusGroup.class rather than a TypeToken list, so Gson reads
    // the body as that class.
    return get("/topic/timeline", params("tag", tag, "since_id", sinceId, "max_id", maxId, "count", count), callback, com.sollenex.android.community.model.HomeTimelineStatusGroup.class);
  }

  public SNBFRequest<ArrayList<Status>> getTopicTopStatuses(String topicTag, int page, long maxId, int count, HttpCallback<ArrayList<Status>> callback) {
    // page, maxId and count always go.
    return get("/topic/top_statuses", params("topic_tag", topicTag, "page", page, "max_id", maxId, "count", count), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Topic>> getTopicsByCategory(int id, int page, int count, HttpCallback<ArrayList<Topic>> callback) {
    // id always sent.
    return get("/topics/by_category", params("id", id, "page", page, "count", count), callback, new TypeToken<ArrayList<Topic>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Topic>> getTopics(int page, int count, HttpCallback<ArrayList<Topic>> callback) {
    // page and count always sent.
    return get("/topics", params("page", page, "count", count), callback, new TypeToken<ArrayList<Topic>>() {}.getType());
  }

  public SNBFRequest<Topic> getTopic(String topicTag, HttpCallback<Topic> callback) {
    // One Topic.
    return get("/topic", params("topic_tag", topicTag), callback, Topic.class);
  }

  public SNBFRequest<RequestResult> likeComment(long commentId, HttpCallback<RequestResult> callback) {
    // commentId always sent.
    return post("/comment/like", params("comment_id", commentId), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> likeStatus(long statusId, HttpCallback<JsonObject> callback) {
    // statusId always sent.
    return post("/status/like", params("status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<RequestResult> pinComment(long commentId, HttpCallback<RequestResult> callback) {
    // commentId always sent.
    return post("/comment/pin", params("comment_id", commentId), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> pinStatus(int type, long statusId, HttpCallback<JsonObject> callback) {
    // type and statusId always sent.
    return post("/status/pin", params("type", type, "status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<Comment> postComment(long statusId, long replyCommentId, String text, boolean forward, HttpCallback<Comment> callback) {
    // replyCommentId is a primitive and always sent, 0 included; forward always goes.
    return post("/comment/post", params("status_id", statusId, "reply_comment_id", replyCommentId, "text", text, "forward", forward), callback, Comment.class);
  }

  public SNBFRequest<Status> postStatus(String title, String text, String source, String type, String symbol, HttpCallback<Status> callback) {
    // The shorter overload fixes isPrivate to false, so is_private is always sent as "false".
    return postStatus(title, text, source, type, symbol, false, callback);
  }

  public SNBFRequest<Status> postStatus(String title, String text, String source, String type, String symbol, boolean isPrivate, HttpCallback<Status> callback) {
    // The five strings are dropped when null.
    return post("/status/post", params("title", title, "text", text, "source", source, "type", type, "symbol", symbol, "is_private", isPrivate), callback, Status.class);
  }

  public SNBFRequest<JsonObject> promoteStatus(int type, long statusId, HttpCallback<JsonObject> callback) {
    // type and statusId always sent.
    return post("/status/promote", params("type", type, "status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> pushStatusToFans(long statusId, HttpCallback<JsonObject> callback) {
    // statusId always sent.
    return post("/status/to_fans_push", params("status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> pushToFans(long statusId, HttpCallback<JsonObject> callback) {
    // Same POST /status/to_fans_push.
    return pushStatusToFans(statusId, callback);
  }

  public SNBFRequest<JsonObject> reduceRecommendStatus(HttpCallback<JsonObject> callback) {
    // An empty form.
    return post("/recommend/status_reduce", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> reduceRecommend(HttpCallback<JsonObject> callback) {
    // Same POST /recommend/status_reduce.
    return reduceRecommendStatus(callback);
  }

  public SNBFRequest<JsonObject> reportHotStatusExposure(String identify, HttpCallback<JsonObject> callback) {
    // identify dropped when null.
    return post("/hot/status_exposure_report", params("identify", identify), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> reportSpam(long id, int type, int reason, String content, HttpCallback<JsonObject> callback) {
    // The two reportSpam overloads share /spam/report with different keys: this one sends id,
    // type, reason and content.
    return post("/spam/report", params("id", id, "type", type, "reason", reason, "content", content), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> reportSpam(long spamId, int spamType, int reason, String irrelevantSymbol, String etContent, HttpCallback<JsonObject> callback) {
    // This one sends spam_id, spam_type, reason, irrelevant_symbol and et_content; the argument
    // count picks the overload.
    return post("/spam/report", params("spam_id", spamId, "spam_type", spamType, "reason", reason, "irrelevant_symbol", irrelevantSymbol, "et_content", etContent), callback, JsonObject.class);
  }

  public SNBFRequest<Status> repostStatus(long statusId, String text, HttpCallback<Status> callback) {
    // text dropped when null.
    return post("/status/repost", params("status_id", statusId, "text", text), callback, Status.class);
  }

  public SNBFRequest<JsonObject> requestAd(long adId, long userId, HttpCallback<JsonObject> callback) {
    // adId and userId always sent.
    return get("/ad/show", params("ad_id", adId, "user_id", userId), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> requestCommentAction(long id, int type, HttpCallback<JsonObject> callback) {
    // id and type always sent.
    return post("/comment/action", params("id", id, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> setCommentConfig(long statusId, int config, HttpCallback<JsonObject> callback) {
    // config always sent.
    return post("/comment/config_set", params("status_id", statusId, "config", config), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> shareComment(long commentId, int type, HttpCallback<JsonObject> callback) {
    // type always sent.
    return post("/comment/share", params("comment_id", commentId, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> shareStatus(long statusId, int type, HttpCallback<JsonObject> callback) {
    // type always sent.
    return post("/status/share", params("status_id", statusId, "type", type), callback, JsonObject.class);
  }

  public SNBFRequest<Bonus> submitBonus(long statusId, boolean random, String challenge, String validate, String seccode, HttpCallback<Bonus> callback) {
    // random always goes; challenge, validate and seccode are dropped when null. This is not the
    // map-based submitBonus, which posts to /simulate/bonus_submit.
    return post("/bonus/submit", params("status_id", statusId, "random", random, "challenge", challenge, "validate", validate, "seccode", seccode), callback, Bonus.class);
  }

  public SNBFRequest<RequestResult> submitDonate(String[] keys, String[] values, HttpCallback<RequestResult> callback) {
    // keys and values are joined separately.
    return post("/donate/submit", params("keys", keys, "values", values), callback, RequestResult.class);
  }

  public SNBFRequest<Boolean> submitFeedback(String recId, String objectType, String objectId, HttpCallback<Boolean> callback) {
    // The three strings are dropped when null.
    return post("/feedback/submit", params("rec_id", recId, "object_type", objectType, "object_id", objectId), callback, Boolean.class);
  }

  public SNBFRequest<Status> unfavoriteStatus(long statusId, HttpCallback<Status> callback) {
    // The status is read back as a Status.
    return post("/status/unfavorite", params("status_id", statusId), callback, Status.class);
  }

  public SNBFRequest<Status> removeFavorite(long statusId, HttpCallback<Status> callback) {
    // Same POST /status/unfavorite.
    return unfavoriteStatus(statusId, callback);
  }

  public SNBFRequest<RequestResult> unlikeComment(long commentId, HttpCallback<RequestResult> callback) {
    // commentId always sent.
    return post("/comment/unlike", params("comment_id", commentId), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> unlikeStatus(long statusId, HttpCallback<JsonObject> callback) {
    // statusId always sent.
    return post("/status/unlike", params("status_id", statusId), callback, JsonObject.class);
  }

  public SNBFRequest<RequestResult> unpinComment(long commentId, HttpCallback<RequestResult> callback) {
    // commentId always sent.
    return post("/comment/unpin", params("comment_id", commentId), callback, RequestResult.class);
  }

  public SNBFRequest<JsonObject> unpinStatus(int type, HttpCallback<JsonObject> callback) {
    // Only type is sent; no status id.
    return post("/status/unpin", params("type", type), callback, JsonObject.class);
  }

  public SNBFRequest<Boolean> validateStatus(String content, String title, int publishType, int rewardAmount, HttpCallback<Boolean> callback) {
    // publishType and rewardAmount always go.
    return get("/status/validate", params("content", content, "title", title, "publish_type", publishType, "reward_amount", rewardAmount), callback, Boolean.class);
  }

  // ---- search ----

  public SNBFRequest<List<SearchHots>> fetchHotSearches(HttpCallback<List<SearchHots>> callback) {
    // No values.
    return get("/hot/searches", params(), callback, new TypeToken<List<SearchHots>>() {}.getType());
  }

  public SNBFRequest<List<SearchTodayHots>> fetchTodayHotSearches(HttpCallback<List<SearchTodayHots>> callback) {
    // No values.
    return get("/today/hot_searches", params(), callback, new TypeToken<List<SearchTodayHots>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Cube>> searchCubes(String keyword, int count, HttpCallback<ArrayList<Cube>> callback) {
    // This searchCubes sends keyword and count; the overload below adds page.
    return get("/cubes/search", params("keyword", keyword, "count", count), callback, new TypeToken<ArrayList<Cube>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Cube>> searchCubes(String keyword, int count, SNBFRequestListener<ArrayList<Cube>> callback) {
    // The listener is cast to HttpCallback to reach the overload above; a listener that is not
    // also an HttpCallback throws ClassCastException here.
    return searchCubes(keyword, count, (HttpCallback<ArrayList<Cube>>) callback);
  }

  public SNBFRequest<ArrayList<Cube>> searchCubes(String keyword, int page, int count, HttpCallback<ArrayList<Cube>> callback) {
    // page and count always sent.
    return get("/cubes/search", params("keyword", keyword, "page", page, "count", count), callback, new TypeToken<ArrayList<Cube>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Stock>> searchFunds(String keyword, int count, long userId, HttpCallback<ArrayList<Stock>> callback) {
    // userId always sent.
    return get("/funds/search", params("keyword", keyword, "count", count, "user_id", userId), callback, new TypeToken<ArrayList<Stock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Stock>> searchStockList(String query, int count, int page, int market, String type, long userId, HttpCallback<ArrayList<Stock>> callback) {
    // Six values; query and type are dropped when null.
    return get("/stock/list_search", params("query", query, "page", page, "count", count, "market", market, "type", type, "user_id", userId), callback, new TypeToken<ArrayList<Stock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Stock>> searchStocks(String keyword, int count, long userId, HttpCallback<ArrayList<Stock>> callback) {
    // The two searchStocks overloads share /stocks/search; the other adds page.
    return get("/stocks/search", params("keyword", keyword, "count", count, "user_id", userId), callback, new TypeToken<ArrayList<Stock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Stock>> searchStocks(String keyword, int page, int count, long userId, HttpCallback<ArrayList<Stock>> callback) {
    // page, count and userId always sent.
    return get("/stocks/search", params("keyword", keyword, "page", page, "count", count, "user_id", userId), callback, new TypeToken<ArrayList<Stock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Stock>> searchStock(String keyword, String marketType, String stockType, String orderType, int count, String accessToken, HttpCallback<ArrayList<Stock>> callback) {
    // accessToken is sent as an ordinary value named access_token.
    return get("/stock/search", params("keyword", keyword, "market_type", marketType, "stock_type", stockType, "order_type", orderType, "count", count, "access_token", accessToken), callback, new TypeToken<ArrayList<Stock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Stock>> searchStock(String keyword, int count, String accessToken, HttpCallback<ArrayList<Stock>> callback) {
    // count always sent.
    return get("/stock/search", params("keyword", keyword, "count", count, "access_token", accessToken), callback, new TypeToken<ArrayList<Stock>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> searchSymbolStatuses(String keyword, String symbol, String source, int page, int count, String sort, HttpCallback<ArrayList<Status>> callback) {
    // Like getTopicTimeline, this reads the body as HomeTimelineStatusGroup.
    return get("/symbol/statuses_search", params("keyword", keyword, "symbol", symbol, "source", source, "page", page, "count", count, "sort", sort), callback, com.sollenex.android.community.model.HomeTimelineStatusGroup.class);
  }

  public SNBFRequest<ArrayList<TacticProduct>> searchTactics(int page, int count, String keyword, HttpCallback<ArrayList<TacticProduct>> callback) {
    // page and count always sent.
    return get("/tactics/search", params("page", page, "count", count, "keyword", keyword), callback, new TypeToken<ArrayList<TacticProduct>>() {}.getType());
  }

  public SNBFRequest<List<SearchTopic>> searchTopics(String query, HttpCallback<List<SearchTopic>> callback) {
    // The two searchTopics share a name but not a path: this one sends query to /topics/search.
    return get("/topics/search", params("query", query), callback, new TypeToken<List<SearchTopic>>() {}.getType());
  }

  public SNBFRequest<ArrayList<TopicInfo>> searchTopics(int page, int count, String keyword, HttpCallback<ArrayList<TopicInfo>> callback) {
    // This one sends page and count to /topic/infos_search and returns TopicInfo.
    return get("/topic/infos_search", params("page", page, "count", count, "keyword", keyword), callback, new TypeToken<ArrayList<TopicInfo>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> searchUserStatusesBySymbol(String symbol, long userId, int page, int count, HttpCallback<ArrayList<Status>> callback) {
    // userId, page and count always sent.
    return get("/user/statuses_by_symbol_search", params("symbol", symbol, "user_id", userId, "page", page, "count", count), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<ArrayList<Status>> searchUserStatuses(String keyword, long userId, int page, int count, HttpCallback<ArrayList<Status>> callback) {
    // keyword dropped when null.
    return get("/user/statuses_search", params("keyword", keyword, "user_id", userId, "page", page, "count", count), callback, new TypeToken<ArrayList<Status>>() {}.getType());
  }

  public SNBFRequest<ArrayList<User>> searchUsers(String keyword, int page, int count, int gender, int province, int sort, int verified, HttpCallback<ArrayList<User>> callback) {
    // gender, province, sort and verified are ints and always sent, 0 included; the four-argument
    // form below leaves them out.
    return get("/users/search", params("keyword", keyword, "page", page, "count", count, "gender", gender, "province", province, "sort", sort, "verified", verified), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  public SNBFRequest<ArrayList<User>> searchUsers(String keyword, int page, int count, HttpCallback<ArrayList<User>> callback) {
    // Only keyword, page and count.
    return get("/users/search", params("keyword", keyword, "page", page, "count", count), callback, new TypeToken<ArrayList<User>>() {}.getType());
  }

  // ---- settings, configuration and uploads ----

  public SNBFRequest<JsonObject> checkConfigUpdate(String key, long lastUpdate, HttpCallback<JsonObject> callback) {
    // lastUpdate is a long, always sent.
    return get("/config/update_check", params("key", key, "last_update", lastUpdate), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getConfigUpdate(String key, long lastUpdate, HttpCallback<JsonObject> callback) {
    // Same GET /config/update_check.
    return checkConfigUpdate(key, lastUpdate, callback);
  }

  public SNBFRequest<JsonObject> fetchAlgorithmSettings(String userId, HttpCallback<JsonObject> callback) {
    // userId dropped when null.
    return get("/algorithm/settings", params("user_id", userId), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> fetchEnterButtons(long updated, HttpCallback<JsonObject> callback) {
    // updated always sent.
    return get("/enter/buttons", params("updated", updated), callback, JsonObject.class);
  }

  public SNBFRequest<List<LinkedTreeMap<String, String>>> fetchPropertySettings(String[] propertyKeys, HttpCallback<List<LinkedTreeMap<String, String>>> callback) {
    // The keys are joined with commas; each reply element is a Gson LinkedTreeMap of strings.
    return get("/property/settings", params("property_keys", propertyKeys), callback, new TypeToken<List<LinkedTreeMap<String, String>>>() {}.getType());
  }

  public SNBFRequest<JsonObject> fetchSwitches(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/switches", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getConfigs(String configKeys, String configUpdateTimes, HttpCallback<JsonObject> callback) {
    // configKeys and configUpdateTimes are prebuilt strings, sent unchanged.
    return get("/configs", params("config_keys", configKeys, "config_update_times", configUpdateTimes), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getConfig(HttpCallback<JsonObject> callback) {
    // No values.
    return get("/config", params(), callback, JsonObject.class);
  }

  public SNBFRequest<JsonObject> getDialogResources(String dialogResourceKey, String dialogResourceTimestamp, HttpCallback<JsonObject> callback) {
    // Both strings dropped when null.
    return get("/dialog/resources", params("dialog_resource_key", dialogResourceKey, "dialog_resource_timestamp", dialogResourceTimestamp), callback, JsonObject.class);
  }

  public SNBFRequest<RequestResult> requestResult(String type, HttpCallback<RequestResult> callback) {
    // type dropped when null.
    return get("/user/result", params("type", type), callback, RequestResult.class);
  }

  public SNBFRequest<RequestResult> requestTypedResult(String type, int count, HttpCallback<RequestResult> callback) {
    // count always sent.
    return get("/user/typed_result", params("type", type, "count", count), callback, RequestResult.class);
  }

  private SNBFClient client() {
    // Looked up on every call rather than kept in a field, so whatever client FoundationHttp holds
    // at that moment is used.
    return FoundationHttp.getInstance().getHttpClient();
  }

  private <T> SNBFRequest<T> get(String path, Map<String, String> params, HttpCallback<T> callback, Type type) {
    // The common GET: the map goes to the client unchanged and parser(type) decides how the body
    // becomes T.
    return client().get(path, params, callback, parser(type));
  }

  private <T> SNBFRequest<T> get(String path, Map<String, String> params, SNBFRequestPolicy policy, HttpCallback<T> callback, Type type) {
    // Same as the GET above but with a request policy; only the industry chart, list, plates and
    // rank-list calls use it.
    return client().get(path, params, policy, callback, parser(type));
  }

  private <T> SNBFRequest<T> post(String path, Map<String, String> params, HttpCallback<T> callback, Type type) {
    // The form POST counterpart of get; uploads bypass it and call client().upload with an
    // HttpBody.
    return client().post(path, params, callback, parser(type));
  }

  /**
   * A String result is the body as it came; any other type is read from the JSON body.
   */
  @SuppressWarnings("unchecked")
  private static <T> ResponseParser<T> parser(Type type) {
    // Compared by identity with String.class, so only callers passing that class get the raw body;
    // a TypeToken type never matches here.
    if (type == String.class) {
      // The body is cast, not parsed: fetchTradeKey and the two live-status calls receive it
      // through this unchecked cast.
      return body -> (T) body;
    }
    // Every other type, plain class or TypeToken type, is read by GsonParser.
    return new GsonParser<T>(type);
  }

  /**
   * Pairs of name and value; a null value is left out, arrays and collections go joined with
   * commas.
   */
  private static Map<String, String> params(Object... pairs) {
    Map<String, String> params = new HashMap<>();
    // Walks the arguments two at a time; i + 1 < length stops before an unpaired last name, so
    // params("a", 1, "b") yields only a=1.
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      Object value = pairs[i + 1];
      // Lists and other collections become arrays first, so both go through the one joining loop
      // below.
      if (value instanceof Collection) {
        value = ((Collection<?>) value).toArray();
      }
      // isArray covers primitive arrays such as long[] and int[] as well as object arrays.
      if (value != null && value.getClass().isArray()) {
        StringBuilder joined = new StringBuilder();
        // Array.get boxes primitive elements, so {7, 9, 12} becomes "7,9,12". Elements are not
        // escaped, a null element is written as "null", and an empty array gives an empty value
        // that is still sent.
        for (int j = 0; j < Array.getLength(value); j++) {
          joined.append(j > 0 ? "," : "").append(Array.get(value, j));
        }
        value = joined;
      }
      // Only a null value is skipped; false and 0 are sent. Boxed Integer or Long arguments that
      // are null therefore drop their key altogether.
      if (value != null) {
        // The name is cast to String, so a non-String name throws ClassCastException; a repeated
        // name keeps the later value. String.valueOf gives e.g. "true", "3" or "1.5".
        params.put((String) pairs[i], String.valueOf(value));
      }
    }
    return params;
  }

  /**
   * The plain fields of a query object, under their JSON names.
   */
  private static Map<String, String> beanParams(Object bean) {
    Map<String, String> params = new HashMap<>();
    // Gson builds a tree of the bean; getAsJsonObject throws IllegalStateException when the bean
    // does not serialize to an object, as with a null bean, which becomes JsonNull.
    for (Map.Entry<String, JsonElement> entry : GsonUtil.getGson().toJsonTree(bean).getAsJsonObject().entrySet()) {
      // Only primitives are kept: nested objects, arrays and JSON nulls are left out of the query.
      if (entry.getValue().isJsonPrimitive()) {
        // getAsString renders numbers and booleans as text, e.g. 10 as "10" and true as "true".
        params.put(entry.getKey(), entry.getValue().getAsString());
      }
    }
    return params;
  }
}
