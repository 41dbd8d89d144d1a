package org.apache.http;

/**
 * Stand-in for Apache HttpCore's Header, which android-all (API 35) no longer carries: an HTTP header.
 * The code only passes headers through, so none of its members are called.
 */
public interface Header {
}
