/*
 * Shows the app version on the about screen, opens feedback, and runs a self-update. update posts
 * a version query, and on success the first returned entry goes into entity. checkUpdate then
 * compares that entry with the local version, and showUpdateDialog offers downloadApk. downloadApk
 * posts a progress notification, saves the APK to external storage while onLoading feeds
 * sendNotification, then swaps in a tap-to-install notification and opens the installer.
 * isDownload stays set for the whole download, and while it is set both back paths refuse to
 * leave.
 */
package com.solreza.sunshinelife.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.BannerEntity;
import com.solreza.sunshinelife.entity.BannerListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.Utils;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

/**
 * @类描述：关于的Activity
 */
public class AboutAcitivity extends BaseActivity{
	private TextView tv_version;
	
	/**
	 * Kept so that a second showUpdateDialog call made while this dialog is visible does not stack
	 * another one.
	 */
	private AlertDialog dialog;
	/**
	 * Set only in update's success callback; checkUpdate, showUpdateDialog and downloadApk all
	 * read it and are reached only after it is set.
	 */
	private BannerEntity entity;
	/**
	 * True from the start of downloadApk until the download's failure or success callback runs.
	 */
	private boolean isDownload = false;
	/**
	 * contentView, manager and notification are created in downloadApk, so sendNotification must
	 * not run before it.
	 */
	private RemoteViews contentView;
	private NotificationManager manager; // 消息管理器相关的属性
	private Notification notification;  // 下载进度通知
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("关于");
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The same version name is parsed by checkUpdate, which drops its first character.
		tv_version.setText(Utils.getAppVersionName(this));
	}

	public void feedback(View v) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}
	
	public void update(View v) {
		AjaxParams params = new AjaxParams();
		params.put("actionname", "queryVersion");
		
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!queryVersion.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				// Each callback checks isFinishing before touching mPro, so a closing activity's
				// progress dialog is left alone.
				if(mPro != null && AboutAcitivity.this != null && !AboutAcitivity.this.isFinishing())
					mPro.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				if(mPro != null && AboutAcitivity.this != null && !AboutAcitivity.this.isFinishing())
					mPro.show();// 显示进度
				
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && AboutAcitivity.this != null
						&& !AboutAcitivity.this.isFinishing()) {
					mPro.dismiss();// 取消进度
				}
				
				try {
					BannerListEntity appRespEntity = gson.fromJson(
							t.toString(), BannerListEntity.class);
					// A reply counts as an answer only with code "200" and a non-empty obj list;
					// only the first entry of obj is used.
					if (appRespEntity != null && "200".equals(appRespEntity.getCode())
							&& appRespEntity.getObj() != null && appRespEntity.getObj().size() > 0) {
						entity = appRespEntity.getObj().get(0);
						if(checkUpdate()){
							showUpdateDialog();
						}else{
							showToast("当前已经是最新版本");
						}
					} else {
						showToast(appRespEntity.getMessage());
					}
				} catch (Exception e) {
					// Reached on a JSON parse error and also on a NumberFormatException from
					// checkUpdate.
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}
	
	// 比较服务器版本与本地版本（去掉前缀"V"）的主、次版本号
	private boolean checkUpdate(){
		String serverName = entity.getName();
		String localName = Utils.getAppVersionName(this).substring(1);
		String[] serverNames = serverName.split("\\.");
		String[] localNames = localName.split("\\.");
		if(serverNames.length > 0 && localNames.length > 0){
			// Only the first two dot-separated parts are compared. Server "2.3" against local
			// "V2.1": majors are 2 and 2, minors 3 > 1, so this returns true. Server "2.3.9"
			// against "V2.3.1" returns false, and server "1.9" against "V2.0" also returns false.
			if(Integer.parseInt(serverNames[0]) > Integer.parseInt(localNames[0])){
				return true;
			}
			
			if(serverNames.length > 1 && localNames.length > 1
					&& Integer.parseInt(serverNames[0]) == Integer.parseInt(localNames[0])
					&& Integer.parseInt(serverNames[1]) > Integer.parseInt(localNames[1])){
				return true;
			}
		}
		
		return false;
	}
	
	private void showUpdateDialog(){
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(this)
			.setMessage("最新版本V" + entity.getName())
			.setTitle("版本更新")
			.setNegativeButton("立即升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApk();
				}
			})
			.setPositiveButton("暂不升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create(); // 创建
			dialog.show();
		}
	}
	
	/**
	 * Kept so that onSuccess can stop the transfer it belongs to.
	 */
	HttpHandler<File> downloadHandler = null;
	
	private void downloadApk(){
		isDownload = true;
		// Notification id 0 is shared by the progress and completion notifications, so each notify
		// replaces the previous one.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "应用更新";
		contentView = new RemoteViews(getPackageName(), R.layout.layout_download);
		notification.contentView = contentView;
		sendNotification(0);
		
		// The folder is created if it is missing. Each file is named by the current time in
		// milliseconds, so repeated downloads never overwrite each other.
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gas/download";
		File f = new File(sdPath);
		if(!f.exists()){
			f.mkdirs();
		}
		String path = sdPath + "/" + System.currentTimeMillis() + ".apk";
		
		downloadHandler = http.download(entity.getUrl(), path,
				new AjaxCallBack<File>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						isDownload = false;
						manager.cancel(0);
						showToast("应用更新失败");
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						Log.e("WL", "onLoading : " + ((int)(current * 100 / count)));
						// Turns bytes into a percent, for example 512 of 2048 bytes gives 51200 /
						// 2048 = 25.
						sendNotification((int)(current * 100 / count));
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						try {
							// Clears the flag and the progress notification before building the
							// install notification under the same id.
							downloadHandler.stop();
							isDownload = false;
							manager.cancel(0);
							
							Intent installIntent = new Intent(Intent.ACTION_VIEW);
							installIntent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
							PendingIntent updatePendingIntent = PendingIntent.getActivity(AboutAcitivity.this, 0, installIntent, 0);
							notification.defaults = Notification.DEFAULT_SOUND;
							notification.setLatestEventInfo(AboutAcitivity.this, "阳光生活", "下载完成, 点击安装。", updatePendingIntent);
							manager.notify(0, notification);
							
							// The install intent is also launched at once; FLAG_ACTIVITY_NEW_TASK
							// lets the installer open in its own task.
							Intent intent = new Intent();
					        intent.setAction("android.intent.action.VIEW");
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        intent.addCategory("android.intent.category.DEFAULT"); 
					        Uri apkUri = Uri.fromFile(t);
					        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
					        startActivity(intent);
						} catch (Exception e) {
							showToast("应用更新失败");
						}
					}
				});
	}
	
	public void sendNotification(int progress) {
		// The bar's maximum is fixed at 100, matching the percent computed in onLoading.
		contentView.setProgressBar(R.id.pb, 100, progress, false);
		contentView.setTextViewText(R.id.tv_progress, String.valueOf(progress) + "%");
		manager.notify(0, notification);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f;
		// While a download runs, the back key is consumed and only a toast is shown.
		if(keyCode == KeyEvent.KEYCODE_BACK && isDownload){
			showToast("应用正在下载中，请稍后退出!");
			f = true;
		}else{
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}
	
	@Override
	public void back(View v) {
		// Applies the same rule as onKeyDown, so the activity closes only when no download is
		// running.
		if(isDownload){
			showToast("应用正在下载中，请稍后退出!");
		}else{
			finish();
		}
	}
}
