/*
 * Shows the news tab: a banner pager plus four category shortcuts that open ArticleListActivity.
 * The pager starts with one slogan page, and init replaces it with one BannerItemView per article
 * parsed from the reply's "articles" string. bannerList and bannerViewList are kept in step. The
 * adapter reports every page as changed, so the ViewPager rebuilds its pages after each refresh.
 */
package com.braviria.dy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.dy.R;
import com.braviria.dy.data.entity.ArticleEntity;
import com.braviria.dy.ui.activity.ArticleListActivity;
import com.braviria.dy.ui.widget.BannerItemView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements View.OnClickListener{
	/**
	 * The pager's pages, one view per entry. The adapter adds these views directly to the
	 * ViewPager.
	 */
	private List<BannerItemView> bannerViewList;
	private List<ArticleEntity> bannerList=new ArrayList<ArticleEntity>();
	
	private MyPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.news, container, false);
		bannerViewList=new ArrayList<BannerItemView>();
		viewPager=(ViewPager)contextView.findViewById(R.id.viewPager);
		pagerAdapter=new MyPagerAdapter();

		// slogan
		ArticleEntity ae=new ArticleEntity();
		ae.title=getString(R.string.slogan);
		ae.type=0;
		// Added before setAdapter, so the pager shows the slogan page until banner data arrives.
		bannerViewList.add(new BannerItemView(getActivity(), ae));
		viewPager.setAdapter(pagerAdapter);
		
		//专题
		contextView.findViewById(R.id.llType0).setOnClickListener(this);
		contextView.findViewById(R.id.llType1).setOnClickListener(this);
		contextView.findViewById(R.id.llType2).setOnClickListener(this);
		contextView.findViewById(R.id.llType3).setOnClickListener(this);
		
		return contextView;
	}
	
	/**
	 * A null or empty list leaves the current pages in place, including the slogan. This method
	 * must run after onCreateView because it uses the adapter and the pager. A missing key throws
	 * JSONException, which is only printed.
	 */
	public void init(JSONObject json) {
		try {
			String bannerStr=json.getString("articles");
			Type listType = new TypeToken<ArrayList<ArticleEntity>>() {}.getType();  
			List<ArticleEntity> list=new Gson().fromJson(bannerStr, listType);
			if(list!=null && list.size()>0){
				bannerList.clear();
				bannerViewList.clear();
				bannerList.addAll(list);
				for(ArticleEntity ae:bannerList){
					bannerViewList.add(new BannerItemView(getActivity(), ae));
				}
				pagerAdapter.notifyDataSetChanged();
				// Moves back to the first page after each refresh.
				viewPager.setCurrentItem(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.llType0://欧美电影
			// The four shortcuts pass 10, 1, 2 and 11 to ArticleListActivity as the "type" extra.
			goArticleList(10,"欧美电影");
			break;
		case R.id.llType1://漫威
			goArticleList(1, "漫威专题");
			break;
		case R.id.llType2://DC
			goArticleList(2, "DC专题");
			break;
		case R.id.llType3://美剧
			goArticleList(11, "美剧");
			break;
		}
	}
	
	private void goArticleList(int typeId,String title) {
		try {
			Intent i=new Intent(getActivity(),ArticleListActivity.class);
			i.putExtra("type", typeId);
			i.putExtra("title", title);
			getActivity().startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bannerViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// the list may already hold new views after a refresh, so remove the page's own view
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(bannerViewList.get(position));
			return bannerViewList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager destroy and re-create every page on
			// notifyDataSetChanged, so new banner views replace the old ones.
			return POSITION_NONE;
		}
	}
}
