/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.zoho.zohobox;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.zoho.zohobox.permission.C2D_MESSAGE";
    }
}
