/*
 * Wraps xUtils HTTP GET, POST and DELETE calls and turns each outcome into a single Handler
 * message. A successful non-empty body goes out with the caller's what code and the body string as
 * obj. A network error, an empty body, or (for GET and POST) a body that is not a JSON object goes
 * out as an empty message whose what is chosen by errorType. errorType 1 gives 0, 2 gives 404, and
 * anything else gives 500. GET and both POST variants also show a PointsToast when the body
 * carries a positive points field. Cancellation sends nothing.
 */
package com.cyrotec.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyrotec.activity.CyroTecApplication;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RequestHelper {
	
	/**
	 * Error results reuse the same Handler with the fixed what values 0, 404 and 500. The caller's
	 * what must differ from all three, or the Handler cannot tell success from failure.
	 */
	public static void getRequest(final Handler handler,RequestParams params,final int what,final int errorType) {
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The exception is not passed on; the Handler only learns the category that
				// errorType chose. For example, errorType 2 yields a message with what 404 and no
				// obj.
				if (errorType == 1) {
					handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
	        	}else if (errorType == 2) {
	        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
				}else {
					handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
				}
			}

			// A cancelled request sends no message, so a Handler waiting on it gets neither a
			// result nor an error code.
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {}
			
			public void handleResponse(String result) {
				try {
					// The body must parse as a JSON object. An array, plain text or an empty body
					// throws here, and the catch reports an error code instead of the body even
					// though the request succeeded.
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					if (jsonObject != null) {
						if(!jsonObject.isNull("points")){
							int points = jsonObject.getInt("points");
							// Absent, zero or negative points show nothing. A points value that
							// cannot be read as an int throws and is reported as an error.
							if (points > 0) {
								PointsToast.create(CyroTecApplication.context, ""+points, PointsToast.FLAG_TRUE).show();
							}
						}
					}
					// Having parsed, the body is non-empty here. It is delivered as the raw string
					// in msg.obj, for the Handler to decode itself.
					if (result != null && result.length() > 0) {
						Message msg = new Message();
						msg.what = what;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						if (errorType == 1) {
							handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
			        	}else if (errorType == 2) {
			        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
						}else {
							handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (errorType == 1) {
						handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
		        	}else if (errorType == 2) {
		        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
					}else {
						handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
					}
				}
			
			}
			
		});
	}
	
	/**
	 * Same flow as getRequest, but sent as a POST, and the raw body is also logged at error level.
	 */
	public static void postRequest(final Handler handler,RequestParams params,final int what,final int errorType) {
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (errorType == 1) {
					handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
	        	}else if (errorType == 2) {
	        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
				}else {
					handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {}
			
			public void handleResponse(String result) {
				Log.e("---result--", "====="+result);
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					if (jsonObject != null) {
						if(!jsonObject.isNull("points")){
							int points = jsonObject.getInt("points");
							if (points > 0) {
								PointsToast.create(CyroTecApplication.context, ""+points, PointsToast.FLAG_TRUE).show();
							}
						}
					}
					if (result != null && result.length() > 0) {
						Message msg = new Message();
						msg.what = what;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						if (errorType == 1) {
							handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
			        	}else if (errorType == 2) {
			        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
						}else {
							handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (errorType == 1) {
						handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
		        	}else if (errorType == 2) {
		        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
					}else {
						handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
					}
				}
			
			}
			
		});
	}
	
	/**
	 * Works like postRequest, but arg1 is copied onto the success message. Error messages come
	 * from sendEmptyMessage and so carry arg1 0, which means arg1 cannot show which request
	 * failed.
	 */
	public static void postRequestWithArg(final Handler handler,RequestParams params,final int what,final int errorType,final int arg1) {
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (errorType == 1) {
					handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
	        	}else if (errorType == 2) {
	        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
				}else {
					handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {}
			
			public void handleResponse(String result) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					if (jsonObject != null) {
						if(!jsonObject.isNull("points")){
							int points = jsonObject.getInt("points");
							if (points > 0) {
								PointsToast.create(CyroTecApplication.context, ""+points, PointsToast.FLAG_TRUE).show();
							}
						}
					}
					if (result != null && result.length() > 0) {
						Message msg = new Message();
						msg.what = what;
						msg.arg1 = arg1;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						if (errorType == 1) {
							handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
			        	}else if (errorType == 2) {
			        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
						}else {
							handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (errorType == 1) {
						handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
		        	}else if (errorType == 2) {
		        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
					}else {
						handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
					}
				}
			
			}
			
		});
	}
	
	public static void deleteRequest(final Handler handler,RequestParams params,final int what,final int errorType) {
		// This sends an HTTP DELETE through the generic request call.
		x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (errorType == 1) {
					handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
	        	}else if (errorType == 2) {
	        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
				}else {
					handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {}
			
			// No JSON parsing happens here, so any non-empty body, JSON or not, reaches the
			// Handler. No points toast is shown.
			public void handleResponse(String result) {
				Log.e("---result--", "====="+result);
				try {
					if (result != null && result.length() > 0) {
						Message msg = new Message();
						msg.what = what;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						if (errorType == 1) {
							handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
			        	}else if (errorType == 2) {
			        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
						}else {
							handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (errorType == 1) {
						handler.sendEmptyMessage(AppConstants.CODE_EMPTY);
		        	}else if (errorType == 2) {
		        		handler.sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
					}else {
						handler.sendEmptyMessage(AppConstants.CODE_SERVER_ERROR);
					}
				}
			}
		});
	}
	
}
