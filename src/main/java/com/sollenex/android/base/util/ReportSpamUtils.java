/*
 * Shows a report-reason dialog for a piece of content and sends the chosen reason to the server
 * through ApiSession's HTTP client. The four showReport entry points all funnel into
 * showReportDialogFull. It builds the option list from the content type and the optional symbol
 * values, maps the tapped option to a numeric reason code and calls submitReport. Two options
 * instead open a detail screen or a web link. submitReportWithoutContent sends a fixed reason
 * without showing a dialog.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.ReportDisInfoActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class ReportSpamUtils {

	public static void showReportDialogWithContent(final Context context,
			final long id, final int type, String content) {
		showReportDialogFull(context, id, type, content, null);
	}

	public static void showTopicReportDialog(final Context context,
			final long id, final int type, String symbol) {

		showReportDialogFull(context, id, type, null, symbol);
	}

	public static void showReportDialogWithId(final Context context,
			final long id, final int type, long symbolId) {

		// The numeric id is passed as the symbolId text, so for type 0 it enables the
		// irrelevant-symbol option.
		showReportDialogFull(context, id, type, String.valueOf(symbolId), null);

	}

	public static void showReportDialog(final Context context, final long id,
			final int type) {		
		showReportDialogFull(context, id, type, null, null);
	}

	public static void showReportDialogFull(final Context context,
			final long targetId, final int type, final String symbolId,
			final String relatedSymbol) {

		// Anonymous users are sent to login only when guest access is neither enabled nor granted.
		// The cast means context must be an Activity in that case.
		if (UserSession.getInstance().isAnonymous() && !UserSession.isGuestAccessEnabled() && !UserSession.isGuestAccessGranted()) {
			UserSession.promptLogin((Activity) context);
			return;
		}

		context.getString(R.string.reportspam_other);
		final String ad = context.getString(R.string.reportspam_ad);
		final String sexy = context.getString(R.string.reportspam_sexy);
		final String politics = context.getString(R.string.reportspam_politics);
		final String irrelevantSymbol = context
				.getString(R.string.reportspam_irrelevant_stock);
		final String irrelevantTopic = context
				.getString(R.string.reportspam_irrelevant_topic);
		final String plagiarize = context
				.getString(R.string.reportspam_plagiarize);
		final String physicalAbuse = context
				.getString(R.string.reportspam_physical_abuse);
		final String tortComplaint = context
				.getString(R.string.reportspam_tort_complaint);
		final String disinformation = context
				.getString(R.string.reportspam_disinformation);

		// Options are added in display order. For type 0 with both symbol values set, the list is
		// ad, politics, physical abuse, sexy, irrelevant symbol, irrelevant topic, disinformation,
		// tort complaint.
		final List<String> options = new ArrayList<String>();
		options.add(ad);
		options.add(politics);

		// Plagiarism is offered for every type except 14, 15 and 0.
		if (type != 14
				&& type != 15
				&& type != 0) {
			options.add(plagiarize);
		}

		options.add(physicalAbuse);
		options.add(sexy);

		if (!TextUtils.isEmpty(symbolId)
				&& type == 0) {
			options.add(irrelevantSymbol);
		}
		
		if (!TextUtils.isEmpty(relatedSymbol)) {
			options.add(irrelevantTopic);
		}
		if (type == 0) {
			options.add(disinformation);
			options.add(tortComplaint);
		}

		new MaterialDialog.Builder(context)
				.title(R.string.reportspam).items(options)
				.itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						// The option is matched by its text against the strings captured above, so
						// two resource strings with identical text would both resolve to the
						// earlier branch.
						String selectedText = options.get(which);

						// Each reason maps to a fixed code: ad 1, sexy 2, politics 3, irrelevant
						// symbol 4, plagiarism 6, physical abuse 7, irrelevant topic 8.
						if (selectedText.equals(ad)) {
							submitReport(context, targetId, type,
									1, symbolId);
						} else if (selectedText.equals(politics)) {
							submitReport(context, targetId, type,
									3, symbolId);
						} else if (selectedText.equals(plagiarize)) {
							submitReport(context, targetId, type,
									6, symbolId);
						} else if (selectedText.equals(physicalAbuse)) {
							submitReport(context, targetId, type,
									7, symbolId);
						} else if (selectedText.equals(sexy)) {
							submitReport(context, targetId, type,
									2, symbolId);
						} else if (selectedText.equals(irrelevantSymbol)) {
							submitReport(context, targetId, type,
									4,
									symbolId);
						} else if (selectedText.equals(irrelevantTopic)) {
							// The topic option submits relatedSymbol in place of symbolId; reason
							// 8 makes submitReport send it as content.
							submitReport(context, targetId, type,
									8,
									relatedSymbol);
						} else if (selectedText.equals(tortComplaint)) {
							openTortReport(context);
						} else if (selectedText.equals(disinformation)) {
							openReportDetail(context, targetId, type, symbolId);
						}
					}

				}).show();
	}
	
	
	/**
	 * Hands id, type and symbolId to ReportDisInfoActivity instead of submitting from here.
	 */
	private static void openReportDetail(Context context, long targetId, int type, String symbolId) {
		Intent intent = new Intent(context, ReportDisInfoActivity.class);
		intent.putExtra(ReportDisInfoActivity.EXTRA_SPAM_ID, targetId);
		intent.putExtra(ReportDisInfoActivity.EXTRA_SPAM_TYPE, type);
		intent.putExtra(ReportDisInfoActivity.EXTRA_IRRELEVANT_SYMBOL, symbolId);
		context.startActivity(intent);
	}

	private static void openTortReport(Context context) {
		String link = ResourceUtils.getResources().getString(R.string.link_law_tortreport);
		UrlOpener.open(link, context);
	}

	public static void submitReport(final Context context, long id,
			final int type, int reason, String symbolId) {

		// Content is sent only for types 14 and 15 or for reasons 4 and 8. For example, type 0
		// with reason 1 sends null even when symbolId is set.
		String content = null;
		if (type == 14
				|| type == 15
				|| reason == 4
				|| reason == 8) {
			content = symbolId;
		}

		ApiSession.getHttpClient().reportSpam(id,
				type, reason, content, new HttpCallback<JsonObject>() {

					@Override
					public void onError(SNBFClientException reason) {
						ToastUtil.showError(reason, true);
					}

					@Override
					public void onSuccess(JsonObject value) {
						
						// Type 15 also sends a local broadcast, so receivers in this process can
						// react to the successful report.
						if(type == 15){
							ToastUtil.show(R.string.report_spam_and_block_user);
							Intent intent = new Intent("com.sollenex.android.intent.action.REPORT_SPAM_SUCCESS");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}else{
							ToastUtil.show(R.string.post_reportspam_success);
						}
						
					}
				});

	}
	
	/**
	 * Submits a fixed reason code with null content and no dialog. reportUser uses type 0 and
	 * reportComment uses type 1, both with reason 9.
	 */
	public static void submitReportWithoutContent(final Context context, long id, final int type, int reason_code) {
		ApiSession.getHttpClient().reportSpam(id,
				type, reason_code, null, new HttpCallback<JsonObject>() {

					@Override
					public void onSuccess(JsonObject value) {
						
					}

					@Override
					public void onError(SNBFClientException reason) {
						
					}

				});
	}
	
	public static void reportUser(final Context context, long id) {
		submitReportWithoutContent(context, id, 0, 9);
	}
	
	public static void reportComment(final Context context, long id) {
		submitReportWithoutContent(context, id, 1, 9);
	}

}
