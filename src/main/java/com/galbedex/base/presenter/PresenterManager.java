/*
 * Lazily creates one shared manager that hands out presenters from two small pools, one for
 * BasePresenter and one for BaseListPresenter, each capped at ten instances. A lookup by class
 * reuses a pooled instance whose class name matches and moves it to the front. Otherwise it
 * creates one reflectively through its no-argument constructor and puts it at the front, evicting
 * the last entry when the pool is full, so the least recently requested instance drops out first.
 */
package com.galbedex.base.presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter管理类
 */
public class PresenterManager {
    private static PresenterManager manager;

    private PresenterPool<BasePresenter> pool = new PresenterPool<>();
    private PresenterPool<BaseListPresenter> listPool = new PresenterPool<>();

    private PresenterManager() {
    }

    public static PresenterManager getInstance() {
        if (manager == null) {
            synchronized (PresenterManager.class) {
                if (manager == null)
                    manager = new PresenterManager();
            }
        }
        return manager;
    }

    public BasePresenter getPresenter(Class c) {
        return pool.getPresenter(c);
    }

    public BaseListPresenter getListPresenter(Class c) {
        return listPool.getPresenter(c);
    }


    private class PresenterPool<T> {
        private static final int MAX_COUNT = 10;
        private List<T> presenters = new ArrayList<>();

        //保持总数不要溢出
        public void put(T t) {
            if (presenters.size() >= MAX_COUNT)
                presenters.remove(presenters.size() - 1);
            presenters.add(0, t);
        }

        synchronized public T getPresenter(Class c) {
            //命中的元素移到池的最前面
            for (T p : presenters) {
                if (p.getClass().getName().equals(c.getName())) {
                    presenters.remove(p);
                    presenters.add(0, p);
                    return p;
                }
            }
            Object o = null;
            try {
                // Exceptions are only printed, so a failed instantiation returns null and nothing
                // is added to the pool.
                o = Class.forName(c.getName()).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (o != null)
                put((T) o);
            return (T) o;
        }
    }

}
