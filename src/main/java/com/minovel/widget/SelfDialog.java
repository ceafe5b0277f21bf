/*
 * Builds a progress dialog in code: a white rounded panel with a title, a message, a horizontal
 * bar from 0 to 100, a status line and one button, sized to four fifths of the screen width.
 * Callers fill it through the setters, which write straight into the views, and attach the
 * button's action with setNoOnclickListener. A click only calls that listener, so the listener has
 * to dismiss the dialog if it should close.
 */
package com.minovel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog with a title, a message, a status line, a bar from 0 to 100 and one "no"
 * button. The back key does not close it: the button is the way out.
 */
public class SelfDialog extends Dialog {

    public interface onNoOnclickListener {
        void onNoClick();
    }

    private final TextView titleTv;
    private final TextView messageTv;
    private final TextView statusTv;
    private final ProgressBar progressBar;
    private final Button noButton;
    private onNoOnclickListener noOnclickListener;

    public SelfDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        titleTv = new TextView(context);
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        root.addView(titleTv);

        messageTv = new TextView(context);
        messageTv.setTextSize(15);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setPadding(0, pad / 2, 0, 0);
        root.addView(messageTv);

        // The horizontal style attribute gives a determinate bar; a plain ProgressBar would show a
        // spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = pad;
        root.addView(progressBar, barParams);

        statusTv = new TextView(context);
        statusTv.setTextSize(13);
        statusTv.setGravity(Gravity.CENTER);
        root.addView(statusTv);

        noButton = new Button(context);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set through setNoOnclickListener before the first click, or
                // the click throws.
                noOnclickListener.onNoClick();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        root.addView(noButton, buttonParams);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        // Neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        Window window = getWindow();
        // The transparent window background lets the panel's rounded corners show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /** The status line under the bar. */
    public void setMessages(String status) {
        statusTv.setText(status);
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        // ProgressBar keeps the value within 0 and the maximum of 100.
        progressBar.setProgress(progress);
    }

    /**
     * Sets the button's label and its action together.
     */
    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noButton.setText(text);
        noOnclickListener = listener;
    }
}
