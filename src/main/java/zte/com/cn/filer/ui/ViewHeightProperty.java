package zte.com.cn.filer.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * The height of a view as a property that a SpringAnimation drives. The animation starts from
 * the height given to the constructor; each step sets the view's layout height.
 */
public class ViewHeightProperty extends FloatPropertyCompat<View> {
    private float mHeight;

    public ViewHeightProperty(float startHeight) {
        super("height");
        mHeight = startHeight;
    }

    @Override
    public float getValue(View view) {
        return mHeight;
    }

    @Override
    public void setValue(View view, float value) {
        mHeight = value;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = (int) value;
            view.requestLayout();
        }
    }
}
