/*
 * Sends a chat prompt with its history as JSON in a POST request, reads the streamed reply line by
 * line on a background thread, and forwards each piece to the uni-app front end through the
 * callback stored on CustomApplcation. readChatInfo builds the body and starts the thread, then
 * returns at once, so every result arrives later through jsDataCallBack. The front end gets one
 * {"type":"success"} message followed by one "txt" message per piece. It gets a {"type":"error"}
 * message instead on a failed status, and also after an I/O or JSON failure. While no callback is
 * registered, every message is dropped.
 */
package com.lannevio.uniapp.common.utils;

import com.lannevio.uniapp.applcation.CustomApplcation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadLongLinkFromNetWork {
    //从网络读取流
    public static  void  readChatInfo (JSONObject  info){
        // 1. 构建请求体
        JSONObject requestJson = new JSONObject();
        try {
            // 2. 添加prompt
            requestJson.put("prompt", info.optString("prompt"));

            // 3. 构建history数组
            JSONArray historyArray = new JSONArray();
            // getJSONArray throws when "history" is missing or is not an array; the catch below
            // then leaves only the prompt in the body, and the request is still sent.
            JSONArray  history = info.getJSONArray("history");
            for (int i=0;i<history.length();i++){
                JSONObject  item = history.getJSONObject(i);
                // Only sender, type and message are copied, and optString turns a missing field
                // into an empty string, so each history entry always carries all three keys.
                JSONObject historyItem = new JSONObject()
                        .put("sender", item.optString("sender"))
                        .put("type", item.optString("type"))
                        .put("message", item.optString("message"));
                historyArray.put(historyItem);
            }

            requestJson.put("history", historyArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is serialised here, before the thread starts, so later changes to info have no
        // effect on the request.
        String json = requestJson.toString();
        // A new client is built on each call. The one-day read timeout keeps OkHttp from aborting
        // the long-lived streamed reply between slow chunks, while connecting still fails after 30
        // seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // 连接超时
                .readTimeout(1, TimeUnit.DAYS)     // 读取超时（1天）
                .build();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json
        );
        // 创建子线程
        Thread thread = new Thread(() -> { // 使用Lambda表达式简化Runnable写法
            Request request = new Request.Builder()
                    .url("https://chat.service-host.example/wssocket/chatbot/chat")
                    .post(requestBody)
                    .build();

            // execute blocks only this worker thread; try-with-resources closes the response, and
            // the stream with it, once reading ends or an exception leaves the block.
            try (Response response = client.newCall(request).execute()) {
                // 检查响应是否成功
                if (response.isSuccessful() && response.body() != null) {
                    LogerHelp.i("请求成功========");
                    BufferedReader reader= null;
                    try{
                        LogerHelp.i("444");
                        reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        LogerHelp.i("5555======");
                    }catch (Exception e){
                        LogerHelp.i("===InputStreamReader异常捕获=="+e.getMessage());
                    }
                    LogerHelp.i("=============发送请求成功=======");
                    // Success is reported before the first line is read, so the front end can
                    // receive success and some text and then still get an error if reading fails
                    // later.
                    jsDataCallBack(new JSONObject().put("type","success"));
                    String line;
                    int index = 1;
                    while ((line = reader.readLine()) != null) {
                        LogerHelp.i("===="+"第"+index+"页====");
                        LogerHelp.i("==解密后==");
                        // Each line is cut at every pair of adjacent double quotes and each piece
                        // is sent on its own. For example, the line a""b yields "a" and "b", and
                        // a""c"" yields "a" and "c" because split drops trailing empty pieces. An
                        // empty line yields one empty piece.
                        String[] values = line.split("\"\"");
                        for (String data:values) {
                            JSONObject txtJson = new JSONObject();
                            txtJson.put("txt",data);
                            //返回给uniapp前端
                            jsDataCallBack(txtJson);
                        }
                        index++;
                    }
                } else {
                    LogerHelp.i("异常3===================Request failed with code: " + response.code() );
                    // A non-2xx status or a missing body ends here without reading anything.
                    jsDataCallBack(new JSONObject().put("type","error"));
                }
            } catch (IOException e) {
                // Covers connection failures as well as read errors in the middle of the stream.
                LogerHelp.i("异常1=============="+e.getMessage() );
                try {
                    jsDataCallBack(new JSONObject().put("type","error"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            } catch (JSONException e) {
                // The only JSON calls inside the thread are the put calls that build callback
                // messages, because the request body was finished before the thread started.
                LogerHelp.i("异常2====================="+e.getMessage() );
                try {
                    jsDataCallBack(new JSONObject().put("type","error"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Wraps the payload as {"info": data}, or sends an empty object when data is null.
     * invokeAndKeepAlive is used so the same callback carries every message of one stream. It runs
     * on whatever thread calls it, which for readChatInfo is the worker thread.
     */
    public  static  void  jsDataCallBack(JSONObject data){
        // The callback field is read again on each call, so a callback that is set or cleared
        // during streaming applies from the next message on.
        if (CustomApplcation.getInstance().dcUniMPJSCallback != null) {
            JSONObject ret = new JSONObject();
            try {
                if(data!=null){
                    ret.put("info", data);
                }
                CustomApplcation.getInstance().dcUniMPJSCallback.invokeAndKeepAlive(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
