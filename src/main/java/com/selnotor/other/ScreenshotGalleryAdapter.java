/*
 * Feeds screenshot URLs into a Gallery, making a new ImageView for each position and having
 * ImageLoader fill it from that URL, with a named default image.
 */
package com.selnotor.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ScreenshotGalleryAdapter extends BaseAdapter {

	private Context context;
	
	private String[] screenshots;
	
	public ScreenshotGalleryAdapter(Context context,String[] screenshots)
	{
		this.context=context;
		this.screenshots=screenshots;		
	}
	
	@Override
	public String getItem(int index) {
		String screenshot="";
		if(screenshots!=null&&screenshots.length>=index)
		{
			Logger.debug("DetailScreenshotGalleryAdapter", screenshots[index]);
			screenshot=screenshots[index];
		}
		return screenshot;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the gallery shows nothing.
		return screenshots!=null?screenshots.length:0;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// convertView is not reused; each call makes a fresh view of 260 by 320 dp, converted to
		// pixels for the screen density.
		ImageView imageView=new ImageView(context);
		int width=DensityUtil.dipToPx(context,260.0F);
		int height=DensityUtil.dipToPx(context,320.0F);
		imageView.setLayoutParams(new Gallery.LayoutParams(width,height));
		ImageLoader.getInstance(context,"dianjin_screen_default.png").display(getItem(index), imageView);
		return imageView;
	}

}
