/*
 * Replaces part of the vendor UI library (not available): the vendor fragment activity base,
 * an androidx AppCompatActivity.
 */
package com.talletia.mifavor.widget;

import androidx.appcompat.app.AppCompatActivity;

public class FragmentActivityZTE extends AppCompatActivity {
}
