package com.zalrino.messageplatform.util;

public class Images {

	public enum ImageType {
		USER_PROFILE_IMAGE, POST_IMAGE, IM_PROFILE_IMAGE, IM_IMAGE;

		/**
		 * Returns a dynamic place holder that defines that all placeholders
		 * begin with { and end with }.
		 */
		public String getPlaceHolder() {
			// Yields e.g. "{POST_IMAGE}", so renaming a constant changes its placeholder.
			return "{" + this.name() + "}";
		}

		/**
		 * A constant added without its own branch gets an empty base.
		 */
		public String getUrlBase() {
			if (this.equals(USER_PROFILE_IMAGE)) {
				return "http://profile-img.example";
			} else if (this.equals(POST_IMAGE)) {
				return "http://post-img.example";
			} else if (this.equals(IM_PROFILE_IMAGE)) {
				return "http://chat-profile.example";
			} else if (this.equals(IM_IMAGE)) {
				return "http://chat.example";
			} else {
				return "";
			}
		}
	}
}
