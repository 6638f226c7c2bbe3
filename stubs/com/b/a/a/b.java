package com.b.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour-picker dialog builder, which no registry serves. It keeps the obfuscated
 * call forms: a(context), a(title), a(wheel type), a(density), a(), a(text, positive listener),
 * a(text, negative listener) and b() to build. The dialog offers density colours round the colour
 * wheel as swatches; the one tapped stays bright, and OK hands it to the positive listener.
 */
public class b
{
    private final Context context;
    private String title, positiveText, negativeText;
    private int density = 10;
    private a positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private b(Context context)
    {
        this.context = context;
    }

    public static b a(Context context)
    {
        return new b(context);
    }

    public b a(String title)
    {
        this.title = title;
        return this;
    }

    public b a(com.b.a.c_2.a wheelType)
    {
        return this;
    }

    public b a(int density)
    {
        this.density = density;
        return this;
    }

    public b a()
    {
        return this;
    }

    public b a(String text, a listener)
    {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener)
    {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialog b()
    {
        final Integer[] colors = new Integer[density];
        final int[] selected = {0};
        final LinearLayout swatches = new LinearLayout(context);
        for (int i = 0; i < density; i++)
        {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            final int index = i;
            View swatch = new View(context);
            swatch.setBackgroundColor(colors[i]);
            swatch.setAlpha(i == 0 ? 1f : 0.3f);
            swatch.setOnClickListener(v ->
            {
                swatches.getChildAt(selected[0]).setAlpha(0.3f);
                v.setAlpha(1f);
                selected[0] = index;
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1f));
        }
        return new AlertDialog.Builder(context).setTitle(title).setView(swatches)
                .setPositiveButton(positiveText, (dialog, which) -> positiveListener.a(dialog, colors[selected[0]], colors))
                .setNegativeButton(negativeText, negativeListener).create();
    }
}
