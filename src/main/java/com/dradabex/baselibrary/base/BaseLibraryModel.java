/*
 * Serializable common parent for model classes; its addPicHost hook is empty.
 */
package com.dradabex.baselibrary.base;

import java.io.Serializable;

/**
 * 所有Model的基类
 */
public class BaseLibraryModel implements Serializable{


    protected static void addPicHost(){
    }

}
