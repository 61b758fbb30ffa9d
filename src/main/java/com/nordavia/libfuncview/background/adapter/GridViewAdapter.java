/*
 * Shows one page of a resource group as a grid. Each cell turns its position into a global index
 * (position plus page order times BgBarView.grid_item_count) into the group's resource list. It
 * then shows that resource as an asset or file image, a solid color, or a gradient. Cell and icon
 * sizes come from the screen width in the holder constructor. Taps go to the listener set through
 * setOnGridViewItemClikListener, with the resolved resource.
 */
package com.nordavia.libfuncview.background.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.background.BgBarView;
import com.nordavia.libfuncview.background.GradientRes;
import com.nordavia.libfuncview.res.GroupRes;

import java.util.List;

import org.nordavia.lib.bitmap.multi.DMBitmapDbUtil;
import org.nordavia.lib.resource.DMWBColorRes;
import org.nordavia.lib.resource.DMWBImageRes;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.MyViewHolder> {
	private Context mContext;
	/**
	 * Zero-based page index within the group; every lookup is offset by mpagerorder *
	 * grid_item_count.
	 */
	private int mpagerorder = 0;

	private GroupRes groupRes;

	public GridViewAdapter(Context context, GroupRes groupRes, int pagerorder) {
		this.mContext = context;
		this.groupRes = groupRes;
		this.mpagerorder = pagerorder;
	}

	@Override
	public GridViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View view = LayoutInflater.from(mContext).inflate(R.layout.view_bg_grid_item,parent,false);
	    return new GridViewAdapter.MyViewHolder(view);
	}
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.setData(groupRes, position);
	}
	@Override
	public int getItemCount() {
		// Returns the fixed page size, not the list size, so a partly filled last page has extra
		// cells that setData and the click listener skip.
		return BgBarView.grid_item_count;
	}

	class MyViewHolder extends RecyclerView.ViewHolder{
		ImageView imageView_main;
		TextView textView_main;
		int img_width = 0;
		int img_height = 0;

		public MyViewHolder(View itemView) {
			super(itemView);
            imageView_main = (ImageView) itemView.findViewById(R.id.img_main);
            textView_main = (TextView) itemView.findViewById(R.id.text_name);
            // This quotient is the span count PagerAdapter gives GridLayoutManager, and each
            // square cell is the screen width divided by it. For example, with a 1080 px screen
            // and a quotient of 4, a cell is 270 px, the image margin is 67 px per side, and the
            // gradient bounds are 135 by 135.
            int rows = BgBarView.grid_item_count/BgBarView.grid_line_count;
            int row_width = DMScreenInfoUtil.screenWidth(mContext);
            itemView.getLayoutParams().height = row_width / rows;
            itemView.getLayoutParams().width = row_width / rows;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView_main.getLayoutParams();
            int tempPadding = row_width/(rows*4);
            layoutParams.setMargins(tempPadding, tempPadding, tempPadding, tempPadding);
            img_width = row_width/(rows*2);
            img_height = row_width/(rows*2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Cells past the list end do nothing. Otherwise the listener gets the
                    // page-local position but the resource at the global index, with isExpand
                    // false.
                    if (mListener != null && getAdapterPosition() + mpagerorder * BgBarView.grid_item_count >= groupRes.getList_res().size())
                        return;
                    if (mListener != null)
                        mListener.onClick(getAdapterPosition(), groupRes.getList_res().get(getAdapterPosition() + mpagerorder * BgBarView.grid_item_count), false);
                }
            });
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.bgstyle1_color1));
		}

		public void setData(GroupRes groupRes, int position) {
			List<DMWBRes> list_res = groupRes.getList_res();
			// Cells whose global index is past the list end return without touching the views.
			if (position + mpagerorder * BgBarView.grid_item_count >= list_res.size())
				return;
			DMWBRes dmWBRes = list_res.get(position+ mpagerorder * BgBarView.grid_item_count);
			if (dmWBRes instanceof DMWBImageRes) {
				// Asset icons are read by file name from the app's assets, and online icons are
				// decoded from a file path. Other location types set no image.
				if(dmWBRes.getIconType() == DMWBRes.LocationType.ASSERT) {
					Bitmap tempBmp = DMBitmapDbUtil.getImageFromAssetsFile(mContext, dmWBRes.getIconFileName());
					imageView_main.setImageBitmap(tempBmp);
				} else if(dmWBRes.getIconType() == DMWBRes.LocationType.ONLINE) {
					 Bitmap bm = BitmapFactory.decodeFile(dmWBRes.getIconFileName());
					 imageView_main.setImageBitmap(bm);
				}
			} else if (dmWBRes instanceof DMWBColorRes) {
                imageView_main.setBackgroundColor(((DMWBColorRes) dmWBRes).getColorValue());
			} else if (dmWBRes instanceof GradientRes) {
                GradientDrawable gradientDrawable = ((GradientRes)dmWBRes).getGradientDrawable();
                // Bounds match the half-cell icon size computed in the constructor.
                gradientDrawable.setBounds(0,0,img_width,img_height);
                setBackgroud(gradientDrawable);
			}
		}

		private void setBackgroud(Drawable drawable){
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				imageView_main.setBackgroundDrawable(drawable);
			} else {
				setBackground16(imageView_main, drawable);
			}
		}


		@TargetApi(16)
		private void setBackground16(ImageView imageView, Drawable drawable){
			imageView.setBackground(drawable);
		}

	}

	public interface onGridViewItemClikListener
	{
		void onClick(int position, DMWBRes resData, boolean isExpand);
	}

	/**
	 * Stays null until set; the click handler checks for null before using it.
	 */
	private onGridViewItemClikListener mListener;

	public void setOnGridViewItemClikListener(onGridViewItemClikListener listener)
	{
		mListener = listener;
	}
}
