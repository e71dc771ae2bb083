/*
 * Retrofit request converter that sends any value as UTF-8 plain text made by String.valueOf. It
 * uses one shared instance that holds no state.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;

final class StringRequestConverter<T> implements Converter<T, RequestBody> {
    static final StringRequestConverter<Object> INSTANCE = new StringRequestConverter<>();
    private static final MediaType PLAIN_TEXT = MediaType.parse("text/plain; charset=UTF-8");

    private StringRequestConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // A null value is sent as the text "null".
        return RequestBody.create(PLAIN_TEXT, String.valueOf(value));
    }
}
