/*
 * drafts holds the list last read from DraftStore and the adapter is handed the same list, so
 * click positions index drafts. isEditMode decides what a tap does: toggle the draft's id in
 * selectedIds, or open the draft in PostStatusActivity and close. setEditMode switches the header
 * buttons and clears the selection; the back button, the back key and opening a draft all end
 * through finishWithCount.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.adapter.DraftAdapter;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.v2.base.api.DraftStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import butterknife.ButterKnife;

/**
 * The drafts saved by the editor. A tap opens a draft in the editor again; in manage mode taps
 * select drafts and the manage button deletes them. The caller gets the draft count back as
 * "draft_count".
 */
public class DraftBoxActivity extends BaseActivity {

    ListView listView;
    LinearLayout emptyLayout;
    TextView cancelEdit;
    TextView actionManage;
    View actionBack;

    /**
     * Read by item clicks and the manage button; changed here only through setEditMode.
     */
    public boolean isEditMode = false;
    /**
     * Ids of the drafts picked for deletion; cleared on every mode change.
     */
    public Set<Long> selectedIds = new HashSet<>();

    private DraftAdapter adapter;
    private List<Draft> drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            // The action bar is hidden, and the back, manage and cancel views take its place.
            getSupportActionBar().hide();
        }

        drafts = DraftStore.getInstance().getDrafts();
        adapter = new DraftAdapter(this, drafts, ImageCacheUtil.defaultOptions().build());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Draft draft = drafts.get(position);
                if (isEditMode) {
                    // remove returns false when the id was not selected, so one tap adds it and
                    // the next removes it.
                    if (!selectedIds.remove(draft.getId())) {
                        selectedIds.add(draft.getId());
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                Intent intent = new Intent(DraftBoxActivity.this, PostStatusActivity.class);
                intent.putExtra("extra_is_from_draft", true);
                intent.putExtra("extra_draft", draft);
                startActivity(intent);
                // The editor saves the draft again if it is left unsent.
                DraftStore.getInstance().deleteDraft(draft.getId());
                finishWithCount();
            }
        });
        actionManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    // Deletes each picked draft; with none picked this only leaves manage mode.
                    for (Long id : selectedIds) {
                        DraftStore.getInstance().deleteDraft(id);
                    }
                    setEditMode(false);
                    // Reloads after leaving manage mode so the list and the empty view match the
                    // store.
                    reload();
                } else {
                    setEditMode(true);
                }
            }
        });
        cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCount();
            }
        });
        // Sets the initial button visibility for browsing mode.
        setEditMode(false);
        updateEmpty();
    }

    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        selectedIds.clear();
        cancelEdit.setVisibility(editMode ? View.VISIBLE : View.GONE);
        actionBack.setVisibility(editMode ? View.GONE : View.VISIBLE);
        actionManage.setText(editMode ? R.string.draft_delete : R.string.draft_manage);
        adapter.notifyDataSetChanged();
    }

    private void reload() {
        drafts = DraftStore.getInstance().getDrafts();
        // The new list replaces drafts as well, so click positions index what the adapter shows.
        adapter.setDrafts(drafts);
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    private void updateEmpty() {
        // An empty store shows the empty layout and hides both the list and the manage button, so
        // manage mode cannot be entered with nothing to delete.
        boolean empty = drafts == null || drafts.isEmpty();
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        actionManage.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void finishWithCount() {
        Intent data = new Intent();
        // The store's count is read at exit, after any deletions, and narrowed to int.
        data.putExtra("draft_count", (int) DraftStore.getInstance().countDrafts());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key also returns the count instead of leaving with no result.
        finishWithCount();
    }
}
