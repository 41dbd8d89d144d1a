/*
 * Parses dotted version strings into major, minor and patch numbers plus a suffix, then orders and
 * compares them. parse hands the text to the private constructor, which splits on dots and runs
 * each of the first three segments through parseSegment, collecting digits and leftover text in a
 * VersionPart. Ordering, equality and hashing use only the three numbers; toString returns the
 * original text.
 */
package com.zalrino.messageplatform.util;

/**
 * Version utility
 */
public final class Version implements Comparable {

	/**
	 * Major version
	 */
	private int major = 0;

	/**
	 * Minor version
	 */
	private int minor = 0;

	/**
	 * Patch version
	 */
	private int patch = 0;

	/**
	 * Suffix
	 */
	private String suffix;

	/**
	 * Full text
	 */
	private String text;

	@Override
	public int compareTo(Object right) {

		// A non-Version argument fails the cast with ClassCastException.
		return this.compareVersions((Version) right);
	}

	/**
	 * Ctor
	 */
	private Version(String text) {
		// check parameter
		if (CategoryFactory.isEmpty(text)) {
			throw new IllegalArgumentException("version");
		}

		// analyse major/minor/patch
		String[] segments = text.split("\\.");
		// A missing segment leaves its number at 0; each parsed segment replaces the suffix, so
		// "1.2.3-beta" yields patch 3 and suffix "-beta", while "1.2" leaves an empty suffix.
		if (segments.length > 0) {
			VersionPart part = new VersionPart();
			parseSegment(part, segments[0]);

			this.major = part.number;
			this.suffix = part.text.toString();
		}
		if (segments.length > 1) {
			VersionPart part = new VersionPart();
			parseSegment(part, segments[1]);

			this.minor = part.number;
			this.suffix = part.text.toString();
		}
		if (segments.length > 2) {
			VersionPart part = new VersionPart();
			parseSegment(part, segments[2]);

			this.patch = part.number;
			this.suffix = part.text.toString();
		}
		if (segments.length > 3) {
			// A fourth segment becomes the whole suffix, unparsed; any segments after it are
			// dropped.
			this.suffix = segments[3];
		}

		this.text = text;
	}

	/**
	 * @return the major
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * @return the minor
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * @return the patch
	 */
	public int getPatch() {
		return patch;
	}

	/**
	 * Check version relation
	 */
	public int compareVersions(Version right) {
		// Compares major, then minor, then patch, ignoring the suffix: 1.2.3 against 1.4.0 gives 2
		// - 4 = -2.
		if (this.major == right.getMajor()) {
			if (this.minor == right.getMinor()) {
				if (this.patch == right.getPatch()) {
					return 0;
				} else {
					return this.patch - right.getPatch();
				}
			} else {
				return this.minor - right.getMinor();
			}
		} else {
			return this.major - right.getMajor();
		}
	}

	/**
	 * Override Equals
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Version) {
			return this.compareVersions((Version) o) == 0;
		} else if (o instanceof String) {
			// A String matches only the exact original text, not its parsed numbers.
			return this.text.equals(o);
		} else {
			return false;
		}
	}

	/**
	 * Override hashCode
	 */
	@Override
	public int hashCode() {
		// Uses the same three numbers as compareVersions, so equal versions hash alike: 1.2.3
		// gives (31 + 2) * 31 + 3 = 1026.
		return (31 * this.major + this.minor) * 31 + this.patch;
	}

	/**
	 * Override toString
	 */
	@Override
	public String toString() {
		return this.text;
	}

	/**
	 * parse from string
	 */
	public final static Version parse(String text) {
		return new Version(text);
	}

	/**
	 * Parse segment: leading digits go to the number, the rest to the text
	 */
	private static void parseSegment(VersionPart segment, String section) {
		// parse value
		if (CategoryFactory.isNumeric(section)) {
			segment.number = Integer.parseInt(section);
		} else {
			// Digits count only until the first non-digit; from there every character goes to the
			// text, so "12ab3" gives 12 and "ab3", and a segment with no leading digit keeps 0.
			boolean prefix = true;
			for (int index = 0; index < section.length(); index++) {
				char current = section.charAt(index);
				if (prefix && Character.isDigit(current)) {
					segment.number *= 10;
					segment.number += Character.digit(current, 10);
				} else {
					segment.text.append(current);
					prefix = false;
				}
			}
		}
	}

	private class VersionPart {
		/**
		 * text
		 */
		public StringBuffer text = new StringBuffer();

		/**
		 * value
		 */
		public int number = 0;
	}
}
