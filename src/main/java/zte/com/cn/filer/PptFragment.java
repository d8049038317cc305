/*
 * Lists presentation documents with the pptx, ppt and pps extensions.
 */
package zte.com.cn.filer;

/**
 * Fragment for PPT List
 */
public class PptFragment extends DocumentBaseFragment {

    @Override
    public String[] getDocType() {
        return new String[]{"pptx","ppt","pps"};
    }
}
