/*
 * Builds and parses a Gson JSON envelope of code, data and msg. Each static factory fills a fresh
 * BaseResult and returns it as a JSON string, with code 0000 for success and 1001 for errors.
 * parseJson turns such text back into an object. List responses wrap the payload in a map under
 * the key list, optionally with paging fields.
 */
package com.syvenor.bean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BaseResult {

    public static final String SUCCESS_CODE = "0000";

    public static final String ERROR_CODE = "1001";



    private String code;

    /**
     * Declared as Object, so after parseJson any nested JSON objects, arrays and numbers come back
     * as Gson's generic maps, lists and doubles rather than the caller's own types.
     */
    private Object data;

    private String msg;

    public BaseResult(String code, Object data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    private static Map<String, Object> getListData(Object data) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("list", data);
        return hashMap;
    }

    public static String successList(Object data) {
        BaseResult baseResult = new BaseResult();
        baseResult.setCode(SUCCESS_CODE);
        baseResult.setData(getListData(data));
        baseResult.setMsg("success");
        return new Gson().toJson(baseResult);
    }

    private static Map<String, Object> getListData(Object data, int cur_page, int page_size, int total) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("list", data);
        hashMap.put("cur_page", cur_page);
        // Rounds up: total 25 with page_size 10 gives 2 + 1 = 3, total 20 gives 2, and total 0
        // gives 0. A page_size of 0 throws ArithmeticException from the integer division.
        hashMap.put("last_page", total / page_size + (total % page_size == 0 ? 0 : 1));
        hashMap.put("page_size", page_size);
        hashMap.put("total", total);
        return hashMap;
    }

    /**
     * cur_val and limit are written under the keys cur_page and page_size.
     */
    public static String successList(Object data, int cur_val, int limit, int total) {
        BaseResult baseResult = new BaseResult();
        baseResult.setCode(SUCCESS_CODE);
        baseResult.setData(getListData(data, cur_val, limit, total));
        baseResult.setMsg("success");
        return new Gson().toJson(baseResult);
    }

    public BaseResult() {
    }

    /**
     * data stays null, and Gson drops null fields by default, so the JSON carries only code and
     * msg.
     */
    public static String errorResult(String msg) {
        BaseResult baseResult = new BaseResult();
        baseResult.setCode(ERROR_CODE);
        baseResult.setMsg(msg);
        return new Gson().toJson(baseResult);
    }

    /**
     * Returns null when Gson rejects the text; the stack trace is printed and nothing is thrown to
     * the caller.
     */
    public static BaseResult parseJson(String json) {
        BaseResult baseResult = null;
        try {
            Gson gson = new Gson();
            baseResult = gson.fromJson(json, BaseResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseResult;
    }

    /**
     * Uses the success code together with a caller-chosen msg in place of the word success.
     */
    public static String successError(Object data, String errorMsg) {
        BaseResult baseResult = new BaseResult();
        baseResult.setCode(SUCCESS_CODE);
        baseResult.setData(data);
        baseResult.setMsg(errorMsg);
        return new Gson().toJson(baseResult);
    }

    public static String successResult(Object data) {
        BaseResult baseResult = new BaseResult();
        baseResult.setCode(SUCCESS_CODE);
        baseResult.setData(data);
        baseResult.setMsg("success");
        return new Gson().toJson(baseResult);
    }


    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
