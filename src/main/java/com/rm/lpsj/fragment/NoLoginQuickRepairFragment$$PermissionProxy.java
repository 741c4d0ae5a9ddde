/*
 * Routes permission results to NoLoginQuickRepairFragment: for request code 2001 a grant calls
 * requestLocationSuccess and a denial calls requestLocationFailed, while every other code is
 * ignored. No rationale is ever shown, because needShowRationale always returns false and
 * rationale does nothing.
 */
package com.rm.lpsj.fragment;

import com.zhy.m.permission.PermissionProxy;

public class NoLoginQuickRepairFragment$$PermissionProxy implements PermissionProxy<NoLoginQuickRepairFragment> {

    @Override
    public void grant(NoLoginQuickRepairFragment target, int requestCode) {
        switch (requestCode) {
            case 2001:
                target.requestLocationSuccess();
                break;
            default:
                break;
        }

    }

    @Override
    public void denied(NoLoginQuickRepairFragment target, int requestCode) {
        switch (requestCode) {
            case 2001:
                target.requestLocationFailed();
                break;
            default:
                break;
        }

    }

    @Override
    public void rationale(NoLoginQuickRepairFragment target, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

}
