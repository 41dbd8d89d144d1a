/*
 * Declares the operations a login screen's presenter offers: password and SMS-code login, sending
 * SMS or voice verification codes, registering an account, and requesting a verification code for
 * an area code.
 */
package com.sollenex.android.common.account.contract;

import com.sollenex.android.base.BasePresenter;

public class LoginContract
{
    public interface LoginPresenter extends BasePresenter
    {
        void loginWithPassword(String areaCode, String account, String password);
        void loginWithoutPassword(String phone, String code);
        void sendSmsCode(String areaCode, String phone, boolean isCall);
        void sendCallCode(String areaCode, String phone);
        void registerAccount(String nickName, String phone, String areaCode, String sign, String password);
        void requestVerifyCode(String areaCode);
    }
}
