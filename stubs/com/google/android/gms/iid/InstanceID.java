// Stand-in for Google Play services' GCM instance id (play-services-iid, not served here). Push is
// not rebuilt: each app instance gets a random token per sender and scope, kept for the process, as
// a registration with the push service would hand out.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class InstanceID {

    private static InstanceID instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = authorizedEntity + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                sb.append(Integer.toHexString(random.nextInt(16)));
            }
            token = sb.toString();
            tokens.put(key, token);
        }
        return token;
    }
}
