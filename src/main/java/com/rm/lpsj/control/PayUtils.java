/*
 * Shows the bottom payment dialog for a given amount, tagged with the dialog's simple class name
 * in the fragment manager.
 */
package com.rm.lpsj.control;

import android.support.v4.app.FragmentManager;

import com.rm.lpsj.dialog.PayMoneyDialog;

public class PayUtils {


    public void showPayMoneyDialog(FragmentManager fragmentManager, String totalmoney, PayMoneyDialog.OnPayClickListener listener) {
        PayMoneyDialog dialog = PayMoneyDialog.newInstance(totalmoney, listener);
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }
}
