/*
 * Turns an embedded JSON list of environment definitions into a map from environment name to
 * DIDEnvironmentInformation, and separately reads the application's manifest meta-data bundle.
 * loadEnvironments asks getRawEnvironments for the JSON text, parses its top-level "environments"
 * array, and wraps each element in a DIDEnvironmentInformation keyed by that object's name.
 * getRawEnvironments substitutes the testEnvironments constant when its text is null or empty. The
 * class holds no mutable state, so its methods can be called in any order, and
 * getApplicationMetaData does not depend on the environment loading.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evtetec.id.android.log.DIDInstrumented;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and each result is computed fresh per
 * call.
 */
@DIDInternalElement
public class DIDSessionConfigUtils {

    // Fallback configuration used when the raw environments are empty
    final private static String testEnvironments = "{ \"environments\" :        " +
            "[" +
            "          {            \"name\" : \"prod\"," +
            "            \"debugAllowed\" : \"false\"," +
            "            \"cssPostfixMapping\" : \"prod\"," +
            "            \"coreServicesEnvironment\" : \"PROD\"," +
            "            \"lightBoxConfig\" : {" +
            "              \"baseURL\" : \"https://cdn.id-service.example\"," +
            "              \"configEnvironment\" : \"prod\"," +
            "              \"contentEnvironment\" : \"prod\"," +
            "              \"localizationEnvironment\" : \"prod\"" +
            "            }," +
            "            \"guestControllerConfig\" : {" +
            "              \"baseURL\" : \"https://id-service.example\"" +
            "            }" +
            "          }," +
            "          {" +
            "            \"name\" : \"dark\"," +
            "            \"debugAllowed\" : \"false\"," +
            "            \"cssPostfixMapping\" : \"prod\"," +
            "            \"coreServicesEnvironment\" : \"PROD_DARK\"," +
            "            \"lightBoxConfig\" : {" +
            "              \"baseURL\" : \"https://ui-prod-dark.id-service.example\"," +
            "              \"configEnvironment\" : \"dark\"," +
            "              \"contentEnvironment\" : \"prod-dark\"," +
            "              \"localizationEnvironment\" : \"stg\"" +
            "            }," +
            "            \"guestControllerConfig\" : {" +
            "              \"baseURL\" : \"https://dark.id-service.example\"" +
            "            }" +
            "          }," +
            "          {" +
            "            \"name\" : \"stg\"," +
            "            \"debugAllowed\" : \"true\"," +
            "            \"cssPostfixMapping\" : \"stg\"," +
            "            \"coreServicesEnvironment\" : \"STAGE\"," +
            "            \"lightBoxConfig\" : {" +
            "              \"baseURL\" : \"https://stg.cdn.id-service.example\"," +
            "              \"configEnvironment\" : \"stg\"," +
            "              \"contentEnvironment\" : \"stg\"," +
            "              \"localizationEnvironment\" : \"stg\"" +
            "            }," +
            "            \"guestControllerConfig\" : {" +
            "              \"baseURL\" : \"https://stg.id-service.example\"" +
            "            }" +
            "          }," +
            "          {" +
            "            \"name\" : \"stg.dark\"," +
            "            \"debugAllowed\" : \"true\"," +
            "            \"cssPostfixMapping\" : \"stg\"," +
            "            \"coreServicesEnvironment\" : \"STAGE\"," +
            "            \"lightBoxConfig\" : {" +
            "              \"baseURL\" : \"https://ui-stg.dark.id-service.example\"," +
            "              \"configEnvironment\" : \"stg\"," +
            "              \"contentEnvironment\" : \"stg-dark\"," +
            "              \"localizationEnvironment\" : \"stg\"" +
            "            }," +
            "            \"guestControllerConfig\" : {" +
            "              \"baseURL\" : \"https://stg.dark.id-service.example\"" +
            "            }" +
            "          }," +
            "          {" +
            "            \"name\" : \"qa\"," +
            "            \"debugAllowed\" : \"true\"," +
            "            \"cssPostfixMapping\" : \"qa\"," +
            "            \"coreServicesEnvironment\" : \"QA\"," +
            "            \"lightBoxConfig\" : {" +
            "              \"baseURL\" : \"https://ui-qa.id-service.example\"," +
            "              \"configEnvironment\" : \"qa\"," +
            "              \"contentEnvironment\" : \"qa\"," +
            "              \"localizationEnvironment\" : \"stg\"" +
            "            }," +
            "            \"guestControllerConfig\" : {" +
            "              \"baseURL\" : \"https://qa.id-service.example\"" +
            "            }" +
            "          }," +
            "          {" +
            "            \"name\" : \"dev\"," +
            "            \"debugAllowed\" : \"true\"," +
            "            \"cssPostfixMapping\" : \"dev\"," +
            "            \"coreServicesEnvironment\" : \"QA\"," +
            "            \"lightBoxConfig\" : {" +
            "              \"baseURL\" : \"http://devbox.sandbox.example\"," +
            "              \"configEnvironment\" : \"qa\"," +
            "              \"contentEnvironment\" : \"qa\"," +
            "              \"localizationEnvironment\" : \"stg\"" +
            "            }," +
            "            \"guestControllerConfig\" : {" +
            "              \"baseURL\" : \"https://qa.id-service.example\"" +
            "            }" +
            "          }" +
            "        ]" +
            "}";

