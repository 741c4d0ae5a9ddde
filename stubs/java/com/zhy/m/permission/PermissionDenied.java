// Stand-in for MPermissions' PermissionDenied annotation (com.zhy:mpermission-api), which is not
// served. It only marks the method; the checked-in X$$PermissionProxy classes call it.
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface PermissionDenied {
    int value();
}
