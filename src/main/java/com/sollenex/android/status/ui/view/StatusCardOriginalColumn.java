/*
 * Renders an original-column card. bindCard parses the card's JSON data into an Original, fills
 * the title, the article and follower counts and the author avatar, and makes the card clickable.
 * A click opens OriginalColumnActivity with the author's user id, taken from the Original bound
 * most recently. When parsing gives no result, the card is made non-clickable instead.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;

import java.util.Locale;

public class StatusCardOriginalColumn extends FrameLayout {
    private WeakMessageHandler msgDispatcher;

    @BindView(R.id.original_column_title)
    TextView originalColumnTitle;

    @BindView(R.id.original_column_description)
    TextView originalColumnDescription;

    @BindView(R.id.original_author_profile)
    ImageView profileImage;

    /**
     * Holds the last parsed column. The click listener reads it at click time, and parseOriginal
     * ensures that its user is non-null.
     */
    private Original original;

    private View rootView;

    public StatusCardOriginalColumn(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardOriginalColumn(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardOriginalColumn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated without a parent and added at match-parent size. bind must come
        // after addView so the ids resolve among the children.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_original_column, null);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindCard(Card card) {
        // A null result removes the click listener and returns before any other view is touched.
        // A recycled card therefore keeps its earlier text and image.
        original = parseOriginal(card);
        if (original == null) {
            rootView.setOnClickListener(null);
            rootView.setClickable(false);
            return;
        }
        originalColumnTitle.setText(original.getTitle());
        // With 12 articles and 340 followers this reads "12篇文章，340人关注" (12 articles, 340
        // followers), formatted in the China locale.
        String description = String.format(Locale.CHINA, "%d篇文章，%d人关注", original.getTotal(), original.getUser().getFollowersCount());
        originalColumnDescription.setText(description);
        ImageLoader.getInstance().displayImage(this.original.getUser().getProfileDefaultImageUrl(), profileImage, StatusImageOptions.avatarOptions, new ImageCacheUtil.ImageLoadListener());
        rootView.setOnClickListener(clickListener);
    }

    /**
     * Returns null for empty or null data, and for JSON that yields no Original or one without a
     * user, so callers can call getUser() on any non-null result. The data is read into a
     * JsonObject first and then mapped to Original.
     */
    public Original parseOriginal(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject jsonObject = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
        Original original = GsonUtil.getGson().fromJson(jsonObject, Original.class);
        if (original == null || original.getUser() == null) {
            return null;
        }
        return original;
    }

    /**
     * The listener is attached only after a successful bind, so original and its user are present
     * when it fires.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), OriginalColumnActivity.class);
            intent.putExtra("extra_user_id", original.getUser().getUserId());
            getContext().startActivity(intent);
        }
    };

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
