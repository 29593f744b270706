/*
 * Feeds a StaggeredGridView with video cards, optionally preceded by a full-width header that
 * holds a rotating focus-image banner and a list of information rows. One AdapterDataObserver
 * watches up to three ObservableList2 sources, and each change leads to notifyDataSetChanged
 * between the DataChangeListener's before and after calls. getItemViewType refreshes two flags
 * that decide whether position 0 is the header, and getView then shifts video indices down by one.
 * When the banner has more than one entry, a Timer runs FocusAutoScrollTask every seven seconds,
 * which advances the pager through FocusSwitchRunnable on the UI thread. The click listeners read
 * the bound VideoInfo back from view tags, or the row index from view ids.
 */
package com.privetix.android.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.GanhuoActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.data2.LoadListener;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.entity.Information;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.ScreenUtil;
import com.selretro.library.views.StaggeredGridView;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;

public class StaggeredGridAdapter extends BaseAdapter {
    /**
     * Delay before the first automatic banner advance and the period between later advances, in
     * milliseconds.
     */
    private static final int FOCUS_INTERVAL_MS = 7000;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOCUS = 1;
    public static final int TYPE_EXTRA = 2;
    String logTag = "StaggeredAdapter";
    /**
     * Package-visible so that AdapterDataObserver can call it around notifyDataSetChanged; null
     * means no callbacks.
     */
    DataChangeListener dataChangeListener;
    private GameBoundListener gameBoundListener;
    private AuthorBoundListener authorBoundListener;
    /**
     * Read by VideoClickListener and InformationClickListener to choose how a video is opened.
     */
    public boolean compactMode = false;
    /**
     * Together with hasInformation, decides whether position 0 is the header. refreshFlags only
     * ever sets these flags to true, so once a list has had entries the header slot stays even if
     * that list empties.
     */
    boolean hasFocusBanner = false;
    boolean hasInformation = false;
    Context context = null;
    private ObservableList2<VideoInfo> videoList = null;
    protected ObservableList2<FocusInfo> focusList;
    /**
     * Created on the first header bind that has more than one focus entry, and shared with
     * FocusAutoScrollTask, which cancels it once the activity is finishing.
     */
    Timer focusTimer = null;
    /**
     * The same observer instance is registered on every list the adapter is given.
     */
    private DataSetObserver dataObserver = new AdapterDataObserver(this);
    /**
     * Banner page views, indexed like focusList and reused by FocusPagerAdapter.
     */
    private ArrayList<ImageView> focusImageViews;
    private FocusPagerAdapter focusPagerAdapter;
    /**
     * Set only by the five-argument constructor. InformationClickListener indexes it by view id.
     */
    protected ObservableList2<Information> infoList;
    /**
     * One listener of each kind is shared by all cards instead of being created per bind. The
     * cards carry their VideoInfo as a tag.
     */
    private View.OnClickListener videoClickListener = new VideoClickListener(this);
    private View.OnClickListener authorClickListener = new VideoAuthorClickListener(this);
    private View.OnClickListener gameClickListener = new GameClickListener(this);
    private View.OnTouchListener focusTouchListener = new FocusTouchListener(this);

    private int columnWidth;

    /**
     * One-shot: getView calls it when the last position is bound and then clears it.
     */
    LastItemListener lastItemListener = null;

    public void setCompactMode(boolean compact) {
        compactMode = compact;
    }

    /**
     * focusInfo may be null
     */
    public StaggeredGridAdapter(Context context, ObservableList2<VideoInfo> videoList, ObservableList2<FocusInfo> focusInfo,
                                LoadListener loadListener) {
        if (context instanceof Activity) {
            ScreenUtil.init((Activity) context);
        }
        // Card width in px is half the screen minus 15 dp. For example, 1080 / 2 - 15 * 3 = 495 on
        // a density-3 screen.
        columnWidth = PrivetixApplication.screenWidth / 2 - (int) (15 * PrivetixApplication.screenDensity);
        this.context = context;
        this.videoList = videoList;
        this.focusList = focusInfo;

        // videoList must be non-null, because it is observed unconditionally.
        this.videoList.registerObserver(dataObserver);
        // The banner pieces are built whenever focusList is given. Otherwise focusPagerAdapter and
        // focusImageViews stay null. The banner gets one reusable ImageView per focus entry.
        if (focusList != null) {
            this.focusList.registerObserver(dataObserver);

            focusPagerAdapter = new FocusPagerAdapter();
            focusImageViews = new ArrayList<ImageView>(focusList.size());
            for (int predicate = 0; predicate < focusList.size(); predicate++) {
                focusImageViews.add(new ImageView(this.context));
            }
        }
        refreshFlags();
    }

