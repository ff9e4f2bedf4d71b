/*
 * Lets the user write a comment or reply and posts it to seekhelp/comment/create. The target post,
 * type, parent comment and sortId come from the incoming SeekhelpCommentBean, and they are sent
 * together with the trimmed text and the stored access token. The send button stays disabled while
 * the request is in flight. On success, the comment returned by the server goes back to the caller
 * as the activity result. On failure, the button is re-enabled and the message is shown.
 */
package com.alsavo.app.mc2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsavo.app.mc2.bean.SeekhelpCommentBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

/**
 * 写评论或回复：COMMENT_DATA 给出帖子 cid、commentType、commentFid 与 sortId，发送成功后以 2002 返回新评论
 */
public class SeekhelpCommentCreateActivity extends DDBaseActivity {
	/**
	 * Set when Injection.init(this) runs in onCreate, which must happen before any use of these
	 * fields.
	 */
	@InjectByName
	private EditText sk_comment_edit;
	@InjectByName
	private Button sk_comment_send;

	/**
	 * Target of the new comment, read from the launching intent. Its fields are copied into each
	 * request.
	 */
	private SeekhelpCommentBean mComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekhelp2_comment_create);
		Injection.init(this);
		mComment = (SeekhelpCommentBean) getIntent().getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
		// A VICE commentType means replying to a comment, so the title reads 回复; any other value
		// reads 评论.
		actionBar.setTitle(TextUtils.equals(mComment.commentType, SeekhelpUtil.COMMENT_TYPE_VICE) ? "回复" : "评论");
		sk_comment_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String content = sk_comment_edit.getText().toString().trim();
		// Whitespace-only input is rejected here, before any request is made.
		if (content.isEmpty()) {
			DDToast.showToast(mContext, "请输入内容");
			return;
		}
		// Disabled to block duplicate posts until the request returns. onFail re-enables it, and
		// success finishes the activity.
		sk_comment_send.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("cid", mComment.cid);
		params.put("commentType", mComment.commentType);
		params.put("commentFid", mComment.commentFid);
		params.put("sortId", mComment.sortId);
		params.put("content", content);
		params.put("accessToken", DDUserSharePreference.getSp().getToken());
		DDHttp.POST(new DDUrlBuilder(DDConstants.API_HOST).add("seekhelp/comment/create").toString(), params, new ObjectRCB<SeekhelpCommentBean>() {

			@Override
			protected void onSuccess(SeekhelpCommentBean comment) {
				// The activity may have gone away while the request ran; in that case the result
				// is dropped.
				if (activityIsNULL()) {
					return;
				}
				Intent result = new Intent();
				result.putExtra(SeekhelpUtil.COMMENT_DATA, comment);
				// The result code is SeekhelpUtil.INTENT_COMMENT rather than RESULT_OK, so the
				// caller must match on that code.
				setResult(SeekhelpUtil.INTENT_COMMENT, result);
				finish();
			}

			@Override
			protected void onFail(int code, String msg) {
				if (!activityIsNULL()) {
					sk_comment_send.setEnabled(true);
					DDToast.showToast(mContext, msg);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors take the same path as server failures, showing NetCode's user
				// text and re-enabling the button.
				onFail(netCode.code, netCode.codeStr);
			}
		});
	}
}
