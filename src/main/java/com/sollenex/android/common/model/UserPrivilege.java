/*
 * Holds privilege statuses for four markets, keyed in JSON as US_L1, HK_L2, SH_L2 and SZ_L2. Each
 * field starts as a status object whose value is STATUS_DISABLE. A key missing from the JSON
 * therefore leaves a disabled status rather than null.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPrivilege {


    @SerializedName("US_L1")
    @Expose
    public UserPrivilegeStatus usLv1 = new UserPrivilegeStatus();

    @SerializedName("HK_L2")
    @Expose
    public UserPrivilegeStatus hkLv2 = new UserPrivilegeStatus();

    @SerializedName("SH_L2")
    @Expose
    public UserPrivilegeStatus shLv2 = new UserPrivilegeStatus();

    @SerializedName("SZ_L2")
    @Expose
    public UserPrivilegeStatus szLv2 = new UserPrivilegeStatus();


    /**
     * Inner, non-static class, so each instance belongs to an enclosing UserPrivilege. Negative
     * codes name the conditions under which access is refused, 0 means disabled and 1 means
     * normal.
     */
    public class UserPrivilegeStatus {

        public static final int STATUS_NOT_MAINLAND_PHONE = -1;
        public static final int STATUS_NOT_MAINLAND_IP_FIRST = -2;
        public static final int STATUS_NOT_MAINLAND_IP = -3;
        public static final int STATUS_UNAUTHORIZED_DEVICE = -4;
        public static final int STATUS_DISABLE = 0;
        public static final int STATUS_NORMAL = 1;

        /**
         * 权限的状态
         * @see UserPrivilegeStatus#STATUS_NOT_MAINLAND_PHONE
         * @see UserPrivilegeStatus#STATUS_NOT_MAINLAND_IP_FIRST
         * @see UserPrivilegeStatus#STATUS_NOT_MAINLAND_IP
         * @see UserPrivilegeStatus#STATUS_UNAUTHORIZED_DEVICE
         * @see UserPrivilegeStatus#STATUS_DISABLE
         * @see UserPrivilegeStatus#STATUS_NORMAL
         */
        @Expose
        public int status = STATUS_DISABLE;

    }
}
