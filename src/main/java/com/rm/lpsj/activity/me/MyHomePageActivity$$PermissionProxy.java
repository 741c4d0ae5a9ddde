/*
 * Routes runtime-permission results for MyHomePageActivity by request code: granting code 2001
 * calls requestLocationSuccess, denying it calls requestLocationFailed, other codes do nothing,
 * and needShowRationale always returns false.
 */
package com.rm.lpsj.activity.me;

import com.zhy.m.permission.PermissionProxy;

public class MyHomePageActivity$$PermissionProxy implements PermissionProxy<MyHomePageActivity>{

  @Override
  public void grant(MyHomePageActivity source, int requestCode) {
    switch (requestCode) {
        case 2001: {
        	source.requestLocationSuccess();
          break;
        }
    }
  }

  @Override
  public void denied(MyHomePageActivity source, int requestCode) {
    switch (requestCode) {
        case 2001: {
        	source.requestLocationFailed();
          break;
        }
    }
  }

  @Override
  public void rationale(MyHomePageActivity source, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
