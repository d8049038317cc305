/*
 * Search view that tells an optional listener when the back key is released, before the input
 * method handles the key.
 */
package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.talletia.mifavor.widget.SearchViewZTE;

public class MySearchView extends SearchViewZTE {

    private OnBackClickListener mBackClickListener;

    public void setOnBackClickListener(OnBackClickListener l) {
        mBackClickListener = l;
    }
    public interface OnBackClickListener {
        void onBackClicked();
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the up action notifies the listener, so one press calls it once; the event
            // still goes to the parent, so back keeps its normal effect.
            if(event.getAction() == KeyEvent.ACTION_UP && mBackClickListener != null) {
                mBackClickListener.onBackClicked();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
