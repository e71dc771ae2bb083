package com.qualarel.smh.backend;

/** Endpoints of mine tab, profile, buyer orders, credit (mine area). */
final class MineRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
