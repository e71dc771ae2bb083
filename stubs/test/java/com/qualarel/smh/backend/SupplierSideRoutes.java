package com.qualarel.smh.backend;

/** Endpoints of supplier home, supplier orders, agents, account (supplier side in mine). */
final class SupplierSideRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
