package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidx's Toolbar, which is served only as an AAR: the framework's Toolbar.
 */
public class Toolbar extends android.widget.Toolbar
{
    /**
     * Only the inflation constructor exists here; androidx's Toolbar also has one-argument and
     * three-argument ones.
     */
    public Toolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
