// Stand-in for the UpYun upload helper: instead of UpYun's storage, the avatar goes to the app's
// server (system property "cyrotec.server", else the address PathUtil uses) as a multipart POST to
// /api/upload with the fields
//   file      the file at localFilePath
//   path      savePath, where the server is to keep it
//   register  "true" when isregister, with nickname and password: the server then also registers
//             the account and answers it under "user".
// The handler gets one Message whose data Bundle holds "status" (the answer's own "status", else
// the HTTP status; "200" on success), "msg" (the answer's "msg", or the error) and "user" (the
// answer's "user" as JSON text).
package upyun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class UpYunUtilClass {

    public static boolean isregister;
    public static String localFilePath;
    public static String savePath;

    private final String nickname;
    private final String password;
    private final Handler handler;

    public UpYunUtilClass(String nickname, String password, String fileName, Context context, Handler handler) {
        this.nickname = nickname;
        this.password = password;
        this.handler = handler;
    }

    /** Starts the upload; the answer reaches the handler later. */
    public void execute() {
        String base = System.getProperty("cyrotec.server", "http://m.shop.example");
        RequestParams params = new RequestParams(base + "/api/upload");
        params.setMultipart(true);
        params.addBodyParameter("path", savePath);
        if (isregister) {
            params.addBodyParameter("register", "true");
            params.addBodyParameter("nickname", nickname);
            params.addBodyParameter("password", password);
        }
        params.addBodyParameter("file", new File(localFilePath));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer("200", result, null);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException he = (HttpException) ex;
                    answer(String.valueOf(he.getCode()), he.getResult(), he.getMessage());
                } else {
                    answer("0", null, String.valueOf(ex.getMessage() != null ? ex.getMessage() : ex));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                answer("0", null, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** body: the server's JSON answer, if any; fallbackMsg: used when the answer has no "msg". */
    private void answer(String status, String body, String fallbackMsg) {
        Bundle data = new Bundle();
        String msg = fallbackMsg;
        JSONObject json = null;
        if (body != null) {
            try {
                json = new JSONObject(body);
            } catch (Exception e) {
                json = null;
            }
        }
        if (json != null) {
            status = json.optString("status", status);
            msg = json.optString("msg", msg);
            Object user = json.opt("user");
            if (user != null && user != JSONObject.NULL) {
                data.putString("user", user.toString());
            }
        }
        data.putString("status", status);
        data.putString("msg", msg != null ? msg : "");
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }
}
