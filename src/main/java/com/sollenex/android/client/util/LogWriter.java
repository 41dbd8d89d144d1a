package com.sollenex.android.client.util;

/**
 * Takes one line for each finished request of a request queue.
 */
public interface LogWriter {
  void write(String line);
}
