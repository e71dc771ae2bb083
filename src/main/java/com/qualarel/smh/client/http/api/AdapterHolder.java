package com.qualarel.smh.client.http.api;

import c.e.a_2;

import com.qualarel.smh.client.http.core.AdapterFactoryProvider;

/**
 * Created once when this class loads, and shared by every builder without its own adapter.
 */
public class AdapterHolder {
  public final static a_2 adapter= AdapterFactoryProvider.create();
}
