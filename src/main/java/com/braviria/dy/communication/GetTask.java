/*
 * Performs one HTTP GET for a RestMessage's URL and passes the result to the protocol parser. On
 * status 200 it passes the raw body bytes; otherwise it passes a small JSON string with res and
 * msg. Code 102 marks a timeout or a non-200 status, and 103 marks any other exception. Each run
 * builds its own client and shuts its connection manager down at the end.
 */
package com.braviria.dy.communication;

import com.braviria.dy.protocol.ProtocolParserUtil;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Runs on a pool thread and reports each outcome to ProtocolParserUtil under the message's action.
 */
public class GetTask implements Runnable{
	
	private RestMessage msg;

	public GetTask(RestMessage msg) {
		this.msg = msg;
	}

	@Override
	public void run() {
		HttpResponse httpResponse = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Connect timeout of 10 s and socket read timeout of 15 s, both given in milliseconds.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);

		HttpGet httpGet = newHttpGet(msg.getUrl());
		try {
			// On failure httpResponse stays null, so the status check below is skipped and the
			// caller receives only the error report.
			httpResponse = httpClient.execute(httpGet);
		} catch (SocketTimeoutException e) {
			ProtocolParserUtil.getInstance().parser(msg.getAction(), "{ \"res\": 102, \"msg\": \"服务器通讯超时\"}");
			e.printStackTrace();
		} catch (Exception e) {
			ProtocolParserUtil.getInstance().parser(msg.getAction(), "{ \"res\": 103, \"msg\": \"服务器通讯异常\"}");
			e.printStackTrace();
		}
		
		if (httpResponse != null) {
			int responseCode = httpResponse.getStatusLine().getStatusCode();

			// A 404, for instance, is reported as res 102 with msg RespCode = 404.
			if (responseCode == 200) {
				try {
					byte[] response = EntityUtils.toByteArray(httpResponse.getEntity());
					ProtocolParserUtil.getInstance().parser(msg.getAction(), response);
				} catch (SocketTimeoutException e) {
					ProtocolParserUtil.getInstance().parser(msg.getAction(), "{ \"res\": 102, \"msg\": \"服务器通讯超时\"}");
					e.printStackTrace();
				} catch (Exception e) {
					ProtocolParserUtil.getInstance().parser(msg.getAction(), "{ \"res\": 103, \"msg\": \"服务器通讯异常\"}");
					e.printStackTrace();
				}
			} else {
				// 服务器返回错误
				ProtocolParserUtil.getInstance().parser(msg.getAction(), "{ \"res\": 102, \"msg\": \"RespCode = " + responseCode + "\"}");
			}
		}
		httpClient.getConnectionManager().shutdown();
	}
	
	private HttpGet newHttpGet(String url) {
		return new HttpGet(url);
	}

}
