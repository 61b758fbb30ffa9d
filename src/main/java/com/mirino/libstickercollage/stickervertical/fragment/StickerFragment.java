/*
 * Builds the sticker library screen as a two-column RecyclerView. The list holds a banner carousel
 * at row 0, then a title row for each sticker group, each followed by that group's stickers.
 * initData sorts the groups and fills positions and groupsPositionMap. Every later step reads
 * those two structures to map a row to its group and its offset: span sizes, view types, binding
 * and clicks. Tapping a banner or a sticker opens StickerMaterialDetailActivity, for a result when
 * the host activity asks for one. The host activity calls update to rebind rows, for example after
 * a sticker is downloaded.
 */
package com.mirino.libstickercollage.stickervertical.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.sticker.StickersGroup;
import com.mirino.libstickercollage.stickervertical.ui.MaterialLibraryActivity;
import com.mirino.libstickercollage.stickervertical.ui.StickerMaterialDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;
import org.nordavia.viewpagerindicator.DMCirclePageIndicator;

public class StickerFragment extends Fragment implements MaterialLibraryActivity.TalkWithSticker {
    private StickerStore stickerStore;
    /**
     * Only its size is used, as the total sticker count in getItemCount.
     */
    private List<StickerGroup> stickers;
    private List<StickerGroup> banners;
    /**
     * Group to its stickers. Its key set decides the number of title rows, and its lists supply
     * the sticker rows.
     */
    private Map<StickersGroup, List<StickerGroup>> stickerWithGroup;

    // 根据应该显示title的position获取到position对应的类名(地址--类名--筛选出来的贴纸group)
    private Map<Integer, StickersGroup> groupsPositionMap = new HashMap<>();
    // 每个地址title应该在recyclerView中的position
    private int[] positions;

    /**
     * Set through jumpStickerName and matched against group names in initData.
     */
    private String stickerJumpName;
    /**
     * Title row to scroll to on open, or -1 when no group matched.
     */
    private int jumpPosition = -1;

    /**
     * Created with the fragment, so update can notify it before or after the view exists.
     */
    private ViewAdapter adapter = new ViewAdapter();

    // 是否是调用入口的入口
    private boolean isForResult = false;

