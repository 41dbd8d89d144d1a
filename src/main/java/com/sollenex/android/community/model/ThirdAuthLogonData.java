/*
 * A plain holder for the fields of a third-party login: source, OAuth user id, access token and
 * expiry, union id, display name and head image. It does no validation, so strings may be null and
 * the expiry defaults to 0. toString renders all seven fields, the access token included.
 */
package com.sollenex.android.community.model;

public class ThirdAuthLogonData
{
    private String loginSource;
    private long oAuthExpiresIn;
    private String unionId;
    private String oAuthUserId;
    private String oAuthAccessToken;
    private String thirdPartyName;
    private String headImage;

    public String getLoginSource()
    {
        return loginSource;
    }

    public void setLoginSource(String loginSource)
    {
        this.loginSource = loginSource;
    }

    /**
     * The accessor names keep a lowercase "o" after get/set, for example getoAuthUserId, which
     * matters to any code that finds them by name.
     */
    public long getoAuthExpiresIn()
    {
        return oAuthExpiresIn;
    }

    public void setoAuthExpiresIn(long oAuthExpiresIn)
    {
        this.oAuthExpiresIn = oAuthExpiresIn;
    }

    public String getUnionId()
    {
        return unionId;
    }

    public void setUnionId(String unionId)
    {
        this.unionId = unionId;
    }

    public String getoAuthUserId()
    {
        return oAuthUserId;
    }

    public void setoAuthUserId(String oAuthUserId)
    {
        this.oAuthUserId = oAuthUserId;
    }

    public String getoAuthAccessToken()
    {
        return oAuthAccessToken;
    }

    public void setoAuthAccessToken(String oAuthAccessToken)
    {
        this.oAuthAccessToken = oAuthAccessToken;
    }

    public String getThirdPartyName()
    {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName)
    {
        this.thirdPartyName = thirdPartyName;
    }


    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes even when null, so a null unionId prints as
        // unionId='null'. The numeric expiry is printed unquoted.
        return "ThirdAuthLogonData{" +
                "loginSource='" + loginSource + '\'' +
                ", oAuthExpiresIn=" + oAuthExpiresIn +
                ", unionId='" + unionId + '\'' +
                ", oAuthUserId='" + oAuthUserId + '\'' +
                ", oAuthAccessToken='" + oAuthAccessToken + '\'' +
                ", thirdPartyName='" + thirdPartyName + '\'' +
                ", headImage='" + headImage + '\'' +
                '}';
    }
}
