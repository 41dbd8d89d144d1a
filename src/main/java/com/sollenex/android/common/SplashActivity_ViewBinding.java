/*
 * Looks up three views in source by id and assigns them to the advertise, logo and adTag fields of
 * a SplashActivity, then clears those fields on unbind. The constructor must run first, and unbind
 * works only once: a second call finds target null and throws.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.advertise = Utils.findRequiredView(source, R.id.advertise_root_view, "field 'advertise'");
    target.logo = Utils.findRequiredView(source, R.id.logo, "field 'logo'");
    target.adTag = Utils.findRequiredView(source, R.id.ad_tag, "field 'adTag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind throw.
    this.target = null;

    target.advertise = null;
    target.logo = null;
    target.adTag = null;
  }
}
