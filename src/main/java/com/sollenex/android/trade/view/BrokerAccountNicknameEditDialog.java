/*
 * Dialog that edits one broker account's nickname. It shows the current nickname with a clear
 * button and sends a changed name to the server on confirm. On success it shows a toast, asks the
 * owning BrokerManagerFragment to refresh, and closes. Layout and view binding are set up in the
 * constructor, and the window width and non-cancelable flags are applied each time show() runs.
 * cancel() releases the bindings and the fragment reference.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;

public class BrokerAccountNicknameEditDialog extends Dialog {
    @BindView(R.id.title)
    TextView uiTitle;
    @BindView(R.id.edit_text)
    EditText uiName;
    @BindView(R.id.clear_text)
    ImageView uiClear;

    private BrokerManagerFragment fragment;
    private String accountId;
    private String originalNickname;
    private String titleText;

    private Unbinder unbinder;

    public BrokerAccountNicknameEditDialog(BrokerManagerFragment fragment, String accountId, String originalNickname, String titleText) {
        // The dialog's context is the fragment's activity, so the fragment must be attached when
        // this is constructed.
        super(fragment.getActivity());
        this.fragment = fragment;
        this.accountId = accountId;
        this.originalNickname = originalNickname;
        this.titleText = titleText;
        initView();
    }

    private void adjustWindowSize() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(56.0F));
        getWindow().setAttributes(lp);
    }

    private void initView() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_broker_account_nickname_edit);
        // Binding needs the content view to exist, so it follows setContentView; the returned
        // Unbinder is released in cancel().
        unbinder = ButterKnife.bind(this);
        uiTitle.setText(titleText);
        // The preset text is applied before the watcher below is attached, so it does not change
        // the clear icon; the icon's first visibility comes from the layout.
        if (!TextUtils.isEmpty(originalNickname)) {
            uiName.setText(originalNickname);
        }
        uiName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon whenever the field becomes empty, including after
                // clickClear empties it.
                if (TextUtils.isEmpty(s)) {
                    uiClear.setVisibility(View.INVISIBLE);
                } else {
                    uiClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.clear_text)
    public void clickClear() {
        uiName.setText("");
        uiClear.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.cancel)
    public void clickCancel() {
        cancel();
    }

    @OnClick(R.id.confirm)
    public void clickConfirm() {
        String newNickname = uiName.getText().toString();
        saveNickname(newNickname);
    }

    private void saveNickname(String nickname) {
        // 名称和原来一致时直接关闭
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(originalNickname) ||
                (!TextUtils.isEmpty(nickname) &&(nickname.equals(originalNickname)))) {
            cancel();
            return;
        }
        ApiSession.getHttpClient().updateAccountNickname(String.valueOf(UserSession.getInstance().getUid()), accountId, nickname,
                new HttpCallback<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        onSaveSuccess();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // On failure only an error toast is shown, and the dialog stays open for
                        // another try.
                        ToastUtil.showError(exception);
                    }
                });
    }

    private void onSaveSuccess() {
        // The toast title depends on whether the account had a nickname before: the add title when
        // it had none, the edit title otherwise.
        String title = TextUtils.isEmpty(originalNickname) ?
                getContext().getString(R.string.dialog_edit_account_nickname_title_add) :
                getContext().getString(R.string.dialog_edit_account_nickname_title_edit);
        ToastUtil.show(title + "成功");
        // cancel() clears fragment, and a response can arrive after the user has already
        // cancelled, hence the null check.
        if (fragment != null) {
            fragment.updateExchange();
        }
        cancel();
    }

    @Override
    public void show() {
        super.show();
        // Width becomes screen width minus 56dp. Back presses and outside touches no longer
        // dismiss, so only the cancel and confirm buttons close it.
        adjustWindowSize();
    }

    @Override
    public void cancel() {
        super.cancel();
        // This can run twice, for example a user cancel followed by a late success, so the
        // Unbinder is released once and then dropped.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        fragment = null;
    }
}
