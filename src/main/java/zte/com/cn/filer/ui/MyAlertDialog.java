/*
 * Alert dialog subclass that only forwards its two constructors, the second with a theme resource
 * id.
 */
package zte.com.cn.filer.ui;

import android.content.Context;

import com.talletia.mifavor.widget.AlertDialog;

public class MyAlertDialog extends AlertDialog {

    public AlertDialog mDialog;
    public MyAlertDialog(Context context) {
        super(context);
    }

    public MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
