/*
 * Offers three kinds of dialog. A DialogHelper instance wraps one Dialog: the one-argument
 * constructor makes a titleless dialog that needs a layout from setView before setOnClickClose or
 * setViewValue can find views in it, and the two-argument one makes a ProgressDialog.
 * ThreeButtonDialog builds an AlertDialog with two buttons and records it in the static
 * lastDialog, which getDialog returns. ImageDialog is a full-screen Dialog subclass that closes
 * when its picture is tapped.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dortatec.R;

/**
 * Dialogs: a configurable one built from a layout, a loading one, ThreeButtonDialog for a question
 * with buttons, and ImageDialog for a picture shown large.
 */
public class DialogHelper {

    /** The dialog of the ThreeButtonDialog made last. */
    private static Dialog lastDialog;

    /**
     * Either the titleless Dialog or the ProgressDialog, depending on the constructor; every
     * instance method acts on it.
     */
    private final Dialog dialog;

    /** A dialog without a title; give it a layout with setView. */
    public DialogHelper(Activity act) {
        dialog = new Dialog(act);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** A loading dialog with the message. */
    public DialogHelper(Activity act, String message) {
        android.app.ProgressDialog pd = new android.app.ProgressDialog(act);
        pd.setMessage(message);
        // Only outside touches are blocked; the back key still cancels it unless setCancel(false)
        // is called.
        pd.setCanceledOnTouchOutside(false);
        dialog = pd;
    }

    public static Dialog getDialog() {
        return lastDialog;
    }

    /**
     * One flag governs both the back key and touches outside the dialog.
     */
    public void setCancel(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /** Where the dialog sits on the screen, e.g. Gravity.BOTTOM; it then spans the width. */
    public void setGravity(int gravity) {
        Window w = dialog.getWindow();
        w.setGravity(gravity);
        // MATCH_PARENT width and WRAP_CONTENT height replace the window's layout size, so the
        // dialog spans the screen width whatever the gravity.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setAnimation(int styleRes) {
        dialog.getWindow().setWindowAnimations(styleRes);
    }

    /** Sets the content at once, so its views can be looked up right after. */
    public void setView(int layoutRes) {
        dialog.setContentView(layoutRes);
    }

    /** A click on the view viewId closes the dialog. */
    public void setOnClickClose(int viewId) {
        // Looks only in the content set so far, so call this after setView; an unknown id is
        // skipped silently.
        View v = dialog.findViewById(viewId);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Gives the view viewId the value, as ViewHelper.setViewValue does. */
    public void setViewValue(Context ctx, int viewId, Object value) {
        ViewHelper.setViewValue(ctx, dialog.findViewById(viewId), value);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The check makes dismissing an already closed dialog, or dismissing twice, do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A title, a message and buttons. Button 0 is the confirming one; the listener is read at the
     * time of the click, and the dialog closes after it.
     */
    public static class ThreeButtonDialog {

        private final AlertDialog dialog;
        private OnButtonClickListener listener;

        public ThreeButtonDialog(Context ctx, String title, String button0, String button1) {
            // create is called at once, so the buttons below are set on the built AlertDialog
            // rather than on the builder.
            dialog = new AlertDialog.Builder(ctx).setTitle(title).create();
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        // BUTTON_POSITIVE maps to position 0 and any other button, here
                        // BUTTON_NEGATIVE, to 1; getButton supplies the Button view that was
                        // pressed.
                        listener.onClick(dialog.getButton(which),
                                which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
                    }
                }
            };
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, button0, click);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button1, click);
            // Each new instance overwrites lastDialog, so getDialog returns only the most recently
            // built one, even after it has been dismissed.
            lastDialog = dialog;
        }

        public ThreeButtonDialog setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public void setOnButtonClickListener(OnButtonClickListener l) {
            listener = l;
        }

        public void setCancel(boolean cancelable) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public interface OnButtonClickListener {
            /** position 0 is the first button, 1 the second. */
            void onClick(View v, int position);
        }
    }

    /** A picture shown full screen in R.id.iv; a tap closes it. */
    public static class ImageDialog extends Dialog {

        public ImageDialog(Activity act, String url) {
            // The layout must hold an ImageView with id R.id.iv, or the lookup below gives null
            // and setting its listener throws.
            super(act, R.style.Dialog_Fullscreen);
            setContentView(R.layout.dialog_image_big);
            setCancelable(true);
            ImageView iv = (ImageView) findViewById(R.id.iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
