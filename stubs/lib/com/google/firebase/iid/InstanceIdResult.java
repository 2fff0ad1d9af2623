// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID, served only by
// Google's Maven repository): an instance id and its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
