/*
 * Holds one constant custom permission name string, nested in the Permission class.
 */
package com.galbedex.sm;

public final class PushPermissions {

    public static final class Permission {
        public static final String getuiServicePermission = "getui.permission.GetuiService.com.mrkj.sm3";
    }
}
