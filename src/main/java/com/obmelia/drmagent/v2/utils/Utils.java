package com.obmelia.drmagent.v2.utils;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.PKIType;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class providing common helper methods for the DRM Agent.
 *
 */
public class Utils {
    private static boolean ASSERTIONS_ENABLED = true;

    private static final List<PKIType> VALID_PKI_CREDENTIALS = Arrays.asList(PKIType.PLAYREADY_MODEL_PRIVATE_KEY,
            PKIType.PLAYREADY_MODEL_CERTIFICATE);

    private static final List<String> VALID_MEDIA_PLAYERS = Arrays.asList("EXOPLAYER", "NEXPLAYER");

    /**
     * Verifies that the value provided for the named-parameter isn't null.
     *
     * @throws NullPointerException if the value is null
     */
    public static void DEFENSE(String name, Object value) {
        // The parameter name becomes the exception message.
        if (value == null)
            throw new NullPointerException(name);
    }

    /**
     * Verifies that the content of a RAD file provided byte array is valid.
     *
     * @throws DRMAgentException if the starting bytes of the array don't match 'INSI'
     */
    public static void VALIDATE_RAD(byte[] runtimeActivationData) {
        DEFENSE("runtimeActivationData",runtimeActivationData);

        // Only the first four bytes are compared against the "INSI" marker; the rest of the data
        // is not inspected here.
        if (runtimeActivationData.length < 4 ||
                runtimeActivationData[0] != 'I' ||
                runtimeActivationData[1] != 'N' ||
                runtimeActivationData[2] != 'S' ||
                runtimeActivationData[3] != 'I')
            throw new DRMAgentException("RAD file isn't valid.", DRMError.RAD_PARSE_ERROR);
    }

    /**
     * Verifies that the provided PKI information is valid.
     *
     * @throws DRMAgentException if one of the required credentials is missing
     */
    public static void VALIDATE_PKI(List<Pair<PKIType,InputStream>> pkiInformation) {
        DEFENSE("pkiInformation", pkiInformation);
        // An empty list passes without error; only a non-empty list must carry both the PlayReady
        // model private key and certificate. Extra or repeated types are accepted.
        if (!pkiInformation.isEmpty()) {
            Set<PKIType> pkiTypes = new HashSet<PKIType>();
            for(Pair<PKIType,InputStream> entry : pkiInformation) {
                pkiTypes.add(entry.first);
            }

            if (!pkiTypes.containsAll(VALID_PKI_CREDENTIALS))
                throw new DRMAgentException("PKI information is incomplete", DRMError.PKI_INSTALLATION_INVALID_DATA);
        }
    }

    public static void VALIDATE_MEDIA_PLAYER(String mediaPlayer) {
        DEFENSE("mediaPlayer", mediaPlayer);

        // Matching is exact and case-sensitive, so "ExoPlayer" is rejected.
        if (!VALID_MEDIA_PLAYERS.contains(mediaPlayer))
            throw new DRMAgentException("Media player isn't valid.", DRMError.PLAYER_VERIFICATION_FAILED);
    }

    // Throws IllegalArgumentException when assertions are enabled and the condition is false
    public static void checkArgument(boolean condition) {
        // ASSERTIONS_ENABLED is true here, so a false condition always throws.
        if (ASSERTIONS_ENABLED && !condition) {
            throw new IllegalArgumentException();
        }
    }
}
