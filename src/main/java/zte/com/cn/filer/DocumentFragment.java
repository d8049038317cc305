/*
 * Supplies the base fragment with ten extensions, covering Word, Excel, PowerPoint, text and PDF,
 * so one tab lists every document type.
 */
package zte.com.cn.filer;

public class DocumentFragment extends DocumentBaseFragment{

    @Override
    public String[] getDocType() {
        return new String[] {
                "docx",
                "doc",
                "xlsx",
                "xlsm",
                "xls",
                "pptx",
                "ppt",
                "pps",
                "txt",
                "pdf",
        };
    }
}
