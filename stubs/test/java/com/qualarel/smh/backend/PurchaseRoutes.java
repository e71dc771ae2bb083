package com.qualarel.smh.backend;

/** Endpoints of cart, orders, payment, addresses, regions (purchase area). */
final class PurchaseRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