    public StaggeredGridAdapter(Context context, ObservableList2<VideoInfo> videoList) {
        this(context, videoList, null, null);
    }

    public StaggeredGridAdapter(Context context, ObservableList2<VideoInfo> videoList, ObservableList2<FocusInfo> focusInfo,
                                ObservableList2<Information> infoList, LoadListener loadListener) {
        this(context, videoList, focusInfo, loadListener);
        // refreshFlags runs again below because infoList was still null when the delegated
        // constructor checked it.
        this.infoList = infoList;

        if (this.infoList != null)
            this.infoList.registerObserver(dataObserver);
        refreshFlags();
    }

    /**
     * Turns each flag on once its list is non-null and non-empty; nothing here turns a flag off.
     */
    private void refreshFlags() {
        if (focusList != null && focusList.size() > 0)
            hasFocusBanner = true;
        if (infoList != null && infoList.size() > 0)
            hasInformation = true;
    }

    @Override
    public int getCount() {
        // Adds one slot for the header at position 0; for example, 20 videos with a banner give 21
        // items. The flags are used as last refreshed, not the lists' current sizes.
        return (hasFocusBanner || hasInformation) ? videoList.size() + 1 : videoList.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are identified by position only.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Refreshing here lets the header appear when a banner or information list gains entries
        // after construction.
        refreshFlags();
        return (position == 0 && (hasFocusBanner || hasInformation)) ? TYPE_FOCUS : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns only TYPE_ITEM or TYPE_FOCUS.
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        ItemHolder holder = null;
        TopFocusHolder focusHolder = null;
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_ITEM:
                // A recycled view of the other type carries the other holder class, so the tag
                // check forces a fresh inflate.
                if (view == null || !(view.getTag() instanceof ItemHolder)) {
                    view = LayoutInflater.from(context).inflate(R.layout.staggeredgridview_item, null);
                    holder = new ItemHolder();
                    view.setTag(holder);
                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_pic);
                    // The picture area is columnWidth wide and three quarters as tall, e.g. 495 x
                    // 371 px.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(columnWidth, (int) (columnWidth * 0.75));
                    layout.setLayoutParams(layoutParams);
                    holder.picLayout = (RelativeLayout) view.findViewById(R.id.rl_pic);
                    holder.authorLayout = (RelativeLayout) view.findViewById(R.id.rl_author);
                    holder.picture = (ImageView) view.findViewById(R.id.iv_pic);
                    holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                    holder.authorAvatar = (ImageView) view.findViewById(R.id.iv_author);
                    holder.authorName = (TextView) view.findViewById(R.id.tv_author);
                    holder.hotTitle = (TextView) view.findViewById(R.id.tv_hot_title);
                    holder.hotCount = (TextView) view.findViewById(R.id.tv_hot);
                    holder.gameTag = (TextView) view.findViewById(R.id.tv_game);
                    holder.clickCount = (TextView) view.findViewById(R.id.tv_click);
                } else {
                    holder = (ItemHolder) view.getTag();
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gameTag.getLayoutParams();
                // The multiply runs before the integer division. For example, 495 * 66 / 100 =
                // 326 px.
                params.width = (int) (holder.picLayout.getLayoutParams().width * 66 / 100);
                holder.gameTag.setLayoutParams(params);
                VideoInfo mVideoInfo;
                // position 0 is the header whenever one is shown
                if (hasFocusBanner || hasInformation) {
                    mVideoInfo = videoList.get(i - 1);
                } else {
                    mVideoInfo = videoList.get(i);
                }
                ImageLoader mImageLoader = PrivetixApplication.getInstance().dataManager;
                // Request sizes are set right before each display call; the banner pager sets
                // different ones when it loads its pages.
                mImageLoader.setReqHeight(100, 100);
                mImageLoader.setReqWidth(100, 100);
                mImageLoader.displayImage(mVideoInfo.picUrl, holder.picture,
                        R.drawable.big_default_photo);

                mImageLoader.displayImage(mVideoInfo.authorPicUrl, holder.authorAvatar,
                        R.drawable.userpic_default_photo);

                holder.titleView.setText(mVideoInfo.title);
                holder.authorName.setText(mVideoInfo.authorName);
                holder.hotCount.setText(mVideoInfo.hot);
                holder.gameTag.setText((mVideoInfo.gameName));
                // The game tag starts hidden on every bind and is then handed to the
                // GameBoundListener, if one is set.
                holder.gameTag.setVisibility(View.GONE);
                if (gameBoundListener != null) {
                    gameBoundListener.onBindGame(holder.gameTag);
                }
                if (authorBoundListener != null) {
                    authorBoundListener.onBindAuthor(holder.authorLayout);
                }

                // counts above 100000 are shown in units of ten thousand
                double clickCount = Double.valueOf(mVideoInfo.clickCount);
                // For 123456 the formatted text is 12.3 and the card shows 12.3万. For 120000 the
                // text 12.0 ends in 0, is cut to 12 and shown as 12.0万. Counts of exactly 100000
                // and below show the raw string. clickCount must parse as a number, or
                // Double.valueOf throws.
                if (clickCount > 100000) {
                    DecimalFormat dcmFmt = new DecimalFormat("0.0");
                    String convertedStr = dcmFmt.format(clickCount / 10000);
                    String lastNum = "" + convertedStr.charAt(convertedStr.length() - 1);
                    if ("0".equals(lastNum)) {
                        String pre = convertedStr.substring(0, convertedStr.length() - 2);
                        holder.clickCount.setText(pre + ".0万");
                    } else {
                        holder.clickCount.setText(convertedStr + "万");
                    }
                } else {
                    holder.clickCount.setText(mVideoInfo.clickCount);
                }

                // Tags carry the VideoInfo for the shared click listeners, so a recycled view gets
                // them reset on every bind.
                holder.picLayout.setTag(mVideoInfo);
                holder.picLayout.setOnClickListener(videoClickListener);
                holder.titleView.setTag(mVideoInfo);
                holder.titleView.setOnClickListener(videoClickListener);
                holder.titleView.setBackgroundResource(R.drawable.info_bk);
                holder.authorLayout.setTag(mVideoInfo);
                holder.authorLayout.setOnClickListener(authorClickListener);
                holder.authorLayout.setBackgroundResource(R.drawable.info_bk);
                holder.gameTag.setTag(mVideoInfo);
                holder.gameTag.setOnClickListener(gameClickListener);
                holder.gameTag.setBackgroundResource(R.drawable.info_bk);
                break;
            case TYPE_FOCUS:
                if (view == null || !(view.getTag() instanceof TopFocusHolder)) {
                    view = LayoutInflater.from(context).inflate(R.layout.staggeredgridview_top_focus, null);
                    focusHolder = new TopFocusHolder();
                    focusHolder.pager = (ViewPager) view.findViewById(R.id.top_focus_pager);
                    focusHolder.indicator = (CirclePageIndicator) view.findViewById(R.id.focus_indicator);
                    focusHolder.title = (TextView) view.findViewById(R.id.tv_focus_title);
                    focusHolder.infoContainer = (LinearLayout) view.findViewById(R.id.lv_infomations);
                    view.setTag(focusHolder);
                } else {
                    focusHolder = (TopFocusHolder) view.getTag();
                }
                // The information rows are rebuilt on each header bind.
                if (hasInformation) {
                    focusHolder.infoContainer.setVisibility(View.VISIBLE);
                    fillInformation(focusHolder.infoContainer);
                } else {
                    focusHolder.infoContainer.setVisibility(View.GONE);
                }
                // The size check guards focusList.get(0) below, since the flag can stay true after
                // the list empties.
                if (hasFocusBanner && focusList.size() > 0) {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) focusHolder.pager
                            .getLayoutParams();
                    Resources res = context.getResources();
                    int margin = res.getDimensionPixelSize(R.dimen.gridview_item_margin);
                    // The context must be an Activity here, because it is cast for ScreenUtil.
                    mLayoutParams.width = ScreenUtil.getScreenWidth((Activity) context) - margin * 2;
                    // The banner keeps a 600:270 aspect; for example, a width of 1056 px gives a
                    // height of 475 px.
                    mLayoutParams.height = (int) (mLayoutParams.width * 270f / 600f);
                    focusHolder.pager.setLayoutParams(mLayoutParams);
                    view.findViewById(R.id.rl_top_focus).setVisibility(View.VISIBLE);

                    // Page images are requested at twice the on-screen size, e.g. 2112 x 950 for
                    // that banner.
                    focusPagerAdapter.setImageSize(mLayoutParams.width * 2, mLayoutParams.height * 2);
                    // Setting the adapter on each bind and then notifying makes the pager read
                    // focusList.size() again.
                    focusHolder.pager.setAdapter(focusPagerAdapter);
                    focusPagerAdapter.notifyDataSetChanged();

                    focusHolder.indicator.setViewPager(focusHolder.pager);
                    focusHolder.indicator.setCurrentItem(0);
                    // The limit equals the entry count, so the pager keeps every page attached
                    // instead of destroying off-screen ones.
                    focusHolder.pager.setOffscreenPageLimit(focusList.size());
                    // The caption and indicator go back to entry 0 on each bind.
                    focusHolder.title.setText(focusList.get(0).title);
                    focusHolder.pager.setOnTouchListener(focusTouchListener);
                    if (focusList.size() > 1) {
                        focusHolder.indicator.setVisibility(View.VISIBLE);
                        // Only the first header bind with two or more entries starts the timer,
                        // and the task keeps the holder from that bind. A single-entry banner gets
                        // no timer and no indicator.
                        if (focusTimer == null) {
                            focusTimer = new Timer();
                            focusTimer.schedule(new FocusAutoScrollTask(this, focusHolder), FOCUS_INTERVAL_MS, FOCUS_INTERVAL_MS);
                        }
                    } else {
                        focusHolder.indicator.setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.rl_top_focus).setVisibility(View.GONE);
                }

