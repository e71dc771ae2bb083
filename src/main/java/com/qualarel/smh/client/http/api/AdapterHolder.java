package com.qualarel.smh.client.http.api;

import retrofit2.Converter;

import com.qualarel.smh.client.http.core.AdapterFactoryProvider;

/**
 * Created once when this class loads, and shared by every builder without its own converter
 * factory.
 */
public class AdapterHolder {
  public final static Converter.Factory converterFactory= AdapterFactoryProvider.create();
}
