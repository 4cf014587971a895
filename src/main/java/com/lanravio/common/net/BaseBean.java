package com.lanravio.common.net;

/**
 * The envelope of every server response: {@code code} 0 means success, otherwise {@code msg}
 * tells why. Filled by Gson.
 */
public class BaseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
