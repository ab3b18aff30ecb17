/*
 * Runs the account management screen: it fills the nickname, phone, gender and avatar views from
 * the user info held by the application, and it opens the password and nickname screens or logs
 * out. The avatar path runs from the photo popup to the camera or ImageActivity, then to the
 * system crop into filePath, then to a multipart upload in flash(). The server's imgpath is stored
 * back into the user info and displayed. Gender runs from the gender popup, which only changes the
 * pending gender field, to updateGender() on finish and then to the handler, which persists it.
 * The popups, photoFile and tempFile are fields shared across these callbacks, so each step relies
 * on the previous one having set them.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.pic.ImageActivity;
import com.solreza.sunshinelife.entity.ResultEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.entity.UserInfo;
import com.solreza.sunshinelife.popup.SetGenderPopWin;
import com.solreza.sunshinelife.popup.TakePhotoPopWin;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 账户管理界面
 * 
 */
public class AccountActivity extends BaseActivity {

	private TextView tv_nickname;
	private TextView tv_gender;
	private TextView tv_tel;
	private ImageView userIv;

	/**
	 * Crop output file; it becomes photoFile and is the file uploaded. dirPath is the folder that
	 * hasSdcard() and crop() create.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SunshineLife/tmp.jpg";
	private String dirPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SunshineLife";

	/**
	 * A new instance is made on each setGender() call; the tv_finish, tv_take_photo and
	 * tv_pick_photo listener cases dereference it.
	 */
	private SetGenderPopWin setGenderPopWin;
	TakePhotoPopWin takePhotoPopWin;
	/**
	 * Set only when a camera result arrives, and deleted after the crop result.
	 */
	private File tempFile;
	/* 请求码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	/**
	 * These codes let onActivityResult tell the camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/* 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Null until crop() runs the first time; flash() and toByteArray() both read it.
	 */
	private File photoFile;
	/**
	 * Pending sex, "1" for male and "0" for female; it is seeded from the user info in setGender()
	 * and sent by updateGender().
	 */
	private String gender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acconut);
		initView();

	}

	/**
	 * 设置修改密码
	 */
	public void updatePassword(View view) {
		Intent intent = new Intent(this, UpdatePasswordActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate lets changes made in NicknameActivity show on
		// return.
		setInfo();
	}

	/**
	 * 将信息设置到控件上
	 */
	private void setInfo() {
		// Each view is overwritten only when its value is non-empty, so layout defaults remain
		// otherwise; sex "1" shows 男 and any other non-empty value shows 女.
		if(myApplication.getUserInfo() != null){
						
			if(!TextUtils.isEmpty(myApplication.getUserInfo().getNickname())){
				tv_nickname.setText(myApplication.getUserInfo().getNickname());
			}
			
			if(!TextUtils.isEmpty(myApplication.getUserInfo().getPhone())){
				tv_tel.setText(myApplication.getUserInfo().getPhone());
			}
			
			if(!TextUtils.isEmpty(myApplication.getUserInfo().getSex())){
				if("1".equals(myApplication.getUserInfo().getSex())){
					tv_gender.setText("男");
				}else{
					tv_gender.setText("女");
				}
			}
			
			if(!TextUtils.isEmpty(myApplication.getUserInfo().getImgpath())){
				ImageLoader.getInstance().displayImage(myApplication.getUserInfo().getImgpath(),userIv, myApplication.getOptions());
			}
		}
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_name);
		titleView.setText("账户管理");

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		userIv = (ImageView) findViewById(R.id.iv_user);
	}

	/**
	 * 修改昵称
	 * 
	 * @param view
	 */
	public void nickname(View view) {
		Intent intent = new Intent(this, NicknameActivity.class);
		startActivity(intent);
	}

	/**
	 * 登出
	 * 
	 * @param view
	 */
	public void logout(View view) {
		// User info is cleared before finishing, so screens read afterwards see no logged-in user.
		myApplication.clearUserInfo();
		this.finish();
	}

	// **************************修改头像--------start**********************************************
	
	/**
	 * 弹出照相和图片窗口
	 * 
	 * @param view
	 */
	public void showPopTakePhoto(View view) {
		takePhotoPopWin = new TakePhotoPopWin(AccountActivity.this,
				onClickListener);
		// 显示窗口
		takePhotoPopWin.showAtLocation(findViewById(R.id.main),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * 打开修改性别界面
	 * 
	 * @param view
	 */
	public void setGender(View view) {
		// Requires a logged-in user, since getUserInfo() is dereferenced unchecked. The popup flag
		// is 0 for sex "1", 1 for any other non-empty sex, and -1 (no row marked) when sex is
		// empty.
		gender = myApplication.getUserInfo().getSex();
		int flag = -1;
		if(!TextUtils.isEmpty(myApplication.getUserInfo().getSex())){
			if("1".equals(myApplication.getUserInfo().getSex())){
				flag = 0;
			}else{
				flag = 1;
			}
		}
		setGenderPopWin = new SetGenderPopWin(AccountActivity.this,onClickListener,flag);
		// 显示窗口
		setGenderPopWin.showAtLocation(findViewById(R.id.main),
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * popwindow的onClick监听
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		// One listener serves both popups. In the gender popup, tv_take_photo and tv_pick_photo
		// are the male and female rows, and tv_finish commits the choice.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_finish:
				// 关闭popwin
				setGenderPopWin.dismiss();
				//修改性别
				updateGender();
				break;
			case R.id.tv_take_photo:
				//性别为男
				gender = "1";
				//改变图标样式
				setGenderPopWin.updateTextColor(0);
				break;
			case R.id.tv_pick_photo:
				//性别为女
				gender = "0";
				//改变图标样式
				setGenderPopWin.updateTextColor(1);
				break;
			case R.id.btn_take_photo:
				// 使用拍照功能
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (hasSdcard()) {
					// The camera writes its full image to temp_photo.jpg at the storage root, so
					// the camera result branch rebuilds that same path instead of reading data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
					// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				} else {
					showToast("请插入SD卡");
				}
				// The photo popup closes whether or not the camera was started; the gallery branch
				// below leaves it open when storage is missing.
				takePhotoPopWin.dismiss();
				break;
			case R.id.btn_pick_photo:
				if (!hasSdcard()) {
					showToast("请插入SD卡");
				} else {
					//手动选取图片
					Intent in = new Intent(AccountActivity.this,ImageActivity.class);
					// ImageActivity is expected to return the chosen file's path in the "path"
					// extra.
					startActivityForResult(in, PHOTO_REQUEST_GALLERY);
					takePhotoPopWin.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	// 检查SDCard是否存在或者可用
	private boolean hasSdcard() {
		// Storage availability is judged by creating the SunshineLife folder and checking that it
		// then exists, so a call has the side effect of making it.
		File temp = new File(dirPath);
		if (!temp.exists())
			temp.mkdirs();
		return temp.exists();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch does not check resultCode; a null intent or an empty path simply
		// returns without cropping.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				String path = data.getStringExtra("path");
				if(path == null || "".equals(path)){
					return;
				}else{
					File f = new File(path);
					crop(Uri.fromFile(f));
				}				
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				// Same name as the EXTRA_OUTPUT file given to the camera intent.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				showToast("未找到存储卡，无法存储照片！");
			}

		} else if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_CUT) {
			try {
				// Uploads the cropped file, then removes the camera original; the cropped copy at
				// filePath is kept and is overwritten by the next crop.
				flash();
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void crop(Uri uri) {
		// 截图代码
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		// 裁剪后输出的文件
		photoFile = new File(filePath);
		File temp = new File(dirPath);
		if (!temp.exists())
			temp.mkdirs();

		intent.putExtra("output", Uri.fromFile(photoFile));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // face detection

		intent.putExtra("return-data", false);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	public void flash() throws FileNotFoundException {

		// Uses its own client with a 20 second timeout; updateGender() uses the inherited http
		// instead.
		FinalHttp http = new FinalHttp();
		http.addHeader("enctype", "multipart/form-data");
		http.configTimeout(20 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserHeadUpdate");
		params.put("userid", myApplication.getUserInfo().getId());
		params.put("file", photoFile);
		System.out.println("===========>>>http://203.0.113.21:8080/SunnyLifeInterface/personHandler!UserHeadUpdate.action");
		System.out.println("===========>>>" + params.toString());
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!UserHeadUpdate.action", params,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mPro.dismiss();
						showToast("请求失败请检查网络连接");
					}

					@Override
					public void onStart() {
						mPro.show();
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						mPro.dismiss();
						try {
							Gson gson = new Gson();
							ResultListEntity de = gson.fromJson(t,
									ResultListEntity.class);
							// Success needs code "200" and a non-empty obj list; the first entry's
							// imgpath replaces the user's and is saved through setUser(). Any
							// exception here, such as a null code or a null parsed result, ends in
							// the SYS0x10001 toast.
							if (de != null
									&& de.getCode().equals("200")
									&& de.getObj() != null
									&& de.getObj().size() > 0) {
								UserInfo info = myApplication
										.getUserInfo();
								info.setImgpath(de.getObj().get(0)
										.getImgpath());
								myApplication.setUser(info);
								ImageLoader
										.getInstance()
										.displayImage(
												de.getObj().get(0)
														.getImgpath(),
												userIv);

								showToast("上传成功");
							}else{
								Toast.makeText(AccountActivity.this, de.getMessage(), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}

						super.onSuccess(t);
					}



				});
	}

	/**
	 * Reads photoFile entirely into memory in 1024-byte chunks, presizing the buffer to the file
	 * length; a missing file throws FileNotFoundException.
	 */
	public byte[] toByteArray() throws IOException {
		if (!photoFile.exists()) {
			throw new FileNotFoundException();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(
				(int) photoFile.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(photoFile));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed in finally, after the bytes are returned or after a read
			// error has been printed and rethrown.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

	// **************************修改头像--------end**********************************************
	
	
	
		
	/**
	 * 修改性别
	 */
	private void updateGender() {
		// Sends whatever the gender field holds when finish is tapped, even if no row was clicked.
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserSexUpdate");
		params.put("userid", myApplication.getUserInfo().getId());
		params.put("sex", gender);
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!UserSexUpdate.action",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast("连接网络失败，请重试。");
						// The dialog is touched only while the activity is not finishing.
						if (mPro != null && AccountActivity.this != null && !AccountActivity.this.isFinishing()) {
							mPro.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && AccountActivity.this != null && !AccountActivity.this.isFinishing()) {
							mPro.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mPro != null && AccountActivity.this != null && !AccountActivity.this.isFinishing()) {
							mPro.dismiss();
						}
						try {
							ResultListEntity entity = gson.fromJson(
									t.toString(), ResultListEntity.class);
							// On code "200" the obj list is passed to the handler as message 291;
							// any other code shows the server's message.
							if (entity != null
									&& entity.getCode().equals("200")) {
								Message msg = Message.obtain();
								msg.what = 291;
								msg.obj = entity.getObj();
								handler.sendMessage(msg);
							} else {
								showToast(entity.getMessage());
							}

						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}

					}
				});
	}
	
	
	/**
	 * Message 291 counts as success only when the first ResultEntity's result is "1". It then
	 * stores gender under "sex" in shared preferences and redraws the label from the user info's
	 * sex. An empty list shows nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 291:
				@SuppressWarnings("unchecked")
				List<ResultEntity> list = (List<ResultEntity>) msg.obj;
				if(list.size()>0 && list.get(0).getResult() != null && "1".equals(list.get(0).getResult())){
					showToast("修改成功");
					MyApplication.getInstance().getSf().edit()
					.putString("sex", gender).commit();
					//将性别显示在屏幕上
					if(!TextUtils.isEmpty(myApplication.getUserInfo().getSex())){
						if("1".equals(myApplication.getUserInfo().getSex())){
							tv_gender.setText("男");
						}else{
							tv_gender.setText("女");
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};	
}
