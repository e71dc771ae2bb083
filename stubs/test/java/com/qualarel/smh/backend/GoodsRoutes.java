package com.qualarel.smh.backend;

/** Endpoints of goods detail and the spec panel's add to cart (goods area). */
final class GoodsRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
