package com.syvenor.data;

/**
 * Result of an asynchronous request: exactly one of the two methods is called per request.
 *
 * @param <T> type of the delivered data (the parsed response model for the REST calls)
 */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onError(String message);
}
