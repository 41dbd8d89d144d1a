/*
 * Sends HTTP POST requests and hands back the reply body as one string. getInstence builds each
 * connection as a POST with input and output on and caching off. Each caller then sets 10-second
 * timeouts, its own headers and body, writes the body, reads the whole reply as UTF-8, and reports
 * it through HttpRequestCallback or the log. doSendPostRequest runs on the calling thread, while
 * sendPostRequest, sendPostRequestUtf8, post and fetchCallUuId each start a new thread. The only
 * shared state is the two public static strings CHARSET and CONTENT_TYPE.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pingan.paphone.GlobalConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpUtils {

	private static final String TAG = "HttpUtils";
	
	/**
	 * Encoding for the bodies written by fetchCallUuId and post, and for fetchCallUuId's Charset
	 * header. It is not final, so a change affects later calls. The other senders use a literal
	 * UTF-8, and every reply is decoded as UTF-8.
	 */
	public static String CHARSET = "UTF-8";
	
	/**
	 * Returns an unconnected POST connection, or null after logging if the URL is malformed or
	 * opening fails. Nothing is sent until a caller asks for a stream, so headers and timeouts can
	 * still be set on the result.
	 */
	public static HttpURLConnection getInstence(String url) {
		HttpURLConnection conn = null;
		try {
			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setRequestMethod("POST");
			// Output must be enabled for getOutputStream to accept a request body; otherwise that
			// call throws.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
		} catch (Exception e) {
			PLogger.e(TAG,"初始化HttpURLConnection--异常="+ PLogger.getStackTraceString(e));
		}
		return conn;
	}

	
	/**
	 * 把呼叫号flowSN提交给服务器保存，失败时重试一次
	 */
	public static void fetchCallUuId(final Context context,final String flowSN,final String tokenKey,final String channelId,final String cookie,final String userId, final int callIdCount) {
		PLogger.d(TAG,  " fetchCallUuId start -- user_id=" + userId);
		// The request runs on its own thread so the caller returns at once; each retry starts a
		// further thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
			    HttpURLConnection conn = null;
			    OutputStream outputStream = null;
			    DataOutputStream dos = null;
			    InputStream inputStream = null;
			    BufferedReader in = null;
			    try {
			      // A null from getInstence makes the next call throw, which lands in the catch
			      // and counts as a failed attempt.
			      conn = getInstence(GlobalConstants.serverPath);
			      //设置超时
			      conn.setConnectTimeout(10000);
			      conn.setReadTimeout(10000);
			      // 设置通用的请求属性
				if (!TextUtils.isEmpty(cookie)) {
					// The cookie value goes out under a fixed cookie name; a null or empty cookie
					// sends no Cookie header at all.
					conn.setRequestProperty("Cookie", "sis_oas_user_ticket_$="+cookie);
				}
				conn.setRequestProperty("Charset", CHARSET);
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			        // The body is whatever Params.toString yields for these five fields, written
			        // as bytes in CHARSET.
			        Params params = new Params();
			        params.put("funcNo", "700010");
				   params.put("user_id", userId);
				   params.put("flow_sn", flowSN);
				   params.put("token_key", tokenKey);
				   params.put("channel_id", channelId);
			      PLogger.i(TAG, "fetchCallUuId---params=" + params.toString() + "   url=" + GlobalConstants.serverPath);
			      //往服务器写消息内容
			      outputStream = conn.getOutputStream();
			      dos = new DataOutputStream(outputStream);
			      dos.write(params.toString().getBytes(CHARSET));
			      outputStream.close();

			      dos.flush();

			      dos.close();

			      // Asking for the input stream sends the request and waits for the reply. An
			      // error status from the server makes this throw, which is treated as a failure
			      // and may be retried.
			      inputStream = conn.getInputStream();
			      in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			      StringBuilder sb = new StringBuilder();
			      String str;
			      // readLine drops line breaks, so a two-line reply "a" and "b" is joined as "ab".
			      while ((str = in.readLine()) != null) {
			        sb.append(str);
			      }
			      inputStream.close();
			      String content = sb.toString();
				  // A reply that is not JSON, or that lacks responseCode, is only logged and does not
				  // trigger the retry, since the server already received the post.
				  try {
				  JSONObject result = new JSONObject(content);
				  PLogger.d(TAG, "fetchCallUuId-->呼叫号flowSN保存结果-->" + " responseCode=" + result.getString("responseCode") + "content=" + content );
				  } catch (Exception parseEx) {
					  PLogger.e(TAG, "fetchCallUuId reply not parsed。content=" + content);
				  }
			    }catch (Exception e) {
					PLogger.e(TAG, "fetchCallUuId onFailure。content=" + PLogger.getStackTraceString(e));
					// A caller starting at 1 gets one retry. Attempt 1 fails, the retry runs with
					// 2, and if that also fails, 2 is over the limit, so only a log line is
					// written. Starting at 0 would allow two retries.
					if (callIdCount <= 1) {
						PLogger.i(TAG,"fetchCallUuId---呼叫号保存重试 callIdCount="+ callIdCount + "  serverPath:" + GlobalConstants.serverPath);
						fetchCallUuId(context, flowSN, tokenKey, channelId, cookie, userId, callIdCount + 1);
					} else {
						PLogger.i(TAG, "fetchCallUuId---呼叫号保存失败重试1次失败。");
					}
				}
			    finally {
			      // Closing streams already closed in the try has no effect. A failure here is
			      // only logged and never triggers a retry.
			      try {
			        if (dos != null) {
					   dos.close();
				   }
			        if (outputStream != null) {
					   outputStream.close();
				   }
			        if (inputStream != null) {
					  inputStream.close();
				  }
			        if (in != null) {
					   in.close();
				  }
			      }
			      catch (Exception ex) {
			    	  PLogger.e(TAG, "unexpected for fetchCallUuId:" + PLogger.getStackTraceString(ex));
			      }
			    }
			}
		}).start();
	}

	
    /**
     * Receives the outcome of one request: onSuccess gets the reply text, and onFailure gets the
     * exception's full stack trace as text.
     */
    public static abstract interface HttpRequestCallback
    {
    	public abstract void onSuccess(String content);
		public abstract void onFailure(String error);
    }

	/**
	 * Content-Type sent by doSendPostRequest and sendPostRequestUtf8. It is public and not final,
	 * so changing it alters later requests from both.
	 */
	public static String CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * Blocks the calling thread for up to both timeouts, so it cannot run on Android's main
	 * thread, where network access throws. headers must not be null, or the Cookie lookup throws
	 * and the call ends in onFailure; callback may be null.
	 */
	public static void doSendPostRequest(final String url, final Params headers, final Params params, HttpUtils.HttpRequestCallback callback)
	  {
	    HttpURLConnection conn = null;
	    OutputStream outputStream = null;
	    DataOutputStream dos = null;
	    InputStream inputStream = null;
	    BufferedReader in = null;
	    try {

		      conn = getInstence(url);
		      // 设置超时
		      conn.setConnectTimeout(10000);
		      conn.setReadTimeout(10000);
	  	      // 设置通用的请求属性

		      if (!TextUtils.isEmpty(headers.getString("Cookie"))) {
					conn.setRequestProperty("Cookie", "sis_oas_user_ticket_$="+headers.getString("Cookie"));
					PLogger.d(TAG,"sis_oas_user_ticket_$ cookie set");
			}
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE);

		      // 往服务器写消息内容

		      outputStream = conn.getOutputStream();
		      dos = new DataOutputStream(outputStream);
		      dos.write(params.toString().getBytes("UTF-8"));
		      outputStream.close();

		      dos.flush();

		      dos.close();

		      inputStream = conn.getInputStream();
		      in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		      StringBuilder sb = new StringBuilder();
		      String str;
		      while ((str = in.readLine()) != null) {
		        sb.append(str);
		      }
		      inputStream.close();
		      String result = sb.toString();
			  // With a null callback the reply is read and then dropped.
			  if(callback!=null){
				  callback.onSuccess(result);
			  }
	    } catch (Exception e) {
	      e.printStackTrace();
		  PLogger.e(TAG,"请求"+url+"失败信息："+PLogger.getStackTraceString(e));
		  if(callback!=null){
			  callback.onFailure(PLogger.getStackTraceString(e));
		  }
	    }
	    finally {
	      try {
	        if (dos != null) {
	        	dos.close();
	        }
	        if (outputStream != null) {
	        	outputStream.close();
	        }
	        if (inputStream != null) {
	        	inputStream.close();
	        }
	        if (in != null)
	          in.close();
	      }
	      catch (Exception e)
	      {
	    	  PLogger.e(TAG, PLogger.getStackTraceString(e));
	      }
	    }
	  }

	  /**
	   * Runs doSendPostRequest on a new thread. Callback methods then run on that thread, so any
	   * UI work they do must be handed back to the main thread.
	   */
	  public static void sendPostRequest(final String url, final Params headers, final Params params, final HttpUtils.HttpRequestCallback callback)
	  {
	    new Thread(new Runnable()
	    {
	      
	      @Override
	      public void run()
	      {
	    	  doSendPostRequest(url, headers, params, callback);
	      }
	    }).start();
	  }
	  
	  /**
	   * Sends params as a ready-made string body, labelled JSON by default. Unlike the other
	   * senders, it copies every String-valued header entry into the request as is, with no cookie
	   * prefix.
	   */
	  public static void post(final String url, final Params headers, final String params, final HttpUtils.HttpRequestCallback callback)
	  {
	    new Thread(new Runnable()
	    {
	      
	      @Override
	      public void run()
	      {
	        HttpURLConnection conn = null;

	        DataOutputStream dos = null;
	        InputStream inputStream = null;
	        BufferedReader in = null;
	        try
	        {
	          conn = getInstence(url);
			  //设置超时
			  conn.setConnectTimeout(10000);
			  conn.setReadTimeout(10000);

			  conn.setRequestProperty("Charset", CHARSET);
			  conn.setRequestProperty("connection", "keep-alive");
			  conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

	    	  // 设置通用的请求属性
	    	conn.setRequestProperty("Charset", "UTF-8");
			// Entries are applied after the defaults, and setRequestProperty replaces an earlier
			// value for the same key, so a String Content-Type in headers wins. Entries whose
			// value is not a String are skipped.
			Iterator<String> iterator = headers.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object val = headers.getObject(key);
				if (val instanceof  String){
					conn.setRequestProperty(key,(String)val);
				}
			}

	          // 往服务器写消息内容
	          dos = new DataOutputStream(conn.getOutputStream());

	          dos.write(params.getBytes(CHARSET));

	          dos.flush();

	          dos.close();

	          inputStream = conn.getInputStream();
	          in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	          StringBuilder sb = new StringBuilder();
	          String str;
	          while ((str = in.readLine()) != null) {
	            sb.append(str);
	          }
	          inputStream.close();
	          String result = sb.toString();
	          if(callback!=null){
				  callback.onSuccess(result);
			  }
	        } catch (Exception e) {
			  PLogger.e(TAG,"请求"+url+"失败信息："+PLogger.getStackTraceString(e));
			  if(callback!=null){
		  callback.onFailure(PLogger.getStackTraceString(e));
			  }
	        }
	        finally {
	          try {
	            if (dos != null) {
	            	dos.close();
	            }
	            if (inputStream != null) {
	            	inputStream.close();
	            }
	            if (in != null)
	              in.close();
	          }
	          catch (Exception e)
	          {
	        	  PLogger.e(TAG, PLogger.getStackTraceString(e));
	          }
	        }
	      }
	    }).start();
	  }

	  /**
	   * Repeats doSendPostRequest's steps on a new thread, including the cookie prefix and the
	   * UTF-8 form body; here the cookie notice is logged at error level.
	   */
	  public static void sendPostRequestUtf8(final String url, final Params headers, final Params params, final HttpUtils.HttpRequestCallback callback)
	  {
	    new Thread(new Runnable()
	    {
	      
	      @Override
	      public void run()
	      {
	        HttpURLConnection conn = null;
	        OutputStream outputStream = null;
	        DataOutputStream dos = null;
	        InputStream inputStream = null;
	        BufferedReader in = null;
	        try {

		          conn = getInstence(url);
		          // 设置超时
		          conn.setConnectTimeout(10000);
		          conn.setReadTimeout(10000);
		    	  // 设置通用的请求属性

			      if (!TextUtils.isEmpty(headers.getString("Cookie"))) {
						conn.setRequestProperty("Cookie", "sis_oas_user_ticket_$="+headers.getString("Cookie"));
						PLogger.e(TAG,"sis_oas_user_ticket_$ cookie set");
				}
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("connection", "keep-alive");

				conn.setRequestProperty("Content-Type", CONTENT_TYPE);

		          // 往服务器写消息内容

		          outputStream = conn.getOutputStream();
		          dos = new DataOutputStream(outputStream);
		          dos.write(params.toString().getBytes("UTF-8"));
		          outputStream.close();

		          dos.flush();

		          dos.close();

		          inputStream = conn.getInputStream();
		          in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		          StringBuilder sb = new StringBuilder();
		          String str;
		          while ((str = in.readLine()) != null) {
		            sb.append(str);
		          }
		          inputStream.close();
		          String result = sb.toString();
			  // As in the other senders, this callback runs on the worker thread, and a null
			  // callback drops the reply.
			  if(callback!=null){
				  callback.onSuccess(result);
			  }
		        } catch (Exception e) {
				  PLogger.e(TAG,"请求"+url+"失败信息："+PLogger.getStackTraceString(e));
				  if(callback!=null){
		  callback.onFailure(PLogger.getStackTraceString(e));
				  }
		        }
		        finally {
		          try {
		            if (dos != null) {
		            	dos.close();
		            }
		            if (outputStream != null) {
		            	outputStream.close();
		            }
		            if (inputStream != null) {
		            	inputStream.close();
		            }
		            if (in != null)
		              in.close();
		          }
		          catch (Exception e)
		          {
		        	  PLogger.e(TAG, PLogger.getStackTraceString(e));
		          }
		        }
		      }
		    }).start();
		  }
}
