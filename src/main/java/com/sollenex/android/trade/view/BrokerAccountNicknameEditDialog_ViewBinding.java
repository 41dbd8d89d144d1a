/*
 * Wires BrokerAccountNicknameEditDialog to its layout. The constructor looks up the title, text
 * field and clear icon into the dialog's fields and attaches debounced click handlers that call
 * clickClear, clickCancel and clickConfirm. The three clicked views are kept in fields so unbind
 * can detach their listeners. unbind then nulls every bound field and may run only once.
 */
package com.sollenex.android.trade.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BrokerAccountNicknameEditDialog_ViewBinding implements Unbinder {
  private BrokerAccountNicknameEditDialog target;

  /**
   * Holds the clear icon so its listener can be removed in unbind.
   */
  private View view2131296762;

  private View view2131296676;

  private View view2131296884;

  @UiThread
  public BrokerAccountNicknameEditDialog_ViewBinding(BrokerAccountNicknameEditDialog target,
      View source) {
    this.target = target;

    View view;
    target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
    target.uiName = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'uiName'", EditText.class);
    // The clear icon is both a bound field and a click target, so it is found once and cast
    // afterwards.
    view = Utils.findRequiredView(source, R.id.clear_text, "field 'uiClear' and method 'clickClear'");
    target.uiClear = Utils.castView(view, R.id.clear_text, "field 'uiClear'", ImageView.class);
    view2131296762 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a fast double tap calls the dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'clickCancel'");
    view2131296676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'clickConfirm'");
    view2131296884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BrokerAccountNicknameEditDialog target = this.target;
    // A second call throws; the dialog's cancel() nulls its Unbinder after the first call to avoid
    // this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiTitle = null;
    target.uiName = null;
    target.uiClear = null;

    // Removing the listeners breaks the reference path from these views back to the dialog.
    view2131296762.setOnClickListener(null);
    view2131296762 = null;
    view2131296676.setOnClickListener(null);
    view2131296676 = null;
    view2131296884.setOnClickListener(null);
    view2131296884 = null;
  }
}
