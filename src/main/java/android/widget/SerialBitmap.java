/*
 * Lets a Bitmap travel where only Serializable values fit, such as an Intent extra. The bitmap
 * field is transient, so writeObject stores it as a single PNG byte array and readObject decodes
 * that array into a new Bitmap.
 */
package android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A bitmap that travels as a Serializable extra: it is written as PNG bytes.
 */
public class SerialBitmap implements Serializable
{
    private static final long serialVersionUID = 1L;

    public transient Bitmap bitmap;

    public SerialBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect and transparent pixels keep their
        // alpha. The bitmap must be non-null at this point.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeObject(png.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The cast depends on writeObject having written exactly one byte array and nothing else.
        byte[] png = (byte[]) in.readObject();
        bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
