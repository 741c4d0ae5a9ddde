/*
 * Declares a CoordinatorLayout behavior with no overrides, so the base class's defaults apply.
 */
package com.dradabex.baselibrary.behavior;

import android.support.design.widget.CoordinatorLayout;

public class TranslationDownShowBehavior extends CoordinatorLayout.Behavior {
}
