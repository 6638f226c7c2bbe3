/*
 * Builds a vertical layout in code with a text field and an OK button. OK draws the typed text
 * into a bitmap sized to fit it, hands that bitmap back through setResult, and finishes.
 */
package com.ixranix.dynamic.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SerialBitmap;

import com.ixranix.frames.love3.R;

/**
 * The text editor module: OK returns the typed text, rendered on a transparent bitmap, as a
 * SerialBitmap under com.ixranix.editor.SER_KEY.
 */
public class EditorActivity extends Activity
{
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new EditText(this);
        text.setHint(R.string.tEditorHint);
        layout.addView(text);
        Button ok = new Button(this);
        ok.setText(R.string.bOK);
        ok.setOnClickListener(v -> returnText());
        layout.addView(ok);
        setContentView(layout);
    }

    private void returnText()
    {
        String typed = text.getText().toString();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The bitmap is the measured text width and the font's ascent-to-descent height, plus 4
        // pixels of margin on each side. That margin leaves room for the shadow, which is offset
        // by 2 and blurred by 4.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(typed)) + 8);
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 8;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so a baseline at 4 - ascent puts the top of the tallest glyphs 4
        // pixels below the top edge. For example, an ascent of -60 puts the baseline at y = 64.
        new Canvas(bitmap).drawText(typed, 4, 4 - metrics.ascent, paint);
        // SerialBitmap carries the bitmap as PNG, so the pixels around the text stay transparent
        // when the caller receives it.
        setResult(RESULT_OK, new Intent().putExtra("com.ixranix.editor.SER_KEY", new SerialBitmap(bitmap)));
        finish();
    }
}
