// Stand-in for Firebase Remote Config, which the Maven registry doesn't serve: the members that
// clsApplication calls. There is no config server, so a fetch completes unsuccessfully and the
// defaults (the XML resource given to setDefaultsAsync) stay in force.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new Exception("no remote config server"));
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
