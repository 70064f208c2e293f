// Stand-in for the games sign-in API's names.
package com.google.android.gms.games;

public final class Games {
    /**
     * Strings here; Play services declares these as Api and Scope objects.
     */
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";
}
