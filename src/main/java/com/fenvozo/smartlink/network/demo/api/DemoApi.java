/*
 * Serves canned JSON for a mock API. A raw resource is read, its <key> placeholders inside quoted
 * strings are replaced with same-named string resources, and Gson parses the result into a cached
 * object of type T. initialize fills that cache once until reset clears it. serializeCache,
 * clearObject, decodeJson and decodeText read, drop or replace the cache, and matchesPath tests a
 * URL against the path patterns given at construction.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;
import android.net.Uri;

import strings.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 通用模拟API
 * 这个类用来模拟服务端返回的Json数据，它依赖于种子资源文件（seedRes）。
 * 资源中形如 &lt;key&gt; 的占位符会被替换为同名的字符串资源。
 *
 * @param <T>模拟有效负载类型
 */
public class DemoApi<T> {
    /**
     * Matches a whole quoted JSON string containing <name>, where the name is letters and
     * underscores, and captures that name as group 1. Because the leading part is greedy, only the
     * last placeholder in a string is captured; for "Hi <first> <last>" group 1 is last.
     */
    private static final String RESOURCE_KEY_PATTERN = "\"[^\"]*<([a-zA-Z_]+)>[^\"]*\"";
    /**
     * Holds regular expressions rather than literal paths, and a HashSet gives no fixed testing
     * order.
     */
    private final Set<String> paths = new HashSet<>();
    public final Class<T> objectClass;
    public final Context context;
    /**
     * 验证当前资源路径
     *
     * @param url资源的路径
     * @return如果资源路径有效则返回true
     */
    public boolean matchesPath(final String url) {
        final String path = Uri.parse(url).getPath();
        for (String pattern : paths) {
            if (path.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    public int seedRes;
    public T objectCache;
    /**
     * Guards initialize so the seed resource is parsed only once per construction or reset.
     */
    private boolean init = false;

    /**
     * @param seedRes 用于创建种子对象的资源
     */
    public DemoApi(final int seedRes,
                   final Context context,
                   final Class<T> clazz,
                   final String... paths) {
        this.objectClass = clazz;
        for (String path : paths) {
            this.paths.add(path);
        }
        this.context = context;
        this.seedRes = seedRes;
    }

    /**
     * Returns true only when this call loaded the cache; a repeat call returns false and leaves
     * the cache alone.
     */
    public boolean initialize() {
        if (init) {
            return false;
        }
        init = true;
        objectCache = (T) loadResource(seedRes, context, this.objectClass);
        return true;
    }
    public void reset() {
        objectCache = null;
        init=false;
    }

    /**
     * 将对象序列化为JSON字符串。
     *
     * @param data 要序列化的对象
     * @return JSON字符串，对象为null时返回空字符串
     */
    public final String serialize(final Object data) {
        // A null object gives an empty string instead of Gson's "null".
        String json = "";
        if (data != null) {
            Gson builder = new Gson();
            json = builder.toJson(data);
        }
        return json;
    }

    /**
     * 序列化缓存对象
     *
     * @param params参数是未使用的
     * @return缓存对象的json字符串
     */
    public String serializeCache(final String params) {
        return this.serialize(objectCache);
    }

    /**
     * 清除缓存对象
     *
     * @param params参数是未使用的
     * @return空字符串
     */
    public String clearObject(final String params) {
        objectCache = null;
        return "";
    }

    /**
     * 创建JSON转换器
     */
    public GsonBuilder createConverter() {
        // Gives subclasses a hook for parsing; parseObject builds a fresh Gson from it on every
        // call, while serialize always uses a default Gson.
        return new GsonBuilder();
    }

    public final <V> V parseObject(final String response, final Class<V> clazz) {
        GsonBuilder jsonMapper = createConverter();
        return jsonMapper.create().fromJson(response, clazz);
    }

    /**
     * 从原始json数据构造对象
     *
     * @param uri 资源标识符（未使用）
     * @param json用作构造对象的参考
     * @return Marshalled的json对象，在错误条件下为空字符串
     */
    public String decodeJson(final String uri, final String json) {
        String serialized = "";
        try {
            // Replaces the cache even when the JSON differs from the seed. Gson syntax errors are
            // not caught and reach the caller.
            objectCache = (T) parseObject(json, objectClass);
            serialized = serialize(objectCache);
        } catch (ClassCastException e) {
            // 类型转换错误
        }
        return serialized;
    }

    /**
     * 解析原始文本数据，并构造相应的对象。
     *
     * @param uri     资源标识符（未使用）
     * @param content用作构造对象的参考
     * @return Marshalled json对象，在错误条件下为空字符串
     */
    public String decodeText(final String uri, final String content) {
        String serialized = "";
        try {
            // Does the same as decodeJson: the text is parsed as JSON.
            objectCache = (T) parseObject(content, objectClass);
            serialized = serialize(objectCache);
        } catch (ClassCastException e) {
            // 类型转换错误
        }
        return serialized;
    }

    /**
     * 加载用作构建对象的原始json资源
     *
     * @param resid     原始资源id
     * @param context   用于打开原始资源
     * @param userClass 要构造的对象类型
     * @return 构造的对象
     */
    public final Object loadResource(final int resid, Context context, final Class userClass) {
        String jsonData;
        StringBuilder wordBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resid);
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // Lines are joined without separators, so a line break inside a JSON string is lost.
            while ((line = br.readLine()) != null) {
                wordBuilder.append(line);
            }
        } catch (Exception ex) {
            // 读取失败时使用已读取的内容
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ignore) {
            }
        }
        jsonData = wordBuilder.toString();
        // 开始执行资源查找和替换
        Pattern pattern = Pattern.compile(RESOURCE_KEY_PATTERN);
        Matcher matcher = pattern.matcher(jsonData);
        // Each match replaces every copy of its placeholder across the whole text. Later matches
        // still scan the original text, so a repeated key is looked up again but finds nothing
        // left to replace.
        while (matcher.find()) {
            String key = matcher.group(1);
            int resource = this.context.getResources().getIdentifier(key, "string", this.context.getPackageName());
            // getIdentifier returns 0 for an unknown name, which leaves that placeholder
            // untouched.
            if (resource > 0) {
                String value = this.context.getString(resource);
                jsonData = jsonData.replace(StringUtils.concat("<", key, ">"), value);
            }
        }
        // Parses into userClass, which need not be T.
        return parseObject(jsonData, userClass);
    }
}
