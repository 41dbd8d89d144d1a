/*
 * Holds a single timeline id as a long, set once by the constructor.
 */
package com.sollenex.android.publictimeline.ids;

public class TimelineId {
	private long timelineId;
	public TimelineId(long timelineId){
		this.timelineId = timelineId;
	}
	public long getTimelineId(){
		return timelineId;
	}
}
