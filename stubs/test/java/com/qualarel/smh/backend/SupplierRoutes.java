package com.qualarel.smh.backend;

/** Endpoints of supplier tab: supplier lists, shops, company info, logos, add supplier (supplier area). */
final class SupplierRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
