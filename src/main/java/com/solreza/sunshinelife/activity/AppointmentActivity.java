/*
 * Collects a restaurant booking (party size, date and time, table type, contact phone and name,
 * optional remark) and posts it to a booking endpoint. Tapping the time row opens a date picker,
 * and an accepted date opens a time picker that rounds the minutes and fills both the display text
 * and the compact date/time strings. The party-size and table-type popups report back through the
 * shared handler, and a new party size clears the chosen table. Submit checks the inputs in a
 * fixed order before sendPost builds the request, and a success reply shows a dialog that closes
 * the screen.
 */
package com.solreza.sunshinelife.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.BaseEntity;
import com.solreza.sunshinelife.entity.TableEntity;
import com.solreza.sunshinelife.popup.SetPersonCountPopWin;
import com.solreza.sunshinelife.popup.SetTableTypePopWin;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AppointmentActivity extends BaseActivity
{
	private TextView submit;
	private EditText name, tel, remark;
	private TextView tv_date_time, content, titleName;
	private RelativeLayout order_rel, time_rel, type_rel, count_rel;
	/**
	 * Compact forms filled by the pickers: date holds year plus two-digit month and day, time
	 * holds a two-digit hour and minutes; sendPost joins them with seconds "00".
	 */
	private String date = "00000000", time = "0000";
	private String shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		initView();
	}

	DatePickerDialog datePicker;
	TimePickerDialog timePicker;
	SetTableTypePopWin tablePop;
	private TextView tv_table_type, tv_person_count;
	/**
	 * Set only by the table popup's message and cleared when the party size changes; sendPost
	 * reads its type id.
	 */
	private TableEntity table;
	private String tableId, tableName = "";
	/**
	 * Readable date text, rebuilt by the date listener and then extended with the time by the time
	 * listener.
	 */
	private String formatDate;

	private void initView()
	{
		titleName = (TextView)findViewById(R.id.tv_title_name);
		shopid = getIntent().getStringExtra("shopid");
		tv_person_count = (TextView)findViewById(R.id.tv_person_count);
		titleName.setText("预约");
		count_rel = (RelativeLayout)findViewById(R.id.count_rel);
		order_rel = (RelativeLayout)findViewById(R.id.order_rel);
		time_rel = (RelativeLayout)findViewById(R.id.time_rel);
		type_rel = (RelativeLayout)findViewById(R.id.type_rel);
		tel = (EditText)findViewById(R.id.et_tel);
		name = (EditText)findViewById(R.id.name);
		remark = (EditText)findViewById(R.id.remark);
		submit = (TextView)findViewById(R.id.submit);
		tv_date_time = (TextView)findViewById(R.id.tv_date_time);
		content = (TextView)findViewById(R.id.content);
		tablePop = new SetTableTypePopWin(this, onClickListener, shopid,
		        handler, 0);
		tv_table_type = (TextView)findViewById(R.id.tv_table_type);
		Calendar calendar = Calendar.getInstance();
		datePicker = new DatePickerDialog(this, new OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
			        int dayOfMonth)
			{
				// An earlier day is rejected with a toast, and the time picker is not opened, so
				// date and formatDate keep their previous values.
				if (isDateAfter(view))
				{
					date = "";
					date += year;
					formatDate = "";
					formatDate += year + "年";
					// DatePicker months are zero-based, hence the +1; picking March 7 (monthOfYear
					// 2) appends "0307" to date and "3月7日 " to formatDate.
					if (monthOfYear + 1 < 10)
					{
						date += "0";
					}
					date += (monthOfYear + 1);
					if (dayOfMonth < 10)
					{
						date += "0";
					}
					formatDate += (monthOfYear + 1) + "月";
					date += dayOfMonth;
					formatDate += dayOfMonth + "日 ";
					// The time picker opens only here, so formatDate always gets its time appended
					// to a freshly rebuilt date.
					timePicker.show();
				}
				else
				{
					showToast("您选择的时间不正确，请重新选择。");
				}

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
		        calendar.get(Calendar.DAY_OF_MONTH));
		// Rounds the picked minute to the nearest half hour
		timePicker = new TimePickerDialog(this, new OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				time = "";
				// The zero-padding check uses the rounded-up hour when the minutes will round up,
				// so 9:50 gives "10" and no padding.
				if ((minute > 45 ? hourOfDay + 1 : hourOfDay) < 10)
				{
					time += "0";
				}
				// A minute of exactly 15 takes this branch and 45 takes the next one; for example
				// 9:20 becomes "0930", and 9:50 becomes "1000" with "10:00" shown.
				if (minute <= 15)
				{
					time += hourOfDay;
					time += "00";
					formatDate += hourOfDay + ":";
					formatDate += "00";
				}
				else if (minute >= 15 && minute <= 45)
				{
					time += hourOfDay;
					time += "30";
					formatDate += hourOfDay + ":";
					formatDate += "30";
				}
				else if (minute >= 45 && minute <= 59)
				{
					time += (hourOfDay + 1);
					time += "00";
					formatDate += (hourOfDay + 1) + ":";
					formatDate += "00";
				}
				tv_date_time.setText(formatDate);
				// Refreshes the summary line now that the date and time are complete.
				updateInfo();

			}
		}, 12, 0, true);
		time_rel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getCurrentFocus() != null
				        && getCurrentFocus().getWindowToken() != null)
				{
					// 隐藏键盘
					InputMethodManager im = (InputMethodManager)getSystemService(AppointmentActivity.this.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					        InputMethodManager.HIDE_NOT_ALWAYS);
				}
				datePicker.show();
			}
		});
		type_rel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getCurrentFocus() != null
				        && getCurrentFocus().getWindowToken() != null)
				{
					// 隐藏键盘
					InputMethodManager im = (InputMethodManager)getSystemService(AppointmentActivity.this.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					        InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Table types are loaded for a given party size, so the table popup stays closed
				// until a size has been chosen.
				if ("请选择".equals(tv_person_count.getText().toString()))
				{
					showToast("请选择人数");
				}
				else
				{
					tablePop.showAtLocation(findViewById(R.id.main),
					        Gravity.CENTER, 0, 0);
				}
			}
		});
		order_rel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getCurrentFocus() != null
				        && getCurrentFocus().getWindowToken() != null)
				{
					// 隐藏键盘
					InputMethodManager im = (InputMethodManager)getSystemService(AppointmentActivity.this.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					        InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Leaves the booking flow for the ordering screen (type 2) and finishes this
				// activity, so anything entered here is dropped.
				Intent intent = new Intent(AppointmentActivity.this,
				        OrderingActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("shopid", shopid);
				intent.putExtra("shopName", getIntent().getStringExtra("shopname"));
				startActivity(intent);
				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getCurrentFocus() != null
				        && getCurrentFocus().getWindowToken() != null)
				{
					// 隐藏键盘
					InputMethodManager im = (InputMethodManager)getSystemService(AppointmentActivity.this.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					        InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Checks run in this order and stop at the first failure: party size, time, table
				// type, phone present, phone format, name. The remark is optional.
				if (TextUtils.isEmpty(tv_person_count.getText())
				        || "请选择".equals(tv_person_count.getText().toString()))
				{
					showToast("请选择用餐人数");
				}
				else if (TextUtils.isEmpty(tv_date_time.getText())
				        || "请选择".equals(tv_date_time.getText().toString()))
				{
					showToast("请选择用餐时间");
				}
				else if (TextUtils.isEmpty(tv_table_type.getText())
				        || "请选择".equals(tv_table_type.getText().toString()))
				{
					showToast("请选择用餐座位类型");
				}
				else if (TextUtils.isEmpty(tel.getText()))
				{
					showToast("输入联系手机号");
				}
				else if (!tel.getText().toString().matches("^1\\d{10}$"))
				{
					showToast("输入正确手机号");
				}
				else if (TextUtils.isEmpty(name.getText()))
				{
					showToast("请输入联系人姓名");
				}
				else
				{
					sendPost();
				}
			}
		});
	}

	// True if the picked day is today or later
	private boolean isDateAfter(DatePicker tempView)
	{
		Calendar mCalendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();
		// Sets the candidate to midnight at the start of the day after the picked one; Calendar
		// rolls a day past the month's end into the next month. Picking today yields tomorrow
		// 00:00, which is after now (true); yesterday yields today 00:00, which is before now
		// (false).
		tempCalendar.set(tempView.getYear(), tempView.getMonth(),
		        tempView.getDayOfMonth() + 1, 0, 0, 0);
		return tempCalendar.after(mCalendar);
	}

	public void getPersonCount(View view)
	{
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
		{
			// 隐藏键盘
			InputMethodManager im = (InputMethodManager)getSystemService(AppointmentActivity.this.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			        InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Builds a new popup on each tap; it reports the chosen size through the shared handler.
		SetPersonCountPopWin personPop = new SetPersonCountPopWin(this,
		        onClickListener, shopid, handler);
		personPop.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}

	private void updateInfo()
	{
		// tableName stays "" until a table type is picked, and again after a count change.
		content.setText(formatDate + "," + tv_person_count.getText() + "人,"
		        + tableName);
	}

	private OnClickListener onClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
		}
	};
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Party-size message: msg.obj must be an Integer because of the cast. Table types are
			// reloaded for that size, and the previous table choice is cleared so a stale type
			// cannot be submitted.
			if (msg.what == 291)
			{
				tv_person_count.setText(String.valueOf(msg.obj));
				tablePop.getData((Integer)msg.obj);
				tv_table_type.setText("请选择");
				tableName = "";
				table = null;
				updateInfo();
			}
			else if (msg.what == 292)
			{
				// Table-type message: msg.obj must be a TableEntity. Its type name fills both the
				// row and the summary.
				table = ((TableEntity)msg.obj);
				tv_table_type.setText(table.getTypename());
				tableName = table.getTypename();
				updateInfo();
			}
		}

	};

	public void sendPost()
	{

		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "BookingAdd");
		params.put("shopid", shopid);
		params.put("personcount", tv_person_count.getText().toString());
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		// table is non-null here because submit requires a table-type label other than "请选择", and
		// every size change resets that label together with table.
		params.put("tabletype", table.getTypeid());
		// date + time + "00" forms a 14-character value: year, then two digits each for month,
		// day, hour, minute and second.
		params.put("bookingtime", date + time + "00");
		params.put("contacts", name.getText().toString());
		params.put("phone", tel.getText().toString());
		params.put("sex", "1");
		// An empty remark is sent as an empty string, so the parameter is always present.
		if (TextUtils.isEmpty(remark.getText()))
		{
			params.put("remark", "");
		}
		else
		{
			params.put("remark", remark.getText().toString());
		}
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!BookingAdd.action",
		        params, new AjaxCallBack<String>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro != null && !AppointmentActivity.this.isFinishing() && AppointmentActivity.this != null)
				{
					mPro.dismiss();
				}
			}

			@Override
			public void onStart()
			{
				super.onStart();
				// The progress dialog is shown on start and dismissed on failure or success, but
				// only while the activity is not finishing.
				if (mPro != null && !AppointmentActivity.this.isFinishing() && AppointmentActivity.this != null)
				{
					mPro.show();
				}
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				if (mPro != null && !AppointmentActivity.this.isFinishing() && AppointmentActivity.this != null)
				{
					mPro.dismiss();
				}
				try
				{
					BaseEntity entity = gson.fromJson(t.toString(),
					        BaseEntity.class);
					// Only the code "200" counts as success; the dialog's single button finishes
					// the activity.
					if (entity != null && entity.getCode().equals("200"))
					{
						AlertDialog.Builder b = new AlertDialog.Builder(
						        AppointmentActivity.this);
						b.setMessage("已向商家发送预约请求，请等待商家反馈。");
						b.setNegativeButton("确定",
						        new DialogInterface.OnClickListener()
						        {

							        @Override
							        public void onClick(DialogInterface dialog,
							                int which)
							        {
								        finish();
							        }
						        });
						b.create().show();
					}
					else
					{
						// Any other code shows the message text from the server.
						showToast(entity.getMessage());
					}
				}
				catch (Exception e)
				{
					// Any exception thrown while parsing or handling the reply shows this fixed
					// error-code toast instead.
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}

}
