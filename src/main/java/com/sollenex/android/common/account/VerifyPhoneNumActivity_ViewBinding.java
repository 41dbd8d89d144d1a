/*
 * Binds the views of VerifyPhoneNumActivity. The constructor looks up six views by id in the
 * source view and assigns each one, type-checked, to the activity's fields; unbind clears the same
 * fields. findRequiredViewAsType throws an exception naming the field when an id is missing or the
 * view has a different type. unbind may run only once, because a second call finds target already
 * null and throws IllegalStateException.
 */
package com.sollenex.android.common.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class VerifyPhoneNumActivity_ViewBinding implements Unbinder {
    private VerifyPhoneNumActivity target;

    @UiThread
    public VerifyPhoneNumActivity_ViewBinding(VerifyPhoneNumActivity target, View source) {
        this.target = target;

        target.mAreaTextView = Utils.findRequiredViewAsType(source, R.id.area, "field 'mAreaTextView'", TextView.class);
        target.mPhoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.phoneNumber, "field 'mPhoneNumberEditText'", EditText.class);
        target.mNewPwd = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mNewPwd'", EditText.class);
        target.mConfirmPwd = Utils.findRequiredViewAsType(source, R.id.confirm_new_password, "field 'mConfirmPwd'", EditText.class);
        target.getVerCodeButton = Utils.findRequiredViewAsType(source, R.id.get_verification_code, "field 'getVerCodeButton'", Button.class);
        target.mVerifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.verify_code, "field 'mVerifyCodeEditText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VerifyPhoneNumActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes the guard above fire on any repeat call, and nulling the
        // fields drops the activity's references to the views.
        this.target = null;

        target.mAreaTextView = null;
        target.mPhoneNumberEditText = null;
        target.mNewPwd = null;
        target.mConfirmPwd = null;
        target.getVerCodeButton = null;
        target.mVerifyCodeEditText = null;
    }
}
