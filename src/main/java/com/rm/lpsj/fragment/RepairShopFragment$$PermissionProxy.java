/*
 * Routes permission-request results to RepairShopFragment. Request code 2001 calls
 * requestLocationSuccess on grant and requestLocationFailed on denial, and other codes do nothing.
 * needShowRationale always returns false, and the rationale callback is empty.
 */
package com.rm.lpsj.fragment;

import com.zhy.m.permission.PermissionProxy;

public class RepairShopFragment$$PermissionProxy implements PermissionProxy<RepairShopFragment> {
  @Override
  public void grant(RepairShopFragment source, int requestCode) {
    switch (requestCode) {
      case 2001:
        source.requestLocationSuccess();
        break;
      default:
          break;
    }
  }

  @Override
  public void denied(RepairShopFragment source, int requestCode) {
    switch (requestCode) {
      case 2001:
        source.requestLocationFailed();
        break;
      default:
          break;
    }
  }

  @Override
  public void rationale(RepairShopFragment source, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
