/*
 * Binds timeline entries to rows built from the seekhelp2_page_item layout: the adapter's delegate
 * creates one PageItem per row, and setData refills that row for each PageListDetailBean. A row
 * shows an optional date header, either the entry text or a like summary, a quoted post text for
 * comment-level types, up to three thumbnails for image entries, and a link to the whole day.
 * Tapping the link opens SeekhelpPageMoreActivity with the whole entry. Tapping anywhere else
 * opens SeekhelpDetailActivity for the post, which is chosen by id or cid according to dataType.
 */
package com.alsavo.app.mc2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc2.bean.PageBaseTime;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.ArrayList;

/**
 * 主页时间线：每组第一项显示日期，按 dataType 显示帖子、评论或赞；点击打开帖子
 */
public class HomePageAdapter extends DataAdapter {

	/**
	 * The initial list is handed to appendData. SeekhelpPageMoreActivity passes null here and
	 * fills the adapter later as pages arrive.
	 */
	public HomePageAdapter(final Context context, ArrayList<PageListDetailBean> list) {
		super(new ViewHolderDelegate() {

			@Override
			public ViewHolder getItemView() {
				// Each call makes a fresh row holder bound to the constructor's context, which the
				// holder later uses to build thumbnails and start activities.
				return new PageItem(context);
			}
		});
		appendData(list);
	}

	private static class PageItem extends ViewHolder implements View.OnClickListener {
		private final Context mContext;
		private final TextView sk_item_time, sk_item_content, sk_item_quote, sk_item_more;
		private final LinearLayout sk_item_images;
		/**
		 * The entry last bound by setData. onClick reads it, so a click acts on whatever entry the
		 * row currently shows.
		 */
		private PageListDetailBean data;

		PageItem(Context context) {
			mContext = context;
			holder = DDUIApplication.getView(R.layout.seekhelp2_page_item);
			sk_item_time = (TextView) holder.findViewById(R.id.sk_item_time);
			sk_item_content = (TextView) holder.findViewById(R.id.sk_item_content);
			sk_item_quote = (TextView) holder.findViewById(R.id.sk_item_quote);
			sk_item_more = (TextView) holder.findViewById(R.id.sk_item_more);
			sk_item_images = (LinearLayout) holder.findViewById(R.id.sk_item_images);
			// Both the whole row and the more link report to onClick, which tells them apart by
			// view identity.
			holder.setOnClickListener(this);
			sk_item_more.setOnClickListener(this);
		}

		@Override
		public void setData(int position, Object obj) {
			data = (PageListDetailBean) obj;
			PageBaseTime time = data.timeLine;
			// The header is shown only for entries flagged isTimeShow whose timeLine has some part
			// set. Otherwise it is hidden, even if stale text remains from a recycled row.
			sk_item_time.setVisibility(data.isTimeShow && time != null && !time.isEmpty() ? View.VISIBLE : View.GONE);
			if (time != null) {
				// The year part is dropped when empty, leaving just the month and day followed by
				// their 月 and 日 markers.
				sk_item_time.setText((TextUtils.isEmpty(time.year) ? "" : time.year + "年") + time.month + "月" + time.day + "日");
			}
			// The quoted post text is computed for every type, but the visibility rule below
			// displays it only at comment level and above.
			String quote = SeekhelpUtil.contentReplace(data.seekhelpContent);
			if (data.dataType == SeekhelpUtil.LIST_TYPE_JOINT) {
				// Like entries replace the body. A like on a comment (jointType VICE) shows 赞了评论：
				// plus the entry's content; any other like shows just 赞了帖子.
				sk_item_content.setText(TextUtils.equals(data.jointType, SeekhelpUtil.COMMENT_TYPE_VICE) ? "赞了评论：" + data.content : "赞了帖子");
			} else {
				sk_item_content.setText(data.content);
			}
			sk_item_quote.setText(quote);
			// Relies on the LIST_TYPE_* ordering: types at or above LIST_TYPE_COMMENT show the
			// quote, provided it is non-empty.
			sk_item_quote.setVisibility(data.dataType >= SeekhelpUtil.LIST_TYPE_COMMENT && !quote.isEmpty() ? View.VISIBLE : View.GONE);
			// Thumbnails are rebuilt on each bind, so images left from a recycled row are removed
			// first.
			sk_item_images.removeAllViews();
			// Only LIST_TYPE_IMAGE entries get images, and a null result hides the strip. An image
			// entry with an empty list still shows the strip, with nothing in it.
			ArrayList<DDImage> images = data.dataType == SeekhelpUtil.LIST_TYPE_IMAGE ? data.contentImage : null;
			sk_item_images.setVisibility(images == null ? View.GONE : View.VISIBLE);
			// The value from DDScreenUtils.toDip(60) serves both as the square view size and as
			// the size passed to getImageUrl, which appends it as w and h.
			int size = DDScreenUtils.toDip(60);
			// At most three thumbnails are added, whatever the list length.
			for (int i = 0; images != null && i < images.size() && i < 3; i++) {
				ImageView thumb = new ImageView(mContext);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setPadding(0, 0, DDScreenUtils.toDip(4), 0);
				sk_item_images.addView(thumb, size, size);
				DDImageLoader.loadImage(images.get(i).getImageUrl(size), thumb, new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
			}
			// The link appears only when more is positive, but its text is set either way; for
			// example, more 5 reads 查看当天全部5条.
			sk_item_more.setVisibility(data.more > 0 ? View.VISIBLE : View.GONE);
			sk_item_more.setText("查看当天全部" + data.more + "条");
		}

		@Override
		public void onClick(View v) {
			if (v == sk_item_more) {
				Intent more = new Intent(mContext, SeekhelpPageMoreActivity.class);
				// The whole entry is passed because the next screen reads its dataType, memberId
				// and timeLine.
				more.putExtra(SeekhelpUtil.HOMEPAGE_DATA, data);
				mContext.startActivity(more);
			} else {
				SeekhelpDetailBean post = new SeekhelpDetailBean();
				// Types up to LIST_TYPE_IMAGE open the post by the entry's own id. Higher types
				// open the post named by cid.
				post.id = data.dataType <= SeekhelpUtil.LIST_TYPE_IMAGE ? data.id : data.cid;
				post.sectionName = data.sectionName;
				Intent detail = new Intent(mContext, SeekhelpDetailActivity.class);
				detail.putExtra(SeekhelpUtil.SEEKHELP_DATA, post);
				mContext.startActivity(detail);
			}
		}
	}
}
