/*
 * Builds a list cell for a two-column grid from one of three layouts, picked by the list config's
 * style. The constructor fixes the margins, the picture column width (cWidth) and a height cap
 * (IMG_MAX_HEIGHT), and setData later reads both to size and load each row's index picture.
 */
package com.alsavo.app.list;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseItemView;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.ui.widget.DDTextView;

public class ItemView3 extends DDBaseItemView {
	@InjectByName
	private ImageView ic_play;

	@InjectByName
	private DDImageView iv_indexpic;

	@InjectByName
	private DDTextView tv_title;

	@InjectByName
	private DDTextView tv_brief;

	/**
	 * Indexed by mListConfig.style, so styles 0, 1 and 2 pick the matching layout.
	 */
	private int[] layoutIds = { R.layout.item_3_1, R.layout.item_3_2, R.layout.item_3_3 };

	private int IMG_MAX_HEIGHT = 0;

	private int cWidth;

	public ItemView3(Context context, DDModule dmodule, DDListConfig listConfig) {
		super(context, dmodule, listConfig);
		// Any style outside 0..2, such as -1 or 3, keeps this first layout.
		int layoutID = layoutIds[0];// 默认的布局ID
		if (mListConfig.style < 0 || mListConfig.style >= layoutIds.length) {
			// 不合法的数据
		} else {
			layoutID = layoutIds[mListConfig.style];
		}
		holder = DDUIApplication.getView(layoutID);
		// The view tree must be in holder before initView and the init calls below touch the
		// injected views.
		Injection.init2(this, holder);
		initView();
		item_root.init(mListConfig);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_root.getLayoutParams();
		int mLeft = DDScreenUtils.to320(listConfig.itemMarginLeft);
		int mRight = DDScreenUtils.to320(listConfig.itemMarginRight);
		// Only half of each configured side margin is applied to the root.
		lp.setMargins(mLeft / 2, 0, mRight / 2, 0);
		item_root.setLayoutParams(lp);

		tv_title.init(listConfig.title);
		tv_brief.init(listConfig.brief);

		// The picture width is half the screen less the right margin and both paddings; e.g. width
		// 720, scaled margin 10 and paddings 8 and 8 give 360-26=334.
		cWidth = DDScreenUtils.WIDTH / 2 - DDScreenUtils.to320(mListConfig.itemMarginRight) - DDScreenUtils.to320(mListConfig.itemPaddingLeft) - DDScreenUtils.to320(mListConfig.itemPaddingRight);

		if (mListConfig.column != null) {// 有分类模块
			// Caps pictures at 0.618 of the height left after the nav bar, and after the column
			// bar when one is configured; e.g. 1280-96-80=1104 gives 682.
			IMG_MAX_HEIGHT = (int) ((DDScreenUtils.HEIGHT - mModule.navBar.height - mListConfig.column.height) * 0.618);
		} else {
			IMG_MAX_HEIGHT = (int) ((DDScreenUtils.HEIGHT - mModule.navBar.height) * 0.618);
		}
	}

	@Override
	public void setData(int position, Object data) {
		super.setData(position, data);
		tv_title.setValue(mListItemBean.title, true);
		tv_brief.setValue(mListItemBean.brief, true);

		LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) indexpic_layout.getLayoutParams();

		String url = "";
		DDImage indexPic = mListItemBean.indexPic;
		int picWidth = cWidth;
		int picHeight = cWidth;
		// With known dimensions the height keeps the image's aspect ratio at cWidth, then is cut
		// to the cap; e.g. cWidth 334 and a 600x900 image give 501.
		if (indexPic != null && indexPic.width != 0 && indexPic.height != 0) {
			picHeight = (int) (indexPic.height * 1.0 * cWidth / indexPic.width);
			if (picHeight > IMG_MAX_HEIGHT) {// 最高显示h图片
				picHeight = IMG_MAX_HEIGHT;
			}
			url = indexPic.getImageUrl(picWidth, picHeight);
		} else {
			// Without dimensions the picture is a cWidth square, shrunk on both sides to the cap
			// if needed; with no picture the url stays empty, but the slot is still sized and the
			// loader is still called.
			if (indexPic != null) {
				if (picHeight > IMG_MAX_HEIGHT) {// 最高显示h图片
					picHeight = IMG_MAX_HEIGHT;
					picWidth = IMG_MAX_HEIGHT;
				}
				url = indexPic.getImageUrl(picWidth, picHeight);
			}
		}
		picParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		picParams.height = picHeight;
		indexpic_layout.setLayoutParams(picParams);
		DDImageLoader.loadImage(url, picWidth, picHeight, iv_indexpic, null, DDFirstFadeInDisplay.getDefaultListener(), null);
	}
}
