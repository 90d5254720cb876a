/*
 * Runs SQL through the company's web service and keeps the rows it returns. Each call wraps the
 * action name, the SQL and every stored parameter in one JSON object and POSTs it through Send.
 * Send parses the reply into dateArray, and the public methods turn that array into a Result.
 * dateArray is emptied at the start of each call, so after an error it holds nothing rather than
 * the previous rows. Parameters are kept for the object's whole life, so one object can run
 * several statements with the same bindings.
 */
package com.example.apologize.excetekcall.Base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the company's SQL web service. Each @name in the SQL is bound on the server to the
 * parameter of that name; parameters stay for every later call of the same object.
 */
public class DBSearch {
    /**
     * fund: a get returned at least one row; modified: an update counted rows or an append
     * reported success; nodata: the request worked but found or changed nothing; error: the
     * connection, the HTTP status or the parsing failed.
     */
    public enum Result { fund, modified, nodata, error }

    //查詢結果
    public JSONArray dateArray = new JSONArray();
    /**
     * Nothing here removes entries, and putting a name again replaces its value because this is a
     * HashMap.
     */
    HashMap<String, String> parameters = new HashMap<String, String>();

    public void PutParameter(String name, String value) {
        parameters.put(name, value);
    }

    //查詢
    public Result SearchForGet(String sql) {
        if (!Send("get", sql)) return Result.error;
        // A reply of [] gives nodata, and [{"id":"1"}] gives fund.
        return dateArray.length() > 0 ? Result.fund : Result.nodata;
    }

    //更新、新增、刪除
    public Result Update(String sql) {
        if (!Send("update", sql)) return Result.error;
        // optJSONObject gives null for an empty array or a non-object first element, and optInt
        // gives 0 when "count" is missing, so [{"count":2}] is modified while [], [{"count":0}]
        // and [{}] are nodata.
        JSONObject first = dateArray.optJSONObject(0);
        return first != null && first.optInt("count") > 0 ? Result.modified : Result.nodata;
    }

    //新增檢修單 dateArray[0] = {"result": true, "saveid": 新的Call_ID}
    public Result AppendCall(String sql) {
        if (!Send("append", sql)) return Result.error;
        JSONObject first = dateArray.optJSONObject(0);
        // optBoolean is false when "result" is missing, so only an explicit true counts as a saved
        // call.
        return first != null && first.optBoolean("result") ? Result.modified : Result.nodata;
    }

    //產品種類
    public Result GetPorductClass() {
        return SearchForGet("select PClass_ID id,PClass_Name name,PClass_Name_EN name_en,PClass_Sort sort,PClass_UpID pid,PClass_Code code" +
                " from web_productclass where PClass_Open=1 order by PClass_Sort");
    }

    boolean Send(String action, String sql) {
        // Emptied before anything can fail, so every false return leaves an empty array behind.
        dateArray = new JSONArray();
        try {
            JSONObject request = new JSONObject();
            request.put("action", action);
            request.put("sql", sql);
            JSONObject params = new JSONObject();
            // Every stored parameter is sent, including ones this SQL never names.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            request.put("params", params);

            HttpURLConnection conn = (HttpURLConnection) new URL(Common.DBSearch_Path).openConnection();
            // Connecting and reading may each take 10 seconds; a timeout throws and ends in the
            // catch below as false.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is a failure, and its body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body has to be a JSON array; a JSON object or plain text throws JSONException,
            // and the catch turns that into false.
            dateArray = new JSONArray(body.toString("UTF-8"));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
