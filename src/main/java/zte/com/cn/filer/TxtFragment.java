package zte.com.cn.filer;

/**
 * Document Fragment to display *.txt files
 */
public class TxtFragment extends DocumentBaseFragment {
    /**
     * Only the "txt" type is listed here.
     */
    @Override
    public String[] getDocType() {
        return new String[]{"txt"};
    }
}
