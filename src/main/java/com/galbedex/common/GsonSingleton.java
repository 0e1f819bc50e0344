/*
 * Creates one Gson lazily with double-checked locking; the volatile field makes the fully built
 * instance visible to every thread.
 */
package com.galbedex.common;

import com.google.gson.Gson;

/**
 * 全应用共用的一个 Gson。Gson 是线程安全的，解析和序列化都用它。
 */
public class GsonSingleton {

    private static volatile Gson instance;

    private GsonSingleton() {
    }

    public static Gson getInstance() {
        if (instance == null) {
            synchronized (GsonSingleton.class) {
                if (instance == null) {
                    instance = new Gson();
                }
            }
        }
        return instance;
    }
}
