/*
 * Runs the online upgrade. checkUpdate sends the current version name to the update server, parses
 * the reply and, when a build is offered, shows UpdateAppDialog. Accepting calls downloadApk,
 * which shows DownloadProgressDialog and saves the package to external storage. If the package
 * name and signatures match the running app, it then installs the package and finishes the current
 * activity. Type 2 marks a forced upgrade, where declining closes the current activity instead of
 * notifying the listener; setListener must be called before checkUpdate.
 */
package com.talvinor.dcloud.util;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvinor.dcloud.DcloudApplication;
import com.talvinor.dcloud.bean.UpdateAppEntity;
import com.talvinor.dcloud.ui.DownloadProgressDialog;
import com.talvinor.dcloud.ui.UpdateAppDialog;
import com.talvinor.dcloud.config.ServerConfig;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * app在线升级 管理类
 */
public class UpdateManager {
    /**
     * Shared by checkUpdate and the download retry dialog; setListener replaces it rather than
     * adding to it.
     */
    private UpdateCheckListener listener;//检测更新回调接口
    private static UpdateManager instance;

    public static UpdateManager getInstance() {
        if (null == instance) {
            instance = new UpdateManager();
        }
        return instance;
    }

    // 校验安装包的包名与签名是否与当前应用一致
    private boolean isSignedAsCurrentApp(File file) {
        // A null or absent file cannot be checked, so it is rejected.
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            PackageManager pm = DcloudApplication.getInstance().getPackageManager();
            String packageName = DeviceInfo.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            // The archive must parse, carry at least one signature and declare the same package
            // name as the running app.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo current = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (current.signatures == null || current.signatures.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so order and duplicates do not matter, but the sets
            // must be equal: an archive signed by A and B is rejected against an app signed only
            // by A.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(current.signatures)));
        } catch (Exception e) {
            // Any exception during the lookups counts as a mismatch.
            e.printStackTrace();
            return false;
        }
    }

    private void installApk(File file) {
        AndPermission.with(DcloudApplication.getCurrentActivity())
                .b()
                .a(file)
                .f();
    }

    // 下载安装包，type 为 2 时表示强制升级，取消下载会关闭当前页面
    private void downloadApk(final String filePath, final int type) {
        // An empty path or unmounted storage ends the call with no listener notified; only the
        // storage check's toast is shown.
        if (TextUtils.isEmpty(filePath) || !isExternalStorageMounted()) {
            return;
        }
        final DownloadProgressDialog dialog = new DownloadProgressDialog(DcloudApplication.getCurrentActivity());
        String requestPath;
        try {
            // The whole path is encoded as one segment, so v2/app.apk is requested as
            // v2%2Fapp.apk; if encoding throws, the raw path is used.
            requestPath = ServerConfig.updateServer + "/version/android/" + URLEncoder.encode(filePath, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            requestPath = ServerConfig.updateServer + "/version/android/" + filePath;
        }
        RequestParams params = new RequestParams(requestPath);
        // 添加断点下载
        params.setAutoResume(true);
        // Keeping the fixed name lets a retried download resume into the same partial file.
        params.setAutoRename(false);
        // Every download targets the one file dcloud_release.apk at the root of external storage.
        params.setSaveFilePath(Environment.getExternalStorageDirectory().getPath() + "/dcloud_release.apk");
        params.setCancelFast(true);
        // 关闭重复链接
        params.addHeader("Connection", "close");
        // The callback captures this call's progress dialog, path and type, so each retry builds a
        // new dialog and a new callback.
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void doStarted() {
                if (!dialog.isShowing())
                    dialog.show();

            }

            @Override
            public void doLoading(long total, long current, boolean isDownloading) {
                if (dialog.isShowing())
                    dialog.updateProgress(total, current);
            }

            @Override
            public void doSuccess(File result) {
                // A package that fails the signature check is deleted and then reported through
                // doFailed, which offers the same retry dialog as a network error.
                if (!isSignedAsCurrentApp(result)) {
                    if (result != null && result.exists()) {
                        result.delete();
                    }
                    doFailed();
                    return;
                }
                if (dialog.isShowing())
                    dialog.dismiss();
                installApk(result);
                DcloudApplication.getCurrentActivity().finish();
            }

            @Override
            public void doFailed() {
                if (dialog.isShowing())
                    dialog.dismiss();
                new AlertDialog.Builder(DcloudApplication.getCurrentActivity())
                        .a(false)
                        .b("下载安装文件失败，请检查手机网络是否正常。")
                        .a("继续下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying calls downloadApk again with the same path and type, so
                                // a forced upgrade stays forced.
                                downloadApk(filePath, type);
                            }
                        })
                        .b("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling a forced (type 2) download closes the current
                                // activity, while cancelling an optional one reports the upgrade
                                // as skipped.
                                if (type == 2) {
                                    DcloudApplication.getCurrentActivity().finish();
                                } else {
                                    if (listener != null) {
                                        listener.onUpdateSkipped();
                                    }
                                }
                            }
                        })
                        .b().show();
            }
        };

        // 设置断点下载callback的."返回值", 以便终止任务时用.
        Callback.Cancelable cancelable = x.http().get(params, callback);
        // The handle is stored so that cancel on the callback can stop the running request.
        callback.setCancelable(cancelable);
    }

    // 检查外部存储是否已挂载
    private boolean isExternalStorageMounted() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(DcloudApplication.getInstance(), "请打开存储权限", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public UpdateManager setListener(UpdateCheckListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 请求服务器
     */
    public void checkUpdate() {
        String currentVersion = DeviceInfo.getVersionName();//当前app版本号
        //当前网络是否可用
        if (!NetworkUtil.isNetworkAvailable() || TextUtils.isEmpty(currentVersion)) {
            listener.onUpdateSkipped();
            return;
        }
        //当前版本
        String fields = "{\"version\":\"" + currentVersion + "\",\"type\":\"" + 1 + "\"}";
        RequestParams params = new RequestParams(ServerConfig.updateServer + "/api/rest");
        params.setAsJsonContent(true);
        params.addBodyParameter("method", "App.version.update.info");
        params.addBodyParameter("ver", "1.0");
        params.addBodyParameter("fields", fields);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Logger.warn("请求结果=>" + result);
                if (!TextUtils.isEmpty(result)) {
                    final UpdateAppEntity entity = UpdateResponseParser.parse(result);
                    if (entity != null) {
                        // Only errcode 0 with a non-null result offers an update; anything else,
                        // including a reply the parser returns null for, falls through to
                        // onUpdateSkipped.
                        if (entity.getErrcode().equals("0") && entity.getResult() != null) {
                            final String filePath = entity.getResult().getFilepath();
                            // When needed equals 1 the upgrade is forced: accepting downloads with
                            // type 2, and closing finishes the current activity.
                            if (entity.getResult().getNeeded().equals("1")) {
                                UpdateAppDialog appDialog = new UpdateAppDialog(DcloudApplication.getCurrentActivity(), entity.getResult());
                                appDialog.setListener(new UpdateAppDialog.UpdateDialogListener() {
                                    @Override
                                    public void onUpdateClick() {
                                        downloadApk(filePath, 2);
                                    }

                                    @Override
                                    public void onCloseClick() {
                                        DcloudApplication.getCurrentActivity().finish();
                                    }
                                });
                                appDialog.show();
                            } else {
                                UpdateAppDialog appDialog = new UpdateAppDialog(DcloudApplication.getCurrentActivity(), entity.getResult());
                                appDialog.setListener(new UpdateAppDialog.UpdateDialogListener() {
                                    @Override
                                    public void onUpdateClick() {
                                        // For an optional upgrade, accepting downloads with type
                                        // 1, and closing reports the update as skipped.
                                        downloadApk(filePath, 1);
                                    }

                                    @Override
                                    public void onCloseClick() {
                                        listener.onUpdateSkipped();
                                    }
                                });
                                appDialog.show();
                            }
                            // Returning here keeps the skip notification below from firing while a
                            // dialog is open.
                            return;
                        }
                    }
                }
                listener.onUpdateSkipped();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.warn("请求错误=>" + ex.getMessage());
                // A failed check is treated the same as no update, so the listener can carry on.
                listener.onUpdateSkipped();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled check is only logged, and the listener is not called.
                Logger.warn("请求取消=>" + cex.getMessage());
            }

            @Override
            public void onFinished() {
                Logger.warn("请求完成");
            }
        });
    }

    public interface UpdateCheckListener {
        void onUpdateSkipped();
    }
}
