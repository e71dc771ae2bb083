package com.qualarel.smh.client.http.client;

import a.aa;
import a.ac;

import c.m;

import com.qualarel.smh.client.http.api.ResultBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class ConverterFactory extends c.e.a_2 {
    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    private ConverterFactory() {
    }

    @Override
    public c.e<?, aa> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, m retrofit) {
        if (type == String.class) {
            return StringRequestConverter.INSTANCE;
        } else if (type == ResultBean.class) {
            return StringRequestConverter.INSTANCE;
        } else {
            return null;
        }
    }

    @Override
    public c.e<ac, ?> a(Type type, Annotation[] annotations, m retrofit) {
        if (type == String.class) {
            return ResponseConverters.StringResponseConverter.INSTANCE;
        } else if (type == ResultBean.class) {
            return ResponseConverters.JsonResponseConverter.INSTANCE;
        } else {
            return null;
        }
    }
}
