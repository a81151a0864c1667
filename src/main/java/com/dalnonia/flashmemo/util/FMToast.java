/*
 * Shows a toast with a custom layout that is inflated once; both show overloads write into the
 * same TextView and reuse one Toast instance.
 */
package com.dalnonia.flashmemo.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.flashmemo.R;

public class FMToast
{
    private Activity context;
    private Toast toast;
    private View toastRoot;
    private TextView textHint;

    public FMToast(Activity context)
    {
        this.context = context;
        initComponent();
    }

    /**
     * Calling this again replaces the view and toast, dropping the reference to the earlier ones.
     */
    public void initComponent()
    {
        toastRoot = context.getLayoutInflater().inflate(R.layout.toast, null);
        toast = new Toast(context);
        textHint = (TextView) toastRoot.findViewById(R.id.ToastText);
    }

    /**
     * The int is a string resource id, resolved by TextView.setText.
     */
    public void show(int text)
    {
        textHint.setText(text);
        toast.setView(toastRoot);
        toast.show();
    }

    public void show(String text)
    {
        textHint.setText(text);
        toast.setView(toastRoot);
        toast.show();
    }
}
