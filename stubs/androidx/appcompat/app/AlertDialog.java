package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for androidx's AlertDialog, which is served only as an AAR, in the obfuscated builder
 * forms this code calls: b(view), a(title), b(icon), b(text, listener) for the negative button,
 * a(text, listener) for the positive one and b() to create. It hands on to the framework's dialog.
 */
public class AlertDialog
{
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public void show()
    {
        dialog.show();
    }

    public void hide()
    {
        dialog.hide();
    }

    public static class Builder
    {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int theme)
        {
            builder = new android.app.AlertDialog.Builder(context, theme);
        }

        public Builder b(View view)
        {
            builder.setView(view);
            return this;
        }

        public Builder a(CharSequence title)
        {
            builder.setTitle(title);
            return this;
        }

        public Builder b(int iconId)
        {
            builder.setIcon(iconId);
            return this;
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog b()
        {
            return new AlertDialog(builder.create());
        }
    }
}
