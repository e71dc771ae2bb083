package com.qualarel.smh.backend;

/** Endpoints of wallet: balance, ledgers, cards, pay password, recharge (wallet area). */
final class WalletRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
