/*
 * Shows the offered version and its release notes in a dialog that back-press and outside touches
 * cannot dismiss, with an update button and a close button. The close button's label depends on
 * the forced flag of the update info passed to the constructor. Either button first dismisses the
 * dialog and then notifies the listener given to setListener, if one is set.
 */
package com.talvinor.dcloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvinor.dcloud.bean.UpdateAppEntity;
import com.yangshizhijia.oneapply.R;

/**
 * 更新app自定义提示框
 */

public class UpdateAppDialog extends Dialog {

    private UpdateDialogListener listener = null;
    private TextView updateButton;
    private TextView closeButton;
    private TextView reasonView;
    private TextView versionView;
    private UpdateAppEntity.UpdateAppInfo appInfo;

    public UpdateAppDialog(Context context, UpdateAppEntity.UpdateAppInfo appInfo) {
        super(context, R.style.common_dialog);
        this.appInfo = appInfo;
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatedialogview);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.btn_close);
        updateButton = findViewById(R.id.btn_update);
        reasonView = findViewById(R.id.tv_update_reason);
        versionView = findViewById(R.id.tv_update_version);

        // With no update info, the text views keep whatever the layout defines.
        if (appInfo != null) {
            versionView.setText(!TextUtils.isEmpty(appInfo.getVersion()) ? ("新版本：" + appInfo.getVersion()) : "新版本：---");
            // Remarks carry line breaks as the two characters backslash and n, and these are
            // turned into real newlines; an empty remark shows ---.
            reasonView.setText(!TextUtils.isEmpty(appInfo.getRemark()) ? appInfo.getRemark().replace("\\n", "\n") : "---");
            // A forced update (needed equal to 1) gets the close label, and any other value gets
            // the not-now label; getNeeded's empty-string default keeps equals from failing on
            // null.
            closeButton.setText(appInfo.getNeeded().equals("1") ? "关闭" : "暂不升级");
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing())
                    dismiss();
                if (listener != null)
                    listener.onUpdateClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing())
                    dismiss();
                if (listener != null)
                    listener.onCloseClick();
            }
        });
    }

    public interface UpdateDialogListener {
        void onUpdateClick();

        void onCloseClick();
    }
}