    /**
     * Log tag shared by every log call in this class, taken from the class's simple name.
     */
    private static final String TAG = DIDSessionConfigUtils.class.getSimpleName();

    /**
     * Returns a new HashMap from each environment's name to its parsed information; with the
     * embedded JSON this yields six entries (prod, dark, stg, stg.dark, qa, dev). Iterating the
     * map does not follow the JSON order, so callers should look environments up by name.
     */
    @DIDInstrumented
    public static Map<String, DIDEnvironmentInformation> loadEnvironments() {
        // Built anew on each call with nothing cached, so every call parses the JSON text again
        // and callers get a map no other call shares.
        Map<String, DIDEnvironmentInformation> environmentInformationMap = new HashMap<>();
        // Declared outside the try so the loop below can read the array that is parsed inside it.
        JSONArray environments = null;
        try {
            // Both steps can throw JSONException: the JSONObject constructor on malformed or empty
            // text, and getJSONArray when the "environments" key is absent or its value is not an
            // array.
            JSONObject theEnvironments = new JSONObject(getRawEnvironments());
            environments = theEnvironments.getJSONArray("environments");
        } catch (JSONException e) {
            // Only this fixed message reaches the log; the exception and its detail are not passed
            // on.
            DIDLogger.e(TAG, "Something went wrong parsing the " + "environment configurations");
        }
        // length is read once before the loop starts; for the six embedded definitions index runs
        // from 0 through 5.
        int index, length;
        for (index = 0, length = environments.length(); index < length; index++) {
            // optJSONObject returns null instead of throwing when the element at index is not a
            // JSON object, so one bad element does not stop the loop here.
            DIDEnvironmentInformation environmentInformation = new DIDEnvironmentInformation(environments.optJSONObject(index));
            // Keyed by the name the element carries; when two elements share a name, the later put
            // replaces the earlier one, so the map can end up with fewer entries than the array
            // has elements.
            environmentInformationMap.put(environmentInformation.getName(), environmentInformation);
        }
        return environmentInformationMap;
    }

