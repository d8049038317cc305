/*
 * Document list fragment limited to the single type "pdf".
 */
package zte.com.cn.filer;

public class PdfFragment extends DocumentBaseFragment {

    @Override
    public String[] getDocType() {
        return new String[] {"pdf"};
    }
}
