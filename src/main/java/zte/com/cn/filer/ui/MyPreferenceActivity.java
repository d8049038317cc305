/*
 * Empty preference activity subclass; all its behavior comes from the parent class.
 */
package zte.com.cn.filer.ui;

import com.talletia.mifavor.preference.PreferenceActivity;

public class MyPreferenceActivity extends PreferenceActivity {
}
