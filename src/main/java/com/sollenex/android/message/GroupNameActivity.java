/*
 * Lets the user rename a group. The group arrives as the "extra_org" parcelable, and its current
 * name fills the edit field. A themed done item in the options menu sends the rename request when
 * the text is not blank. On success the returned group is saved to TalkManager, handed back to the
 * caller under the same extra key with RESULT_OK, and announced by broadcast after the activity
 * finishes.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.BroadcastSender;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * 设置群名称
 */
public class GroupNameActivity extends BaseActivity {
    /**
     * Its text is checked trimmed but sent to the server untrimmed.
     */
    private EditText nameEdit;
    private IMGroup targetGroup;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_name);
        setTitle("修改群名");
        nameEdit = (EditText) findViewById(R.id.im_name_group_text);
        // The caller must supply an IMGroup under "extra_org"; its id addresses the rename request
        // and its name seeds the field.
        targetGroup = this.getIntent().getParcelableExtra("extra_org");
        nameEdit.setText(targetGroup.getName());
        // Selecting all on focus lets the first keystroke replace the whole old name.
        nameEdit.setSelectAllOnFocus(true);
        nameEdit.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected matches to trigger the rename.
        MenuItem doneBtn = menu.add(0, 1, 0, "done");
        doneBtn.setIcon(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_tool_check, this));
        MenuItemCompat.setShowAsAction(doneBtn, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Whitespace-only input such as "   " is silently ignored, but "  a " is sent with its
            // spaces, because the request uses the raw text.
            if (!nameEdit.getText().toString().trim().equals("")) { // 不允许为空
                // set group name through api

                ApiSession.getOrCreateInstance(); //get an instance of apiSession
                ApiService client = ApiSession.getHttpClient();
                client.renameGroup(targetGroup.getId(), nameEdit.getText().toString(), new HostBoundRequest<IMGroup>(this) {
                    @Override
                    public void onError(SNBFClientException ex) {
                        ToastUtil.showError(ex);
                    }

                    @Override
                    public void onSuccess(IMGroup group) {
                        // A null result leaves the activity open with nothing saved or returned.
                        if(group == null) return;
                        TalkManager.getInstance().saveGroup(group);
                        Intent data = new Intent();
                        // The same key as the incoming extra is used, so the caller reads the
                        // updated group back the way it passed it in.
                        data.putExtra("extra_org", group);
                        setResult(RESULT_OK, data);
                        finish();
                        // Receivers depend on this action string and the "extra_imgroup" key to
                        // pick up the renamed group.
                        BroadcastSender.sendParcelableBroadcast(getBaseContext(), "com.sollenex.android.action.updateIMGroup", "extra_imgroup", group);
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void applyTheme() {
        // Night mode sets the night style; otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
