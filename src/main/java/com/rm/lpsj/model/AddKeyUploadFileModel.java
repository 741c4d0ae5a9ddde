/*
 * Serializable record for one picture upload: the local file, its server name and path, related
 * ids and an upload status value.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;
import com.dradabex.baselibrary.control.Constants;

import java.io.File;

public class AddKeyUploadFileModel extends BaseLibraryModel{
    private String type;
    private File file;

    private String picName;
    private String picDic;
    private String id;

    /**
     * Starts at -1; only setIsUploadSuccess changes it.
     */
    private int isUploadSuccess=-1;

    private String pid;
    private String oldPicId;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    /**
     * Prefixes the stored path with Constants.HOST_PIC, so setPicDic expects a relative path.
     * While picDic is unset, the result ends in the text "null".
     */
    public String getPicDic() {
        return Constants.HOST_PIC+picDic;
    }

    /**
     * Stores the value without the host, so each call to getPicDic adds the prefix again.
     */
    public void setPicDic(String picDic) {
        this.picDic = picDic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getOldPicId() {
        return oldPicId;
    }

    public void setOldPicId(String oldPicId) {
        this.oldPicId = oldPicId;
    }
}
