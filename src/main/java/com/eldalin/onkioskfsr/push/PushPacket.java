/*
 * One push message, which Gson maps to and from a single JSON line with a string header map and an
 * optional string content.
 */
package com.eldalin.onkioskfsr.push;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送协议报文：TCP、UTF-8，每行一个 JSON 对象，以 \n 结尾：
 * {"headers":{"buss":"<业务/推送接口路径>","shopID":"..","deviceID":".."},"content":"<字符串，可缺省>"}
 */
public class PushPacket {

    private Map<String, String> headers = new HashMap<>();

    private String content;

    public PushPacket() {
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * This is null-safe in case parsing leaves headers null. A name that is absent also yields
     * null.
     */
    public String getHeader(String name) {
        return headers == null ? null : headers.get(name);
    }

    public String getContent() {
        return content;
    }

    /**
     * 序列化为一行（含结尾的 \n）
     */
    public String toLine() {
        // Gson omits null fields by default, so a packet without content has no content key. A new
        // Gson instance is built on each call.
        return new Gson().toJson(this) + "\n";
    }

    /**
     * 解析一行报文
     */
    public static PushPacket parse(String line) {
        return new Gson().fromJson(line, PushPacket.class);
    }
}
