/*
 * Base list item that keeps the context, module and list config for its subclass and stores each
 * bound DDListItemBean. A subclass sets holder to its inflated layout and then calls initView,
 * which looks up the views with ids item_root and indexpic_layout inside it.
 */
package com.alsavo.ui.base;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.widget.DDItemLayout;

/**
 * 列表项基类：子类把布局放进 holder 后调用 initView
 */
public abstract class DDBaseItemView extends ViewHolder {
	protected Context mContext;
	protected DDModule mModule;
	protected DDListConfig mListConfig;
	protected DDItemLayout item_root;
	protected View indexpic_layout;
	protected DDListItemBean mListItemBean;

	public DDBaseItemView(Context context, DDModule module, DDListConfig listConfig) {
		mContext = context;
		mModule = module;
		mListConfig = listConfig;
	}

	protected void initView() {
		// holder must be set first; the cast throws if the view with this id is not a
		// DDItemLayout.
		item_root = (DDItemLayout) holder.findViewById(R.id.item_root);
		indexpic_layout = holder.findViewById(R.id.indexpic_layout);
	}

	@Override
	public void setData(int position, Object data) {
		// data must be a DDListItemBean, or the cast throws.
		mListItemBean = (DDListItemBean) data;
	}
}
