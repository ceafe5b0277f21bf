/*
 * Builds a dialog entirely in code: a white rounded box holding the title, an optional message, a
 * container for extra views and the buttons. Alert style centres the box at four fifths of the
 * screen width, with the buttons side by side and cancel first. ActionSheet style pins a
 * full-width column to the bottom and puts cancel in its own rounded box below. Each button calls
 * the item listener with its position and then dismisses, which fires the dismiss listener. The
 * constructor builds everything, and the setters only adjust the finished dialog.
 */
package com.minovel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovel.interfaces.OnAlertItemClickListener;
import com.minovel.interfaces.OnDismissListener;

/**
 * A dialog with a title, a message, an optional extra view and buttons. Buttons are numbered in
 * the order destructive, then others, from 0; the cancel button reports -1. Every button closes
 * the dialog after the listener has run.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private final Context context;
    private final Style style;
    private final OnAlertItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private final Dialog dialog;
    private final LinearLayout extContainer;
    private final float density;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
            Context context, Style style, OnAlertItemClickListener onItemClickListener) {
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
        // dp() depends on density, so it must be set before any of the helpers below are called.
        density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(roundBackground());
        root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvTitle = text(title, 18, Color.BLACK);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(tvTitle);
        if (msg != null) {
            box.addView(text(msg, 15, Color.DKGRAY));
        }
        // The container sits between the message and the buttons, so views passed to addExtView
        // after construction appear there.
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        box.addView(extContainer);

        // One counter runs through destructive and then other buttons: two destructive and one
        // other button report 0, 1 and 2.
        int index = 0;
        boolean sheet = style == Style.ActionSheet;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(sheet ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // In Alert style, cancel leads the horizontal row. In ActionSheet style it is added
        // further down in a separate box.
        if (cancel != null && !sheet) {
            addButton(buttons, cancel, COLOR_BUTTON, -1);
        }
        if (destructive != null) {
            for (String s : destructive) {
                addButton(buttons, s, COLOR_DESTRUCTIVE, index++);
            }
        }
        if (others != null) {
            for (String s : others) {
                addButton(buttons, s, COLOR_BUTTON, index++);
            }
        }
        // The divider and the button group are added only when there is at least one button, so a
        // dialog with no buttons has no stray line.
        if (buttons.getChildCount() > 0) {
            box.addView(line());
            box.addView(buttons);
        }
        if (cancel != null && sheet) {
            LinearLayout cancelBox = new LinearLayout(context);
            cancelBox.setBackground(roundBackground());
            addButton(cancelBox, cancel, COLOR_BUTTON, -1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(8);
            root.addView(cancelBox, lp);
        }
        // ActionSheet pads the root by 8 dp so both boxes stand off the screen edges. Alert gets
        // no padding.
        int pad = dp(sheet ? 8 : 0);
        root.setPadding(pad, pad, pad, pad);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // By default a touch outside does not close the dialog; setCancelable changes this.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(AlertView.this);
                }
            }
        });
        Window window = dialog.getWindow();
        // A transparent window background lets the boxes' rounded corners show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (sheet) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setGravity(Gravity.CENTER);
            // For example, a screen 1080 px wide gives an 864 px wide Alert window.
            window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which truncates to 28.
        return (int) (value * density + 0.5f);
    }

    private GradientDrawable roundBackground() {
        // A new drawable is made on each call because the main box and the cancel box each need
        // their own background.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        return bg;
    }

    private View line() {
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        // The divider is 1 px high at every density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(16), dp(12), dp(16), dp(4));
        return tv;
    }

    /**
     * Adds one clickable label. Its position is captured so the click can report it, and its
     * layout depends on the parent's orientation.
     */
    private void addButton(LinearLayout parent, String label, int color, final int position) {
        TextView button = text(label, 17, color);
        button.setPadding(dp(8), dp(12), dp(8), dp(12));
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and dismiss follows.
                // onItemClickListener must not be null, or the click throws.
                onItemClickListener.onAlertItemClick(AlertView.this, position);
                dismiss();
            }
        });
        // In a vertical parent, a divider goes before every button except the first. A horizontal
        // row gets no dividers.
        if (parent.getChildCount() > 0 && parent.getOrientation() == LinearLayout.VERTICAL) {
            parent.addView(line());
        }
        LinearLayout.LayoutParams lp;
        if (parent.getOrientation() == LinearLayout.HORIZONTAL) {
            // Zero width with weight 1 splits a horizontal row equally: three buttons each take a
            // third.
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        } else {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(button, lp);
    }

    /**
     * Returns this so calls can be chained after the constructor.
     */
    public AlertView addExtView(ViewGroup extView) {
        extContainer.addView(extView);
        return this;
    }

    /** Lifts the dialog by the given number of pixels, e.g. above the soft keyboard. */
    public void setMarginBottom(int marginBottom) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // With bottom gravity y counts up from the bottom edge; when centred it counts down.
        attrs.y = style == Style.ActionSheet ? marginBottom : -marginBottom;
        window.setAttributes(attrs);
    }

    /** Whether a touch outside the dialog closes it. */
    public AlertView setCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Both dismiss methods close the dialog only while it is showing, so a second call does
     * nothing.
     */
    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
