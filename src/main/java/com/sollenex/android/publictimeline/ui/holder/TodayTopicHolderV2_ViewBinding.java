/*
 * Butter Knife binding for TodayTopicHolderV2: the constructor finds the measuring text view, the
 * seven item layouts and the topic container in the inflated source and assigns them to the
 * holder's fields, and unbind sets them back to null. The holder's constructor reaches this class
 * through ButterKnife.bind after inflating.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase1;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase3;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase4;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase5;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase6;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase7;

// View 绑定工具
public class TodayTopicHolderV2_ViewBinding implements Unbinder {

    /**
     * The holder being bound, set to null on unbind so that a second call can be detected.
     */
    private TodayTopicHolderV2 target;

    // ViewHolder 和 视图的 绑定
    @UiThread
    public TodayTopicHolderV2_ViewBinding(TodayTopicHolderV2 target, View source) {
        // 创建的ViewHolder，包含了 视图
        this.target = target;

        // Required lookups throw, naming the field, when an id is missing or the view has another
        // type, so a mismatched layout fails as soon as the holder is created.
        target.textLineCountTest = Utils.findRequiredViewAsType(source, R.id.topic_text_line_count_test, "field 'textLineCountTest'", TextView.class);
        target.timeLineTopicItemCase1 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case1, "field 'timeLineTopicItemCase1'", TimeLineItemLayoutCase1.class);
        target.timeLineTopicItemCase2 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case2, "field 'timeLineTopicItemCase2'", TimeLineItemLayoutCase2.class);
        target.timeLineTopicItemCase3 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case3, "field 'timeLineTopicItemCase3'", TimeLineItemLayoutCase3.class);
        target.timeLineTopicItemCase4 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case4, "field 'timeLineTopicItemCase4'", TimeLineItemLayoutCase4.class);
        // Case 5 is the only optional lookup: it yields null when the id is absent, matching the
        // field's @Nullable mark.
        target.timeLineTopicItemCase5 = Utils.findOptionalViewAsType(source, R.id.time_line_topic_item_case5, "field 'timeLineTopicItemCase5'", TimeLineItemLayoutCase5.class);
        target.timeLineTopicItemCase6 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case6, "field 'timeLineTopicItemCase6'", TimeLineItemLayoutCase6.class);
        target.timeLineTopicItemCase7 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case7, "field 'timeLineTopicItemCase7'", TimeLineItemLayoutCase7.class);
        target.topicContainer = Utils.findRequiredViewAsType(source, R.id.today_topic_container, "field 'topicContainer'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TodayTopicHolderV2 target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so the check above fails on any later call.
        this.target = null;

        // Clearing the fields drops the holder's references to the views, so the views are no
        // longer held through it.
        target.textLineCountTest = null;
        target.timeLineTopicItemCase1 = null;
        target.timeLineTopicItemCase2 = null;
        target.timeLineTopicItemCase3 = null;
        target.timeLineTopicItemCase4 = null;
        target.timeLineTopicItemCase5 = null;
        target.timeLineTopicItemCase6 = null;
        target.timeLineTopicItemCase7 = null;
        target.topicContainer = null;
    }
}
