/*
 * Binds MyProfileFragment's views for ButterKnife. The constructor finds each required view in
 * source by id, casts it, stores it in the fragment's field, and attaches debounced click
 * listeners that call the fragment's @OnClick methods. unbind undoes this: it clears target, nulls
 * every bound field and removes each listener. Clearing target first makes a second unbind throw
 * instead of running twice.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

/**
 * ButterKnife.bind creates an instance of this class and returns it as an Unbinder.
 */
public class MyProfileFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is what the "already cleared" guard checks.
   */
  private MyProfileFragment target;

  /**
   * Each view with a click listener is kept here only so that unbind can remove its listener
   * later.
   */
  private View actionBackView;

  private View actionSettingView;

  private View userStatusView;

  private View userFollowersView;

  private View userFollowsView;

  private View userCubesView;

  @UiThread
  public MyProfileFragment_ViewBinding(final MyProfileFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes ButterKnife throw IllegalStateException, with
    // the quoted description naming the field.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.my_profile_action_bar, "field 'actionBar'", ViewGroup.class);
    target.actionMessage = Utils.findRequiredViewAsType(source, R.id.action_message, "field 'actionMessage'", ViewGroup.class);
    // View-typed fields need no cast, so plain findRequiredView is used.
    target.messageIcon = Utils.findRequiredView(source, R.id.message_icon, "field 'messageIcon'");
    // action_back backs both a field and a click method, so it is looked up once, cast for the
    // field, and given the listener.
    view = Utils.findRequiredView(source, R.id.action_back, "field 'actionBack' and method 'actionBack'");
    target.actionBack = Utils.castView(view, R.id.action_back, "field 'actionBack'", ViewGroup.class);
    actionBackView = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until a posted runnable
    // re-enables them on the next main-loop pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.actionBack();
      }
    });
    target.anonymousUserRowLayout = Utils.findRequiredViewAsType(source, R.id.anonymous_user_info_row, "field 'anonymousUserRowLayout'", ViewGroup.class);
    target.logonUserRowLayout = Utils.findRequiredViewAsType(source, R.id.logon_user_info_row, "field 'logonUserRowLayout'", ViewGroup.class);
    target.actionDay = Utils.findRequiredView(source, R.id.action_day, "field 'actionDay'");
    target.actionNight = Utils.findRequiredView(source, R.id.action_night, "field 'actionNight'");
    target.loginView = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'loginView'", TextView.class);
    target.bindingPhoneLayout = Utils.findRequiredViewAsType(source, R.id.bind_phone_tip, "field 'bindingPhoneLayout'", ViewGroup.class);
    target.closeBindPhoneTip = Utils.findRequiredView(source, R.id.close_tip, "field 'closeBindPhoneTip'");
    target.nameContainer = Utils.findRequiredViewAsType(source, R.id.name_container, "field 'nameContainer'", ViewGroup.class);
    target.screenName = Utils.findRequiredViewAsType(source, R.id.screen_name, "field 'screenName'", TextView.class);
    target.verifyImage = Utils.findRequiredViewAsType(source, R.id.vImage, "field 'verifyImage'", UserVerifiedIconsView.class);
    target.userDescription = Utils.findRequiredViewAsType(source, R.id.user_description, "field 'userDescription'", TextView.class);
    target.profileView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileView'", ImageView.class);
    target.statusCount = Utils.findRequiredViewAsType(source, R.id.status_count, "field 'statusCount'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", TextView.class);
    target.followCount = Utils.findRequiredViewAsType(source, R.id.follow_count, "field 'followCount'", TextView.class);
    target.cubeCount = Utils.findRequiredViewAsType(source, R.id.cube_count, "field 'cubeCount'", TextView.class);
    // Method-only bindings assign no fragment field; the view is kept just for unbinding.
    view = Utils.findRequiredView(source, R.id.action_setting, "method 'actionSetting'");
    actionSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.actionSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_status, "method 'userStatus'");
    userStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.userStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_followers, "method 'userFollowers'");
    userFollowersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.userFollowers();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_follows, "method 'userFollows'");
    userFollowsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.userFollows();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_cubes, "method 'userCubes'");
    userCubesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.userCubes();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileFragment target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.actionMessage = null;
    target.messageIcon = null;
    target.actionBack = null;
    target.anonymousUserRowLayout = null;
    target.logonUserRowLayout = null;
    target.actionDay = null;
    target.actionNight = null;
    target.loginView = null;
    target.bindingPhoneLayout = null;
    target.closeBindPhoneTip = null;
    target.nameContainer = null;
    target.screenName = null;
    target.verifyImage = null;
    target.userDescription = null;
    target.profileView = null;
    target.statusCount = null;
    target.followerCount = null;
    target.followCount = null;
    target.cubeCount = null;

    // Removing the listeners means the views no longer hold references back to the cleared
    // fragment.
    actionBackView.setOnClickListener(null);
    actionBackView = null;
    actionSettingView.setOnClickListener(null);
    actionSettingView = null;
    userStatusView.setOnClickListener(null);
    userStatusView = null;
    userFollowersView.setOnClickListener(null);
    userFollowersView = null;
    userFollowsView.setOnClickListener(null);
    userFollowsView = null;
    userCubesView.setOnClickListener(null);
    userCubesView = null;
  }
}
