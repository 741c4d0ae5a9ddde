/*
 * Update-check record: findNew tells whether a newer version exists, and version names it.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

public class VersionModel extends BaseLibraryModel {
    private String findNew;//有无新版本
    private String version;//新版本名
    /**
     * Expected values of findNew; compare with equals, since the field is a String.
     */
    public static String FIND_NEW_YES="yes";
    public static String FIND_NEW_NO="no";

    public String getFindNew() {
        return findNew;
    }

    public void setFindNew(String findNew) {
        this.findNew = findNew;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
