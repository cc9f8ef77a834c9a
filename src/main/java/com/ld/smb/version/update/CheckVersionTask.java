/*
 * Asks the server for the current app version and either goes on to the main screen or offers to
 * download and install an update. run posts a request whose UpdateCallBack compares the server's
 * versionCode with the installed version name; on a difference it posts an UPDATA_CLIENT message
 * to the Handler, which shows a confirm dialog. Accepting starts a background download, and the
 * file must match this app's package name and signing certificates before the installer is
 * launched. The Handler, the progress dialog and mContext are shared across these steps, and the
 * Handler acts only when mContext is a WelcomeTempActivity.
 */
package com.ld.smb.version.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.activity.temp.WelcomeTempActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.constant.ServerConstant;
import com.ld.smb.common.utils.AppUtils;
import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.UpdateUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * 检测是否有新版本
 */
public class CheckVersionTask implements Runnable, ServerConstant{

	/**
	 * Message what codes handled by the Handler below: the two public ones carry a progress value
	 * in arg1, and the private ones signal a download error and an update offer.
	 */
	public static final int DIALOG_UPDATE_MAX = 11534499;
	public static final int DIALOG_UPDATE_PROGRESS = 11534500; 
	private static final int DOWN_ERROR = 11534498; 
	private static final int UPDATA_CLIENT = 11534497; 
	/**
	 * Created in downLoadApk; the progress and error cases of the Handler assume it already
	 * exists.
	 */
	private ProgressDialog pd;
	private Context mContext = null;
	public CheckVersionTask(Context mContext){
		this.mContext = mContext ;
	}
	
	@Override
	public void run() {
		UpdateCallBack updateCallBack = new UpdateCallBack(mContext);
		HttpUtil.getClient().post(mContext, "http://app.example/api/handset/update/version", null, updateCallBack, 0, false);
	}
	
	private class UpdateCallBack extends ResponseCallBack {
		public UpdateCallBack(Context context) {
			super(context);
		}
		@Override
		public void onSuccess(int statusCode, String response, int code) {
			JSONBean jsonBean=super.onResolve(response);
			// Only a response code of 1 is acted on; any other code leaves the screen as it is and
			// navigates nowhere.
			if(jsonBean.getCode() ==1){
				JSONObject data = jsonBean.getJson();
				double newVersionCode = data.optDouble("versionCode",0);// 从服务器获取的最新版本号
				double versionCode = Double.parseDouble(AppUtils.getVersionName(mContext));// 获取当前应用版本号
				// Exact equality decides, so a server version lower than the installed one also
				// prompts, and a missing versionCode reads as 0. Installed 1.2 with server 1.3
				// leads to the dialog, while 1.2 with 1.2 goes straight to the main screen. A
				// version name such as 1.2.3 makes parseDouble throw.
				if (versionCode == newVersionCode) {// 版本号相同
					Logg.i("版本号相同无需升级");
					loginMain();
				}else {
					UpdataInfo updataInfo = new UpdataInfo();
					updataInfo.setUrl("http://app.example/api/handset/update/download");
					// Appending a double gives its Java string form, so a server value of 2
					// becomes "2.0".
					updataInfo.setVersion(newVersionCode+"");
					updataInfo.setDescription("检测到新版本，是否需要升级？");
					Logg.i("版本号不同 ,提示用户升级 ");
					Message msg = Message.obtain();
					msg.what = UPDATA_CLIENT;
					msg.obj = updataInfo;
					// Sending through the Handler runs the dialog on its Looper, which belongs to
					// the thread that constructed this task.
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public synchronized boolean handleMessage(Message msg) {
			// Compares the exact class, so with a subclass of WelcomeTempActivity or any other
			// context every message is ignored.
			if(mContext.getClass().equals(WelcomeTempActivity.class)){
				switch (msg.what) {
				case UPDATA_CLIENT:
					//对话框通知用户升级程序
					UpdataInfo info = (UpdataInfo) msg.obj;  
					showUpdataDialog(info);
					break;
				case DIALOG_UPDATE_MAX:
					int total = msg.arg1;
					pd.setMax(total);
					break;
				case DIALOG_UPDATE_PROGRESS:
					int current = msg.arg1;
					pd.setProgress(current);
					break;
				case DOWN_ERROR:
					//下载apk失败
						pd.dismiss();
						T.toast(mContext, "下载新版本失败");
						loginMain();
					break;
				}
			}
			return false;
		}
	});
  
    /** 
     * 显示版本更新通知对话框 
     */  
    protected void showUpdataDialog(final UpdataInfo info) {  
        AlertDialog.Builder builer = new AlertDialog.Builder(mContext) ; 
        builer.setTitle("版本升级");  
        builer.setMessage(info.getDescription());  
        //当点确定按钮时从服务器上下载 新的apk 然后安装   
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {  
            	Logg.i("下载apk,更新");
                downLoadApk(info);  
            }  
        });  
        //当点取消按钮时直接进入首页面  
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	loginMain();
            }  
        });  
        AlertDialog dialog = builer.create();  
        dialog.show();  
    }  

    /** 
     * 从服务器中下载APK 
     */  
    protected void downLoadApk(final UpdataInfo info) {  
        pd = new ProgressDialog(mContext);  
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        pd.setMessage("正在下载更新");  
        pd.show();  
        new Thread(){  
            @Override  
            public void run() {  
                try {  
                    File file = UpdateUtils.getFileFromServer(info.getUrl(), handler);  
                    // The signature check sits between download and install, and its
                    // SecurityException takes the same DOWN_ERROR path as a failed download.
                    if (!isSignedLikeInstalledApp(file)) {
                        throw new SecurityException("Downloaded package does not match the installed application signature");
                    }
                    sleep(3000);  
                    installApk(file);  
                    pd.dismiss(); //结束掉进度条对话框  
                } catch (Exception e) {  
                    Message msg = new Message();  
                    msg.what = DOWN_ERROR;  
                    handler.sendMessage(msg);  
                    e.printStackTrace();  
                }
            }
        }.start();  
    }
    
    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean isSignedLikeInstalledApp(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects archives that cannot be parsed, carry no signatures, or declare a package name
        // other than this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificate arrays element by element, so both their
            // count and their order must match the installed package.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 
     * 安装apk 
     */  
    protected void installApk(File file) {  
        Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_VIEW);  
        // ACTION_VIEW with the APK MIME type hands the file to the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
        mContext.startActivity(intent);  
    }  
    
	/**登陆进入首页面*/
	private void loginMain() {
		// Opens the main screen and finishes the current one; the cast requires mContext to be an
		// Activity.
		Intent intent = new Intent(mContext, MainTempActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}
}
