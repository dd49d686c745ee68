/*
 * Scrapes article data out of HTML pages with jsoup. parserArticleList pairs each "ct" element
 * with the "date" element at the same index and uses getUrl for the link. parserArticleDetail
 * returns the first "txtcont" element's outer HTML.
 */
package com.braviria.dy.tool;

import com.braviria.dy.common.Util;
import com.braviria.dy.data.entity.ArticleDetailEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {
	
	private static final HtmlParser mInstance = new HtmlParser();
	
	
	public static HtmlParser getInstance(){
		return mInstance;
	}
	
	public  List<ArticleDetailEntity> parserArticleList(String htmlstr)
	{
		List<ArticleDetailEntity> list = new ArrayList<ArticleDetailEntity>(); 
		// The try wraps the whole loop, so one malformed item ends parsing and only the items
		// gathered so far are returned.
		try {
			Document doc = Jsoup.parse(htmlstr);
			Elements es = doc.getElementsByClass("ct");
			Elements esTime =  doc.getElementsByClass("date");
			for(int i=0;i<es.size();i++){
				Element e = es.get(i);
				
				ArticleDetailEntity ae = new ArticleDetailEntity();
				
				//hrefs
				Element eHref = e.getAllElements().get(2);
				// getAllElements() puts the element itself at index 0, followed by its descendants
				// in document order, so indices 2 and 5 are fixed positions within each item.
				ae.title = eHref.text();
				ae.href = getUrl(eHref.select("a[href]").first().toString());
				//image
				String text= e.getAllElements().get(5).toString();
				if (text.contains("<img src=")) {					 
					  int ist = text.indexOf("<img src=");  
					  int ied = 0;
					  if (text.contains("jpeg")) {
						  ied = text.indexOf(".jpeg") + 5;
					}else if (text.contains("jpg")) {
						  ied = text.indexOf(".jpg") + 4;
					}
					  
					  if (ist + 10 < ied) {
							  ae.imgUrl = text.substring(ist + 10,ied );  
							  ae.imgName = Util.getFileNameByPath(ae.imgUrl);
						}
				}
				//intro
				Element eContent =  e.getElementsByClass("text").first();
				ae.info = eContent.text();
				//time
				Element eTime =  i < esTime.size() ? esTime.get(i) : null;
				if (eTime!=null) {
					ae.time = eTime.text();
				}
				
				list.add(ae);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public  String parserArticleDetail(String htmlstr) {
		
		Element e = Jsoup.parse(htmlstr).getElementsByClass("txtcont").first();

		return e.toString();
	}

	
	
	private static String getUrl(String str){
	       String rtn="";
	       Pattern pattern = Pattern.compile("<a\\s+href[^>]*>");
	       Matcher matcher = pattern.matcher(str);
	       if(matcher.find()){
	    	   rtn = str.substring(matcher.start(), matcher.end());
	       }
	       return rtn.substring(rtn.indexOf("http"), rtn.indexOf(">") - 1);
	}  
	
	/** 
	 * 去除字符串中的空白字符
	 *  
	 */ 
	public static String replaceBlank(String str) {    
	   String dest = "";     
	   if (str!=null) {    
	       // \s* also matches empty runs, which are replaced by nothing, so every whitespace
	       // character is removed: "a b\n" becomes "ab". A null input returns "".
	       Pattern p = Pattern.compile("\\s*|\t|\r|\n");    
	       Matcher m = p.matcher(str);    
	       dest = m.replaceAll("");    
      }  
	   return dest;    
	} 

}
