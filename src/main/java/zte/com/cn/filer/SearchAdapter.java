/*
 * Highlights the first case-insensitive match of the search keyword inside the file-name part of
 * each row's title and detail text. setKeyWord stores the keyword. The overridden setTitle and
 * setInfo hooks of FileListAdapter pass their text through getSpannableStringBuilder, which
 * colours the match and returns the styled text for the TextView.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

public class SearchAdapter extends FileListAdapter {
    public static final String TAG = "SearchAdapter";
    private Context mContext;
    private String mKeyWord;

    public SearchAdapter(int layout) {
        super(layout);
        mContext = FileMgrAppImpl.getApplication().getAndroidContext();
    }

    /**
     * set search keyword
     */
    public void setKeyWord(String key) {
        mKeyWord = key;
    }

    /**
     * to make keyword highlight
     */
    private SpannableStringBuilder getSpannableStringBuilder(String text) {
        ForegroundColorSpan mColorSpan = new ForegroundColorSpan(mContext.getColor(R.color.search_match_color));
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(text);

        //get the index of filename
        int targetIndex = text.toLowerCase(Locale.US).lastIndexOf("/") + 1;
        int startIndex = 0;
        int endIndex = 0;

        // to compute the start and end index of keyword
        if (mKeyWord != null) {
            int matchIndex = -1;
            // Stops at the first match: for text "/sdcard/Photo.jpg" and keyword "pho",
            // targetIndex is 8 and the match is found at i = 8, so the span covers 8 to 11.
            for (int i = targetIndex; matchIndex < 0 && i + mKeyWord.length() <= text.length(); i++) {
                if (text.regionMatches(true, i, mKeyWord, 0, mKeyWord.length())) {
                    matchIndex = i - targetIndex;
                }
            }
            // No match yields -1, and no span is set. A null keyword leaves both indices at 0, and
            // an empty keyword matches at targetIndex; each of these gives a zero-length span.
            startIndex = matchIndex < 0 ? -1 : targetIndex + matchIndex;
            endIndex = startIndex + mKeyWord.length();
        }

        // highlight keyword
        if (startIndex > -1) {
            try {
                mSpannableStringBuilder.setSpan(mColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSpannableStringBuilder;
    }

    /**
     * Synchronize file name
     *
     * @param title TextView for File name
     * @param text  attribute
     */
    @Override
    public void setTitle(TextView title, String text) {
        if (title != null && text != null) {
            title.setText(getSpannableStringBuilder(text));
        }
    }

    /**
     * Synchronize file details
     *
     * @param info TextView for File details
     * @param text attribute
     */
    @Override
    public void setInfo(TextView info, String text) {
        info.setText(getSpannableStringBuilder(text));
    }
}
