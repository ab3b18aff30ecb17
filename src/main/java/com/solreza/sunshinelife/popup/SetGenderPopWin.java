/*
 * Inflates the gender layout into a full-width popup, wires the male, female and finish views to
 * the caller's single click listener, and highlights the given choice. The caller tells the three
 * views apart by id and calls updateTextColor after each pick; the popup itself keeps no selected
 * value.
 */
package com.solreza.sunshinelife.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;

/**
 * 修改性别弹窗：tv_take_photo 男，tv_pick_photo 女，tv_finish 完成
 */
public class SetGenderPopWin extends PopupWindow {

	/**
	 * Kept as fields so updateTextColor can recolor both labels after construction.
	 */
	private TextView tv_male, tv_female;

	/**
	 * @param flag -1 未选, 0 男, 1 女
	 */
	public SetGenderPopWin(Activity context, OnClickListener itemsOnClick, int flag) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_set_gender, null);
		tv_male = (TextView) view.findViewById(R.id.tv_take_photo);
		tv_female = (TextView) view.findViewById(R.id.tv_pick_photo);
		tv_male.setOnClickListener(itemsOnClick);
		tv_female.setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_finish).setOnClickListener(itemsOnClick);
		// -1, or any value other than 0 or 1, leaves both labels in their layout color, so nothing
		// looks selected.
		if (flag == 0 || flag == 1) {
			updateTextColor(flag);
		}
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 高亮选中的性别：0 男, 1 女
	 */
	public void updateTextColor(int flag) {
		// Each call sets both labels, so the previous highlight is cleared: flag 1 makes male
		// #333333 and female #ff6600, and a flag other than 0 or 1 grays both.
		tv_male.setTextColor(Color.parseColor(flag == 0 ? "#ff6600" : "#333333"));
		tv_female.setTextColor(Color.parseColor(flag == 1 ? "#ff6600" : "#333333"));
	}
}
