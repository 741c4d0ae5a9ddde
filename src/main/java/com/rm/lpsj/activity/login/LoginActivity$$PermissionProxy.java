/*
 * Generated-style permission callback proxy for LoginActivity: request code 2009 routes a grant to
 * requestGtuiSuccess and a denial to requestGtuiFailed, every other code is ignored, and
 * needShowRationale always returns false.
 */
package com.rm.lpsj.activity.login;

import com.zhy.m.permission.PermissionProxy;

public class LoginActivity$$PermissionProxy implements PermissionProxy<LoginActivity> {
  public void grant(LoginActivity target, int requestCode) {
    switch(requestCode) {
      case 2009:
      target.requestGtuiSuccess();
      break;
      default:
      break;
    }
  }

  public void denied(LoginActivity target, int requestCode) {
    switch(requestCode) {
      case 2009:
      target.requestGtuiFailed();
      break;
      default:
      break;
    }
  }

  public void rationale(LoginActivity target, int requestCode) {
  }

  public boolean needShowRationale(int requestCode) {
    boolean needShow = false;
    return needShow;
  }
}
