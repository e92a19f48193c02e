/*
 * Shows a dialog with a progress bar, a percentage, and the downloaded and total sizes in
 * megabytes; back-press and outside touches cannot dismiss it. The views are looked up in
 * onCreate, so updateProgress only works after the dialog has been shown and created.
 */
package com.talvinor.dcloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yangshizhijia.oneapply.R;

import java.text.DecimalFormat;

/**
 * 下载进度框
 */
public class DownloadProgressDialog extends Dialog {

    private TextView totalText;
    private TextView currentText;
    private TextView percentText;
    private ProgressBar progressBar;


    /**
     * 格式化显示大小 保留小数点后面一位.
     *
     * @param size Size in megabytes
     */
    private String formatSize(float size) {
        // The pattern keeps at least one integer digit and exactly one decimal, so 0.04 becomes
        // 0.0 and 12.345 becomes 12.3.
        DecimalFormat df = new DecimalFormat("######0.0");
        return df.format(size);
    }

    /**
     * 更新进度条
     *
     * @param total        总长度
     * @param current      当前下载位置
     */
    public void updateProgress(long total, long current) {
        // Multiplying before dividing keeps the integer percentage exact: a total of 20971520 and
        // a current of 5242880 give 25, shown as 25% with 5.0M of 20.0M.
        int percentages = (int) (current * 100 / total);
        progressBar.setProgress(percentages);
        percentText.setText(percentages + "%");
        currentText.setText(formatSize(current / (1024f * 1024f)) + "M");
        totalText.setText(formatSize(total / (1024f * 1024f)) + "M");
    }

    public DownloadProgressDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateview_download_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.updateview_progressBar);
        percentText = findViewById(R.id.updateview_percentages);
        currentText = findViewById(R.id.updateview_currentNum);
        totalText = findViewById(R.id.updateview_totalNum);
    }
}
