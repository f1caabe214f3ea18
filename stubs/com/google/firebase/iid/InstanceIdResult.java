// Stand-in for Firebase's InstanceIdResult: the real one comes from Google's servers through Google
// Play services; here the holder of the token FirebaseInstanceId made.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
