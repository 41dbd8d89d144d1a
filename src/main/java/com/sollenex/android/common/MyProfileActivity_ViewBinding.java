/*
 * Connects MyProfileActivity's annotated fields and click handlers to the views under a given root
 * view, and disconnects them again on unbind. The constructor fills each field with a required
 * view and installs click listeners that call the activity's handler methods. It keeps the clicked
 * views so that unbind can remove those listeners. After unbind the target reference is null, and
 * a second unbind throws.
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

public class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private MyProfileActivity target;

  /**
   * Views that hold click listeners, kept only so unbind can detach them.
   */
  private View viewActionSetting;

  private View viewActionBack;

  private View viewUserStatus;

  private View viewUserFollowers;

  private View viewUserFollows;

  private View viewUserCubes;

  @UiThread
  public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
    this.target = target;

    View view;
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
    view = Utils.findRequiredView(source, R.id.action_setting, "method 'actionSetting'");
    viewActionSetting = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'actionBack'");
    viewActionBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_status, "method 'userStatus'");
    viewUserStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_followers, "method 'userFollowers'");
    viewUserFollowers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userFollowers();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_follows, "method 'userFollows'");
    viewUserFollows = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userFollows();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_cubes, "method 'userCubes'");
    viewUserCubes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userCubes();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is cleared before the views, so the check
    // above rejects any repeated call.
    MyProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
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

    // Removing the listeners stops them from calling back into the released activity.
    viewActionSetting.setOnClickListener(null);
    viewActionSetting = null;
    viewActionBack.setOnClickListener(null);
    viewActionBack = null;
    viewUserStatus.setOnClickListener(null);
    viewUserStatus = null;
    viewUserFollowers.setOnClickListener(null);
    viewUserFollowers = null;
    viewUserFollows.setOnClickListener(null);
    viewUserFollows = null;
    viewUserCubes.setOnClickListener(null);
    viewUserCubes = null;
  }
}
