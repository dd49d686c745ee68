/*
 * Builds one banner slide from a single article. The title always shows, while the picture is
 * either a local placeholder or is loaded from the article's image address and made tappable. Type
 * 0 gets no tap handling. Type 101 opens a web screen with the article's content, and any other
 * type opens the article detail screen.
 */
package com.braviria.dy.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.braviria.dy.R;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.ui.activity.ArticleDetailActivity;
import com.braviria.dy.ui.activity.WebActivity;

public class BannerItemView extends RelativeLayout {

    private Context context;
    private DisplayImageOptions options;

    public BannerItemView(Context con, final ArticleEntity ae) {
        super(con);
        this.context = con;
        LayoutInflater.from(context).inflate(R.layout.banner_item, this);

        // No loading or failure image is set, so nothing replaces the view's current drawable
        // while the download runs or after it fails.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        TextView tvText = (TextView) findViewById(R.id.tvText);
        ImageView ivImg = (ImageView) findViewById(R.id.ivImg);
        // Type 0 shows the bundled placeholder and attaches no listener, so tapping such a slide
        // does nothing.
        if (ae.type == 0) {
            tvText.setText(ae.title);
            ivImg.setImageResource(R.drawable.default_img);
        } else {
            tvText.setText(ae.title);
            ivImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ae.type == 0) {
                            return;
                        }
                        // Type 101 passes only the content string, not the whole article, under
                        // the same extra key the detail screen receives.
                        if (ae.type == 101) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("MSG_OBJ", ae.content);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ArticleDetailActivity.class);
                            intent.putExtra("MSG_OBJ", ae);
                            // The value 2 marks a banner launch; page cells send 1 for the same
                            // extra.
                            intent.putExtra("type", 2);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageLoader.getInstance().displayImage(ae.img, ivImg, options);
        }
    }

}
