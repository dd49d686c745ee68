/*
 * Builds one page tile that shows up to six articles, each as a title and a formatted time, plus
 * one picture taken from a chosen article. The constructor picks one of two layouts by whether the
 * page number is odd or even. It then binds six text pairs and six clickable rows, and init fills
 * them from the list and starts an asynchronous image load. A tap on a row turns the row id into a
 * list index and opens the detail screen for that article.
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
import com.braviria.dy.common.Util;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.ui.activity.ArticleDetailActivity;

import java.util.List;

public class ArticleCellView extends RelativeLayout implements View.OnClickListener {

    private TextView tvPage;
    private ImageView ivImg;
    private TextView[] tvText = new TextView[6];
    private TextView[] tvTime = new TextView[6];

    private Context context;
    private List<ArticleEntity> itemList;
    private int imgPos;
    private DisplayImageOptions options;

    public ArticleCellView(Context con, int type, int num, List<ArticleEntity> list) {
        super(con);
        this.context = con;
        this.itemList = list;

        // Odd page numbers use the first layout and take the picture from the first article. Even
        // ones use the second layout and take it from the third, so num 4 gives imgPos 2.
        if (num % 2 != 0) {
            LayoutInflater.from(context).inflate(R.layout.article_cell1, this);
            imgPos = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.article_cell2, this);
            imgPos = 2;
        }

        tvPage = (TextView) findViewById(R.id.tvPage);
        tvPage.setText("P " + num);

        ivImg = (ImageView) findViewById(R.id.ivImg);

        // The arrays are filled by slot, so text slot i, time slot i and row i must all match list
        // index i.
        tvText[0] = (TextView) findViewById(R.id.tvText0);
        tvText[1] = (TextView) findViewById(R.id.tvText1);
        tvText[2] = (TextView) findViewById(R.id.tvText2);
        tvText[3] = (TextView) findViewById(R.id.tvText3);
        tvText[4] = (TextView) findViewById(R.id.tvText4);
        tvText[5] = (TextView) findViewById(R.id.tvText5);

        tvTime[0] = (TextView) findViewById(R.id.tvTime0);
        tvTime[1] = (TextView) findViewById(R.id.tvTime1);
        tvTime[2] = (TextView) findViewById(R.id.tvTime2);
        tvTime[3] = (TextView) findViewById(R.id.tvTime3);
        tvTime[4] = (TextView) findViewById(R.id.tvTime4);
        tvTime[5] = (TextView) findViewById(R.id.tvTime5);

        findViewById(R.id.cellItem0).setOnClickListener(this);
        findViewById(R.id.cellItem1).setOnClickListener(this);
        findViewById(R.id.cellItem2).setOnClickListener(this);
        findViewById(R.id.cellItem3).setOnClickListener(this);
        findViewById(R.id.cellItem4).setOnClickListener(this);
        findViewById(R.id.cellItem5).setOnClickListener(this);

        init();
    }

    private void init() {

        // The placeholder shows both while loading and on failure. Results are cached in memory
        // and on disk, so a later display of the same image reuses them.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        // The list must hold one to six articles. Each entry needs a slot, and the picture lookup
        // below needs at least one entry. Slots past the end of the list keep whatever text the
        // layout gave them.
        for (int i = 0; i < itemList.size(); i++) {
            tvText[i].setText(itemList.get(i).title);
            tvTime[i].setText(Util.formatTime(itemList.get(i).time));
        }
        // A last page with fewer articles than imgPos + 1 takes its picture from its last one.
        ImageLoader.getInstance().displayImage(itemList.get(Math.min(imgPos, itemList.size() - 1)).img, ivImg, options);
    }

    @Override
    public void onClick(View v) {
        int i = 0;
        // Unknown ids fall back to index 0. A row whose index is past the end of the list makes
        // get throw. The catch below turns that into a printed stack trace, and no screen opens.
        switch (v.getId()) {
            case R.id.cellItem0:
                i = 0;
                break;
            case R.id.cellItem1:
                i = 1;
                break;
            case R.id.cellItem2:
                i = 2;
                break;
            case R.id.cellItem3:
                i = 3;
                break;
            case R.id.cellItem4:
                i = 4;
                break;
            case R.id.cellItem5:
                i = 5;
                break;
            default:
                break;
        }
        try {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("MSG_OBJ", itemList.get(i));
            // The banner sends 2 for this same extra, so the value separates page-cell launches
            // from banner launches.
            intent.putExtra("type", 1);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
