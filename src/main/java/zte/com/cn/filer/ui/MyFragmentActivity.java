/*
 * Empty fragment activity subclass; all its behavior comes from the parent class.
 */
package zte.com.cn.filer.ui;

import com.talletia.mifavor.widget.FragmentActivityZTE;

public class MyFragmentActivity extends FragmentActivityZTE {
}
