/*
 * Abstract base for public timeline fragments: subclasses must refresh list data for a timeline id
 * and action, and handle hot tag taps.
 */
package com.sollenex.android.publictimeline.core;

import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.community.model.HotTag;

public abstract class PublicTimelineBaseFragment extends BaseFragment {

	public static final int EXTRA_BACK_DATA = 1;

	public static final int EXTRA_BACK_WEB_DATA = 2;

	public abstract void updateListData(long timelineId, String action);

	public abstract void onHotTagClick(HotTag hotTag);
}
