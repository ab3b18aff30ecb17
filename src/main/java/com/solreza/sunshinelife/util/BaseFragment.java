package com.solreza.sunshinelife.util;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 各个标签 Fragment 的基类。
 */
public class BaseFragment extends Fragment {

	/**
	 * 提示；网络回调到达时 Fragment 可能已离开页面（getActivity() 为 null），此时不提示
	 */
	public void showToast(String msg) {
		// A Toast needs a Context, and a detached Fragment cannot give one.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
