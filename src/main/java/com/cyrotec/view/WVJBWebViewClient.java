package com.cyrotec.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebViewClient that joins the page's JavaScript and the app by messages.
 *
 * <p>When a page has loaded, it puts {@code window.WebViewJavascriptBridge} in the page, with
 * {@code init(handler)}, {@code send(data, callback)}, {@code registerHandler(name, handler)} and
 * {@code callHandler(name, data, callback)}. A page's {@code callHandler(name, ...)} reaches the
 * handler registered here under that name, its {@code send(...)} the default handler given to the
 * constructor; a handler answers through its response callback. {@link #send} delivers a message
 * to the page's default handler (the one given to {@code init}); messages sent before the first
 * page has loaded, or before the page called {@code init}, wait until then. The page announces the
 * bridge with a {@code WebViewJavascriptBridgeReady} document event.
 *
 * <p>Messages are JSON objects: {@code data} and {@code callbackId} (and {@code handlerName} for a
 * named handler) for a request, {@code responseId} and {@code responseData} for an answer. From
 * the page they arrive through a JavaScript interface, and they go to the page through
 * {@code evaluateJavascript}.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";
    private static final String INTERFACE_NAME = "WVJBInterface";

    /** The page side of the bridge; it does nothing when the page already has one. */
    private static final String BRIDGE_JS = "(function() {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var messageHandlers = {};\n"
            + "  var responseCallbacks = {};\n"
            + "  var uniqueId = 1;\n"
            + "  var defaultHandler = null;\n"
            + "  var receiveQueue = [];\n"
            + "  function doSend(message, responseCallback) {\n"
            + "    if (responseCallback) {\n"
            + "      var callbackId = 'js_cb_' + (uniqueId++) + '_' + new Date().getTime();\n"
            + "      responseCallbacks[callbackId] = responseCallback;\n"
            + "      message.callbackId = callbackId;\n"
            + "    }\n"
            + "    window." + INTERFACE_NAME + ".send(JSON.stringify(message));\n"
            + "  }\n"
            + "  function dispatch(message) {\n"
            + "    if (message.responseId) {\n"
            + "      var callback = responseCallbacks[message.responseId];\n"
            + "      if (callback) {\n"
            + "        delete responseCallbacks[message.responseId];\n"
            + "        callback(message.responseData);\n"
            + "      }\n"
            + "      return;\n"
            + "    }\n"
            + "    var responseCallback = function() {};\n"
            + "    if (message.callbackId) {\n"
            + "      var callbackId = message.callbackId;\n"
            + "      responseCallback = function(responseData) {\n"
            + "        doSend({ responseId: callbackId, responseData: responseData });\n"
            + "      };\n"
            + "    }\n"
            + "    var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;\n"
            + "    if (!handler) {\n"
            + "      console.log('WebViewJavascriptBridge: no handler for message', message);\n"
            + "      return;\n"
            + "    }\n"
            + "    try {\n"
            + "      handler(message.data, responseCallback);\n"
            + "    } catch (e) {\n"
            + "      console.log('WebViewJavascriptBridge: handler threw', e);\n"
            + "    }\n"
            + "  }\n"
            + "  function init(handler) {\n"
            + "    if (defaultHandler) { return; }\n"
            + "    defaultHandler = handler;\n"
            + "    var queued = receiveQueue;\n"
            + "    receiveQueue = null;\n"
            + "    for (var i = 0; i < queued.length; i++) { dispatch(queued[i]); }\n"
            + "  }\n"
            + "  function send(data, responseCallback) {\n"
            + "    doSend({ data: data }, responseCallback);\n"
            + "  }\n"
            + "  function registerHandler(handlerName, handler) {\n"
            + "    messageHandlers[handlerName] = handler;\n"
            + "  }\n"
            + "  function callHandler(handlerName, data, responseCallback) {\n"
            + "    doSend({ handlerName: handlerName, data: data }, responseCallback);\n"
            + "  }\n"
            + "  function _handleMessageFromJava(messageJSON) {\n"
            + "    var message = JSON.parse(messageJSON);\n"
            + "    if (receiveQueue && !message.responseId && !message.handlerName) {\n"
            + "      receiveQueue.push(message);\n"
            + "      return;\n"
            + "    }\n"
            + "    setTimeout(function() { dispatch(message); }, 0);\n"
            + "  }\n"
            + "  window.WebViewJavascriptBridge = {\n"
            + "    init: init,\n"
            + "    send: send,\n"
            + "    registerHandler: registerHandler,\n"
            + "    callHandler: callHandler,\n"
            + "    _handleMessageFromJava: _handleMessageFromJava\n"
            + "  };\n"
            + "  var readyEvent = document.createEvent('Events');\n"
            + "  readyEvent.initEvent('WebViewJavascriptBridgeReady');\n"
            + "  readyEvent.bridge = window.WebViewJavascriptBridge;\n"
            + "  document.dispatchEvent(readyEvent);\n"
            + "})();";

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    private final WebView webView;
    private final WVJBHandler messageHandler;
    private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Messages sent before the first page has loaded; null from then on. */
    private List<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();
    private long uniqueId = 0;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptBridge(), INTERFACE_NAME);
    }

    /** Handler for the page's callHandler(handlerName, data, callback). */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (handlerName == null || handler == null) {
            return;
        }
        messageHandlers.put(handlerName, handler);
    }

    /** Sends data to the page's default handler; responseCallback gets its answer. */
    public void send(Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            if (data != null) {
                message.put("data", data);
            }
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot build message", e);
            return;
        }
        queueMessage(message);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript(BRIDGE_JS, null);
        if (startupMessageQueue != null) {
            List<JSONObject> queued = startupMessageQueue;
            startupMessageQueue = null;
            for (JSONObject message : queued) {
                dispatchMessage(message);
            }
        }
        super.onPageFinished(view, url);
    }

    private void queueMessage(JSONObject message) {
        if (startupMessageQueue != null) {
            startupMessageQueue.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        String script = "WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(message.toString()) + ");";
        webView.evaluateJavascript(script, null);
    }

    /** Runs on the main thread for each message the page sent. */
    private void handleMessageFromJs(String messageJson) {
        JSONObject message;
        try {
            message = new JSONObject(messageJson);
        } catch (JSONException e) {
            Log.e(TAG, "bad message from page: " + messageJson, e);
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            WVJBResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.callback(valueOf(message, "responseData"));
            }
            return;
        }

        final String callbackId = message.optString("callbackId", null);
        WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    if (data != null) {
                        response.put("responseData", data);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "cannot build response", e);
                    return;
                }
                queueMessage(response);
            }
        };

        String handlerName = message.optString("handlerName", null);
        WVJBHandler handler = handlerName != null ? messageHandlers.get(handlerName) : messageHandler;
        if (handler == null) {
            Log.w(TAG, "no handler for message: " + messageJson);
            return;
        }
        handler.request(valueOf(message, "data"), responseCallback);
    }

    /** The value under key, with JSON null and a missing key both as null. */
    private static Object valueOf(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    /** Called by the page's script on a WebView thread; the work is moved to the main thread. */
    private class JavascriptBridge {
        @JavascriptInterface
        public void send(final String messageJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(messageJson);
                }
            });
        }
    }
}
