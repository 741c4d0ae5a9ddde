package com.rm.lpsj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated from the permission declared in the app manifest; keep both in step.
   */
  public static final class permission {
    public static final String lpsj = "getui.permission.GetuiService.com.rm.lpsj";
  }
}
