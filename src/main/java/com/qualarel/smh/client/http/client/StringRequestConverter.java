package com.qualarel.smh.client.http.client;

import a.aa;
import a.u;

import java.io.IOException;

final class StringRequestConverter<T> implements c.e<T, aa> {
    static final StringRequestConverter<Object> INSTANCE = new StringRequestConverter<>();
    private static final u PLAIN_TEXT = u.a("text/plain; charset=UTF-8");

    @Override
    public aa b(T value) throws IOException {
        return convert(value);
    }

    private StringRequestConverter() {
    }

    public aa convert(T value) throws IOException {
        return aa.a(PLAIN_TEXT, String.valueOf(value));
    }
}
