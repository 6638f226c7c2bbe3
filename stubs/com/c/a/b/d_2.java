package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the obfuscated form of Universal Image Loader's ImageLoader: a() is the singleton
 * and b() stops its loading tasks.
 */
public class d_2
{
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a()
    {
        return INSTANCE;
    }

    public void b()
    {
        ImageLoader.getInstance().stop();
    }
}