    /**
     * The host must be a MaterialLibraryActivity or the cast throws. Registering here lets the
     * activity's update calls reach this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MaterialLibraryActivity activity = ((MaterialLibraryActivity) context);
        isForResult = activity.isForResult();
        activity.setTalkWithSticker(this);
    }

    /**
     * initData must run before initView, because the span lookup and the initial scroll read
     * positions and jumpPosition.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.fragment_material, null);

        initData();
        initView(rootView);

        return rootView;
    }

    /**
     * On missing or empty group data this shows a toast and returns with positions still null.
     * getItemCount then reports no rows.
     */
    private void initData() {
        stickerStore = StickerStore.getInstance(getContext());
        banners = StickerDataWrapper.getInstance().getBanners();
        stickers = StickerDataWrapper.getInstance().getStickers();
        stickerWithGroup = StickerDataWrapper.getInstance().getStickerWithGroup();

        if (stickerWithGroup == null || stickerWithGroup.size() == 0) {
            Toast.makeText(getContext(), "Data Error", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each group gets one slot in positions, holding the row index of its title.
        Set<StickersGroup> stickersGroups = stickerWithGroup.keySet();
        positions = new int[stickersGroups.size()];

        // map排序
        Iterator<StickersGroup> iterator = stickersGroups.iterator();
        List<StickersGroup> sortList = new ArrayList<>();

        while (iterator.hasNext()) {
            StickersGroup s = iterator.next();
            sortList.add(s);
        }

        // Orders groups by ascending getPosition. Collections.sort is stable, so groups with equal
        // values keep the key set's iteration order.
        Collections.sort(sortList, new Comparator<StickersGroup>() {
            @Override
            public int compare(StickersGroup o1, StickersGroup o2) {
                if (o1.getPosition() > o2.getPosition()) {
                    return 1;
                }
                if (o1.getPosition() < o2.getPosition()) {
                    return -1;
                }
                return 0;
            }
        });

        // 遍历分组
        StickersGroup lastSticker = null;
        // Each title sits one row after the previous group's last sticker. For groups of 3 and 2
        // stickers: title 1, stickers 2 to 4, title 5, stickers 6 and 7.
        for (int i = 0, len = sortList.size(); i < len; i++) {
            StickersGroup tempSticker = sortList.get(i);
            if (i == 0) {
                positions[i] = 1;
            } else {
                // 下一个title显示的position为当前title的position加上sticker数量+1
                // 当前position加上上一个sticker的真实数量+1
                positions[i] = positions[i - 1] + stickerWithGroup.get(lastSticker).size() + 1;
            }

            // Keyed by title row, so a title or sticker row can find its group from positions[i].
            groupsPositionMap.put(positions[i], tempSticker);

            // This must run after positions[i] is set, because a match copies that value into
            // jumpPosition.
            handleStickerJumpName(i, tempSticker);

            lastSticker = tempSticker;
        }
    }

    /**
     * 适应跳转其它模块
     * @param i
     * @param tempSticker
     */
    private void handleStickerJumpName(int i, StickersGroup tempSticker) {
        // A later group with the same name overwrites an earlier match, so the last matching group
        // wins.
        if (!TextUtils.isEmpty(stickerJumpName) && stickerJumpName.equals(tempSticker.getName())) {
            // 找到需要跳转到的位置
            jumpPosition = positions[i];
        }
    }

    /**
     * Row layout is fixed here: two spans per row, with the carousel and titles spanning both
     * columns.
     */
    private void initView(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.fm_rv);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // Returning 2 makes a row full width, and 1 puts it in one of the two sticker columns.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }

                // Linear scan over the title rows on each call. A null positions is never reached,
                // because no rows exist then.
                for (int pos : positions) {
                    if (position == pos) {
                        return 2;
                    }
                }

                return 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Scrolls so the requested group's title row is brought on screen.
        if (jumpPosition != -1) {
            // 是跳转入口
            manager.scrollToPosition(jumpPosition);
        }
    }

    /**
     * Rebinding every row lets the sticker hints switch between the apply and free styles once the
     * store's state changes.
     */
    @Override
    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each adapter position to one of three row kinds, using positions and groupsPositionMap
     * from initData.
     */
    private class ViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        private int TYPE_CAROUSEL = 0;
        private int TYPE_STICKER = 1;
        private int TYPE_TITLE = 2;

        /**
         * The null return cannot be reached, because getItemViewType only yields these three
         * types.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_CAROUSEL) {
                return new CarouselViewHolder(View.inflate(getContext(), R.layout.sticker_item_carousel, null));
            } else if (viewType == TYPE_STICKER) {
                return new StickerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_matrial_item, parent, false));
            } else if (viewType == TYPE_TITLE) {
                return new GroupTitleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.sticker_group_title_layout, parent, false));
            }

            return null;
        }

        /**
         * Dispatches on position and holder type. Carousel rows refresh their banner pager,
         * sticker rows load their image and download hint, and title rows show their group name.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Refreshing the pager adapter makes the carousel pick up the current banners list
            // size.
            if (position == 0) {
                if (holder instanceof CarouselViewHolder) {
                    ((CarouselViewHolder) holder).adapter.notifyDataSetChanged();
                }
            } else if (holder instanceof StickerViewHolder) {
                // Only sticker rows get past here; getGroupIndex returns -1 for the carousel and
                // title rows.
                int groupIndex = getGroupIndex(position);
                if (groupIndex == - 1) {
                    return;
                }
                // Offset inside the group. With positions {1, 5}, position 3 gives groupIndex 0 and
                // indexInGroup 1, which is the group's second sticker.
                int indexInGroup = position - positions[groupIndex] - 1;

                // Title row leads to the group through groupsPositionMap, then to its sticker
                // list, then to the sticker at the computed offset.
                List<StickerGroup> list = stickerWithGroup.get(groupsPositionMap.get(positions[groupIndex]));
                final StickerGroup sticker = list.get(indexInGroup);

                final StickerViewHolder sticker_holder = ((StickerViewHolder) holder);
                final String sticker_url = sticker.getImage();
                // The placeholder shows until Glide finishes loading the sticker image.
                Glide.with(getLifecycleActivity()).load(sticker_url).apply(new RequestOptions().placeholder(R.drawable.material_glide_load_default_300)).into(sticker_holder.groupIcon);
                sticker_holder.groupName.setText(sticker.getName());

                // Stickers already in the store get the filled apply style and a centred name.
                // Others get the outlined free style, the hint icon and a left-aligned name.
                if (stickerStore.isStickerExist(sticker)) {
                    // Horizontal padding is read before setBackgroundResource and restored after
                    // it, because a background drawable can replace the view's padding. Vertical
                    // padding is forced to 0.
                    int paddingLeft = sticker_holder.itemHint.getPaddingLeft();
                    int paddingRight = sticker_holder.itemHint.getPaddingRight();

                    sticker_holder.itemHint.setTextColor(getResources().getColor(R.color.white));
                    sticker_holder.itemHint.setBackgroundResource(R.drawable.solid_not_normal_usually);
                    sticker_holder.itemHint.setText(getString(R.string.material_apply));
                    sticker_holder.itemHint.setPadding(paddingLeft, 0, paddingRight, 0);

                    sticker_holder.item_tv_hint_img.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sticker_holder.groupName.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    sticker_holder.groupName.setLayoutParams(lp);

                } else {
                    int paddingLeft = sticker_holder.itemHint.getPaddingLeft();
                    int paddingRight = sticker_holder.itemHint.getPaddingRight();

                    sticker_holder.itemHint.setTextColor(0xFFFFBB44);
                    sticker_holder.itemHint.setBackgroundResource(R.drawable.stroke_not_normal_usually);
                    sticker_holder.itemHint.setText(getString(R.string.material_free));

                    sticker_holder.item_tv_hint_img.setVisibility(View.VISIBLE);
                    sticker_holder.itemHint.setPadding(paddingLeft, 0, paddingRight, 0);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sticker_holder.groupName.getLayoutParams();
                    lp.leftMargin = DMScreenInfoUtil.dip2px(getLifecycleActivity(), 8);
                    // Both branches set every rule they rely on. A recycled holder may still carry
                    // CENTER_IN_PARENT from the other branch, so that rule is cleared here.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    sticker_holder.groupName.setLayoutParams(lp);
                }

            } else if (holder instanceof GroupTitleViewHolder) {
                // Only title rows reach here, so the name is taken from the group keyed by this
                // row.
                final GroupTitleViewHolder title_holder = ((GroupTitleViewHolder) holder);
                for (int j : positions) {
                    if (position == j) {
                        StickersGroup stickersGroup = groupsPositionMap.get(position);
                        title_holder.groupName.setText(stickersGroup.getName());
                    }
                }
            }
        }

        /**
         * Finds the last title strictly above the position with no other title between them. With
         * positions {1, 5}, position 7 gives 1, while positions 0, 1 and 5 give -1 because they
         * are carousel or title rows.
         */
        private int getGroupIndex(int position) {
            int groupIndex = -1;
            for (int i = 0; i < positions.length; i++) {
                if (position > positions[i]) {
                    if (i == positions.length - 1
                            || (position < positions[i + 1])) {
                        groupIndex = i;
                        break;
                    }
                }
            }
            return groupIndex;
        }

        /**
         * Row 0 is the carousel, any row listed in positions is a title, and every other row is a
         * sticker.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_CAROUSEL;
            } else {
                for (int i : positions) {
                    if (position == i) {
                        return TYPE_TITLE;
                    }
                }

                return TYPE_STICKER;
            }
        }

        @Override
        public int getItemCount() {
            // No rows when initData found no groups (positions was never filled).
            if (positions == null) {
                return 0;
            }
            // Counts the carousel, one title per group and the stickers. This matches the row
            // layout only while stickers holds exactly the grouped stickers: two groups of 3 and 2
            // give 1 + 5 + 2 = 8 rows, 0 to 7.
            return stickers.size() + 1 + stickerWithGroup.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the banner ViewPager and its page indicator, which are wired together in the
         * constructor.
         */
        class CarouselViewHolder extends RecyclerView.ViewHolder {

            DMCirclePageIndicator viewPagerIndicator;
            /**
             * One page per banner. Each page's root view is its key object, so isViewFromObject is
             * an identity check and destroyItem removes that same view.
             */
            private PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return banners.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    if (object instanceof View) {
                        container.removeView((View) object);
                    }
                }

                // Inflates a page, sizes its image and starts the banner load. The page is added
                // to the container before it is returned, as the pager requires.
                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    View item = View.inflate(getContext(), R.layout.sticker_carousel_item, null);
                    final ImageView materialItemImageView = (ImageView) item.findViewById(R.id.mii_img);
                    ViewGroup.LayoutParams params = materialItemImageView.getLayoutParams();
                    // Height is 0.56666666 of the screen width. A 1000-pixel-wide screen gives a
                    // 1000 by 566 image after the int cast.
                    final float imgWidth = DMScreenInfoUtil.screenWidth(getContext());
                    params.width = (int) imgWidth;
                    params.height = (int) (imgWidth * 0.56666666f);

                    String banner_url = banners.get(position).getBanner();
                    // The image view stays empty until Glide delivers the drawable to this target.
                    Glide.with(getLifecycleActivity()).load(banner_url).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            materialItemImageView.setImageDrawable(resource);
                        }
                    });

                    container.addView(item);

                    materialItemImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getLifecycleActivity(), StickerMaterialDetailActivity.class);
                            // The clicked banner's StickerGroup is passed to the detail screen.
                            // The for_result flag is forwarded only when this screen was itself
                            // opened for a result.
                            intent.putExtra("sticker", banners.get(position));
                            if (isForResult) {
                                intent.putExtra("for_result", true);
                                startActivityForResult(intent, 1639);
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    return item;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }
            };

            public CarouselViewHolder(View itemView) {
                super(itemView);
                initCarouselView(itemView);
            }

            /**
             * The pager is sized with the same width and height rule as its pages.
             * viewPagerIndicator is assigned after the listener is added, and the listener only
             * uses it on later page changes.
             */
            private void initCarouselView(View rootView) {
                ViewPager sticker_view_pager = (ViewPager) rootView.findViewById(R.id.sticker_view_pager);
                ViewGroup.LayoutParams params = sticker_view_pager.getLayoutParams();
                float imgWidth = DMScreenInfoUtil.screenWidth(getContext());
                params.width = (int) imgWidth;
                params.height = (int) (imgWidth * 0.56666666f);

                sticker_view_pager.setPageTransformer(true, new ViewPager.PageTransformer() {
                    // With both at 1.0, scaleFactor is always 1 and both margins are 0, so pages
                    // are neither shrunk, offset nor faded.
                    private static final float MIN_SCALE = 1.0f;
                    private static final float MIN_ALPHA = 1.0f;

                    // position is the page's offset from the centre in page widths. Pages more
                    // than one width away are hidden with alpha 0.
                    @Override
                    public void transformPage(View view, float position) {
                        int pageWidth = view.getWidth();
                        int pageHeight = view.getHeight();

                        if (position < -1) { // [-Infinity,-1)
                            // This page is way off-screen to the left.
                            view.setAlpha(0);
                        } else if (position <= 1) { // [-1,1]
                            // Modify the default slide transition to shrink the page as well
                            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                            if (position < 0) {
                                view.setTranslationX(horzMargin - vertMargin / 2);
                            } else {
                                view.setTranslationX(-horzMargin + vertMargin / 2);
                            }

                            // Scale the page down (between MIN_SCALE and 1)
                            view.setScaleX(scaleFactor);
                            view.setScaleY(scaleFactor);

                            // Fade the page relative to its size; with no size range (MIN_SCALE 1)
                            // it stays at MIN_ALPHA.
                            view.setAlpha(MIN_SCALE == 1 ? MIN_ALPHA : MIN_ALPHA +
                                    (scaleFactor - MIN_SCALE) /
                                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                        } else { // (1,+Infinity]
                            // This page is way off-screen to the right.
                            view.setAlpha(0);
                        }
                    }
                });
                sticker_view_pager.setAdapter(adapter);
                sticker_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the indicator's highlighted dot on the page the user settles on.
                        viewPagerIndicator.setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                viewPagerIndicator = (DMCirclePageIndicator) rootView.findViewById(R.id.indicator_viewpager);
                viewPagerIndicator.setViewPager(sticker_view_pager);
            }
        }

        /**
         * Sticker cell. Its size and click handling are set once here, while per-row content is
         * set in onBindViewHolder.
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {

            RoundedCornerImageView groupIcon;
            ImageView item_tv_hint_img;
            TextView groupName;
            TextView itemHint;

            public StickerViewHolder(final View itemView) {
                super(itemView);
                {
                    // Forces a square cell of half the screen width, minus a 0 dp term converted
                    // to pixels.
                    float imgWidth = DMScreenInfoUtil.screenWidth(getLifecycleActivity()) / 2.0f - DMScreenInfoUtil.dip2px(getLifecycleActivity(), 0.0f);
                    itemView.getLayoutParams().width = (int) imgWidth;
                    itemView.getLayoutParams().height = (int) imgWidth;
                }
                groupIcon = (RoundedCornerImageView) itemView.findViewById(R.id.iv_group_icon);
                // The radius is in pixels. It only affects bitmaps later passed to setImageBitmap.
                groupIcon.setCornerRadius(4f);
                item_tv_hint_img = (ImageView) itemView.findViewById(R.id.item_tv_hint_img);
                groupName = (TextView) itemView.findViewById(R.id.sticker_g_name);
                itemHint = (TextView) itemView.findViewById(R.id.item_tv_hint);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position is read at click time. NO_POSITION (-1) during a layout change
                        // makes getGroupIndex return -1, so the click is dropped.
                        int curPosition = getAdapterPosition();
                        int groupIndex = getGroupIndex(curPosition);
                        if (groupIndex == -1) {
                            return;
                        }

                        int indexInGroup = curPosition - positions[groupIndex] - 1;
                        List<StickerGroup> list = stickerWithGroup.get(groupsPositionMap.get(positions[groupIndex]));
                        // Same group and offset lookup as in onBindViewHolder, then the detail
                        // screen opens for this sticker, for a result when isForResult is set.
                        Intent intent = new Intent(getLifecycleActivity(), StickerMaterialDetailActivity.class);
                        intent.putExtra("sticker", list.get(indexInGroup));
                        if (isForResult) {
                            intent.putExtra("for_result", true);
                            startActivityForResult(intent, 1639);
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Full-width row that shows a group name, filled in by onBindViewHolder.
         */
        class GroupTitleViewHolder extends RecyclerView.ViewHolder {

            private TextView groupName;

            public GroupTitleViewHolder(View itemView) {
                super(itemView);
                groupName = (TextView) itemView.findViewById(R.id.group_name);
            }
        }

    }

    /**
     * 外部定位需要跳转到哪个sticker
     * @param stickerJumpName
     */
    public void jumpStickerName(String stickerJumpName) {
        // Only takes effect if called before onCreateView, since initData reads the name once
        // while building positions.
        this.stickerJumpName = stickerJumpName;
    }

    /**
     * Returns getActivity, which is null once the fragment is detached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
