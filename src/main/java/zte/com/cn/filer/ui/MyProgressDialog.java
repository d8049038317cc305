/*
 * Progress dialog subclass that only forwards the context constructor to its parent.
 */
package zte.com.cn.filer.ui;

import android.content.Context;

import com.talletia.mifavor.widget.ProgressDialog;

public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context) {
        super(context);
    }
}
