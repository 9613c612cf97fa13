package com.evtetec.id.android;

/**
 * Handles events from One ID API call to return any one of {@link OneIDCallback#onSuccess(DIDResponse)}
 * or {@link OneIDCallback#onFailure(DIDResponse)}.
 */
public interface OneIDCallback<T extends DIDResponse> {

    /**
     * On success callback.
     *
     * @param oneIDResponse information from a successful response.
     */
    void onSuccess(T oneIDResponse);

    /**
     * On error callback.
     *
     * @param oneIDResponse information from a failure response.
     */
    void onFailure(T oneIDResponse);
}