    /**
     * Supplies the environment JSON as text built in code, not read from a file or resource. It
     * defines the same six environments as testEnvironments, but qa and dev use
     * localizationEnvironment "qa" where the fallback has "stg", and dev's lightBoxConfig baseURL
     * names a different host.
     */
    private static String getRawEnvironments() {
        // Each element needs a name, debugAllowed, cssPostfixMapping, coreServicesEnvironment, a
        // lightBoxConfig object and a guestControllerConfig object; boolean flags are written as
        // the strings "true" and "false", not as JSON booleans.
        String json = "{" +
                "  \"environments\":[" +
                "    {" +
                "      \"name\":\"prod\"," +
                "      \"debugAllowed\":\"false\"," +
                "      \"cssPostfixMapping\":\"prod\"," +
                "      \"coreServicesEnvironment\":\"PROD\"," +
                "      \"lightBoxConfig\":{" +
                "        \"baseURL\":\"https://cdn.id-service.example\"," +
                "        \"configEnvironment\":\"prod\"," +
                "        \"contentEnvironment\":\"prod\"," +
                "        \"localizationEnvironment\":\"prod\"" +
                "      }," +
                "      \"guestControllerConfig\":{" +
                "        \"baseURL\":\"https://id-service.example\"" +
                "      }" +
                "    }," +
                "    {" +
                "      \"name\":\"dark\"," +
                "      \"debugAllowed\":\"false\"," +
                "      \"cssPostfixMapping\":\"prod\"," +
                "      \"coreServicesEnvironment\":\"PROD_DARK\"," +
                "      \"lightBoxConfig\":{" +
                "        \"baseURL\":\"https://ui-prod-dark.id-service.example\"," +
                "        \"configEnvironment\":\"dark\"," +
                "        \"contentEnvironment\":\"prod-dark\"," +
                "        \"localizationEnvironment\":\"stg\"" +
                "      }," +
                "      \"guestControllerConfig\":{" +
                "        \"baseURL\":\"https://dark.id-service.example\"" +
                "      }" +
                "    }," +
                "    {" +
                "      \"name\":\"stg\"," +
                "      \"debugAllowed\":\"true\"," +
                "      \"cssPostfixMapping\":\"stg\"," +
                "      \"coreServicesEnvironment\":\"STAGE\"," +
                "      \"lightBoxConfig\":{" +
                "        \"baseURL\":\"https://stg.cdn.id-service.example\"," +
                "        \"configEnvironment\":\"stg\"," +
                "        \"contentEnvironment\":\"stg\"," +
                "        \"localizationEnvironment\":\"stg\"" +
                "      }," +
                "      \"guestControllerConfig\":{" +
                "        \"baseURL\":\"https://stg.id-service.example\"" +
                "      }" +
                "    }," +
                "    {" +
                "      \"name\":\"stg.dark\"," +
                "      \"debugAllowed\":\"true\"," +
                "      \"cssPostfixMapping\":\"stg\"," +
                "      \"coreServicesEnvironment\":\"STAGE\"," +
                "      \"lightBoxConfig\":{" +
                "        \"baseURL\":\"https://ui-stg.dark.id-service.example\"," +
                "        \"configEnvironment\":\"stg\"," +
                "        \"contentEnvironment\":\"stg-dark\"," +
                "        \"localizationEnvironment\":\"stg\"" +
                "      }," +
                "      \"guestControllerConfig\":{" +
                "        \"baseURL\":\"https://stg.dark.id-service.example\"" +
                "      }" +
                "    }," +
                "    {" +
                "      \"name\":\"qa\"," +
                "      \"debugAllowed\":\"true\"," +
                "      \"cssPostfixMapping\":\"qa\"," +
                "      \"coreServicesEnvironment\":\"QA\"," +
                "      \"lightBoxConfig\":{" +
                "        \"baseURL\":\"https://ui-qa.id-service.example\"," +
                "        \"configEnvironment\":\"qa\"," +
                "        \"contentEnvironment\":\"qa\"," +
                "        \"localizationEnvironment\":\"qa\"" +
                "      }," +
                "      \"guestControllerConfig\":{" +
                "        \"baseURL\":\"https://qa.id-service.example\"" +
                "      }" +
                "    }," +
                "    {" +
                "      \"name\":\"dev\"," +
                "      \"debugAllowed\":\"true\"," +
                "      \"cssPostfixMapping\":\"dev\"," +
                "      \"coreServicesEnvironment\":\"QA\"," +
                "      \"lightBoxConfig\":{" +
                "        \"baseURL\":\"https://ui-devint.id-service.example\"," +
                "        \"configEnvironment\":\"qa\"," +
                "        \"contentEnvironment\":\"qa\"," +
                "        \"localizationEnvironment\":\"qa\"" +
                "      }," +
                "      \"guestControllerConfig\":{" +
                "        \"baseURL\":\"https://qa.id-service.example\"" +
                "      }" +
                "    }" +
                "  ]" +
                "}";
        // This check protects loadEnvironments: parsing an empty string would throw JSONException,
        // so the fallback constant is returned in its place and the caller always gets text to
        // parse.
        if (DIDUtils.isNullOrEmpty(json)) {
            DIDLogger.e(TAG, "The file containing environment " + "information should exist in the project!");
            json = testEnvironments;
        }
        // The caller receives either the text built above or the fallback constant, never null.
        return json;
    }

    /**
     * Returns the manifest meta-data Bundle of the app that owns context, or null when there is no
     * application context, the package lookup fails, or the app declares no meta-data. It is
     * package-private, so only classes in this package call it, and they must handle the null
     * result.
     */
    static Bundle getApplicationMetaData(Context context) {
        Bundle bundle = null;
        // The application context provides both the PackageManager and the package name to look
        // up, so the result describes the whole app and not the component that passed in context.
        Context applicationContext = context.getApplicationContext();
        // If getApplicationContext yields null, the lookup is skipped and the method falls through
        // to return null.
        if (applicationContext != null) {
            try {
                // GET_META_DATA is required here; without that flag PackageManager leaves
                // ApplicationInfo.metaData null even when the manifest declares entries.
                ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                // metaData stays null when the manifest has no meta-data entries, in which case
                // bundle keeps its initial null.
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    bundle = applicationInfo.metaData;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is logged and swallowed, so a failed lookup shows up to callers
                // only as a null return, never as a thrown error.
                DIDLogger.logException(TAG, e);
            }
        }
        return bundle;
    }
}
