/*
 * Lays out one equal-width image button per entry of STICKERS in a horizontal row. The first tap
 * sets the result and finishes, so each launch returns at most one sticker.
 */
package com.ixranix.dynamic.stickers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixranix.frames.love3.R;

/**
 * The stickers module: tapping a sticker returns its drawable id under
 * com.ixranix.accessories.SER_KEY.
 */
public class AccessoriesActivity extends Activity
{
    private static final int[] STICKERS = {R.drawable.sticker0, R.drawable.sticker1, R.drawable.sticker2};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        // Each lambda captures its own copy of sticker, so every button returns its own drawable
        // id.
        for (final int sticker : STICKERS)
        {
            ImageButton button = new ImageButton(this);
            button.setImageResource(sticker);
            button.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            button.setOnClickListener(v ->
            {
                setResult(RESULT_OK, new Intent().putExtra("com.ixranix.accessories.SER_KEY", sticker));
                finish();
            });
            // A width of 0 with weight 1 splits the row equally among the buttons. FIT_CENTER
            // keeps each whole image inside its share.
            layout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(layout);
    }
}
