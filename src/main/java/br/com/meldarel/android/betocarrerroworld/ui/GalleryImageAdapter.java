/*
 * Feeds a Gallery with the five frame icons in mImageIds. getCount and getView both index that
 * array by position.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import br.com.meldarel.android.betocarrerroworld.R;

public class GalleryImageAdapter extends BaseAdapter {
    private Context mContext;
    
    public GalleryImageAdapter(Context c) {
    	mContext = c;
    }

    public int getCount() {
        return mImageIds.length;   
    }

    /**
     * Returns the position itself, not the drawable id; callers needing the image must index
     * mImageIds.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is built on every call and convertView is never reused.
        ImageView imageView = new ImageView(mContext);

        imageView.setImageResource(mImageIds[position]);
        // 100 by 100 pixels, and FIT_XY stretches each icon to fill it.
        imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }
    
    
    
    public Integer[] mImageIds = {
            R.drawable.icone_moldura1,
            R.drawable.icone_moldura2,
            R.drawable.icone_moldura3,
            R.drawable.icone_moldura4,
            R.drawable.icone_moldura5};

}
