// Stand-in for the Google sign-in client (the sign-in service is not rebuilt): the client is
// built with its callbacks, APIs and scopes and never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        /**
         * Keeps none of the builder's arguments and cannot connect, so no callback ever runs,
         * unlike the Play services client.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
