package com.b.a.a;

import android.content.DialogInterface;

/**
 * Stand-in for the colour picker's obfuscated positive-button listener: the dialog, the colour
 * picked and all the colours offered.
 */
public interface a
{
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
