/*
 * Holds an upload response with a top-level status and message plus a nested Data carrying its own
 * message, flag and result id; toString prints only the nested Data.
 */
package com.pingan.pavideo.main.bean;

public class UploadResultBean {

	public String status;
	public String message;

	public Data data;

	@Override
	public String toString() {
		return "UploadResultBean [Data=" + data + "]";

	}

	public class Data {
		public String message;
		public String flag;
		public String uploadResultId;

		@Override
		public String toString() {
			return "Data [message=" + message + ", flag=" + flag + ", uploadResultId=" + uploadResultId + "]";
		}
	}

}
