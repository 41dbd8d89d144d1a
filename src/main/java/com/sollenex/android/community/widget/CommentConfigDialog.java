/*
 * Fetches a status's current comment setting from the server, shows it as a single-choice list and
 * sends the chosen setting back. Callers start with fetchCommentConfig. Both its success and error
 * callbacks store a value in commentConfigValue and then open the dialog, so the dialog appears
 * either way. Server values and list positions differ only in that 2 and 3 are swapped, and
 * swapConfigValue converts between them in both directions.
 */
package com.sollenex.android.community.widget;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;

public class CommentConfigDialog {

	private BaseActivity activity;
	private long statusId;
	private int commentConfigValue;

	public CommentConfigDialog(BaseActivity activity, long statusId){
		this.activity = activity;
		this.statusId = statusId;
	}

	public void fetchCommentConfig(){
		ApiSession.getOrCreateInstance();
		ApiSession.getHttpClient().getCommentConfig(statusId, new HostBoundRequest<JsonObject>(activity) {
			@Override
			public void onErrorResponse(SNBFClientException e) {
				// On failure the dialog still opens, with value 0 (the first entry) preselected.
				commentConfigValue = 0;
				showConfigDialog();
			}

			@Override
			public void onResponse(JsonObject result) {
				// Reads the integer stored under "value" in the response.
				commentConfigValue = result.get("value").getAsInt();
				showConfigDialog();
			}
		});
	}


	private void showConfigDialog() {
		String[] commentConfigArray = activity.getResources().getStringArray(R.array.entries_comment_config);
		// The stored server value is turned into a list position for the preselection. The tapped
		// position is turned back into a server value before submitting. Returning true from
		// onSelection accepts the choice.
		new MaterialDialog.Builder(activity).
				title(R.string.comment_config).items(commentConfigArray).
				itemsCallbackSingleChoice(swapConfigValue(commentConfigValue), new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						submitConfig(swapConfigValue(position));
						return true;
					}
				}).show();
	}

	private void submitConfig(int config) {
		ApiSession.getOrCreateInstance();
		ApiSession.getHttpClient().setCommentConfig(statusId, config, new HostBoundRequest<JsonObject>(activity) {
			@Override
			public void onErrorResponse(SNBFClientException e) {
				// Errors are shown as a toast. Success only dismisses the activity's loading
				// dialog.
				ToastUtil.showException(e);
			}

			@Override
			public void onResponse(JsonObject result) {
				activity.dismissLoadingDialog();
			}
		});
	}

	/**
	 * swap 2, 3
	 */
	public int swapConfigValue(int commentConfig) {
		// The mapping is its own inverse: 2 gives 3 and 3 gives 2, while any other value, such as
		// 0, 1 or 4, passes through unchanged.
		if (commentConfig == 2) {
			return 3;
		}
		if (commentConfig == 3) {
			return 2;
		}
		return commentConfig;
	}
}
