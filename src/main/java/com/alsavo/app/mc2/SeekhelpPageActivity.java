/*
 * Shows a member's seek-help home page: a pull-to-refresh timeline list whose refresh header
 * carries the avatar, name, background image and, on the viewer's own page, a badge counting
 * related items. onCreate needs a logged-in user, sets memberId (falling back to the login user's
 * own id), builds the list, header and more-menu, then starts the first load 100 ms later on
 * mHandler. onLoadData fetches the timeline page by page, fills the list from cache first on a
 * refresh, and passes each parsed result to showHeaderView. Whether memberId equals
 * loginUser.memberId decides header taps, menu labels and request parameters. On one's own page,
 * tapping the background opens a camera/gallery menu whose result goes through onActivityResult to
 * postPhoto, which uploads the image.
 */
package com.alsavo.app.mc2;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DownloadCallBack;
import com.android.volley.RequestCallBack;
import com.alsavo.app.mc2.bean.PageInfoBean;
import com.alsavo.app.mc2.bean.PageListDetailBean;
import com.alsavo.app.mc2.widget.SeekHelpRefreshHeader;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.ui.zoomview.PhotoView;
import com.alsavo.ui.zoomview.PhotoViewAttacher.OnViewTapListener;
import com.alsavo.utils.DDBitmapUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;

import java.io.File;

/**
 * Serves as its own DataLoadListener: onCreate registers it with setListLoadCall, so the list
 * layout calls onLoadData, with isRefresh telling a refresh from a load of the next page.
 */
public class SeekhelpPageActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {

