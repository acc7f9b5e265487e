/*
 * Drives a RecyclerView list of UserInfo media rows that can show either as compact cascade rows
 * or as big square images, with optional ad slots and a multi-select mode. Settings read at
 * construction choose the first layout and sort order. Toggle methods flip those flags, rebuild
 * the per-row flags and redraw. setAdFlags rebuilds adFlags and selectedFlags together, and the
 * holders read both by binding position. Holder click handlers pass positions to an ActionListener
 * and selection counts to a CountListener, and image loads tag each ImageView with its URL so a
 * late result for a recycled view is dropped.
 */
package com.mt.downloader.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.mt.downloader.MainActivity;
import com.mt.downloader.utils.ImageLoader;
import com.mt.downloader.widget.AdapterViewHolder;
import com.mt.downloader.widget.OptionDialog;
import com.pinterest.videodownloader.photodownloader.R;

import model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.AdUtils;
import common.HtmlUtils;
import common.ScreenUtils;
import resolver.AvatarUrlResolver;
import common.AdSizeUtils;
import recycler.BaseListAdapter;
import store.ExtraStore;

/**
 * Adapter for the media list. The data list, adFlags and selectedFlags are parallel lists indexed
 * by adapter position, so every insert, remove or reorder must update all three together.
 */
public class MultiAdapter extends BaseListAdapter<UserInfo, AdapterViewHolder> {
    public boolean selectMode;
    public boolean allSelected;
    public boolean sortByName;
    public boolean editable;
    public boolean bigMode;
    /**
     * Kept in step with selectedFlags by selectAll, removeItem and onChoiceClick, and reset to
     * zero by clearSelection and setAdFlags.
     */
    public int selectedCount;
    /**
     * Side in pixels of the square thumbnail in compact mode, applied by resizeView.
     */
    public int cardSize = ScreenUtils.dp(75.0F);
    // Per-position flags marking rows that show an ad slot
    public List<Boolean> adFlags = new ArrayList<>();
    /**
     * One selection flag per row, the same length as adFlags; bind and onChoiceClick index it by
     * binding position.
     */
    public List<Boolean> selectedFlags = new ArrayList<>();
    public ActionListener listener;
    public MainActivity.CountListener countListener;
    /**
     * Side of the square image in big mode. For example, if dp(16) returns 48 on a 1080-pixel-wide
     * screen, bigSize is 1032.
     */
    public int bigSize = ScreenUtils.getScreenWidth() - ScreenUtils.dp(16.0F);

    /**
     * bigMode is read from settings only for editable lists, so a non-editable list always starts
     * compact, while the sort order defaults to by-name when the setting is unset.
     */
    public MultiAdapter(int layoutResId, boolean editable) {
        super(layoutResId);
        this.editable = editable;
        if (editable) {
            bigMode = ExtraStore.getInstance().getSettings().getBoolean("show_type_big", false);
        }
        sortByName = ExtraStore.getInstance().getSettings().getBoolean("show_by_name", true);
    }

    /**
     * Ascending String.compareTo order, which is case-sensitive, so "Zed" sorts before "amy".
     */
    public static int compareByName(UserInfo o1, UserInfo o2) {
        return o1.getUserName().compareTo(o2.getUserName());
    }

    /**
     * The arguments are swapped so larger files come first: sizes 10 and 3 give Long.compare(3,
     * 10) = -1, so the 10 sorts ahead.
     */
    public static int compareBySize(UserInfo o1, UserInfo o2) {
        return Long.compare(o2.getSize(), o1.getSize());
    }

