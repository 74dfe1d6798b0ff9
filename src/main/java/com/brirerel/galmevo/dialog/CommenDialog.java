/*
 * Builds a rating-style prompt with an image, a title, a message, one action button and a close
 * image, reporting taps through CommentListner. The Builder creates its CommenDialog in its
 * constructor and collects settings through chained setters. create() inflates the layout and
 * copies the image resource, title, message, button label and cancel flags onto that dialog, then
 * installs the layout as its content view. show() runs create() and displays the result.
 * CommenDialog's own onCreate adds nothing, so a dialog shown without going through the Builder
 * has no content.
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

public class CommenDialog extends Dialog {
    private Context context;

    public CommenDialog(Context context) {
        super(context, R.style.PromptDialogStyle);
        this.context=context;
    }

    public static final int BUTTON_1 = 1;
    public static final int BUTTON_2 = 2;
    public static final int BUTTON_3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Type stored by the setButton1, setButton2 and setButton3 setters.
     */
    public interface OnClickListener{
        void onClick(Dialog dialog, int which);
    }
    /**
     * Each Builder owns one dialog, made in its constructor. Repeated create() or show() calls
     * refill and return that same instance instead of making new ones.
     */
    public static class Builder{
        private CharSequence title;
        private CharSequence message;
        private int titleColor;
        private float titleSize;
        private boolean titleBold;
        private int messageColor;
        private float messageSize;
        private boolean messageBold;
        private CharSequence button1Text;
        private int button1TextColor;
        private float button1Size;
        private OnClickListener button1Listener;
        private CharSequence button2Text;
        private int button2TextColor;
        private float button2Size;
        private OnClickListener button2Listener;
        private CharSequence button3Text;
        private int button3TextColor;
        private float button3Size;
        private OnClickListener button3Listener;
        private Drawable icon;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private View view;
        private DialogInterface.OnCancelListener onCancelListener;
        private int viewStyle;
        private CommenDialog dialog;
        private Context context;
        /**
         * Receives both taps. The handlers in create() call it without a null check, so it must be
         * set before the user can tap.
         */
        private CommentListner commentListner;
        /**
         * Passed to setImageResource in create(), and it stays 0 when never set.
         */
        private int resourceId;
        /**
         * Default label for the rating button unless setButtonText replaces it.
         */
        private CharSequence buttonText="RATE 5 STARS";
        private int messageGravity;

        public Builder(Context context) {
            dialog=new CommenDialog(context);
            this.context = context;
            // initData runs before any setter, so the dialog is non-cancelable and ignores outside
            // touches unless the caller opts in.
            initData();
        }


        private void initData(){
            cancelable=false;  //设置不能取消
            canceledOnTouchOutside=false;  //设置点击外部不消失
        }

        public Context getContext() {
            return context;
        }

        public Builder setOncommentListner(CommentListner commentListner){
            this.commentListner=commentListner;
            return this;
        }
        public Builder setMessageGravity(int gravity){
            this.messageGravity=gravity;
            return this;
        }
        public Builder setButtonText(CharSequence text){
            this.buttonText=text;
            return this;
        }
        public Builder setTitle(CharSequence title){
            this.title=title;
            return this;
        }
        /**
         * The resource overloads resolve through context when the setter runs, so the text is
         * fixed at that moment, not at create().
         */
        public Builder setTitle(int resource) {
            this.title = context.getResources().getString(resource);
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
        public Builder setIcon(int resource) {
            this.icon = context.getResources().getDrawable(resource);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }
        public Builder setMessage(int resource) {
            this.message = context.getResources().getString(resource);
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

        /**
         * Each button setter stores its label and listener together, so passing a null listener
         * replaces any earlier one for that button.
         */
        public Builder setButton1(CharSequence button1Text,OnClickListener listener) {
            this.button1Text = button1Text;
            this .button1Listener=listener;
            return this;
        }
        public Builder setButton1(int resource,OnClickListener listener) {
            this.button1Text = context.getResources().getString(resource);
            this .button1Listener=listener;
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

        public Builder setButton2(CharSequence button2Text,OnClickListener listener) {
            this.button2Text = button2Text;
            this .button2Listener=listener;
            return this;
        }
        public Builder setButton2(int resource,OnClickListener listener) {
            this.button2Text = context.getResources().getString(resource);
            this .button2Listener=listener;
            return this;
        }
        public Builder setButton2TextColor(int button2TextColor) {
            this.button2TextColor = button2TextColor;
            return this;
        }

        public Builder setButton2Size(float button2Size) {
            this.button2Size = button2Size;
            return this;
        }

        public Builder setButton3(CharSequence button3Text,OnClickListener listener) {
            this.button3Text = button3Text;
            this .button3Listener=listener;
            return this;
        }
        public Builder setButton3(int resource,OnClickListener listener) {
            this.button3Text = context.getResources().getString(resource);
            this .button3Listener=listener;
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
        /**
         * These flags are held here and copied onto the dialog only inside create(), so changing
         * them afterwards has no effect until create() runs again.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable =cancelable;
            return this;
        }
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside =canceledOnTouchOutside;
            return this;
        }
        public Builder setView(View view) {
            this.view =view;
            return this;
        }
        public Builder setViewStyle(int viewStyle){
            this.viewStyle=viewStyle;
            return this;
        }
        public Builder setTitleBold(boolean bold){
            this.titleBold=bold;
            return this;
        }
        public Builder setMessageBold(boolean bold){
            this.messageBold=bold;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            this.onCancelListener=listener;
            return this;
        }
        /**
         * Inflates a fresh layout on every call, so views from an earlier create() no longer
         * belong to the shown content.
         */
        public CommenDialog create(){
            if(dialog==null)return null;

            //创建对话框
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_commen, null);
            ImageView img= (ImageView) view.findViewById(R.id.img);
            final TextView title_text= (TextView) view.findViewById(R.id.title);
            final TextView text_message= (TextView) view.findViewById(R.id.message);
            final Button btn_rate= (Button) view.findViewById(R.id.btn_rate);
            btn_rate.setText(buttonText);
            // Neither handler dismisses the dialog; the listener gets the dialog and decides
            // whether to close it.
            btn_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   commentListner.onConfirm(dialog);
                }
            });

            view.findViewById(R.id.img_rate_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentListner.onCancel(dialog);
                }
            });

            // A null title or message leaves its TextView empty, since TextView treats null text
            // as empty.
            img.setImageResource(resourceId);
            title_text.setText(title);
            text_message.setText(message);
            // With the Builder defaults both calls pass false, so back presses and outside taps do
            // nothing.
            dialog.setCancelable(cancelable);  //设置能否取消
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);  //设置点击外部能否消失
            //将view设置进dialog
            dialog.setContentView(view);

            return dialog;
        }
        /**
         * Returns the dialog field rather than create()'s result; both are the same object because
         * create() returns that field.
         */
        public CommenDialog show(){
            create().show();
            return dialog;
        }
    }

    /**
     * onCancel fires from the close image and onConfirm from the rating button. Each gets the
     * dialog so the receiver can dismiss it.
     */
    public interface CommentListner{
        void onCancel(Dialog dialog);
        void onConfirm(Dialog dialog);
    }
}
