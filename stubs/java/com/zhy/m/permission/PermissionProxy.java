// Stand-in for MPermissions' PermissionProxy (com.zhy:mpermission-api), which is not served.
// The app checks in one implementation per class, named X$$PermissionProxy.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
