/*
 * Turns a list of Draft records into rows of a draft box list. It reads the owning activity's
 * edit-mode flag and selectedIds set to decide how each row's selection checkbox looks. Each
 * draft's text is a JSON object whose draft_text, status_screen_name and status_text keys fill the
 * body and an optional quoted status. Its image name is a comma-separated list of file paths, and
 * the first one that exists on disk is loaded through the image loader. setDrafts only swaps the
 * backing list and sends no change notification.
 */
package com.sollenex.android.community.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.DraftBoxActivity;
import com.sollenex.android.community.model.Draft;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DraftAdapter extends BaseAdapter {
	private List<Draft> drafts = new ArrayList<>();

	private DraftBoxActivity activity;
	private DisplayImageOptions displayOptions;

	public DraftAdapter(DraftBoxActivity context, List<Draft> drafts, DisplayImageOptions displayOptions) {
		this.activity = context;
		this.drafts = drafts;
		this.displayOptions = displayOptions;
	}

	/**
	 * The checkbox is shown only in edit mode. A draft counts as selected when its id is in the
	 * activity's selectedIds; otherwise the unselected drawable follows the theme's night mode.
	 */
	private void updateCheckbox(long id, ImageView checkbox) {
		if (activity.isEditMode) {
			checkbox.setVisibility(View.VISIBLE);
			if (activity.selectedIds.contains(id)) {
				checkbox.setImageResource(R.drawable.draft_checkbox_selected);
			} else {
				checkbox.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.draft_checkbox_night : R.drawable.draft_checkbox);
			}
		} else {
			checkbox.setVisibility(View.GONE);
		}
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return drafts == null ? 0 : drafts.size();
	}

	public Object getItem(int position) {
		return drafts.get(position);
	}

	public long getItemId(int position) {
		return drafts.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup par) {
		if (convertView == null) {
			// Rows are recycled, so every optional part is reset below before it is bound.
			convertView = View.inflate(activity, R.layout.cmy_list_item_draft, null);
		}

		Draft draft = drafts.get(position);

		ImageView checkbox = (ImageView) convertView.findViewById(R.id.draft_checkbox);
		TextView draftCategory = (TextView) convertView.findViewById(R.id.draft_category);
		TextView draftTimestamp = (TextView) convertView.findViewById(R.id.draft_create_at);
		TextView draftText = (TextView) convertView.findViewById(R.id.draft_text);
		ImageView draftImage = (ImageView) convertView.findViewById(R.id.draft_image);
		View comment = convertView.findViewById(R.id.status_container);
		TextView screenName = (TextView) convertView.findViewById(R.id.status_screen_name);
		SnowBallTextView text = (SnowBallTextView) convertView.findViewById(R.id.status_text);

		updateCheckbox(draft.getId(), checkbox);
		// Optional parts are hidden first so that a parse failure inside the try block leaves them
		// hidden rather than showing a recycled row's old content.
		draftText.setVisibility(View.GONE);
		draftImage.setVisibility(View.GONE);
		comment.setVisibility(View.GONE);

		try {
			// Malformed JSON throws into the catch below. The title, timestamp and tag are still
			// set after it.
			JsonObject obj = GsonUtil.getGson().fromJson(draft.getText(), JsonObject.class);

			String actualDraftText = JsonParser2.getStringOrNull(obj, "draft_text");
			if (TextUtils.isEmpty(actualDraftText)) {
				draftText.setVisibility(View.GONE);
			} else {
				draftText.setVisibility(View.VISIBLE);
				draftText.setText(actualDraftText);
			}

			// Returns null when no listed path exists, which hides the image.
			String imageName = findExistingImagePath(draft.getImageName());
			if (TextUtils.isEmpty(imageName)) {
				draftImage.setVisibility(View.GONE);
			} else {
				draftImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
						.displayImage("file://" + imageName, draftImage, displayOptions);
			}

			final String screenNameStr = JsonParser2.getStringOrNull(obj, "status_screen_name");
			final String statusText = JsonParser2.getStringOrNull(obj, "status_text");
			// The quoted status is shown only when both the screen name and the text are
			// non-empty.
			if (TextUtils.isEmpty(screenNameStr) || TextUtils.isEmpty(statusText)) {
				comment.setVisibility(View.GONE);
			} else {
				comment.setVisibility(View.VISIBLE);
				// For example, a screen name x becomes "@x:".
				screenName.setText(String.format(Locale.CHINA, "@%s:", screenNameStr));
				text.setText(SNBHtmlUtil.toHtml(statusText, activity, false));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Titles with this prefix are rewritten on the Draft object itself, so the replaced title
		// stays on the model for later binds.
		if (draft.getTitle().startsWith("回复")) {
			draft.setTitle(activity.getString(R.string.comment));
		}

		draftCategory.setText(draft.getTitle());
		draftTimestamp.setText(DateUtil.formatDate(new Date(draft.getTimestamp())));
		// The bound draft is stored on the row view, where code holding the view can read it back.
		convertView.setTag(draft);
		return convertView;
	}

	/**
	 * Splits on commas and returns the first path whose file exists. For example, "a.jpg,b.jpg"
	 * where only b.jpg exists gives b.jpg. Null or empty input, or no existing file, gives null.
	 */
	private String findExistingImagePath(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}

		String[] paths = imagePath.split(",");
		for (String path : paths) {
			if (new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	public void setDrafts(List<Draft> drafts) {
		this.drafts = drafts;
	}

	/**
	 * An empty array means this list offers no autofill options.
	 */
	@Override
	public CharSequence[] getAutofillOptions() {
		return new CharSequence[0];
	}

}
