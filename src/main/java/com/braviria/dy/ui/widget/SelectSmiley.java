/*
 * Shows a popup window that lists every smiley from SmileyParser's resource table in a grid. The
 * caller's item listener receives the tapped grid position, which is also the index into that
 * table. Each cell loads its drawable through the image loader using a drawable uri, with caching
 * turned off.
 */
package com.braviria.dy.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braviria.dy.R;
import com.braviria.dy.util.SmileyParser;

public class SelectSmiley extends PopupWindow {

    private Context context;
    private View view;
    private GridView gridView;
    private DisplayImageOptions options;

    public SelectSmiley(Context context, AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        this.context = context;

        // These decode options go to the image loader and mark the source bitmaps as density 240.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = 240;
        // Memory and disk caching are off. RGB_565 stores two bytes per pixel instead of the four
        // that ARGB_8888 needs.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(opts)
                .build();

        view = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_smiley, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input away from the window beneath it while it is showing.
        this.setFocusable(true);
        // The background is a translucent dark fill drawn behind the grid.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new ItemAdapter());
        gridView.setOnItemClickListener(onItemClickListener);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return SmileyParser.smileyRes.length;
        }

        @Override
        public Object getItem(int i) {
            return SmileyParser.smileyRes[i];
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, which matches the position the click listener receives.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view passed in is not used; every call inflates a fresh cell.
            int res = SmileyParser.smileyRes[i];

            View view1 = LayoutInflater.
                    from(context).inflate(R.layout.select_smiley_item, viewGroup, false);

            ImageView ivImg = (ImageView) view1.findViewById(R.id.ivImg);

            String imageUri = "drawable://" + res;
            ImageLoader.getInstance().displayImage(
                    imageUri, ivImg, options);

            return view1;
        }
    }
}
