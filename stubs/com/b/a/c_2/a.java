package com.b.a.c_2;

/**
 * Stand-in for the colour picker's obfuscated wheel type. The stand-in dialog draws every wheel as
 * a row of swatches.
 */
public enum a
{
    FLOWER
}
