/*
 * Changes the signed-in user's password. send checks that both fields are non-empty, then update
 * posts the user id with the old and new passwords. A response with code 200 has its result list
 * relayed to the handler as message 294. When the first result is "1", stored user info is cleared
 * and the login screen replaces this one.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.ResultEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.util.BaseActivity;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UpdatePasswordActivity extends BaseActivity{
	
	EditText et_old_pwd,et_new_pwd;
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 294: password update response received
			if (msg.what == 294) {
				List<ResultEntity> list = (List<ResultEntity>) msg.obj;
				// Acting needs a non-empty list with a non-null first result, and any result other
				// than "1" produces no feedback.
				if(list.size()>0 && list.get(0).getResult() != null){
					if ("1".equals(list.get(0).getResult())) {
						showToast("恭喜修改密码成功，请重新登录");
						// User info is cleared before the login screen opens, so the user has to
						// sign in again with the new password.
						myApplication.clearUserInfo();
						Intent intent = new Intent(UpdatePasswordActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
		   }
		};
	};
		 
	@Override 
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_updatepassword);
	        initView();
	 }
		
	 private void initView() {
		 ((TextView)findViewById(R.id.tv_title_name)).setText("修改密码");
		 ((Button)findViewById(R.id.submit)).setText("确认");
		 et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		 et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
	 }
	 public void send(View view){
		 
		 if(TextUtils.isEmpty(et_old_pwd.getText())){
			 showToast("请输入旧密码");
		 }else if(TextUtils.isEmpty(et_new_pwd.getText())){
			 showToast("请输入新密码");
		 }else{
			update();
		 }
		
	 }
	 
		public void update() {
			// Sets the charset on the http client before the request is built.
			http.configCharset("utf-8");
			AjaxParams params = new AjaxParams();
			params.put("actionname", "UserPwdUpdate");
			// Reads the id from the current user info, so a signed-in user is needed here.
			params.put("userid", myApplication.getUserInfo().getId());
			params.put("oldpwd", et_old_pwd.getText().toString());
			params.put("newpwd", et_new_pwd.getText().toString());
			http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserPwdUpdate.action", params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast("连接网络失败，请重试。");
					// The dialog is touched only while the activity is not finishing, since a
					// dialog on a finishing window can fail.
					if (mPro!=null && UpdatePasswordActivity.this !=null && !UpdatePasswordActivity.this.isFinishing()) {
						mPro.dismiss();
					}
				}
				@Override
				public void onStart() {
					super.onStart();
					if (mPro!=null && UpdatePasswordActivity.this !=null && !UpdatePasswordActivity.this.isFinishing()) {
						mPro.show();
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (mPro!=null && UpdatePasswordActivity.this !=null && !UpdatePasswordActivity.this.isFinishing()) {
						mPro.dismiss();
					}
					try {
						ResultListEntity entity = gson.fromJson(t.toString(), ResultListEntity.class);
						// Only code 200 reaches the handler, and any other code shows the server's
						// message instead.
						if(entity !=null && entity.getCode().equals("200")){
							Message msg = Message.obtain();
							msg.what = 294;
							msg.obj = entity.getObj();
							// The result is delivered as message 294, and the handler decides from
							// its value whether to log out.
							handler.sendMessage(msg);
						}else{
							showToast(entity.getMessage());
						}
					} catch (Exception e) {
						// A response that fails to parse lands here and shows a generic error
						// toast.
						showToast("错误码：SYS0x10001");
						
					}
				}
				
			});
		}
}
