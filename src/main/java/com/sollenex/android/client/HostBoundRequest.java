package com.sollenex.android.client;

import android.support.annotation.NonNull;

import com.sollenex.android.foundation.config.DebugConfig;
import com.sollenex.android.foundation.http.HttpCallback;

import java.lang.ref.WeakReference;

/**
 * Callback bound to a host, held weakly; isHostAlive() reports whether
 * the host still exists and is alive.
 */
public abstract class HostBoundRequest<T> implements HttpCallback<T> {
  private WeakReference<HostLiveness> hostRef = null;
  public HostBoundRequest(
    @NonNull HostLiveness host
  ) {
    // Null is rejected only in debug builds. Otherwise the callback behaves as if its host were
    // already gone.
    if (DebugConfig.enabled && host == null) {
      throw new RuntimeException("host must not be null");
    }

    this.hostRef = new WeakReference<>(host);
  }

  /**
   * Returns false once the host has been garbage-collected.
   */
  public boolean isHostAlive() {
    HostLiveness host = hostRef.get();
    return host != null && host.isAlive();
  }
}
