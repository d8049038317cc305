/*
 * Switch preference subclass that forwards all four standard constructors to its parent. It can be
 * created from code or inflated from preference XML, with or without a default style attribute and
 * style resource.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.androidx.preference.SwitchPreferenceZTE;

public class MySwitchPreference extends SwitchPreferenceZTE {
    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchPreference(Context context) {
        super(context);
    }
}