    /**
     * Request code for picking an image from the gallery, passed to startActivityForResult and
     * matched in onActivityResult.
     */
    private static final int IMAGE_CODE = 1000;
    /**
     * Request code for the camera capture, matched in onActivityResult, where the photo is read
     * back from the file the camera wrote.
     */
    private static final int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Image-loader tag for the enlarged avatar download; finish cancels downloads under this tag.
     */
    private static final String TAG = "biggerAvatar";
    /**
     * The member whose page is shown. Every own-page versus other-page choice in this class
     * compares it with loginUser.memberId.
     */
    private String memberId;
    private ImageView mypage_header_bg;
    private RoundImageView mypage_header_image;
    private TextView mypage_header_name;
    private TextView mypage_header_brife;
    private RelativeLayout mypage_mine_layout;
    private TextView mypage_header_count;
    private Button mypage_menu_cancel;
    private Button mypage_menu_camera;
    private Button mypage_menu_photo;
    private Button mypage_menu_msgs;
    private View mypage_menu_divider;
    private Button mypage_menu_seekhelp;
    private Button mypage_menu_comment;
    private Button mypage_menu_joint;
    private ListViewLayout homePageList;
    private SeekHelpRefreshHeader headerView;
    /**
     * Set only when logged in. Nearly every later method dereferences it, which is why onCreate
     * returns early when there is no login.
     */
    private DDUserBean loginUser;
    private Dialog menuMsgDialog;
    private Dialog menuHeaderDialog;
    /**
     * Last parsed timeline page, from cache or network. Its count string feeds both the next start
     * offset and whether load-more stays enabled.
     */
    private PageInfoBean pageInfoDetail;
    /**
     * Running start offset for loading the next page. It is added to before each request and reset
     * to 0 on a refresh.
     */
    private int pageInfoCount = 0;
    private ImageView actionBack, actionMore;
    private FrameLayout main_layout;
    /**
     * Holds the other member's detail returned by member/detail; on one's own page it stays null.
     */
    private DDUserBean visitUser;
    /**
     * Image-loader tag for the header background download, cancelled in onDestroy.
     */
    private final String IMG_TAG = "imageLoader";
    /**
     * Full-screen zoomable avatar view, created on first use in showBiggerAvatar and laid over
     * main_layout. The back key and finish both check it for null.
     */
    private PhotoView biggerAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seekhelp2_page_layout, false);
        main_layout = (FrameLayout) findViewById(R.id.main_layout);
        homePageList = (ListViewLayout) findViewById(R.id.sk_page_list);
        // May be absent or empty; the check below then treats the page as the viewer's own.
        memberId = this.getIntent().getStringExtra(SeekhelpUtil.MEMBER_ID);
        // If not logged in, the activity sends the user to login, finishes and stops here; the
        // count is raised too, since onDestroy lowers it.
        if (DDUserSharePreference.getSp().isLogin()) {
            loginUser = DDUserSharePreference.getSp().getUser();
        } else {
            DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_check_after_login));
            DDController.goToLogin(mActivity);
            finish();
            SeekhelpUtil.OPEN_PAGE_COUNT++;
            return;
        }

        if (TextUtils.isEmpty(memberId)) {
            memberId = loginUser.memberId;
        }
        // 始终视为非空
        HomePageAdapter pageAdapter = new HomePageAdapter(mContext, null) {
            @Override
            public boolean isEmpty() {
                return false;
            }
        };

        homePageList.setListLoadCall(this);
        homePageList.setProgressBarColor(SeekhelpFragment.getThemeColor());
        homePageList.getListView().setPullLoadEnable(false);// 关闭加载更多
        homePageList.getListView().setAdapter(pageAdapter);
        homePageList.getListView().setPadding(0, DDScreenUtils.toDip(10));
        // Scroll distance, converted from 250 dp to pixels, over which the action bar fades from
        // transparent to opaque.
        final int headerTop = DDScreenUtils.toDip(250);
        homePageList.getListView().setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = homePageList.getListView().getScroll();
                // A negative scroll value, as during a pull-down, matches neither branch, so the
                // bar keeps its last alpha and icons.
                if (top >= 0 && top <= headerTop) {
                    // Alpha grows in step with scroll, using integer math: if headerTop were 500
                    // px, a scroll of 250 gives 250 * 255 / 500 = 127, about half opaque.
                    actionBar.getBackground().setAlpha(top * 255 / headerTop);
                    actionBack.setImageResource(R.drawable.seekhelp2_navbar_back_shadow);
                    actionMore.setImageResource(R.drawable.seekhelp2_navbar_more_shadow);
                } else if (top > headerTop) {
                    actionBack.setImageResource(R.drawable.seekhelp2_navbar_back_nor);
                    actionMore.setImageResource(R.drawable.seekhelp2_navbar_more_nor);
                    actionBar.getBackground().setAlpha(255);
                }
            }
        });
        // The page header is the list's refresh header, 280 dp tall. initHeaderView must run after
        // this because it looks up its views inside headerView.
        headerView = new SeekHelpRefreshHeader(mContext, R.layout.seekhelp2_page_item_header, DDScreenUtils.toDip(280));
        homePageList.setRefreshHeaderView(headerView);
        initHeaderView();
        initMsgMenuDlg();
        // The first load runs 100 ms later on mHandler, after onCreate has returned, rather than
        // inline.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                homePageList.firstLoad();
            }
        }, 100);
        // One count per opened page; onDestroy lowers it again.
        SeekhelpUtil.OPEN_PAGE_COUNT++;
    }

    @Override
    protected void initActionBar() {
        // The bar takes the theme colour, but its alpha starts at 0, so it is transparent over the
        // header until onScroll raises it.
        actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
        actionBar.getBackground().setAlpha(0);
        // Both icons start in their shadowed versions; onScroll swaps them once the header has
        // scrolled away.
        actionBack = (ImageView) actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_shadow));
        actionMore = (ImageView) getActionView(R.drawable.seekhelp2_navbar_more_shadow);
        // onMenuClick matches the same menu id to open the menu.
        actionBar.addMenu(SeekhelpUtil.MENU_RIGHT_MORE, actionMore);
    }

    /**
     * Binds the header's child views, attaches their tap handlers, then fills the avatar and name
     * through loadHeaderData. The badge and background are set later by showHeaderView, once page
     * data arrives.
     */
    private void initHeaderView() {
        mypage_header_bg = (ImageView) headerView.findViewById(R.id.mypage_header_bg);
        mypage_header_image = (RoundImageView) headerView.findViewById(R.id.mypage_header_image);
        mypage_header_name = (TextView) headerView.findViewById(R.id.mypage_header_name);
        mypage_header_brife = (TextView) headerView.findViewById(R.id.mypage_header_brife);
        mypage_mine_layout = (RelativeLayout) headerView.findViewById(R.id.mypage_mine_layout);
        mypage_header_count = (TextView) headerView.findViewById(R.id.mypage_header_count);
        mypage_mine_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The badge is hidden at once when the related-items list opens; it shows again
                // only if a later showHeaderView sees a positive relateNum.
                mypage_mine_layout.setVisibility(View.GONE);
                Intent relate = new Intent(mContext, SeekhelpRelateMe.class);
                startActivity(relate);
            }
        });
        mypage_header_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the viewer's own avatar opens the user centre; tapping someone else's
                // avatar does nothing.
                if (TextUtils.equals(loginUser.memberId, memberId)) {// 自己
                    DDController.goToUserCenter(mActivity);
                }
            }
        });
        mypage_header_bg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.equals(loginUser.memberId, memberId)) {// 自己
                    // The background menu is built on the first tap and reused afterwards; each
                    // later tap toggles it.
                    if (menuHeaderDialog == null)
                        initHeaderMenuDlg();
                    if (menuHeaderDialog != null && menuHeaderDialog.isShowing())
                        menuHeaderDialog.dismiss();
                    else
                        menuHeaderDialog.show();
                }
            }
        });
        loadHeaderData();
    }

    /**
     * On one's own page, the avatar and name come from the stored login user with no request. On
     * another member's page, they come from a member/detail request made with the access token and
     * memberId. In both cases the brief line is cleared.
     */
    private void loadHeaderData() {
        if (TextUtils.equals(memberId, loginUser.memberId)) {// 自己
            // With no avatar, an empty URL is passed, and the config gives the default portrait
            // for both placeholder and failure; getImageUrl(80) asks for an 80-size variant.
            DDImageLoader.loadImage(loginUser.avatar == null ? "" : loginUser.avatar.getImageUrl(80), mypage_header_image, new DDImageConfig(
                    R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
            mypage_header_name.setText(loginUser.memberName);
            mypage_header_brife.setText("");
        } else {// 别人主页信息
            DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
            builder.add("member/detail");
            RequestParams params = new RequestParams();
            params.add("accessToken", DDUserSharePreference.getSp().getToken());
            params.add("memberId", memberId);
            DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

                @Override
                protected void onSuccess(DDUserBean t) {
                    // Network callbacks can come back after the page has closed; the
                    // activityIsNULL() check returns before any view is touched.
                    if (activityIsNULL())
                        return;
                    if (t != null) {
                        visitUser = t;
                        DDImageLoader.loadImage(t.avatar == null ? "" : t.avatar.getImageUrl(80), mypage_header_image,
                                new DDImageConfig(R.drawable.seekhelp2_default_portrait, R.drawable.seekhelp2_default_portrait), null);
                        mypage_header_name.setText(t.memberName);
                        mypage_header_brife.setText("");
                    }
                }

                @Override
                public void onError(NetCode netCode) {
                    // Network errors reuse onFail with code 0, so both paths show a toast of the
                    // message.
                    onFail(0, netCode.codeStr);
                }

                @Override
                protected void onFail(int code, String msg) {
                    DDToast.showToast(mContext, msg);
                }
            });
        }
    }

    /**
     * The more-menu dialog is built in onCreate, so it exists by the time this runs; each tap
     * toggles it.
     */
    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        if (mid == SeekhelpUtil.MENU_RIGHT_MORE) {
            if (menuMsgDialog != null && menuMsgDialog.isShowing())
                menuMsgDialog.dismiss();
            else
                menuMsgDialog.show();
        }
    }

    /**
     * Shows the avatar full screen. The view is created once, slides in, hides the action bar, and
     * then loads the bitmap under TAG. Once the bitmap arrives, a tap slides the view out and
     * restores the bar.
     */
    private void showBiggerAvatar(String imgUrl) {
        if (biggerAvatar == null) {
            biggerAvatar = new PhotoView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            biggerAvatar.setBackgroundColor(Color.BLACK);
            main_layout.addView(biggerAvatar, params);
        }
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
        biggerAvatar.startAnimation(anim);
        biggerAvatar.setVisibility(View.VISIBLE);
        // The action bar stays hidden while the enlarged avatar is up; a tap or the back key
        // brings it back.
        actionBar.setVisibility(View.GONE);
        DDImageLoader.loadBitmap(imgUrl, TAG, new DownloadCallBack<Bitmap>() {
            @Override
            public void progress(int progress) {
            }

            @Override
            public void getData(Bitmap t) {
                try {
                    biggerAvatar.setImageBitmap(t);
                    biggerAvatar.setOnViewTapListener(new OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);
                            biggerAvatar.startAnimation(anim2);
                            actionBar.setVisibility(View.VISIBLE);
                            // The view is hidden only in onAnimationEnd, so the slide-out plays
                            // before it disappears.
                            anim2.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    biggerAvatar.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On an error or cancel, the black view stays shown without an image; the back key
            // still closes it.
            @Override
            public void onError(NetCode netCode) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * If the user logged out while another screen was on top, this page closes as soon as it comes
     * back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!DDUserSharePreference.getSp().isLogin()) {
            finish();
        }
    }

    /**
     * Lowers the open-page count raised in onCreate, including the early-return case, and cancels
     * any background download still running under IMG_TAG.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SeekhelpUtil.OPEN_PAGE_COUNT--;
        DDImageLoader.cancel(IMG_TAG);
    }

    /**
     * Back first closes an enlarged avatar and consumes the event; only when no avatar is showing
     * does it reach the default handling that closes the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (biggerAvatar != null && biggerAvatar.isShown()) {
                biggerAvatar.setVisibility(View.GONE);
                actionBar.setVisibility(View.VISIBLE);
                res = true;
            } else
                res = super.onKeyDown(keyCode, event);
            break;
        default:
            res = super.onKeyDown(keyCode, event);
            break;
        }
        return res;
    }

    /**
     * Cancels the avatar download and recycles the bitmap behind the enlarged avatar. finish can
     * run from onCreate before biggerAvatar exists, and the null check covers that case.
     */
    @Override
    public void finish() {
        super.finish();
        DDImageLoader.cancel(TAG);
        // 释放图片内存
        if (biggerAvatar != null) {
            Drawable bmp = biggerAvatar.getDrawable();
            if (bmp instanceof BitmapDrawable) {
                BitmapDrawable bm = (BitmapDrawable) bmp;
                Bitmap mbmp = bm.getBitmap();
                if (mbmp != null) {
                    mbmp.recycle();
                }
            }
            // Clearing the image after recycling keeps the view from drawing a recycled bitmap.
            biggerAvatar.setImageBitmap(null);
        }
    }

    /**
     * Updates the related-items badge (own page only) and the background image from a parsed page.
     * It runs for both cached and network results, so the newer data wins.
     */
    private void showHeaderView(PageInfoBean datas) {
        if (TextUtils.equals(memberId, loginUser.memberId)) {// 自己
            // The badge shows 1 to 99 as written and anything from 100 up as "99+". A value of 0
            // or less hides it (a cached page may have shown an older count). A non-numeric
            // relateNum makes parseInt throw.
            if (TextUtils.isEmpty(datas.relateNum))
                mypage_mine_layout.setVisibility(View.GONE);
            else {
                int relateRead = Integer.parseInt(datas.relateNum);
                if (relateRead > 0 && relateRead < 100) {
                    mypage_mine_layout.setVisibility(View.VISIBLE);
                    mypage_header_count.setText(String.valueOf(relateRead));
                } else if (relateRead >= 100) {
                    mypage_mine_layout.setVisibility(View.VISIBLE);
                    mypage_header_count.setText("99+");
                } else {
                    mypage_mine_layout.setVisibility(View.GONE);
                }
            }
        } else {// 别人
            mypage_mine_layout.setVisibility(View.GONE);
        }

        // No background, or one whose string form is empty, shows the bundled default. Otherwise
        // an 800x400 variant is loaded under IMG_TAG, and an error, a cancel or a null bitmap all
        // fall back to the default.
        if (datas.background == null || TextUtils.isEmpty(datas.background.toString())) {
            mypage_header_bg.setImageResource(R.drawable.seekhelp2_mypage_bg);
        } else {
            final String url = datas.background.getImageUrl(800, 400);
            final DownloadCallBack<Bitmap> callBack = new DownloadCallBack<Bitmap>() {

                @Override
                public void progress(int progress) {
                }

                @Override
                public void onError(NetCode netCode) {
                    mypage_header_bg.setImageResource(R.drawable.seekhelp2_mypage_bg);
                }

                @Override
                public void onCancel() {
                    mypage_header_bg.setImageResource(R.drawable.seekhelp2_mypage_bg);
                }

                @Override
                public void getData(Bitmap t) {
                    if (t != null) {
                        // A loaded bitmap is shown through DDFirstFadeInDisplay's default
                        // listener, keyed by the same URL.
                        DDFirstFadeInDisplay.getDefaultListener().display(url, mypage_header_bg, t);
                    } else {
                        mypage_header_bg.setImageResource(R.drawable.seekhelp2_mypage_bg);
                    }
                }

            };
            DDImageLoader.loadBitmap(url, IMG_TAG, callBack);
        }
    }

    /**
     * Builds a seekhelp/timeline request. For another member it sends only memberId; for one's own
     * page it sends the access token. The start offset comes from pageInfoCount, and the page size
     * is LIST_PAGE_COUNT.
     */
    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();

        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/timeline");
        final RequestParams params = new RequestParams();
        if (!TextUtils.equals(memberId, loginUser.memberId)) {// 别人
            params.add("memberId", memberId);
        } else {// 自己
            if (DDUserSharePreference.getSp().isLogin()) {
                params.add("accessToken", DDUserSharePreference.getSp().getToken());
            }
        }
        // Offset trace: the first load has no page yet, so start is 0. If that page's count is
        // "10", the next load-more makes pageInfoCount 10 and sends start 10, and the one after
        // sends 20. A refresh still adds, but it sends "0" and is then reset to 0 below.
        if (pageInfoDetail != null && !TextUtils.isEmpty(pageInfoDetail.count)) {
            pageInfoCount += Integer.parseInt(pageInfoDetail.count);
            params.add("start", String.valueOf(isRefresh ? "0" : pageInfoCount));
        } else {
            params.add("start", "0");
        }
        params.add("count", String.valueOf(SeekhelpUtil.LIST_PAGE_COUNT));
        // Appending memberId to the endpoint gives each member's timeline its own cache entry. The
        // same key is used to read and to save.
        final String cacheUrl = builder.toString() + memberId;
        if (isRefresh) {
            // The reset comes after start has been computed, so the refresh request itself still
            // sends start 0 and counting restarts from there.
            pageInfoCount = 0;
            listView.getListView().showRefreshProgress();
        }
        // A refresh that has not yet shown network data first fills the list from the cache, so
        // the page is not blank while the request runs. The cached rows replace any shown, and
        // the network result later clears and replaces them.
        if (isRefresh && !listView.isNetWorkData()) {
            DDCacheBean cacheBean = DDCacheUtils.readCache(db, cacheUrl);
            if (cacheBean != null) {
                pageInfoDetail = SeekhelpUtil.parsePageList(cacheBean.getData());
                if (pageInfoDetail != null) {
                    showHeaderView(pageInfoDetail);
                    adapter.clearData();
                    adapter.appendData(pageInfoDetail.getList());
                    // Cached rows show the time the cache was saved as their refresh time.
                    listView.updateRefreshTime(cacheBean.getSavetime());
                    listView.showData(false);
                }
            }
        }
        // onResponse parses the raw reply into a ResultBean. RESULT_OK goes to onSuccess with the
        // data string; any other code goes to onFail; any exception while parsing or handling goes
        // to onError with DATA_ERROR.
        DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

            @Override
            public void onResponse(String methodRet) {
                if (activityIsNULL())
                    return;
                try {
                    ResultBean result = new ResultBean(methodRet);
                    if (result.code == NetCode.RESULT_OK.code) {
                        resultData = result.data;
                        onSuccess(result.code, result.msg, resultData);
                    } else {
                        onFail(result.code, result.msg);
                    }
                } catch (Exception e) {
                    onError(NetCode.DATA_ERROR);
                }
            }

            @Override
            protected void onSuccess(int code, String msg, String data) {
                if (activityIsNULL())
                    return;
                // If parsing returns null, nothing on screen changes.
                pageInfoDetail = SeekhelpUtil.parsePageList(data);
                if (pageInfoDetail != null) {
                    showHeaderView(pageInfoDetail);
                    // An empty load-more page only shows a no-more-data toast and leaves the list
                    // as it is. An empty refresh page still clears the list and overwrites the
                    // cache.
                    if (!isRefresh && pageInfoDetail.getList().size() == 0) {
                        DDToast.showToast(mContext, getResources().getString(R.string.seekhelp2_no_more_data));
                    } else {
                        // Only refreshes stamp the time, save the cache and clear old rows, so the
                        // cache holds the first page and load-more pages are appended.
                        if (isRefresh) {
                            listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
                            DDCacheUtils.saveCache(db, new DDCacheBean(cacheUrl, data));
                            adapter.clearData();
                        }
                        adapter.appendData(pageInfoDetail.getList());
                    }
                    listView.showData(true);

                    // Load-more stays on only while a full page came back. If LIST_PAGE_COUNT were
                    // 10, a count of "10" keeps it enabled and "7" turns it off as the last page;
                    // an empty count turns it off.
                    if (TextUtils.isEmpty(pageInfoDetail.count)) {
                        listView.getListView().setPullLoadEnable(false);
                    } else {
                        listView.getListView().setPullLoadEnable(
                                Integer.parseInt(pageInfoDetail.count) >= SeekhelpUtil.LIST_PAGE_COUNT);
                    }
                }
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL())
                    return;
                // Transport errors show the list's failure state, while server-reported failures
                // show a toast plus the empty state.
                listView.showFailure();
            }

            @Override
            protected void onFail(int code, String msg) {
                if (activityIsNULL())
                    return;
                DDToast.showToast(mContext, msg);
                listView.showEmpty();
            }

        });
    }

    /**
     * Builds the bottom more-menu once. On one's own page it shows the related-items entry and
     * divider and uses the "my" labels; otherwise it hides them and uses the other-member labels.
     * Each entry starts an activity and then dismisses the dialog.
     */
    private void initMsgMenuDlg() {
        View view = this.getLayoutInflater().inflate(R.layout.seekhelp2_menu_mypage_mine, null);
        menuMsgDialog = new Dialog(mContext, R.style.ButtomDialog);
        // The dialog content spans the full screen width and wraps its height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DDScreenUtils.WIDTH,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        menuMsgDialog.setContentView(view, layoutParams);
        menuMsgDialog.setCancelable(true);
        menuMsgDialog.setCanceledOnTouchOutside(true);
        mypage_menu_msgs = (Button) view.findViewById(R.id.mypage_menu_msgs);
        mypage_menu_divider = view.findViewById(R.id.mypage_menu_divider);
        mypage_menu_seekhelp = (Button) view.findViewById(R.id.mypage_menu_seekhelp);
        mypage_menu_comment = (Button) view.findViewById(R.id.mypage_menu_comment);
        mypage_menu_joint = (Button) view.findViewById(R.id.mypage_menu_joint);
        mypage_menu_cancel = (Button) view.findViewById(R.id.mypage_menu_cancel);
        if (TextUtils.equals(memberId, loginUser.memberId)) {// 自己
            mypage_menu_msgs.setVisibility(View.VISIBLE);
            mypage_menu_divider.setVisibility(View.VISIBLE);
            mypage_menu_seekhelp.setText(this.getResources().getString(R.string.seekhelp2_menu_my_topic));
            mypage_menu_comment.setText(this.getResources().getString(R.string.seekhelp2_menu_my_comment));
            mypage_menu_joint.setText(this.getResources().getString(R.string.seekhelp2_menu_my_joint));
        } else {// 别人
            mypage_menu_msgs.setVisibility(View.GONE);
            mypage_menu_divider.setVisibility(View.GONE);
            mypage_menu_seekhelp.setText(this.getResources().getString(R.string.seekhelp2_menu_other_topic));
            mypage_menu_comment.setText(this.getResources().getString(R.string.seekhelp2_menu_other_comment));
            mypage_menu_joint.setText(this.getResources().getString(R.string.seekhelp2_menu_other_joint));
        }
        // A tap on the dialog's root view, outside the buttons, closes the menu.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuMsgDialog.dismiss();
            }
        });
        mypage_menu_msgs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent relate = new Intent(mContext, SeekhelpRelateMe.class);
                startActivity(relate);
                menuMsgDialog.dismiss();
            }
        });

        mypage_menu_seekhelp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PageListDetailBean temp = new PageListDetailBean();
                // dataType picks the list that SeekhelpPageMoreActivity shows, following the
                // button labels.
                temp.dataType = SeekhelpUtil.LIST_TYPE_SEEKHELP;
                // memberId travels with the request, so the list that opens is for the member this
                // page shows.
                temp.memberId = memberId;
                Intent pageList = new Intent(mContext, SeekhelpPageMoreActivity.class);
                pageList.putExtra(SeekhelpUtil.HOMEPAGE_DATA, temp);
                startActivity(pageList);
                menuMsgDialog.dismiss();
            }
        });

        mypage_menu_comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PageListDetailBean temp = new PageListDetailBean();
                temp.dataType = SeekhelpUtil.LIST_TYPE_COMMENT;
                temp.memberId = memberId;
                Intent pageList = new Intent(mContext, SeekhelpPageMoreActivity.class);
                pageList.putExtra(SeekhelpUtil.HOMEPAGE_DATA, temp);
                startActivity(pageList);
                menuMsgDialog.dismiss();
            }
        });

        mypage_menu_joint.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PageListDetailBean temp = new PageListDetailBean();
                temp.dataType = SeekhelpUtil.LIST_TYPE_JOINT;
                temp.memberId = memberId;
                Intent pageList = new Intent(mContext, SeekhelpPageMoreActivity.class);
                pageList.putExtra(SeekhelpUtil.HOMEPAGE_DATA, temp);
                startActivity(pageList);
                menuMsgDialog.dismiss();
            }
        });

        // mypage_menu_cancel is shared with the header menu; initHeaderMenuDlg later points the
        // field at its own cancel button, but the listener set here stays on this dialog's button.
        mypage_menu_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuMsgDialog.dismiss();
            }
        });
    }

    /**
     * Builds the camera/gallery menu. It is only called from a tap on one's own background, and
     * only the first time.
     */
    private void initHeaderMenuDlg() {
        View view = this.getLayoutInflater().inflate(R.layout.seekhelp2_menu_change_header, null);
        menuHeaderDialog = new Dialog(mContext, R.style.ButtomDialog);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DDScreenUtils.WIDTH,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        menuHeaderDialog.setContentView(view, layoutParams);
        menuHeaderDialog.setCancelable(true);
        menuHeaderDialog.setCanceledOnTouchOutside(true);
        mypage_menu_camera = (Button) view.findViewById(R.id.mypage_menu_camera);
        mypage_menu_photo = (Button) view.findViewById(R.id.mypage_menu_photo);
        mypage_menu_cancel = (Button) view.findViewById(R.id.mypage_menu_cancel);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuHeaderDialog.dismiss();
            }
        });
        mypage_menu_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuHeaderDialog.dismiss();
            }
        });
        mypage_menu_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent2camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String fileName = "homePageBg.png";
                    // The camera writes its photo to homePageBg.png. onActivityResult and
                    // postPhoto read the file back under the same name, passing false where this
                    // passes true.
                    File iconFile = DDStorageUtils.getPicSaveFile(true, fileName);
                    intent2camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
                    startActivityForResult(intent2camera, IMAGE_CAPTURE_CODE);
                } catch (Exception e) {
                    // If the camera intent or the output file cannot be set up, a toast is shown,
                    // and the menu still closes below.
                    DDToast.showToast(mContext, "无法打开相机");
                }
                menuHeaderDialog.dismiss();
            }
        });
        mypage_menu_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2photo = new Intent();
                intent2photo.setAction(Intent.ACTION_GET_CONTENT);
                intent2photo.setType("image/*");
                intent2photo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // If no app can handle the pick, the exception is swallowed and only the menu
                    // closes.
                    startActivityForResult(intent2photo, IMAGE_CODE);
                } catch (Exception e) {
                }
                menuHeaderDialog.dismiss();
            }
        });
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick or capture leaves the header
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        Bitmap bitmap = null;
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case IMAGE_CODE:
                // A picked image that comes with a content Uri is resolved to a file path through
                // MediaStore DATA. Otherwise the bitmap comes from the "data" extra. On any
                // failure the bitmap stays null, and the header and the upload are left alone.
                if (data != null) {
                    if (null != data.getData()) {
                        Cursor cursor = null;
                        try {
                            Uri originalUri = data.getData();
                            String[] proj = { MediaStore.Images.Media.DATA };
                            cursor = cr.query(originalUri, proj, null, null, null);
                            cursor.moveToFirst();
                            String filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                            bitmap = DDBitmapUtils.getSmallBitmap(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        Bundle bundle = data.getExtras();
                        bitmap = (Bitmap) bundle.get("data");
                    }
                    if (bitmap == null) {
                        DDToast.showToast(mContext, "文件未找到");
                        break;
                    }
                    // The header shows the new image at once, before the upload and whatever its
                    // outcome.
                    mypage_header_bg.setImageBitmap(bitmap);
                    postPhoto(bitmap, false);
                }
                break;
            // The capture case does not use the result intent; it decodes the file the camera was
            // told to write, then shows and uploads it.
            case IMAGE_CAPTURE_CODE:
                String fileName = "homePageBg.png";
                File cameFile = DDStorageUtils.getPicSaveFile(false, fileName);
                bitmap = DDBitmapUtils.getSmallBitmap(cameFile.getPath());
                mypage_header_bg.setImageBitmap(bitmap);
                postPhoto(bitmap, true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Uploads a new page background as a multipart POST to seekhelp/Homepage/background with the
     * access token. Without a connection it only shows a toast, while the header already shows the
     * new image. A progress dialog stays up until the request succeeds or fails.
     */
    private void postPhoto(Bitmap orgBit, boolean isComeFromCam) {
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.tip_no_connection);
            return;
        } else {
            final DDAlert dialog = new DDAlert(mContext);
            dialog.setTitle("提示");
            dialog.setMessage("正在上传...");
            dialog.showProgressDialog(false, null);
            String path;
            // A gallery image exists only as a bitmap, so it is written to homePageBg.png first,
            // because the upload sends a File. A camera image is already in that file.
            if (!isComeFromCam) {
                String fileName = "homePageBg.png";
                File iconFile = DDStorageUtils.getPicSaveFile(true, fileName);
                path = iconFile.getPath();
                DDBitmapUtils.saveBitmap(orgBit, path);
            } else {
                path = DDStorageUtils.getPicSaveFile(false, "homePageBg.png").getPath();
            }
            DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
            builder.add("seekhelp/Homepage/background");
            RequestParams params = new RequestParams();
            try {
                // If put fails, the progress dialog shown above is dismissed before returning.
                params.put("background", new File(path));
            } catch (Exception e) {
                dialog.dismiss();
                DDToast.showToast(mContext, "文件未找到");
                return;
            }
            params.put("accessToken", DDUserSharePreference.getSp().getToken());
            // A success reply is parsed as a DDUserBean, but only the toast uses it.
            DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

                @Override
                protected void onSuccess(DDUserBean t) {
                    if (activityIsNULL())
                        return;
                    if (dialog != null)
                        dialog.dismiss();
                    DDToast.showToast(mContext, "上传成功");
                }

                @Override
                public void onError(NetCode netCode) {
                    // Network errors reuse onFail with code 0, so the progress dialog is dismissed
                    // and the message shown either way.
                    onFail(0, netCode.codeStr);
                }

                @Override
                protected void onFail(int code, String msg) {
                    if (activityIsNULL())
                        return;
                    if (dialog != null)
                        dialog.dismiss();
                    DDToast.showToast(mContext, msg);
                }
            });
        }
    }
}
