/*
 * Configures a WebView for in-app pages and routes its callbacks to replaceable listeners. The
 * constructor applies the settings and installs one fixed WebViewClient that consults the delegate
 * stored by the overridden setWebViewClient. It also installs a WebChromeClient that logs console
 * output, shows alerts as toasts and hands file choosers to the FileChooserListener. Two
 * reflection steps hide the zoom buttons and set a window manager on an internal callback, and
 * both end quietly when the fields are missing. clearCache deletes the web databases and cache
 * folders.
 */
package com.talvinor.dcloud.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.talvinor.dcloud.DcloudApplication;
import com.talvinor.dcloud.util.DeviceInfo;
import com.talvinor.dcloud.util.Logger;
import com.talvinor.dcloud.util.StringUtil;
import com.talvinor.dcloud.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;

@SuppressLint("SetJavaScriptEnabled")
public class DcloudWebView extends WebView {

	public DcloudWebView(Context context) {
		this(context, null);
	}

	public DcloudWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DcloudWebView(Context context, AttributeSet attrs, int defStyle) {
		// The super view is built on the application context, not on the context passed in.
		super(context.getApplicationContext(), attrs, defStyle);
		initSettings();
		// super.setWebViewClient is required because this class's override only records a
		// delegate; the wrapper installed here stays for the life of the view.
		super.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The delegate is told first, then the default handling runs.
				if (delegateClient != null)
					delegateClient.onPageFinished(view, url);

				super.onPageFinished(view, url);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean hasHandle = false;
				if (delegateClient != null) {
					hasHandle = delegateClient.shouldOverrideUrlLoading(view, url);
				}

				// The delegate's answer counts when it handled the link or the URL is blank; any other
				// URL is loaded in this view and reported as handled.
				if (hasHandle || StringUtil.isBlank(url))
					return hasHandle;

				view.loadUrl(url);

				return true;

			}
		});

		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage msg) {
				Logger.debug(msg.message() + " -- From line " + msg.lineNumber() + " of " + msg.sourceId());
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				ToastUtil.show(message);
				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// With a listener set, the listener takes over filePathCallback and true is
				// returned; otherwise false leaves the choice to the WebView's default.
				if (fileChooserListener != null) {
					fileChooserListener.onFileChooser(filePathCallback);
					return true;
				}
				return false;

			}

			// These three openFileChooser forms carry no @Override and take callbacks that are not
			// Uri[]. The listener therefore gets a raw ValueCallback and must tell Uri from Uri[]
			// itself.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				if (fileChooserListener != null) {
					fileChooserListener.onFileChooser(valueCallback);
				}

			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				if (fileChooserListener != null) {
					fileChooserListener.onFileChooser(valueCallback);
				}

			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				if (fileChooserListener != null) {
					fileChooserListener.onFileChooser(valueCallback);
				}

			}
		});

		setConfigCallback((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void initSettings() {
		WebSettings settings = getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);

		// APP缓存设置
		settings.setDatabaseEnabled(true);
		// The same files/webcache path is rebuilt in clearCache, so the two must change together.
		String cacheDirPath = DcloudApplication.getInstance().getFilesDir().getAbsolutePath() + "/webcache";

		Logger.info("cacheDirPath=" + cacheDirPath);
		settings.setDatabasePath(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		settings.setAppCacheEnabled(true);

		// 布局
		if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.KITKAT) {
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}

		initZoomControls();

	}

	/**
	 * 修改私有字段mZoomButtonsController
	 */
	private void initZoomControls() {
		try {
			// If the field doesn't exist, getDeclaredField throws, the catch prints the trace, and
			// the WebView keeps its own zoom controller.
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			if (field == null) {
				return;
			}
			field.setAccessible(true);
			ZoomButtonsController zoomButtonsController = new ZoomButtonsController(this);
			// A fresh controller with its zoom controls hidden replaces the WebView's private one.
			zoomButtonsController.getZoomControls().setVisibility(View.GONE);
			field.set(this, zoomButtonsController);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过反射将静态 sConfigCallback 的 mWindowManager 设为传入的 WindowManager
	 */
	private void setConfigCallback(WindowManager windowManager) {
		try {
			// Each step finds the next field on the type of the one before: mWebViewCore, then
			// mBrowserFrame, then the static sConfigCallback. Any missing field throws, and the
			// empty catch ends the method.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");

			field.setAccessible(true);
			// get(null) reads the static field; when it holds no object, there is nothing to
			// update.
			Object configCallback = field.get(null);
			if (null == configCallback) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}

	public void clearCache() {
		// 清除网页访问留下的缓存
		try {
			DcloudApplication.getInstance().deleteDatabase("webview.db");
			DcloudApplication.getInstance().deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File appCacheDir = new File(DcloudApplication.getInstance().getFilesDir().getAbsolutePath() + "/webcache");
		Logger.warn("appCacheDir path=" + appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(DcloudApplication.getInstance().getCacheDir().getAbsolutePath() + "/webviewCache");
		Logger.warn("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			// Two folders are removed: webviewCache under the cache dir and webcache under the
			// files dir used in initSettings.
			deleteFile(webviewCacheDir);
		}

		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 */
	public void deleteFile(File file) {

		Logger.info("delete file path=" + file.getAbsolutePath());

		// Children are removed depth-first before their folder, because a non-empty folder cannot
		// be deleted; the final delete also runs for plain files, where nothing is left to remove.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Logger.warn("delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * setWebViewClient here resolves to the override below, so only the delegate is cleared and
	 * the wrapper stays installed.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// 释放外部设置的WebViewClient
		setWebViewClient(null);
		super.onDetachedFromWindow();
	}

	public interface FileChooserListener {
		public void onFileChooser(ValueCallback valueCallback);
	}

	private FileChooserListener fileChooserListener;

	public void setOnShowFileChooser(FileChooserListener fileChooserListener) {
		this.fileChooserListener = fileChooserListener;
	}

	/**
	 * Read by the wrapper client on its callbacks; null leaves the wrapper's default behaviour
	 * alone.
	 */
	private WebViewClient delegateClient;

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Does not call super, so the wrapper from the constructor is never replaced.
		delegateClient = client;
	}
}
