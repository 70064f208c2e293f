// Stand-in for the social sign-in API's names.
package com.google.android.gms.plus;

public final class Plus {
    /**
     * Strings here; Play services declares these as Api and Scope objects.
     */
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
