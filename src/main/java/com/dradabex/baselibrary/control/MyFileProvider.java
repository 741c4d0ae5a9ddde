/*
 * Subclasses FileProvider with no overrides, so it behaves exactly like the support library's
 * FileProvider.
 */
package com.dradabex.baselibrary.control;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
