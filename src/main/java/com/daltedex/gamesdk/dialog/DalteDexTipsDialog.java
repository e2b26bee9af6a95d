/*
 * Shows a modal tips dialog with one text and one button, and passes the button click to an
 * optional OnCloseListener. The text and the button label come from the constructors or the
 * chainable setters. initView reads them once, from onCreate, so setters must run before the
 * dialog is first shown to take effect. The layout and view ids are looked up by resource name
 * through ResourseIdUtils at runtime.
 */
package com.daltedex.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.network.utils.ResourseIdUtils;

/**
 * description：通用tips
 */
public class DalteDexTipsDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String content;
    private String bt_content;
    private OnCloseListener listener;

    public DalteDexTipsDialog(Context context) {
        super(context);
        mContext = context;
    }

    public DalteDexTipsDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    /**
     * Only this constructor sets the listener. With the others the button does nothing, so closing
     * is left to whatever code holds the dialog.
     */
    public DalteDexTipsDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected DalteDexTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public DalteDexTipsDialog setContent(String content){
        this.content = content;
        return this;
    }

    public DalteDexTipsDialog setCommomButton(String bt_content){
        this.bt_content = bt_content;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourseIdUtils.getLayoutId(mContext,"daltedex_layout_tips"));
        // Neither outside touches nor the back key close the dialog. The listener receives the
        // dialog and decides whether to dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        TextView tv_content = findViewById(ResourseIdUtils.getId(mContext, "daltedex_tips_content"));
        TextView tv_bt = findViewById(ResourseIdUtils.getId(mContext, "daltedex_tips_bt"));

        tv_bt.setOnClickListener(this);

        // A null or empty value leaves the text defined in the layout in place.
        if(!TextUtils.isEmpty(content)){
            tv_content.setText(content);
        }

        if(!TextUtils.isEmpty(bt_content)){
            tv_bt.setText(bt_content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id is resolved by name again, giving the same button that initView wired to this
        // listener.
        if (id == ResourseIdUtils.getId(mContext, "daltedex_tips_bt")) {
            if(listener != null){
                listener.onClick(this);
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog);
    }
}
