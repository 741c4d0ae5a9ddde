/*
 * Sends the results of permission requests for NoLoginRepairShopFragment by request code. A grant
 * for code 2001 calls requestLocationSuccess, and a denial for the same code calls
 * requestLocationFailed. Any other code does nothing. No rationale is ever shown, because
 * needShowRationale returns false for every code.
 */
package com.rm.lpsj.fragment;

import com.zhy.m.permission.PermissionProxy;

public class NoLoginRepairShopFragment$$PermissionProxy implements PermissionProxy<NoLoginRepairShopFragment> {
    @Override
    public void grant(NoLoginRepairShopFragment target, int requestCode) {
        switch (requestCode) {
            case 2001:
                target.requestLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(NoLoginRepairShopFragment target, int requestCode) {
        switch (requestCode) {
            case 2001:
                target.requestLocationFailed();
                break;
        }
    }

    @Override
    public void rationale(NoLoginRepairShopFragment target, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            case 2001:
            default:
                return false;
        }
    }
}
