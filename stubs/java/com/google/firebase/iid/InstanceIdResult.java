// Stand-in for Firebase Instance ID's InstanceIdResult (not served here): carries the token of
// this app install.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
