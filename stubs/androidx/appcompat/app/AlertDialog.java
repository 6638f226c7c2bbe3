package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for androidx's AlertDialog, which is served only as an AAR: the builder calls this code
 * makes, handed on to the framework's dialog.
 */
public class AlertDialog
{
    /**
     * Unlike androidx's AlertDialog, which is itself a Dialog, this stub only holds a framework
     * dialog and offers just show and hide of its methods.
     */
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

        public Builder setView(View view)
        {
            builder.setView(view);
            return this;
        }

        public Builder setTitle(CharSequence title)
        {
            builder.setTitle(title);
            return this;
        }

        public Builder setIcon(int iconId)
        {
            builder.setIcon(iconId);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog create()
        {
            return new AlertDialog(builder.create());
        }
    }
}
