/*
 * Relays permission results to MyInfoActivity. For request code 2004, a grant calls
 * requestCameraSuccess and a denial calls requestCameraFailed. Every other code, and every
 * rationale callback, does nothing.
 */
package com.rm.lpsj.activity.me;

import com.zhy.m.permission.PermissionProxy;

public class MyInfoActivity$$PermissionProxy implements PermissionProxy<MyInfoActivity> {
    @Override
    public void grant(MyInfoActivity source, int requestCode) {
        switch (requestCode) {
            case 2004:
                source.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(MyInfoActivity source, int requestCode) {
        switch (requestCode) {
            case 2004:
                source.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(MyInfoActivity source, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Returns false for 2004 and for every other code, so no rationale step is ever requested.
        switch (requestCode) {
            case 2004:
            default:
                return false;
        }
    }
}
