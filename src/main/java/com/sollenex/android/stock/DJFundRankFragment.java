/*
 * Shows a fund ranking page as an expandable list with one group per fund type, filled by two
 * levels of requests. First getFilter fetches the filter configuration for this page's type.
 * refreshHeader then issues one getItems request per type model and sets those models as the
 * adapter's groups. Each item reply stores its rows under the group's name in the adapter and
 * notifies it, and an observer re-expands the first group on every change. Pull-to-refresh repeats
 * the whole chain. Every request goes through the static djRequest helper, which turns a JSON
 * parameter object into string form fields.
 */
package com.sollenex.android.stock;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.model.fund.RankFilterConf;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.stock.adapter.RankExpandableAdapter;
import com.sollenex.android.stock.view.UpdateHolderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DJFundRankFragment extends BaseFragment implements PageVisibleCallback {

  static final String ARG_PAGE_TITLE = "arg_page_title";
  static final String TYPE = "type";
  final String TAG = "fund";
  String mType;
  PullToRefreshExpandableListView mPullToRefreshView;
  RankExpandableAdapter mAdapter = null;

  /**
   * Stores the type and title in the arguments bundle, so they can be read again in onCreate and
   * later by getArguments.
   */
  public static DJFundRankFragment newInstance(String type, String pageTitle) {
    DJFundRankFragment fragment = new DJFundRankFragment();

    Bundle args = new Bundle();
    args.putString(TYPE, type);
    args.putString(ARG_PAGE_TITLE, pageTitle);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes the fragment was built by newInstance; the type read here is sent as the "type"
    // parameter of the filter request.
    mType = getArguments().getString(TYPE);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // 更新操作
    UpdateHolderView updateHolderView = (UpdateHolderView) getView().findViewById(R.id.update_holder);
    updateHolderView.bind(getActivity(), "market", 2);

    mPullToRefreshView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
    mPullToRefreshView.setVerticalScrollBarEnabled(false);
    // The padding header is added before setAdapter below, which header views on older ListView
    // versions require.
    addListTopPadding();

    mAdapter = new RankExpandableAdapter(this.getActivity());
    ExpandableListView expandableListView = mPullToRefreshView.getRefreshableView();
    expandableListView.setGroupIndicator(null);
    expandableListView.setAdapter(mAdapter);

    // Registered before any data arrives, so the very first item reply already expands group 0.
    handleExpandState();

    mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getFilter();
      }
    });

    getFilter();
  }


  void getFilter() {

    JsonObject param = new JsonObject();
    param.addProperty("type", mType);

    // A reply that requests no items ends the refresh indicator here; otherwise the item responses
    // in getItems call onRefreshComplete.
    djRequest("/v3/filter/conf", "get", param, new RequestCallback() {
      @Override
      public void onSuccess(JsonElement e) {
        if (e.isJsonObject()) {
          JsonObject jo = e.getAsJsonObject();
          if (jo.has("result_code") && jo.get("result_code").getAsInt() == 0) {
            //成功后处理
            JsonObject data = jo.get("data").getAsJsonObject();
            RankFilterConf filterConf = GsonUtil.getGson().fromJson(data, RankFilterConf.class);
            refreshHeader(filterConf);
            return;
          }
        }
        mPullToRefreshView.onRefreshComplete();
      }

      @Override
      public void onFailure() {
        Logger2.debug(TAG, "  faild ");
        mPullToRefreshView.onRefreshComplete();
      }
    }, (BaseActivity) this.getActivity());

  }

  void getItems(final String groupName, String type) {

    JsonObject param = new JsonObject();
    // Requests only the first page of 5 items, ordered by "td", for one type key taken from the
    // filter configuration.
    param.addProperty("page", String.valueOf(1));
    param.addProperty("size", String.valueOf(5));
    param.addProperty("type", type);
    param.addProperty("order_by", "td");

    djRequest("/v3/filter/fund", "get", param, new RequestCallback() {
      @Override
      public void onSuccess(JsonElement e) {
        // Called on every item reply, so the refresh indicator stops as soon as the first group
        // answers, not when all have answered.
        mPullToRefreshView.onRefreshComplete();
        if (e.isJsonObject()) {
          JsonObject jo = e.getAsJsonObject();
          if (jo.has("result_code") && jo.get("result_code").getAsInt() == 0) {
            //成功后处理
            JsonObject data = jo.get("data").getAsJsonObject();
            // Puts a marker item with f_type "title" at index 0, so each group list holds a title
            // row followed by up to 5 fetched items, for example 6 entries when the page is full.
            List<RankItem> values = GsonUtil.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<RankItem>>() {
            }.getType());
            RankItem item = new RankItem();
            item.f_type = "title";
            values.add(0, item);
            // Items are keyed by group name, so two type models with the same name share one entry
            // and the later reply replaces the earlier one.
            mAdapter.itemsByGroup.put(groupName, values);
            mAdapter.notifyDataSetChanged();
          }
        }
      }

      @Override
      public void onFailure() {
        Logger2.debug(TAG, "  faild ");
        mPullToRefreshView.onRefreshComplete();
      }
    }, (BaseActivity) this.getActivity());
  }

  /**
   * For N type models this starts N parallel item requests and then hands the same N models to the
   * adapter as groups. A missing or empty configuration sends no item requests, so it stops the
   * refresh indicator itself.
   */
  void refreshHeader(RankFilterConf filterConf) {

    List<RankFilterConf.TypeModel> models = new ArrayList<>();

    if (filterConf != null && filterConf.typeModel != null && filterConf.typeModel.length > 0) {
      for (RankFilterConf.TypeModel model : filterConf.typeModel) {
        models.add(model);
        getItems(model.name, model.k);
      }

      mAdapter.setGroups(models);
    } else {
      mPullToRefreshView.onRefreshComplete();
    }
  }

  /**
   * Adds a 10dp spacer above the list, colored with the theme's background attribute so it blends
   * in both day and night themes.
   */
  private void addListTopPadding() {
    final View topView = new View(getContext());
    topView.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT,
        (int) DensityUtil.dpToPx(getContext(), 10)));
    topView.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color,
        getActivity()));
    final ExpandableListView listView = mPullToRefreshView.getRefreshableView();
    listView.addHeaderView(topView);
  }

  /**
   * 数据变化时展开第一组
   */
  private void handleExpandState() {
    final ExpandableListView listView = mPullToRefreshView.getRefreshableView();
    mAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        super.onChanged();

        // Runs on every notifyDataSetChanged, so each arriving group reply re-expands the first
        // group.
        listView.expandGroup(0);
      }

      @Override
      public void onInvalidated() {
        super.onInvalidated();

      }
    });
  }

  private String getPageTypeForRecordExpand() {
    String expandType = String.valueOf(4);
    if (getArguments() != null && getArguments().containsKey(ARG_PAGE_TITLE)) {
      expandType = getArguments().getString(ARG_PAGE_TITLE) + expandType;
    }
    return expandType;
  }

  @Override
  public void onPageVisible() {
    Logger2.debug(TAG, "  onPageVisible  : ");
  }

  public void onTabReselected() {
    Logger2.debug(TAG, "  onTabReselected  : ");
  }

  public interface RequestCallback {

    void onSuccess(JsonElement e);

    void onFailure();
  }

  /**
   * Resolves the path to an absolute URL and flattens param into a string map. A primitive value
   * such as 5 becomes "5", and any other element becomes its JSON text. The callback may be null.
   * It receives the raw JsonElement on success and gets no error detail on failure.
   */
  public static void djRequest(String path, String method, JsonObject param, RequestCallback callback, BaseActivity
      baseActivity) {

    String absPath = DjRequestUtil.toAbsoluteUrl(path);

    HashMap<String, String> hMap = new HashMap<String, String>();
    if (param != null && !param.isJsonNull()) {
      for (Map.Entry<String, JsonElement> entry : param.entrySet()) {
        if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
          hMap.put(entry.getKey(), entry.getValue().getAsString());
        } else {
          hMap.put(entry.getKey(), GsonUtil.getGson().toJson(entry.getValue()));
        }
      }
    }
    Map<String, String> headers = DjRequestUtil.buildHeaders();

    // Bound to the given activity; the callback is only reached through these two overrides.
    HostBoundRequest<JsonElement> request = new HostBoundRequest<JsonElement>(baseActivity) {
      @Override
      public void onFailure(SNBFClientException exception) {
        String errorMessage = exception.toString();
        if (exception instanceof SNBFNetworkException) {
          errorMessage = "网络出错，请检查后再试";
        }
        if (errorMessage != null && errorMessage.indexOf("404 Not Found") != -1) {
        }

        if (callback != null) {
          callback.onFailure();
        }
      }

      @Override
      public void onSuccess(JsonElement data) {
        //成功后处理
        if (callback != null) {
          callback.onSuccess(data);
        }
      }
    };

    // Makes sure the session exists before its shared HTTP client is used.
    ApiSession.getOrCreateInstance();
    ApiSession.getHttpClient().request(absPath, method, hMap, headers, request);
  }
}
