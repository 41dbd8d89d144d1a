/*
 * Connects the popup holder's views and click handlers to the inflated popup content, and later
 * undoes that link. The constructor looks up five required views in the source view and stores two
 * of them in the holder's TextView fields. It gives each of the five a debouncing click listener
 * that calls one holder method, and keeps all five so unbind can detach those listeners. unbind
 * may run only once, because it clears the holder reference and throws if called again.
 */
package com.sollenex.android.publictimeline.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PublicTimelineFragmentV2$PopWindowHolder_ViewBinding implements Unbinder {
  private PublicTimelineFragmentV2.PopWindowHolder holder;

  private View viewSwitchMode;

  private View viewAddFriend;

  private View viewPostStatus;

  private View viewAddStock;

  private View viewCreateCube;

  @UiThread
  public PublicTimelineFragmentV2$PopWindowHolder_ViewBinding(
      final PublicTimelineFragmentV2.PopWindowHolder holder, View source) {
    this.holder = holder;

    View view;
    // findRequiredView fails with the quoted description if the id is absent from source, so the
    // popup layout must contain all five ids.
    view = Utils.findRequiredView(source, R.id.item_switch_mode, "field 'itemSwitchNightMode' and method 'onSwitchMode'");
    holder.itemSwitchNightMode = Utils.castView(view, R.id.item_switch_mode, "field 'itemSwitchNightMode'", TextView.class);
    viewSwitchMode = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // released, so a fast double tap does not run onSwitchMode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        holder.onSwitchMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_add_friend, "field 'itemAddFriend' and method 'addFriendClick'");
    holder.itemAddFriend = Utils.castView(view, R.id.item_add_friend, "field 'itemAddFriend'", TextView.class);
    viewAddFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        holder.addFriendClick();
      }
    });
    // The holder has no field for this view, so only the listener and the stored view reference
    // are kept.
    view = Utils.findRequiredView(source, R.id.item_post_status, "method 'onPostStatus'");
    viewPostStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        holder.onPostStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_add_stock, "method 'onAddStock'");
    viewAddStock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        holder.onAddStock();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_create_cube, "method 'onCreateCube'");
    viewCreateCube = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        holder.onCreateCube();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The holder is copied to a local and the field is nulled first, so a second call reaches the
    // exception instead of clearing everything twice.
    PublicTimelineFragmentV2.PopWindowHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.itemSwitchNightMode = null;
    holder.itemAddFriend = null;

    // Each anonymous listener captures the holder, so the listeners are removed to stop the views
    // from keeping the holder reachable.
    viewSwitchMode.setOnClickListener(null);
    viewSwitchMode = null;
    viewAddFriend.setOnClickListener(null);
    viewAddFriend = null;
    viewPostStatus.setOnClickListener(null);
    viewPostStatus = null;
    viewAddStock.setOnClickListener(null);
    viewAddStock = null;
    viewCreateCube.setOnClickListener(null);
    viewCreateCube = null;
  }
}
