/*
 * Builder-made dialog showing an image, a title, a message, one action button and a cancel
 * control. Builder collects values through chained setters. create inflates the layout and applies
 * the image resource, title, message, button text and the two cancel flags. It wires the action
 * button to CommentListner.onConfirm and the cancel control to onCancel, then sets the layout as
 * the dialog's content. The dialog adds nothing in onCreate, so its whole view comes from create,
 * which must run before show, as Builder.show does.
 */
package com.brirerel.galmevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerel.galmevo.R;

/**
 * 公共对话框
 */

public class QCommenDialog extends Dialog {
    private Context context;
    public static final int BUTTON_1 = 1;
    public static final int BUTTON_2 = 2;
    public static final int BUTTON_3 = 3;

    public QCommenDialog(Context context) {
        // Uses the PromptDialogStyle theme; the content is supplied later by Builder.create.
        super(context, R.style.PromptDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public static class Builder {
        private Context context;
        private CharSequence title, message, button1Text, button2Text, button3Text;
        /**
         * Default label for the action button, replaced only through setButtonText.
         */
        private CharSequence buttonText = "RATE 5 STARS";

        private Drawable icon;
        private float titleSize = 0;
        private int titleColor, messageColor, button1TextColor, button2TextColor, button3TextColor;
        private float messageSize, button1Size, button2Size, button3Size;
        private boolean cancelable, canceledOnTouchOutside,
                messageBold, titleBold;
        private View view;
        private int viewStyle, resourceId, messageGravity;
        private QCommenDialog dialog;
        private OnClickListener button1Listener, button2Listener, button3Listener;
        private DialogInterface.OnCancelListener onCancelListener;
        private CommentListner commentListner;

        public Builder(Context context) {
            // One dialog instance per Builder; create and show always hand back this same object.
            dialog = new QCommenDialog(context);
            this.context = context;
            initData();
        }

        private void initData() {
            // Both flags start false, so back presses and outside touches do not close the dialog
            // unless the caller opts in; otherwise closing is left to CommentListner.
            cancelable = false;
            canceledOnTouchOutside = false;
        }

        /**
         * Returns the context passed to the constructor, the same one used for inflation and
         * resource lookups.
         */
        public Context getContext() {
            return context;
        }

        public Builder setOncommentListner(CommentListner commentListner) {
            this.commentListner = commentListner;
            return this;
        }

        public Builder setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        /**
         * Accepts any CharSequence, so styled text keeps its spans when it is set on the button.
         */
        public Builder setButtonText(CharSequence str) {
            this.buttonText = str;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resid) {
            // The id is resolved immediately with this builder's context, so an unknown resource
            // id throws here rather than in create.
            this.title = context.getResources().getString(resid);
            return this;
        }

        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleSize(float titleSize) {
            this.titleSize = titleSize;
            return this;

        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIcon(int resid) {
            // The drawable is loaded from the context's resources at call time, not in create.
            this.icon = context.getResources().getDrawable(resid);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resid) {
            this.message = context.getResources().getString(resid);
            return this;
        }

        public Builder setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setMessageSize(float messageSize) {
            this.messageSize = messageSize;
            return this;
        }

        public Builder setButton1(CharSequence message, OnClickListener listener) {
            this.button1Text = message;
            this.button1Listener = listener;
            return this;
        }

        public Builder setButton1(int resid, OnClickListener listener) {
            this.button1Text = context.getResources().getString(resid);
            this.button1Listener = listener;
            return this;
        }

        public Builder setButton1TextColor(int button1TextColor) {
            this.button1TextColor = button1TextColor;
            return this;
        }

        public Builder setButton1Size(float button1Size) {
            this.button1Size = button1Size;
            return this;
        }

        public Builder setButton2(CharSequence message, OnClickListener listener) {
            this.button2Text = message;
            this.button2Listener = listener;
            return this;
        }

        public Builder setButton2(int resid, OnClickListener listener) {
            this.button2Text = context.getResources().getString(resid);
            this.button2Listener = listener;
            return this;
        }

        public Builder setButton2TextColor(int button2TextColor) {
            this.button2TextColor = button2TextColor;
            return this;
        }

        public Builder setButton2Size(float button2size) {
            this.button2Size = button2size;
            return this;
        }

        public Builder setButton3(CharSequence message, OnClickListener listener) {
            this.button3Text = message;
            this.button3Listener = listener;
            return this;
        }

        public Builder setButton3(int resid, OnClickListener listener) {
            this.button3Text = context.getResources().getString(resid);
            this.button3Listener = listener;
            return this;
        }

        public Builder setButton3TextColor(int button3TextColor) {
            this.button3TextColor = button3TextColor;
            return this;
        }

        public Builder setButton3Size(float button3Size) {
            this.button3Size = button3Size;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setViewStyle(int viewStyle) {
            this.viewStyle = viewStyle;
            return this;
        }

        public Builder setTitleBold(boolean titleBold) {
            this.titleBold = titleBold;
            return this;
        }

        public Builder setMessageBold(boolean messageBold) {
            this.messageBold = messageBold;
            return this;
        }


        /**
         * Takes the platform DialogInterface cancel callback, which is a different thing from
         * CommentListner.onCancel.
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;

        }

        /**
         * Builds the dialog's content from the values stored so far and returns the Builder's
         * single dialog without showing it.
         */
        public QCommenDialog create() {
            if (dialog == null) {
                return null;
            }
            // Each call inflates a fresh layout and installs it as content, so calling create
            // twice replaces the earlier views on the same dialog.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_commen, null);
            ImageView imageView = layout.findViewById(R.id.img);
            TextView titleView = layout.findViewById(R.id.title);
            TextView messageView = layout.findViewById(R.id.message);
            Button btn = layout.findViewById(R.id.btn_rate);
            // Shows "RATE 5 STARS" unless setButtonText supplied another label.
            btn.setText(buttonText);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commentListner is read when the button is tapped, not when create runs, so
                    // setOncommentListner may still be called after create but must be called
                    // before any tap.
                    commentListner.onConfirm(dialog);
                }
            });

            layout.findViewById(R.id.img_rate_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cancel control calls onCancel with the dialog but does not
                    // dismiss it; the listener has to do that.
                    commentListner.onCancel(dialog);
                }
            });
            // resourceId stays 0 unless setResourceId was called, and a 0 id leaves the image view
            // without a drawable.
            imageView.setImageResource(resourceId);
            titleView.setText(title);
            messageView.setText(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }

        public QCommenDialog show() {
            // create runs on every call to show, rebuilding the content before the same dialog is
            // displayed.
            create().show();
            return dialog;
        }

    }

    /**
     * Declaring this interface hides the DialogInterface.OnClickListener that Dialog inherits, so
     * inside this class and its Builder the bare name OnClickListener means this type.
     */
    public interface OnClickListener {
        public void onClick(Dialog dialog, int which);
    }

    /**
     * Callbacks for the two controls that create wires; each receives the dialog so the
     * implementer can dismiss it.
     */
    public interface CommentListner {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
