package com.qualarel.smh.client.http.core;

import com.qualarel.smh.client.http.client.ConverterFactory;

import retrofit2.Converter;

/** The converter factory that services use by default (AdapterHolder): String and ResultBean. */
public class AdapterFactoryProvider {

  public static Converter.Factory create() {
    return ConverterFactory.create();
  }
}
