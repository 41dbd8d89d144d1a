/*
 * Lists group join requests, one row per Apply showing the applicant's screen name. Each row is
 * built by BaseGroupAdapter's getView from the layout given in the constructor.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.message.model.Apply;

/**
 * 加群申请列表：每行是申请人的名字。
 */
public class GroupApplyAdapter extends BaseGroupAdapter<Apply> {

    private ApiService httpService;

    public GroupApplyAdapter(Context context) {
        super(context, R.layout.im_group_apply_item);
    }

    public void setHttpService(ApiService httpService) {
        this.httpService = httpService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class returns the row view for this position; only the name is filled in here.
        convertView = super.getView(position, convertView, parent);
        // position indexes getItems() directly, so it must lie within the item list.
        Apply apply = getItems().get(position);
        ((TextView) convertView.findViewById(R.id.screen_name)).setText(apply.getScreenName());
        return convertView;
    }

}
