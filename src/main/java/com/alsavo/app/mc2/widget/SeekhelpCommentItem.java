/*
 * Row holder for one comment on the detail screen, built from the seekhelp2_comment_item layout.
 * The constructor wires four clickable areas (name, avatar, like area and comment area) to one
 * shared listener. That listener recovers the tapped comment through the view's tag and getData.
 * setData refreshes every shown field on each bind, so a single holder can be reused for any
 * comment.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.app.mc2.bean.SeekhelpReplyBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.view.RoundImageView;

/**
 * 详情页的一条评论与它的回复；头像、名字、赞、回复的点击交给 listener，View 的 tag 是这个 item
 */
public class SeekhelpCommentItem extends ViewHolder {
	private final Context mContext;
	private final RoundImageView sk_detail_head;
	private final TextView sk_detail_name, sk_detail_time, sk_comment_content, sk_praise_icon, sk_praise_count, sk_comment_count;
	private final LinearLayout ll_reply_list;
	/**
	 * The comment last bound, returned by getData for the click listener.
	 */
	private SeekhelpCommentBean data;

	public SeekhelpCommentItem(Context context, View.OnClickListener listener) {
		mContext = context;
		holder = DDUIApplication.getView(R.layout.seekhelp2_comment_item);
		sk_detail_head = (RoundImageView) holder.findViewById(R.id.sk_detail_head);
		sk_detail_name = (TextView) holder.findViewById(R.id.sk_detail_name);
		sk_detail_time = (TextView) holder.findViewById(R.id.sk_detail_time);
		sk_comment_content = (TextView) holder.findViewById(R.id.sk_comment_content);
		sk_praise_icon = (TextView) holder.findViewById(R.id.sk_praise_icon);
		sk_praise_count = (TextView) holder.findViewById(R.id.sk_praise_count);
		sk_comment_count = (TextView) holder.findViewById(R.id.sk_comment_count);
		ll_reply_list = (LinearLayout) holder.findViewById(R.id.ll_reply_list);
		// All four views must exist in the layout; each one gets the same listener and this holder
		// as its tag.
		for (int id : new int[] { R.id.sk_detail_name, R.id.sk_detail_head, R.id.ll_praise_layout, R.id.ll_comment_layout }) {
			View v = holder.findViewById(id);
			v.setTag(this);
			v.setOnClickListener(listener);
		}
	}

	/**
	 * Returns Object, so listeners cast the result to SeekhelpCommentBean.
	 */
	public Object getData() {
		return data;
	}

	@Override
	public void setData(int position, Object obj) {
		data = (SeekhelpCommentBean) obj;
		// A missing avatar passes an empty URL instead of calling getImageUrl on null. The value
		// 50 is sent as both w and h.
		DDImageLoader.loadImage(data.memberAvatar == null ? "" : data.memberAvatar.getImageUrl(50), sk_detail_head, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
		sk_detail_name.setText(data.memberName);
		sk_detail_time.setText(data.createTime);
		sk_comment_content.setText(data.content);
		// is_joint picks the pressed or the normal like icon, so a recycled row reflects the
		// current comment's state.
		sk_praise_icon.setBackgroundResource(data.is_joint ? R.drawable.seekhelp2_small_praise_press : R.drawable.seekhelp2_small_praise_normal);
		sk_praise_count.setText(String.valueOf(data.jointNum));
		sk_comment_count.setText(String.valueOf(data.commentNum));
		// Replies are rebuilt on each bind after the old ones are cleared. getReplyList does not
		// return null, so no null check is needed.
		ll_reply_list.removeAllViews();
		for (SeekhelpReplyBean reply : data.getReplyList()) {
			TextView replyView = new TextView(mContext);
			// Each reply is a plain TextView that reads name：content.
			replyView.setText(reply.memberName + "：" + reply.content);
			ll_reply_list.addView(replyView);
		}
	}
}
