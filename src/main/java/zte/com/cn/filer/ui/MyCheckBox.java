/*
 * Check box subclass that only forwards the attribute constructor used for layout inflation.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.CheckBoxZTE;

public class MyCheckBox extends CheckBoxZTE {
    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
