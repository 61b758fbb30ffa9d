/*
 * Shows the sticker groups of a VerStickerGroupManager as list rows with an icon, a name, a "new"
 * badge and a lock badge, and highlights the selected row. getView fills each row through a holder
 * that is stored in the row's tag and recorded in holderList. When a row is reused, or when
 * setSelectpos runs, the icon bitmaps held by those holders are recycled before the rows are bound
 * again. The remaining helpers convert between keys, group positions and the overall page index
 * that the manager assigns across all groups.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirino.libstickercollage.R;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class VerStickerGroupAdapterNew extends BaseAdapter {

    private Context mContext = null;

    private VerStickerGroupManager groupManager = null;

    /**
     * Position of the highlighted row; getView compares each row's position with it.
     */
    private int selectPos = 0;

    /**
     * Keeps every holder that getView binds, so dispose can free their icon bitmaps.
     * setImageViewLockGone looks up the row by its position here.
     */
    private List<Holder> holderList = null;

    VerStickerView verStickerView;

    public VerStickerGroupAdapterNew(Context context, VerStickerView verStickerView, VerStickerGroupManager groupManager) {
        this.groupManager = groupManager;
        holderList = new ArrayList<Holder>();
        mContext = context;
        this.verStickerView = verStickerView;
    }

    public void dispose(){
        for(Holder holder: holderList){
            holder.dispose();
        }
        holderList.clear();
    }

    /**
     * Keeps the row's view references plus the position the row was last bound to.
     */
    private static class Holder {
        public View layout;
        public ImageView imageView;
        public ImageView imageViewNew;
        public ImageView imageViewLock;
        public TextView textView;
        public int position;

        public void dispose(){
            recycleImageView(imageView);
        }

        private void recycleImageView(ImageView imageView) {

            if(imageView != null) {
                Drawable drawable = imageView.getDrawable();
                // Clearing the image first keeps the view from drawing the bitmap after it is
                // recycled below.
                imageView.setImageBitmap(null);

                if (drawable != null) {
                    // The cast expects every icon to be set as a bitmap, which is how getView sets
                    // it through setImageBitmap.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmapDrawable.setCallback(null);
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        bitmap.recycle();
                    }
                }
            }
        }

    }

    @Override
    public int getCount() {
        // With no manager the list shows no rows.
        if(groupManager != null) {
            return groupManager.getCount();
        }
        return 0;
    }

    @Override
    public VerStickerImageRes getItem(int position) {
        if(groupManager != null) {
            return groupManager.getRes(position);
        }
        return null;
    }

    public int getSelectpos() {
        return selectPos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_sticker_group_item,parent,false);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.sticker_item_image);
            holder.textView = (TextView) convertView.findViewById(R.id.sticker_item_text);
            holder.imageViewNew = (ImageView) convertView.findViewById(R.id.img_sticker_new);
            holder.imageViewLock = (ImageView) convertView.findViewById(R.id.img_sticker_lock);
            holder.layout = convertView.findViewById(R.id.sticker_item_layout);
            convertView.setTag(holder);
            holderList.add(holder);
        }else{
            holder = (Holder) convertView.getTag();
            // The row's previous icon bitmap is recycled before a new one is bound to it.
            holder.dispose();
            // dispose() empties holderList, so a row reused after it is listed again.
            if (!holderList.contains(holder)) {
                holderList.add(holder);
            }
        }
        holder.position = position;
        // The selected row gets a light gray background (0xfff1f1f1) and every other row is
        // transparent.
        if(selectPos == position){
            holder.layout.setBackgroundColor(0xfff1f1f1);
        }else{
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        if(groupManager != null) {

            holder.imageView.setImageBitmap(groupManager.getRes(position).getIconBitmap(holder.imageView, holder.imageViewNew));
            holder.textView.setText(groupManager.getRes(position).getName());
        }

        if(groupManager.getRes(position).isShowNewTag()){
            holder.imageViewNew.setVisibility(View.VISIBLE);
        }else {
            holder.imageViewNew.setVisibility(View.GONE);
        }
        // A locked group shows its lock until some value is stored under its name in the
        // LibStickerManager.CONFIG preferences; an unlocked group never shows it.
        if(groupManager.getRes(position).getIslock()){
            if(DMPreferencesUtil.get(mContext,LibStickerManager.CONFIG,groupManager.getRes(position).getName()) == null){
                holder.imageViewLock.setVisibility(View.VISIBLE);
            }else{
                holder.imageViewLock.setVisibility(View.GONE);
            }
        }else{
            holder.imageViewLock.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 隐藏指定按钮的lock图标
     * @param position 所选按钮的下标
     */
    public void setImageViewLockGone(int position){
        // The row bound to that position, if any; a row bound later reads the lock preference.
        for (Holder holder : holderList) {
            if (holder.position == position) {
                holder.imageViewLock.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectpos(int selectPos) {
        this.selectPos = selectPos;
        // Recycles the icon of every recorded holder and empties the list, then
        // notifyDataSetChanged makes the visible rows bind again with the new highlight.
        dispose();
        notifyDataSetChanged();
    }


    /**
     * Returns the index of the first sticker on overall page p within res, at 8 stickers per page
     * (the factor 2*4). For a group whose pages start at overall index 3, p = 5 gives (5 - 3) * 8
     * = 16.
     */
    public int getStartIndexByP(VerStickerImageRes res, int p){
        return ((p - res.getIndexOfAllPagerNumberLeft())*2)*4;
    }

    public int getItemPositionByKey(String key){
        // A null or empty key gives -1 without asking the manager, and so does a key that matches
        // no group.
        if(TextUtils.isEmpty(key)){
            return -1;
        }
           return this.groupManager.getGroupIndexByKey(key);
    }

    /**
     * Maps an overall page index to the index of the group that owns that page.
     */
    public int getPosByAllPagesIndex(int pi){
        return groupManager.getGroupStickerIndexByAllPagerIndex(pi);
    }
}
