/*
 * Document list fragment limited to xlsx, xlsm and xls files.
 */
package zte.com.cn.filer;

public class XlsFragment extends DocumentBaseFragment {

    @Override
    public String[] getDocType() {
        return new String[]{"xlsx", "xlsm", "xls"};
    }

}
