package com.veltanor.module;

/**
 * One request parameter for HttpAsyncTask. The parameter named "url" is the address; the others
 * are posted as form fields. A null value is sent as an empty field.
 */
public class HttpParam {
    final String key;
    final String value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
