/*
 * Static helpers for debug logging, toasts, dp/px conversion, bar heights, relative time text,
 * soft keyboard control, storage and telephony lookups, next-midnight time, and encoding a bitmap
 * resource as PNG bytes. The only state is one cached Toast, which both showToast overloads reuse,
 * so a new message replaces the visible one.
 */
package com.braviria.dy.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
	
	/**
	 * Compile-time switch for debug(). While it is true, every debug message goes to Logcat at
	 * info level under TAG.
	 */
	public static final boolean IS_DEBUG = true;
	private static String TAG = "##206";
	/**
	 * Created on the first showToast call with that caller's Context and duration, then reused. If
	 * the int overload runs first the toast stays LENGTH_LONG, and if the text overload runs first
	 * it stays LENGTH_SHORT.
	 */
	private static Toast toast;

	/**
	 * 输出调试信息
	 * @param text 输出信息
	 */
	public static void debug(String text) {
		if (IS_DEBUG)
			Log.i(TAG, text);
	}
	
	/**
	 * 显示提示信息
	 * @param context
	 * @param resId int id for the string.
	 */
	public static void showToast(Context context, int resId) {
		// Ids of zero or below and a null Context are ignored silently.
		if (resId <= 0 || context == null) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		toast.setText(context.getResources().getString(resId));
		toast.show();
	}
	
	/**
	 * 显示提示信息
	 * @param context
	 * @param info 要提示的信息
	 */
	public static void showToast(Context context, CharSequence info) {
		if (TextUtils.isEmpty(info) || context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(info);
        toast.show();
    }
	
	/**
	 * 描述：根据手机的分辨率从 dp 的单位 转成为 px(像素).
	 * 
	 * @param context
	 *            Context
	 * @param dipValue
	 *            float
	 * @return int
	 */
	public static int dp2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest whole number: 10dp
		// at density 2.75 is 27.5, plus 0.5 gives 28px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 描述：根据手机的分辨率从 px(像素) 的单位 转成为 dp.
	 * 
	 * @param context
	 *            Context
	 * @param pxValue
	 *            float
	 * @return int
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 45px at density 3.0 is 15.0, plus 0.5 truncates to 15dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 获取ActionBar高度, 该高度为标准高度，如需获取实际高度，要加上状态栏高度
	 * @param context Context
	 * @return int
	 */
	public static int getActionBarHeight(Context context) {
		TypedArray actionbarSizeTypedArray = context.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		// Falls back to 0 when the theme defines no actionBarSize, and the TypedArray is recycled
		// before returning.
		float h = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		return (int) h;
	}
	
	/**
	 * 获取状态栏高度
	 * @param context Context
	 * @return int
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
 
		Object obj = null;
 
		Field field = null;
 
		int x = 0, statusBarHeight = 0;
 
		try {
 
			// Looks up the platform's internal status_bar_height dimension by reflection and
			// resolves it to whole pixels. Any failure along the way is printed and leaves the
			// result at 0.
			c = Class.forName("com.android.internal.R$dimen");
 
			obj = c.newInstance();
 
			field = c.getField("status_bar_height");
 
			x = Integer.parseInt(field.get(obj).toString());
 
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
 
		} catch (Exception e1) {
 
			e1.printStackTrace();
 
		}
 
		return statusBarHeight;
 
	}
	
	/**
	 * 将Unix时间转换成可读时间
	 * @param unixTimeStamp Unix时间戳(秒)
	 * @return 可读时间 [如：刚刚、5分钟前、昨天、06月26日]
	 */
    public static String formatTime(long unixTimeStamp) {
        String formatTime = null;
        try {            
            // Both times are in seconds, and dis is whole minutes elapsed. A timestamp in the
            // future makes dis negative and falls into the just-now band.
            long now = (int) (System.currentTimeMillis() / 1000);
            long dis = (now - unixTimeStamp) / 60;
            // Bands are: up to 1 minute, under 60 minutes, under 1440 (one day), under 8640 (six
            // days), else a date. For example, dis 180 gives 3 hours ago; dis 2000 gives 33/24 =
            // 1, so yesterday; dis 5000 gives 83/24 = 3 days ago.
            if (dis <= 1) {
                formatTime = "刚刚";
            } else if (dis < 60) {
                formatTime = dis + "分钟前";
            } else if(dis < 1440) {
                formatTime = dis / 60 + "小时前";
            } else if(dis < 8640) {
                formatTime = dis / 60 / 24 == 1 ? "昨天" : (dis / 60 / 24 + "天前");
            } else {
                // Older times show month and day only, in the default locale and time zone, and
                // the year is dropped.
                Date dt = new Date(unixTimeStamp * 1000);
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
                formatTime = format.format(dt);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formatTime;
    }
    
    /**
     * 通过文件路径获得文件名
     * @param path 文件路径
     * @return 文件名
     */
    public static String getFileNameByPath(String path) {
        // Returns the text after the last slash, so a/b/c.jpg gives c.jpg. A path with no slash
        // comes back whole, since lastIndexOf gives -1. Null or empty input returns null.
        return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf("/") + 1, path.length()) : null;
    }
    
    /**
     * 显示输入框键盘
     * @param view 输入框View
     */
    public static void showSoftKeyBoard(View view) {
        if (view != null) {
            try {
                Context context = view.getContext();
                // Focus is requested first so the input method attaches to this view. Any
                // exception is swallowed, and the keyboard simply stays as it was.
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            } catch (Exception ex) {
                // nothing to do
            }
        }
    }
    
    /**
     * 隐藏输入框键盘
     * @param view 输入框View
     */
    public static void hideSoftKeyBoard(View view) {
        if (view != null) {
            try {
                Context context = view.getContext();
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ex) {
                // nothing to do
            }
        }
    }
    
    /**
     * 检测是否有SDCard
     * @return true if SDCard is mounted, otherwise return false.
     */
    public static boolean isSDCardEnable() {
        boolean isSdCardEnable = false;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            isSdCardEnable = true;
        }
        return isSdCardEnable;
    }
    
    
    /**
	  * 获取手机号码
	  * @param context
	  * @return phoneNuber
	  */
	 public static String getPhoneNumber(Context context) {
	     TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	     String phoneNumber = telephonyMgr.getLine1Number();
	     // A null number becomes an empty string, so callers never get null here.
	     if (phoneNumber == null) {
	         phoneNumber = "";
	     }
	     return phoneNumber;
	 }
	 
	 /**
	  * 获取设备ID号
	  * @param context
	  * @return IMEI
	  */
	 public static String getIMEI(Context context) {
	     TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	     String imei = telephonyMgr.getDeviceId();
	     if (imei == null) {
	         imei = "";
	     }
	     return imei;
	 }
	 
	 
	 /**
	 * 获取第二天零点的时间
	 */
	 public static long getNextDay() {
	     Calendar cal = Calendar.getInstance();
	     cal.setTime(new Date());
	     // Clears the time-of-day fields to local midnight, then adds one day. At 15:30 the result
	     // is 00:00 of the next day, as epoch milliseconds.
	     cal.set(Calendar.HOUR_OF_DAY, 0);
	     cal.set(Calendar.MINUTE, 0);
	     cal.set(Calendar.SECOND, 0);
	     cal.set(Calendar.MILLISECOND, 0);
	     cal.add(Calendar.DAY_OF_MONTH, 1);
	     return cal.getTimeInMillis();
	 }
	 
	/**
	 * 获取字节数组
	 * @param context
	 * @param res 图片资源
	 * @return
	 */
	public static byte[] btimap2ByteArray(Context context, int res) {
	    Bitmap bmp = null;
	    try {
	        bmp = BitmapFactory.decodeResource(context.getResources(),res);
	    } catch (OutOfMemoryError e) {
	        
	    }
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument of 100 has no effect. The bitmap is recycled
	    // right after encoding and can't be drawn again.
	    bmp.compress(Bitmap.CompressFormat.PNG,100,output);
	    bmp.recycle();
	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
}