                // the header spans all columns
                final StaggeredGridView.LayoutParams layoutParams = new StaggeredGridView.LayoutParams(
                        StaggeredGridView.LayoutParams.WRAP_CONTENT);
                // The parent must be a StaggeredGridView, because it is cast to read its column
                // count.
                layoutParams.span = ((StaggeredGridView) viewGroup).getColumnCount();
                view.setLayoutParams(layoutParams);
                break;
        }
        // Fires once per listener: it is cleared after the call, so a caller must set it again to
        // hear about the next last item.
        if (i == getCount() - 1 && lastItemListener != null) {
            lastItemListener.onLastItemShown();
            lastItemListener = null;
        }

        return view;
    }

    private void fillInformation(LinearLayout parent) {
        // Old rows are removed first so that rebinding does not duplicate them, and each new row
        // gets its own InformationClickListener.
        parent.removeAllViews();
        for (int i = 0; i < infoList.size(); i++) {
            View informationView = View.inflate(context, R.layout.infomaition_item, null);
            TextView typeView = (TextView) informationView.findViewById(R.id.tv_info_type);
            setTypeLabel(typeView, infoList.get(i).type);
            TextView infoView = (TextView) informationView.findViewById(R.id.tv_info_text);
            infoView.setText(infoList.get(i).title);
            informationView.setBackgroundResource(R.drawable.info_bk);
            informationView.setOnClickListener(new InformationClickListener(this));
            // the view id carries the list index for the click listener
            informationView.setId(i);
            parent.addView(informationView, i);
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onInformationClicked(Information infoData) {

    }

    /**
     * Maps the type string to a label text and an opaque ARGB color. Types 6 and 7 get an empty
     * label, and an unknown type hides the label. A hidden label affects only that row, since
     * fillInformation inflates a fresh row each time.
     */
    private void setTypeLabel(TextView label, String infoTypeStr) {
        Log.e("stickJSONArray", "type == " + infoTypeStr);
        if ("1".equals(infoTypeStr)) {
            label.setText("下载");
            label.setTextColor(Color.WHITE);
        } else if ("2".equals(infoTypeStr)) {
            label.setText("专区");
            label.setTextColor(Color.WHITE);
        } else if ("3".equals(infoTypeStr)) {
            label.setText("【视频】");
            label.setTextColor(0xff0090db);
        } else if ("4".equals(infoTypeStr)) {
            label.setText("列表");
            label.setTextColor(Color.WHITE);
        } else if ("5".equals(infoTypeStr)) {
            label.setText("【资讯】");
            label.setTextColor(0xffac8605);
        } else if ("6".equals(infoTypeStr)) {
            label.setText("");
            label.setTextColor(Color.WHITE);
        } else if ("7".equals(infoTypeStr)) {
            label.setText("");
            label.setTextColor(Color.WHITE);
        } else if ("8".equals(infoTypeStr)) {
            label.setText("商城");
            label.setTextColor(Color.WHITE);
        } else if ("9".equals(infoTypeStr)) {
            label.setText("拍单");
            label.setTextColor(Color.WHITE);
        } else if ("10".equals(infoTypeStr)) {
            label.setText("专题");
            label.setTextColor(Color.WHITE);
        } else if ("11".equals(infoTypeStr)) {
            label.setText("【资讯】");
            label.setTextColor(0xffac8605);
        } else if ("12".equals(infoTypeStr)) {
            label.setText("直播");
            label.setTextColor(Color.WHITE);
        } else if ("13".equals(infoTypeStr)) {
            label.setText("【视频】");
            label.setTextColor(0xff0090db);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a card's child views so that recycled cards skip findViewById.
     */
    class ItemHolder {
        RelativeLayout picLayout;
        RelativeLayout authorLayout;
        ImageView picture;
        TextView titleView;
        ImageView authorAvatar;
        TextView authorName;
        TextView hotTitle;
        TextView hotCount;
        TextView gameTag;
        TextView clickCount;
    }

    /**
     * Caches the header's views; FocusAutoScrollTask also reads the pager and title from it.
     */
    class TopFocusHolder {
        ViewPager pager;
        CirclePageIndicator indicator;
        TextView title;
        LinearLayout infoContainer;
    }

    /**
     * Moves the pager to index and sets the caption to that entry's title. It runs on whatever
     * thread calls run, which FocusAutoScrollTask makes the UI thread.
     */
    class FocusSwitchRunnable implements Runnable {
        private TextView titleView;
        private String text;
        private ViewPager pager;
        private int index;

        public FocusSwitchRunnable(TextView titleView, String text, ViewPager pager, int index) {
            super();
            this.titleView = titleView;
            this.text = text;
            this.pager = pager;
            this.index = index;
        }

        @Override
        public void run() {
            pager.setCurrentItem(index);
            titleView.setText(text);
        }
    }

    /**
     * Serves one page for each focusList entry from the cached focusImageViews.
     */
    private class FocusPagerAdapter extends PagerAdapter {
        int imageWidth;
        int imageHeight;

        @Override
        public int getCount() {
            return focusList.size();
        }

        public void setImageSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public Object instantiateItem(View li, int position) {
            // Grows the cache when focusList has gained entries since construction, so
            // get(position) stays in range.
            while (focusImageViews.size() <= position) {
                focusImageViews.add(new ImageView(context));
            }
            ((ViewPager) li).addView(focusImageViews.get(position));
            ImageView mImageView = focusImageViews.get(position);
            ImageLoader mImageLoader = PrivetixApplication.getInstance().dataManager;
            mImageLoader.setReqHeight(imageHeight, imageHeight);
            mImageLoader.setReqWidth(imageWidth, imageWidth);
            mImageLoader.displayImage(focusList.get(position).pic, mImageView,
                    R.drawable.staggeredgridview_item_top_focus_default);
            // The returned view is the key that isViewFromObject compares by identity.
            return mImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the cached view without discarding it, so the same page view can be added
            // again later.
            container.removeView(focusImageViews.get(position));
        }
    }

    /**
     * Simple list adapter over the given information items. Each getView inflates a new row,
     * ignores convertView and uses the outer adapter's context.
     */
    class InformationAdapter extends BaseAdapter {
        ArrayList<Information> items = null;
        Context context = null;

        public InformationAdapter(Context context, ArrayList<Information> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are the titles, not the Information objects.
            return items.get(position).title;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = View.inflate(StaggeredGridAdapter.this.context, R.layout.infomaition_item,
                    null);
            TextView info = (TextView) view.findViewById(R.id.tv_info_text);
            info.setText(items.get(position).title);
            return view;
        }

    }

    public void setAuthorBoundListener(AuthorBoundListener authorBoundListener) {
        this.authorBoundListener = authorBoundListener;
    }

    public void setGameBoundListener(GameBoundListener gameBoundListener) {
        this.gameBoundListener = gameBoundListener;
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Passes the GanhuoInfo as an Intent extra, so it must be a type that putExtra accepts.
     */
    protected void openGanhuo(GanhuoInfo ganhuoInfo) {
        Intent intent = new Intent(context, GanhuoActivity.class);
        intent.putExtra("GanhuoInfo", ganhuoInfo);
        context.startActivity(intent);
    }

    /**
     * Hook that only logs; subclasses may override it.
     */
    protected void onTabSwitched(FocusInfo info) {
        Log.e(logTag, "switchTab");
    }

    public void setLastItemListener(LastItemListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    /**
     * Set through setDataChangeListener and called by AdapterDataObserver around each
     * notifyDataSetChanged.
     */
    public interface DataChangeListener {
        void onBeforeChange();

        void onAfterChange();
    }

    /**
     * Change callbacks for a host that tracks the list after each change and before the next one.
     */
    public interface OnChangeListener {
        void onAfterChange();

        void onBeforeChange();
    }

    /**
     * Called from getView on every card bind with that card's game tag view.
     */
    public interface GameBoundListener {
        void onBindGame(View item);
    }

    /**
     * Called from getView on every card bind with that card's author layout.
     */
    public interface AuthorBoundListener {
        void onBindAuthor(View item);
    }

    public interface LastItemListener {
        void onLastItemShown();
    }

}
