package com.veltanor.module;

/** Receives the reply body of an HttpAsyncTask on the main thread; "" when the request failed. */
public interface HttpInterface {
    void onResult(String result);
}
