/*
 * Wires the editor menu's repost view, repost checkbox and six action buttons from an inflated
 * view tree into an SNBEditorMenu, and clears them again on unbind. The constructor must run on
 * the UI thread with a source that contains every listed id. unbind nulls the same eight fields
 * and may succeed only once per binding instance.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBEditorMenu_ViewBinding implements Unbinder {
  private SNBEditorMenu target;

  @UiThread
  public SNBEditorMenu_ViewBinding(SNBEditorMenu target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, if the id is absent from source, so a
    // layout missing any of these ids stops the whole bind. The typed variants also throw when the
    // view found is not of the requested class.
    target.repostView = Utils.findRequiredView(source, R.id.repost_view, "field 'repostView'");
    target.repostCheckbox = Utils.findRequiredViewAsType(source, R.id.repost_checkbox, "field 'repostCheckbox'", CheckBox.class);
    target.imageButton = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageButton'", LinearLayout.class);
    target.topicButton = Utils.findRequiredViewAsType(source, R.id.hash_tag, "field 'topicButton'", LinearLayout.class);
    target.payButton = Utils.findRequiredViewAsType(source, R.id.pay_at, "field 'payButton'", LinearLayout.class);
    target.userButton = Utils.findRequiredViewAsType(source, R.id.at, "field 'userButton'", LinearLayout.class);
    target.stockButton = Utils.findRequiredViewAsType(source, R.id.stock, "field 'stockButton'", LinearLayout.class);
    target.emojiButton = Utils.findRequiredViewAsType(source, R.id.emoji, "field 'emojiButton'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBEditorMenu target = this.target;
    // The first unbind sets target to null, so a second call on the same binding hits this check
    // and throws instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the menu's references to the old view tree.
    target.repostView = null;
    target.repostCheckbox = null;
    target.imageButton = null;
    target.topicButton = null;
    target.payButton = null;
    target.userButton = null;
    target.stockButton = null;
    target.emojiButton = null;
  }
}
