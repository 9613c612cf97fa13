/*
 * Reads a passcode check result from the status flag in data.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class PasscodeCheckModel extends GraphQlBaseResponseModel {

    private Status data;

    /**
     * Requires data to be non-null, because the flag is read with no null check.
     */
    public boolean isPasscodeValid() {
        return data.status;
    }

    private static class Status {

        private boolean status;
    }
}
