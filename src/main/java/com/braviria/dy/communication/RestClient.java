package com.braviria.dy.communication;

/**
 * REST服务连接管理器
 */
public class RestClient {
	public static final int GET = 1;

	/**
	 * 添加任务
	 * @param method 操作码
	 * @param restMsg RestMessage对象
	 */
	public static void addTask(int method, RestMessage restMsg) {
		// Only GET is handled. Any other method code is ignored without an error.
		switch (method) {
		case GET:
			GetTask task = new GetTask(restMsg);
			ThreadPoolUtil.getInstance().excute(task);
			break;
		}
	}
}
