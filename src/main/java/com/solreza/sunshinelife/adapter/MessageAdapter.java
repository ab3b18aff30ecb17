/*
 * Lists the user's messages with title, content and sent time. A ViewHolder kept in each row's tag
 * lets recycled rows skip view lookups. A null list shows nothing.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.MessageEntity;

import java.util.List;

/**
 * 我的消息列表适配器
 * 
 */
public class MessageAdapter extends BaseAdapter {
	private List<MessageEntity> mList;
	private Context context;

	public MessageAdapter(Context context, List<MessageEntity> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public MessageEntity getItem(int arg0) {
		return mList != null ? mList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder vh;
		if (arg1 == null) {
			// Each row made here gets its holder before it is returned, which is what makes the
			// tag cast in the else branch valid.
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			vh = new ViewHolder(arg1);
			arg1.setTag(vh);
		} else {
			vh = (ViewHolder) arg1.getTag();
		}
		// build runs on every call, fresh or recycled, so a reused row is refilled for this
		// position.
		vh.build(arg0);
		return arg1;
	}

	class ViewHolder {
		TextView tv_message_title, tv_message_content, tv_message_time;

		ViewHolder(View view) {
			tv_message_title = (TextView) view.findViewById(R.id.tv_message_title);
			tv_message_content = (TextView) view.findViewById(R.id.tv_message_content);
			tv_message_time = (TextView) view.findViewById(R.id.tv_message_time);
		}

		void build(int position) {
			MessageEntity msg = getItem(position);
			if (msg != null) {
				tv_message_title.setText(msg.getTitle());
				tv_message_content.setText(msg.getContent());
				// The time is shown exactly as the entity holds it. No date parsing or formatting
				// happens here.
				tv_message_time.setText(msg.getInserttime());
			}
		}
	}
}
