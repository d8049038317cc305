/*
 * Document list fragment limited to the doc and docx extensions.
 */
package zte.com.cn.filer;

public class DocFragment extends DocumentBaseFragment {
    @Override
    public String[] getDocType() {
        String[] docType = {"docx", "doc"};
        return docType;
    }
}
