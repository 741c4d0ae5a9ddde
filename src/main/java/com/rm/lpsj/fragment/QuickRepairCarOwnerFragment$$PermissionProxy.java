/*
 * Routes permission results to QuickRepairCarOwnerFragment by request code: code 2001 calls the
 * fragment's location success or failure method, every other code is ignored, and no rationale is
 * ever requested.
 */
package com.rm.lpsj.fragment;

import com.zhy.m.permission.PermissionProxy;

public class QuickRepairCarOwnerFragment$$PermissionProxy implements PermissionProxy<QuickRepairCarOwnerFragment> {
  @Override
  public void grant(QuickRepairCarOwnerFragment target, int requestCode) {
    switch (requestCode) {
    case 2001:
      target.requestLocationSuccess();
      break;
    default:
      break;
    }
  }

  @Override
  public void denied(QuickRepairCarOwnerFragment target, int requestCode) {
    switch (requestCode) {
    case 2001:
      target.requestLocationFailed();
      break;
    default:
      break;
    }
  }

  @Override
  public void rationale(QuickRepairCarOwnerFragment target, int requestCode) {
    switch (requestCode) {
    default:
      break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    // Always false, so no request code asks for a rationale first.
    return false;
  }
}
