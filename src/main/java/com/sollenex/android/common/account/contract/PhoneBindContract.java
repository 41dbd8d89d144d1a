/*
 * Declares the operations a phone-binding presenter offers: sending and checking verification
 * codes, checking whether a phone is registered, binding an OAuth account, refreshing the access
 * token and changing a password. bindOAuthAccount is the only one that returns the HttpRequest it
 * starts.
 */
package com.sollenex.android.common.account.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.common.model.OAuthRegisterInfo;
import com.sollenex.android.foundation.http.HttpRequest;

public class PhoneBindContract
{
    public interface PhoneBindPresenter extends BasePresenter
    {
        void sendVerificationCode(String name, String account, boolean isCall);
        void verifyPhone(String areaCode, String phoneNum, String verifyCode);
        void checkPhoneRegistered(String name, String account, String phoneNum, String verifyCode, String password);
        HttpRequest bindOAuthAccount(String password, OAuthRegisterInfo registerInfo);
        void refreshAccessToken();
        void changePassword(String areaCode, String phone, String verifyCode, String passowrd, String passwordRe);
    }
}
