/*
 * Tells Retrofit how to turn String and ResultBean values into request bodies, and how to turn
 * response bodies back into them. Returning null for any other type lets Retrofit try the next
 * registered factory.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.qualarel.smh.client.http.api.ResultBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class ConverterFactory extends Converter.Factory {
    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    private ConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Both accepted types are sent as plain UTF-8 text made by String.valueOf.
        if (type == String.class) {
            return StringRequestConverter.INSTANCE;
        } else if (type == ResultBean.class) {
            return StringRequestConverter.INSTANCE;
        } else {
            return null;
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A String reply is returned raw. A ResultBean reply also has its top-level status fields
        // read.
        if (type == String.class) {
            return ResponseConverters.StringResponseConverter.INSTANCE;
        } else if (type == ResultBean.class) {
            return ResponseConverters.JsonResponseConverter.INSTANCE;
        } else {
            return null;
        }
    }
}
