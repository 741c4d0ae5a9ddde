/*
 * Routes the permission results for QuickRepairShopOwnerListFragment to its handlers by request
 * code: for code 2001 a grant calls requestLocationSuccess and a denial calls
 * requestLocationFailed. No code asks for a rationale, and the rationale callback does nothing.
 */
package com.rm.lpsj.fragment;

import com.zhy.m.permission.PermissionProxy;

public class QuickRepairShopOwnerListFragment$$PermissionProxy implements PermissionProxy<QuickRepairShopOwnerListFragment> {


    @Override
    public void denied(final QuickRepairShopOwnerListFragment source, int requestCode) {
        // Any request code other than 2001 is ignored, so a denial for another permission gives
        // the fragment no callback.
        switch (requestCode) {
            case 2001:
                source.requestLocationFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void grant(final QuickRepairShopOwnerListFragment source, int requestCode) {
        switch (requestCode) {
            case 2001:
                source.requestLocationSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Only the default branch exists, so this returns false for every request code.
        switch (requestCode) {
            default:
                return false;
        }
    }

    @Override
    public void rationale(final QuickRepairShopOwnerListFragment source, int requestCode) {
    }
}
