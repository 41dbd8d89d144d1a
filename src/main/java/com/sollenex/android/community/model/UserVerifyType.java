/*
 * An enum of verification levels 0–6. Each @SerializedName is the constant's numeric value as a
 * string, so Gson reads and writes it as "0" to "6".
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

public enum UserVerifyType
{
    @SerializedName("0")
    NO_VERIFY(0),

    @SerializedName("1")
    OTHERS(1),

    @SerializedName("2")
    ALALYST(2),

    @SerializedName("3")
    COMPANY(3),

    @SerializedName("4")
    STAFF(4),

    @SerializedName("5")
    ADVISER(5),

    @SerializedName("6")
    TRADING(6);

    private int value;

    UserVerifyType(int value)
    {
        this.value = value;
    }

    /**
     * Scans values() linearly. For example, 5 gives ADVISER, while an unknown value such as 9
     * falls back to NO_VERIFY instead of returning null.
     */
    public static UserVerifyType fromValue(int _value)
    {
        for (UserVerifyType verifyType : UserVerifyType.values()) {
            if (verifyType.value == _value) {
                return verifyType;
            }
        }
        return NO_VERIFY;
    }

    public int getValue()
    {
        return value;
    }
}
