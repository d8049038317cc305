/*
 * Scroll view subclass that only forwards its attribute constructor to the parent.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
