/*
 * Renders one interview card in the public timeline list. The constructor inflates the layout,
 * binds the four view fields through ButterKnife and tags the root view with the holder so the
 * holder can be recovered from the view. bind then parses the item's JSON payload into an
 * Interview and fills the title, the HTML description and up to two author rows. It also installs
 * a click listener that opens the interview's URL and records an analytics event. Because holders
 * are reused, bind clears the author rows before adding new ones.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.User;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class InterviewHolder extends TimelineHolder {


    /**
     * Outer clickable area; bind attaches the click listener here rather than on itemView.
     */
    @BindView(R.id.interview_container)
    LinearLayout container;
    @BindView(R.id.interview_topic_title)
    TextView topicTitle;
    @BindView(R.id.interview_description)
    TextView description;
    /**
     * Holds the inflated author rows; emptied and refilled on every bind.
     */
    @BindView(R.id.interviewer_list)
    LinearLayout authorContainer;

    /**
     * Inflates without attaching to the parent so the list can add the view itself;
     * ButterKnife.bind must come after inflation because it looks the views up inside itemView.
     */
    public InterviewHolder(ViewGroup parent, LayoutInflater inflater) {
        this.itemView = inflater.inflate(R.layout.cmy_timeline_interview, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.INTERVIEW;
        this.itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        // The payload is a JSON string decoded with the shared Gson instance, and all text below
        // comes from this one object.
        final Interview interview = GsonUtil.getGson().fromJson(timeline.getData(), Interview.class);
        topicTitle.setText(interview.getTitle());
        // The one-argument setTextSize uses scaled-pixel units, unlike the description below,
        // which is set in dip.
        topicTitle.setTextSize(FontHelper.getFootnoteSize(position));
        description.setText(SNBHtmlUtil.toSpanned(interview.getDescription(), fragment.getContext(), true, FontHelper.getSmallBodySize(position)));
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getTinySize(position));
        // Removes rows left from the item this reused holder showed before; without it authors
        // would pile up across binds.
        authorContainer.removeAllViews();
        if (interview.getUsers() != null){
            // Caps rows at two: five users give maxSize 2, one user gives 1.
            final int maxSize = interview.getUsers().size() > 2 ? 2 : interview.getUsers().size();
            for (int i = 0; i< maxSize; i++){
                // Null entries are skipped but still count toward the cap, so users [null, A, B]
                // show only A.
                if (interview.getUsers().get(i) != null){
                    View authorView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cmy_public_timeline_author_item, authorContainer, false);
                    final User author = interview.getUsers().get(i);
                    // A user without a screen name still gets a row, which keeps the layout's
                    // default text.
                    if (author.getScreenName() != null){
                        ((TextView)authorView.findViewById(R.id.interview_author)).setText(author.getScreenName());
                    }
                    authorContainer.addView(authorView);
                }
            }

        }
        // The listener captures this bind's interview, so a click on a recycled holder opens the
        // item bound last.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open(UrlBuilder.build(interview.getUrl()), fragment.getContext());
                TrackEvent e = new TrackEvent(1100, 31);
                // Tracks the interview id under the "status_id" key after navigation has been
                // started.
                e.addProperty("status_id", String.valueOf(interview.getInterviewId()));
                EventTracker.track(e);
            }
        });
    }
}
