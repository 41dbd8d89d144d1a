/*
 * Connects TopicSearchActivity's five view fields to the views in its layout and disconnects them
 * again. The constructor looks up each id in source and assigns it to the target's field, failing
 * at once if a view is missing or has a different type. unbind sets the same fields back to null
 * and drops the target, so the binding is single-use and a second unbind throws
 * IllegalStateException.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class TopicSearchActivity_ViewBinding implements Unbinder {
  private TopicSearchActivity target;

  @UiThread
  public TopicSearchActivity_ViewBinding(TopicSearchActivity target, View source) {
    this.target = target;

    // Lookups run in this order, so a missing view stops binding with the fields after it left
    // unset.
    target.topicCategoryContainer = Utils.findRequiredViewAsType(source, R.id.topic_category_container, "field 'topicCategoryContainer'", ScrollView.class);
    target.topicCategoryList = Utils.findRequiredViewAsType(source, R.id.topic_category_list, "field 'topicCategoryList'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.topic_list, "field 'listView'", ListView.class);
    target.topicContainer = Utils.findRequiredViewAsType(source, R.id.topic_container, "field 'topicContainer'", LinearLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicCategoryContainer = null;
    target.topicCategoryList = null;
    target.listView = null;
    target.topicContainer = null;
    target.searchView = null;
  }
}
