/*
 * Shows the discovery tab's list of topic articles. getZhuanti sends the list request, and init
 * takes the reply JSON, parses its "articles" string and refills itemList, which ItemAdapter
 * draws. Each row has two tap targets: the topic label opens ZhuantiActivity for that article's
 * type, and the row itself opens the article detail screen.
 */
package com.braviria.dy.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.braviria.dy.R;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.protocol.ProtocolSendUtil;
import com.braviria.dy.ui.activity.ArticleDetailActivity;
import com.braviria.dy.ui.activity.ZhuantiActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment {

	private ListView listView;
	private List<ArticleEntity> itemList=new ArrayList<ArticleEntity>();
	private ItemAdapter itemAdapter;
	private DisplayImageOptions options;
	
	private TextView tvNoConent;
	/**
	 * Set to true in onCreateView and to false in getZhuanti. It tells whether the list has been
	 * requested since the current view was made.
	 */
	public boolean isNoContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.find, container, false);
		isNoContent=true;
		// 配置图片加载及显示选项(还有一些配置,查看API帮助文档)
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
		.displayer(new FadeInBitmapDisplayer(500)) // 渐显
		.build();

		tvNoConent=(TextView) contextView.findViewById(R.id.tvNoConent);
		listView=(ListView) contextView.findViewById(R.id.listView);
		itemAdapter=new ItemAdapter();
		listView.setAdapter(itemAdapter);
		return contextView;
	}

	/**
	 * Must run after onCreateView, because it uses tvNoConent and itemAdapter. An empty "articles"
	 * string keeps the no-content text and the old rows; any other value hides that text and
	 * replaces itemList. A missing key throws JSONException, which is only printed.
	 */
	public void init(JSONObject json) {
		try {
			String zhuantiStr=json.getString("articles");
			if(!zhuantiStr.isEmpty()){
				tvNoConent.setVisibility(View.GONE);
				Type listType = new TypeToken<ArrayList<ArticleEntity>>() {}.getType();  
				List<ArticleEntity> list=new Gson().fromJson(zhuantiStr, listType);
				itemList.clear();
				itemList.addAll(list);
				itemAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getZhuanti(){
		// Cleared before the request is sent, so isNoContent reads false even before any reply
		// arrives.
		isNoContent=false;
		ProtocolSendUtil.getInstance().getZhuantiList();
	}
	
	private class ItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return itemList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleEntity item=itemList.get(position);
			// Types 2 and 3 use zhuanti_item_2, and every other type uses zhuanti_item. Both
			// layouts must contain ivImg, tvZhuanti, tvTitle and rlItem.
			View view=null;
			if(item.type==2 || item.type==3)
				view=LayoutInflater.from(getActivity()).inflate(R.layout.zhuanti_item_2, parent,false);
			else
				view=LayoutInflater.from(getActivity()).inflate(R.layout.zhuanti_item, parent,false);
			ImageView ivImg=(ImageView)view.findViewById(R.id.ivImg);
			ImageLoader.getInstance().displayImage(item.img, ivImg, options);
			TextView tvZhuanti=(TextView) view.findViewById(R.id.tvZhuanti);
			tvZhuanti.setText(item.typeName);
			// Each listener reads the entity from the tag on its own view, so every row's clicks
			// act on that row's article.
			tvZhuanti.setTag(item);
			tvZhuanti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ArticleEntity item=(ArticleEntity) v.getTag();
						Intent i=new Intent(getActivity(), ZhuantiActivity.class);
						// ZhuantiActivity sends a detail request only when this type is above 0.
						// Type 1 also changes the colour of its title bar.
						i.putExtra("type", item.type);
						i.putExtra("title", item.typeName);
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
			tvTitle.setText(item.title);
			
			RelativeLayout rlItem=(RelativeLayout) view.findViewById(R.id.rlItem);
			rlItem.setTag(item);
			rlItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ArticleEntity item=(ArticleEntity) v.getTag();
						Intent i=new Intent(getActivity(), ArticleDetailActivity.class);
						i.putExtra("MSG_OBJ", item);
						i.putExtra("type", 3);
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			return view;
		}
		
	}
}
