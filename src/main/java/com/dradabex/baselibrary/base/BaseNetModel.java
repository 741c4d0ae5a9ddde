package com.dradabex.baselibrary.base;

/**
 * Marker type of OkHttpCallBack's TypeReference path: when a callback's class is BaseNetModel,
 * the whole response body is parsed with the callback's TypeReference.
 */
public class BaseNetModel extends BaseLibraryModel {
}
