/*
 * Emits one line per round of a hop-by-hop probe to a host, stopping at the first round whose ping
 * succeeds or after maxCount rounds. Each round runs the system ping with the round number as its
 * -t value and waits up to two seconds on a helper thread. It reports the responding address and
 * elapsed time, or stars on timeout or error.
 */
package com.sollenex.android.base.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;

public class PingUtil {

  public static rx.Observable<String> ping(final String ip, final int maxCount) {
    return rx.Observable.create(new rx.Observable.OnSubscribe() {
      @Override
      public void call(Object o) {
        pingSequence((Subscriber<? super String>) o);
    }

      public void pingSequence(Subscriber<? super String> subscriber) {

        // Rounds are numbered from 1; with maxCount 0 or less only onCompleted is emitted.
        for (int i = 1; i <= maxCount; i++) {
          try {
            long start = System.currentTimeMillis();
            // pass arguments separately so the host cannot add further ping options
            Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-t", String.valueOf(i), ip});
            PingThread pingThread = new PingThread(p);
            pingThread.start();
            // A helper thread waits on the process so the round is bounded at 2000 ms; if it is
            // still alive, cancel interrupts it and its run method destroys the process.
            pingThread.join(2000);
            if (pingThread.isAlive()) {
              pingThread.cancel();
              subscriber.onNext(String.format("%2d ******", i));
            } else {
              String result = readStream(p.getInputStream());
              subscriber.onNext(String.format("%2d %s %dms", i, extractIp(result), System.currentTimeMillis() - start));
              // Exit value 0 means this round reached the host, so later rounds are skipped.
              if (p.exitValue() == 0) {
                break;
              }
            }
          } catch (Throwable throwable) {
            throwable.printStackTrace();
            subscriber.onNext(String.format("%d **************", i));
          }
        }
        subscriber.onCompleted();
      }
    });
  }

  private static String readStream(InputStream is) throws IOException {
    if (is == null) {
      return "";
    }
    BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
    StringBuilder sb = new StringBuilder();
    String line;
    try {
      // Lines are joined without separators, which is enough for the single-address match.
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } finally {
      br.close();
    }
    return sb.toString();
  }

  /**
   * Captures the first dotted four-part address that follows From or from in the ping output.
   */
  private static final Pattern fromIpPattern = Pattern.compile(".*[F|f]rom (\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}).*");

  private static String extractIp(String raw) {
    Matcher matcher = fromIpPattern.matcher(raw);
    if (matcher.find()) {
      return matcher.group(1);
    } else {
      return "";
    }
  }

  static class PingThread extends Thread {
    Process process = null;
    boolean cancelled = false;

    public PingThread(Process p) {
      this.process = p;
    }

    synchronized public void cancel() {
      cancelled = true;
      this.interrupt();
    }

    @Override
    public void run() {
      try {
        this.process.waitFor();
      } catch (Exception e) {
        try {
          System.out.println("interrupted");
          process.destroy();
        } catch (Exception e2) {
          System.out.println("error");
        }
      }
    }
  }
}