    /**
     * In big mode every row reports type 1, so onCreateViewHolder inflates the image layout;
     * otherwise the base class decides.
     */
    @Override
    public int getItemViewType(int position) {
        if (bigMode) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Any type other than 1 gets the cascade layout. Both layouts are wrapped in MultiHolder,
        // so both must contain every view id that MultiHolder looks up.
        if (viewType != 1) {
            return new MultiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_cascade, parent, false));
        } else {
            return new MultiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_image, parent, false));
        }
    }

    /**
     * Rebuilding the ad flags goes through setAdFlags, which also resets the selection, so any
     * reordering drops what was selected.
     */
    private void refreshList() {
        setAdFlags(AdUtils.buildAdFlags(getData()));
        notifyDataSetChanged();
    }

    /**
     * Sorts the data in place and then posts the rebuild to the RecyclerView's thread, so setAdFlags
     * and notifyDataSetChanged run on the UI thread.
     */
    private void sortItems() {
        if (sortByName) {
            Collections.sort(getData(), (o1, o2) -> compareByName(o1, o2));
        } else {
            Collections.sort(getData(), (o1, o2) -> compareBySize(o1, o2));
        }
        getRecyclerView().post(() -> refreshList());
    }

    /**
     * Both flags are inserted before super.addItem, so a row bound at index already finds entries
     * in both lists; new rows start with no ad and unselected.
     */
    public void insertItem(int index, UserInfo data) {
        adFlags.add(index, false);
        selectedFlags.add(index, false);
        super.addItem(index, data);
    }

    /**
     * Rebuilds selectedFlags to the length of adFlags with every entry false. It does not redraw
     * rows, so callers such as toggleSelectMode call notifyDataSetChanged themselves.
     */
    public void clearSelection() {
        allSelected = false;
        selectedFlags.clear();
        for (final Boolean b : adFlags) {
            selectedFlags.add(false);
        }
        selectedCount = 0;
        if (selectMode) {
            countListener.onCountChanged(selectedCount);
        }
    }

    /**
     * The count becomes the number of flags, one per row; for example, 5 rows selected give a
     * count of 5.
     */
    public void selectAll(boolean selected) {
        allSelected = selected;
        selectedFlags.clear();
        for (final Boolean b : adFlags) {
            selectedFlags.add(selected);
        }
        if (selected) {
            selectedCount = selectedFlags.size();
        } else {
            selectedCount = 0;
        }
        if (selectMode) {
            countListener.onCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Flags are rebuilt from the data before the mode flips. The rebuild resets the selection, and
     * notifyDataSetChanged makes every row rebind with the new view type.
     */
    public void toggleBigMode() {
        setAdFlags(AdUtils.buildAdFlags(getData()));
        bigMode = !bigMode;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list and allocates a new selectedFlags of the same length, so a list
     * obtained earlier from getSelectedFlags is no longer the one the adapter updates.
     */
    public void setAdFlags(List<Boolean> adFlags) {
        this.adFlags = adFlags;
        selectedFlags = new ArrayList<>();
        for (final Boolean b : adFlags) {
            selectedFlags.add(false);
        }
        selectedCount = 0;
        // countListener is called without a null check, so it must be set before select mode is
        // entered.
        if (selectMode) {
            countListener.onCountChanged(selectedCount);
        }
    }

    /**
     * Resets the count and the row selections when the mode is toggled, but reports the count only
     * when entering select mode.
     */
    public void toggleSelectMode() {
        selectMode = !selectMode;
        clearSelection();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSortByName() {
        return sortByName;
    }

    public void toggleSort() {
        sortByName = !sortByName;
        // Sorting runs on the UI thread, which binds rows from the same list; sortItems posts the
        // refresh.
        sortItems();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public List<Boolean> getSelectedFlags() {
        return selectedFlags;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void removeItem(int position) {
        // Removes the row flags at the same position as the item; a selected row lowers the count.
        adFlags.remove(position);
        if (selectedFlags.remove(position)) {
            selectedCount--;
        }
        super.removeItem(position);
    }

    public boolean isBigMode() {
        return bigMode;
    }

    /**
     * If the ad frame already holds a child, the slot is only made visible again. Otherwise the
     * container stays hidden while AdUtils.showAd fills it, using a height of
     * calcAdHeight(bigSize) in big mode or 75 in compact mode, and the ad id for that size.
     */
    public final void showAdView(ViewGroup viewGroup) {
        ViewGroup adFrameLayout = viewGroup.findViewById(R.id.ad_small_view);
        if (adFrameLayout.getChildCount() > 0) {
            viewGroup.setVisibility(View.VISIBLE);
            adFrameLayout.setVisibility(View.VISIBLE);
        } else {
            int cardSize = bigMode ? AdSizeUtils.calcAdHeight(bigSize) : 75;
            viewGroup.setVisibility(View.GONE);
            String adId = bigMode ? HtmlUtils.getLargeAdId() : HtmlUtils.getSmallAdId();
            AdUtils.showAd(viewGroup, cardSize, adId, null);
        }
    }

    /**
     * The tag is the guard: when a recycled view is rebound to another URL or cleared to null, a
     * late resource for the old URL fails the equals check and is not shown. resizeView runs on
     * both success and failure, so the view is sized either way.
     */
    public final void loadImage(final ImageView iv, final String url) {
        iv.setTag(url);
        ImageLoader.load(iv.getContext(), url, new ImageViewTarget<Drawable>(iv) {
            @Override
            public void setResource(Drawable resource) {
                if (resource != null) {
                    if (url.equals(iv.getTag())) {
                        iv.setImageDrawable(resource);
                    }
                }
                resizeView(iv);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                resizeView(iv);
            }
        });
    }

    /**
     * The expected layout params depend on the mode: FrameLayout params in big mode, LinearLayout
     * params otherwise. Params of any other type are left untouched, so the view keeps its current
     * size.
     */
    public final void resizeView(ImageView iv) {
        if (bigMode) {
            if (iv.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) iv.getLayoutParams();
                param.height = param.width = bigSize;
                param.gravity = Gravity.CENTER_HORIZONTAL;
                iv.setLayoutParams(param);
            }
        } else {
            if (iv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) iv.getLayoutParams();
                param.height = param.width = cardSize;
                iv.setLayoutParams(param);
            }
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setCountListener(MainActivity.CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Each callback receives the binding adapter position at click time, which indexes getData()
     * and both flag lists.
     */
    public interface ActionListener {
        void onItemClicked(int position);

        void onPhotoClicked(int position);

        void onAvatarClicked(int position);

        void onShare(int position);

        void onCopy(int position);

        void onOrigin(int position);

        void onRepost(int position);

        void onDelete(int position);

        void onRename(int position);

        void onDetail(int position);

        void onExtract(int position);
    }

    /**
     * Fills the avatar, name, content and label views shared by row layouts; MultiHolder calls
     * this first and then binds its own views.
     */
    public abstract static class DescHolder extends AdapterViewHolder<UserInfo> {
        public ImageView avatarView;

        public DescHolder(View itemView) {
            super(itemView);
            avatarView = getView(R.id.iv_avatar);
        }

        @Override
        public void bind(UserInfo item) {
            if (TextUtils.isEmpty(item.getAvatar())) {
                avatarView.setImageResource(R.mipmap.ic_logo_gray);
            } else {
                ImageLoader.load(item.getAvatar(), avatarView);
            }
            setText(R.id.tv_name, item.getUserName());
            if (!TextUtils.isEmpty(item.getContent())) {
                if (HtmlUtils.isHtml(item.getContent())) {
                    setText(R.id.tv_content, Html.fromHtml(item.getContent()));
                } else {
                    setText(R.id.tv_content, item.getContent());
                }
                setGone(R.id.tv_content, false);
            } else {
                setGone(R.id.tv_content, true);
            }

            String label = item.getLabel();
            // A label of only whitespace counts as empty, so "  " hides the view, and a label that
            // is shown is trimmed.
            if (TextUtils.isEmpty(label) || TextUtils.isEmpty(label.trim())) {
                setGone(R.id.tv_label, true);
            } else {
                setGone(R.id.tv_label, false);
                setText(R.id.tv_label, item.getLabel().trim());
            }
        }
    }

    /**
     * Non-static so that bind and the click handlers can read the adapter's mode flags, flag
     * lists, count and listeners.
     */
    public class MultiHolder extends DescHolder {

        public ImageView imageView;
        public ViewGroup choiceView;
        public ImageView statusView;
        public ViewGroup moreView;

        public MultiHolder(View itemView) {
            super(itemView);
            imageView = getView(R.id.iv_image);
            choiceView = getView(R.id.fl_choice);
            statusView = getView(R.id.iv_status);
            moreView = getView(R.id.fl_more);
        }

        @Override
        public void bind(final UserInfo item) {
            super.bind(item);

            // Non-editable rows keep the more button INVISIBLE so it still holds its space, while
            // editable rows remove it in select mode, where the choice box is shown instead.
            moreView.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
            moreView.setOnClickListener((v) -> showOptions(item, v));

            if (editable) {
                moreView.setVisibility(isSelectMode() ? View.GONE : View.VISIBLE);
            }

            // The ad flag is looked up by binding position, so adFlags must cover every data
            // position; setAdFlags and insertItem keep it that long.
            if (adFlags != null && adFlags.get(getBindingAdapterPosition())) {
                showAdView(getView(R.id.fl_small_view));
            } else {
                setGone(R.id.fl_small_view, true);
            }

            statusView.setVisibility(View.GONE);
            // Icon precedence: fileType 2 then 5 each have their own icon. Next, a URL that splits
            // on "BreakChar" into more than one part, such as "aBreakCharb", gets the multi icon.
            // Only a single-part URL with fileType 1 gets the picture icon; any other row keeps
            // the icon hidden by the reset above.
            if (item.getFileType() == 2) {
                statusView.setImageResource(R.mipmap.icon_status_video);
                statusView.setVisibility(View.VISIBLE);
            } else if (item.getFileType() == 5) {
                statusView.setImageResource(R.mipmap.icon_status_voice);
                statusView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(item.getUrl())) {
                String[] array = item.getUrl().split("BreakChar");
                if (array.length > 1) {
                    statusView.setImageResource(R.mipmap.icon_status_multi);
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    if (item.getFileType() == 1) {
                        statusView.setImageResource(R.mipmap.icon_status_pic);
                        statusView.setVisibility(View.VISIBLE);
                    }
                }
            }

            imageView = getView(R.id.iv_image);
            String imageUrl = AvatarUrlResolver.resolve(item);
            if (!TextUtils.isEmpty(imageUrl)) {
                loadImage(imageView, imageUrl);
            } else {
                // Clearing the tag makes any pending load for this recycled view fail the URL
                // check in loadImage.
                imageView.setTag(null);
                imageView.setImageResource(R.mipmap.ic_logo_gray);
                resizeView(imageView);
            }

            // Handlers read the position when clicked, not when bound, so a row that has moved
            // reports its current position.
            avatarView.setOnClickListener((v) -> {
                onAvatarClick(v);
            });
            imageView.setOnClickListener((v) -> {
                onPhotoClick(v);
            });
            itemView.setOnClickListener((v) -> {
                onItemClick(v);
            });
            choiceView.setOnClickListener((v) -> {
                onChoiceClick(v);
            });
            // Only editable lists show the choice box, and its state comes from selectedFlags at
            // the binding position.
            if (editable) {
                choiceView.setSelected(selectedFlags.get(getBindingAdapterPosition()));
                choiceView.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
            }
        }

        private void showOptions(UserInfo item, View v) {
            // Hands the row's file type, current position and the adapter's listener to
            // OptionDialog.
            OptionDialog.show(moreView.getContext(), item.getFileType(), getBindingAdapterPosition(), listener);
        }

        private void onAvatarClick(View v) {
            if (listener != null) {
                listener.onAvatarClicked(getBindingAdapterPosition());
            }
        }

        private void onPhotoClick(View v) {
            if (listener != null) {
                listener.onPhotoClicked(getBindingAdapterPosition());
            }
        }

        private void onItemClick(View v) {
            if (listener != null) {
                listener.onItemClicked(getBindingAdapterPosition());
            }
        }

        /**
         * Reads the current state from the view, not the list, and replaces the flag by removing
         * it and adding it back at the same position, so the list keeps its length. For example,
         * an unselected row moves the count from 2 to 3. countListener is called with no null
         * check.
         */
        private void onChoiceClick(View v) {
            boolean selected = choiceView.isSelected();
            selectedFlags.remove(getBindingAdapterPosition());
            selectedFlags.add(getBindingAdapterPosition(), !selected);
            choiceView.setSelected(!selected);
            if (!selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            countListener.onCountChanged(selectedCount);
        }
    }
}
