/*
 * Connects the user-info editing screen's views to fields of an UpdateUserInfoActivity and sends
 * taps on five rows to its edit and picker methods. The constructor looks up each required view in
 * the source hierarchy and assigns it to the target. For each clickable row it also keeps a
 * private reference, so unbind can detach the listener after the target's fields are cleared.
 * unbind may run only once: it nulls the target's view fields and removes every listener set here,
 * and a second call throws IllegalStateException.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class UpdateUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind. Null afterwards, which is how a repeated unbind is
   * detected.
   */
  private UpdateUserInfoActivity target;

  /**
   * Kept apart from the target's screenNameView because unbind nulls the target fields before it
   * removes listeners. The same reasoning applies to the other retained row views below.
   */
  private View viewScreenName;

  private View viewProvinceCity;

  private View viewUserGender;

  private View viewUserDescription;

  private View viewUserImgContainer;

  @UiThread
  public UpdateUserInfoActivity_ViewBinding(final UpdateUserInfoActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable row: it is assigned to the target field, kept in this
    // binding, and given a listener.
    View view;
    target.userImageView = Utils.findRequiredViewAsType(source, R.id.user_img, "field 'userImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.screen_name, "field 'screenNameView' and method 'editUserScreenName'");
    target.screenNameView = view;
    viewScreenName = view;
    // A debouncing listener is used, so a burst of rapid taps does not call editUserScreenName
    // once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editUserScreenName();
      }
    });
    target.screenNameTextView = Utils.findRequiredViewAsType(source, R.id.screen_name_text, "field 'screenNameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.province_city, "field 'provinceCityView' and method 'showPickProvinceAndCityDialog'");
    target.provinceCityView = view;
    viewProvinceCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPickProvinceAndCityDialog();
      }
    });
    target.provinceCityTextView = Utils.findRequiredViewAsType(source, R.id.province_city_text, "field 'provinceCityTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_gender, "field 'userGenderView' and method 'showPickGenderDialog'");
    target.userGenderView = view;
    viewUserGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPickGenderDialog();
      }
    });
    target.userGenderTextView = Utils.findRequiredViewAsType(source, R.id.user_gender_text, "field 'userGenderTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_description, "field 'userDescriptionView' and method 'editUserDescription'");
    target.userDescriptionView = view;
    viewUserDescription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editUserDescription();
      }
    });
    target.userDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.user_description_text, "field 'userDescriptionTextView'", TextView.class);
    // The image container is bound only for its click and has no target field. Only this binding's
    // reference to it exists, and unbind uses that reference to clear the listener.
    view = Utils.findRequiredView(source, R.id.user_img_container, "method 'showPickPhotoDialog'");
    viewUserImgContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPickPhotoDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and this.target is cleared before any other work. A second
    // unbind therefore hits the null check and throws instead of clearing twice.
    UpdateUserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userImageView = null;
    target.screenNameView = null;
    target.screenNameTextView = null;
    target.provinceCityView = null;
    target.provinceCityTextView = null;
    target.userGenderView = null;
    target.userGenderTextView = null;
    target.userDescriptionView = null;
    target.userDescriptionTextView = null;

    // Each retained view loses its listener and is then dropped, so neither the view nor the
    // anonymous listener keeps the activity reachable.
    viewScreenName.setOnClickListener(null);
    viewScreenName = null;
    viewProvinceCity.setOnClickListener(null);
    viewProvinceCity = null;
    viewUserGender.setOnClickListener(null);
    viewUserGender = null;
    viewUserDescription.setOnClickListener(null);
    viewUserDescription = null;
    viewUserImgContainer.setOnClickListener(null);
    viewUserImgContainer = null;
  }
}
