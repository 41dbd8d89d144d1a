/*
 * Carries one call's RTCP statistics, tagged with its sdkcallid, as four groups of audio and video
 * integers: bitrate, loss rate, delay and jitter. The groups are inner non-static classes, so each
 * instance must be created through an enclosing report, for example report.new Bitrate().
 */
package com.pingan.pavideo.main.bean;

/**
 * @desp rtcp report data of a call
 */

public class RTCPReportDataBean {

	public int sdkcallid;//sdk callid
	public Bitrate bitrate;
	public Lossrate lossrate;
	public Delay delay;
	public Jitter jitter;
	@Override
	public String toString() {
		// Only bitrate and lossrate appear in this text; sdkcallid, delay and jitter are not
		// printed.
		return "RTCPReportDataBean [bitrate=" + bitrate + ", lossrate=" + lossrate + "]";
	}
	public class Bitrate{
		public int bitrate_aud_recv;
		public int bitrate_aud_send;
		public int bitrate_vid_recv;
		public int bitrate_vid_send;
		@Override
		public String toString() {
			return "Bitrate [bitrate_aud_recv=" + bitrate_aud_recv + ", bitrate_aud_send=" + bitrate_aud_send + ", bitrate_vid_recv=" + bitrate_vid_recv + ", bitrate_vid_send=" + bitrate_vid_send + "]";
		}
	}

	public class Lossrate{
		public int lossrate_aud;
		public int lossrate_vid;
		@Override
		public String toString() {
			return "Lossrate [lossrate_aud=" + lossrate_aud + ", lossrate_vid=" + lossrate_vid + "]";
		}

	}

	public class Delay{
		public int delay_aud;
		public int delay_vid;
		@Override
		public String toString() {
			// In the log text the delay values appear under the lossrate_aud and lossrate_vid
			// labels.
			return "Delay [lossrate_aud=" + delay_aud + ", lossrate_vid=" + delay_vid + "]";
		}

	}

	public class Jitter{
		public int jitter_aud;
		public int jitter_vid;
		@Override
		public String toString() {
			return "Jitter [lossrate_aud=" + jitter_aud + ", lossrate_vid=" + jitter_vid + "]";
		}

	}
}
