/*
 * Replaces part of the vendor UI library (not available): the vendor alert dialog and its
 * Builder, built directly on android.app.Dialog. Callers keep the dialog open by writing the
 * private mShowing field of its direct superclass, so it must extend Dialog itself and close
 * through Dialog.dismiss().
 */
package com.talletia.mifavor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class AlertDialog extends Dialog {
    private static final int[] WHICH = {
            DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};

    private final TextView mTitleView;
    private final TextView mMessageView;
    private final android.widget.ScrollView mMessagePanel;
    private final FrameLayout mCustomPanel;
    private final LinearLayout mButtonPanel;
    private final Button[] mButtons = new Button[WHICH.length];
    private final DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[WHICH.length];

    public AlertDialog(Context context) {
        this(context, 0);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        int pad = dp(24);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad, 0, dp(8));

        mTitleView = new TextView(c);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setPadding(pad, 0, pad, dp(12));
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, matchWrap());

        mMessageView = new TextView(c);
        mMessageView.setId(R.id.message);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setPadding(pad, 0, pad, dp(12));
        mMessagePanel = new android.widget.ScrollView(c);
        mMessagePanel.addView(mMessageView, matchWrap());
        mMessagePanel.setVisibility(View.GONE);
        root.addView(mMessagePanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mCustomPanel = new FrameLayout(c);
        mCustomPanel.setVisibility(View.GONE);
        root.addView(mCustomPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mButtonPanel = new LinearLayout(c);
        mButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        mButtonPanel.setPadding(dp(16), dp(8), dp(16), 0);
        mButtonPanel.setVisibility(View.GONE);
        for (int i = 0; i < WHICH.length; i++) {
            final int which = WHICH[i];
            Button button = new Button(c, null, android.R.attr.buttonBarButtonStyle);
            button.setId(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1
                    : which == DialogInterface.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3);
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(which);
                }
            });
            mButtons[i] = button;
            mButtonPanel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(mButtonPanel, matchWrap());
        setContentView(root);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static int indexOf(int whichButton) {
        for (int i = 0; i < WHICH.length; i++) {
            if (WHICH[i] == whichButton) {
                return i;
            }
        }
        throw new IllegalArgumentException("Button does not exist: " + whichButton);
    }

    /**
     * Runs the button's listener, then closes the dialog through Dialog.dismiss(), which does
     * nothing while the caller has cleared mShowing.
     */
    private void onButtonClick(int which) {
        DialogInterface.OnClickListener listener = mListeners[indexOf(which)];
        if (listener != null) {
            listener.onClick(this, which);
        }
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessagePanel.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setView(View view) {
        mCustomPanel.removeAllViews();
        if (view != null) {
            mCustomPanel.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mCustomPanel.setVisibility(view == null ? View.GONE : View.VISIBLE);
    }

    /**
     * A button shows only while it has text; a null listener still closes the dialog.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        int i = indexOf(whichButton);
        mListeners[i] = listener;
        mButtons[i].setText(text);
        mButtons[i].setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        boolean any = false;
        for (Button button : mButtons) {
            any |= button.getVisibility() == View.VISIBLE;
        }
        mButtonPanel.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public Button getButton(int whichButton) {
        return mButtons[indexOf(whichButton)];
    }

    /**
     * Draws the positive button's text in the recommend colour (used for destructive confirms).
     */
    void setRecommendButtonTextColor(boolean recommend) {
        if (recommend) {
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.mfvc_recommend_button_text_color));
        }
    }

    /**
     * Items fill the custom panel. A plain list closes on a click; a single-choice list keeps the
     * dialog open and leaves closing to the listener.
     */
    void setItems(CharSequence[] items, final int checkedItem, final boolean singleChoice,
            final DialogInterface.OnClickListener listener) {
        android.widget.ListView list = new android.widget.ListView(getContext());
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), singleChoice
                ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
        if (singleChoice) {
            list.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, position);
                }
                if (!singleChoice) {
                    dismiss();
                }
            }
        });
        setView(list);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private boolean mSingleChoice;
        private DialogInterface.OnClickListener mItemsListener;
        private final CharSequence[] mButtonTexts = new CharSequence[WHICH.length];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[WHICH.length];
        private boolean mRecommend;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mSingleChoice = false;
            mItemsListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mSingleChoice = true;
            mItemsListener = listener;
            return this;
        }

        private Builder button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[indexOf(which)] = text;
            mButtonListeners[indexOf(which)] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_POSITIVE, mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_NEGATIVE, mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return button(DialogInterface.BUTTON_NEUTRAL, mContext.getText(textId), listener);
        }

        public Builder setRecommendButtonTextColor(boolean recommend) {
            mRecommend = recommend;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mItems != null) {
                dialog.setItems(mItems, mCheckedItem, mSingleChoice, mItemsListener);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
            for (int i = 0; i < WHICH.length; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(WHICH[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            dialog.setRecommendButtonTextColor(mRecommend);
            dialog.setCancelable(mCancelable);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
