/*
 * Binds PublicTimelineStatus articles held by BaseGroupAdapter to rows showing title, description,
 * publish time, read count and a private marker. getView uses the view-holder pattern: createView
 * inflates a row, fills an ArticleHolder and stores it as the row's tag, and recycled rows read it
 * back. Articles with mark 1 show a top tag, and their title is padded with leading spaces.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.User;

import java.util.Locale;

public class OriginalArticleAdapter extends BaseGroupAdapter<PublicTimelineStatus> {

	private Context context;
	private User user;

	public OriginalArticleAdapter(Context context, User user) {
		super(context);
		this.context = context;
		this.user = user;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ArticleHolder holder = null;
		if (convertView == null) {
			holder = new ArticleHolder();
			convertView = createView(parent, holder);
		} else {
			// Recycled rows come from createView, so their tag is an ArticleHolder.
			holder = (ArticleHolder) convertView.getTag();
		}

		PublicTimelineStatus article = (PublicTimelineStatus) getItem(position);
		holder.bind(article);

		return convertView;
	}

	private View createView(ViewGroup parent, ArticleHolder holder) {
		View view = LayoutInflater.from(context).inflate(R.layout.cmy_original_article_item, parent, false);
		holder.titleText = (TextView) view.findViewById(R.id.original_title);
		holder.descriptionText = (TextView) view.findViewById(R.id.original_description);
		holder.authorText = (TextView) view.findViewById(R.id.original_author);
		holder.viewCountText = (TextView) view.findViewById(R.id.original_view_count);
		holder.topTagText = (TextView) view.findViewById(R.id.top_tag);
		holder.privateIcon = (ImageView) view.findViewById(R.id.private_icon);

		view.setTag(holder);
		return view;
	}

	public class ArticleHolder {
		TextView titleText;
		TextView descriptionText;
		TextView authorText;
		TextView viewCountText;
		TextView topTagText;
		ImageView privateIcon;

		public void bind(PublicTimelineStatus article) {

			// Mark 1 shows the top tag, and a run of leading spaces shifts the title text to start
			// after that space.
			if (article.getMark() == 1) {
				topTagText.setVisibility(View.VISIBLE);
				CharSequence title = SNBHtmlUtil.toHtml(article.getTitle(), getContext(), false);
				CharSequence titleText1 = TextUtils.concat("            ", title);
				titleText.setText(titleText1);
			}
			else {
				topTagText.setVisibility(View.GONE);
				titleText.setText(SNBHtmlUtil.toHtml(article.getTitle(), getContext(), false));
			}
			descriptionText.setText(SNBHtmlUtil.toHtml(article.getDescription(), getContext(), false));
			// The publish line uses the relative time string from the article.
			authorText.setText(String.format(Locale.CHINA, "发布于%s", article.getTimeBefore()));

			String tempVieCount = String.valueOf(article.getViewCount());
			// Counts above 10000 are shown in units of ten thousand with one decimal. For example,
			// 12345 becomes "1.2万", while exactly 10000 stays "10000".
			if (article.getViewCount() > 10000) {
				tempVieCount = String.format(Locale.CHINA, "%.1f万", article.getViewCount() / 10000.0);
			}
			viewCountText.setText(String.format(Locale.CHINA, "%s阅读", tempVieCount));
			// The visibility is set in both branches, so recycled rows never keep the previous
			// article's icon state.
			if (article.isPrivate()) {
				privateIcon.setVisibility(View.VISIBLE);
			}
			else {
				privateIcon.setVisibility(View.GONE);
			}
		}
	}

}
