/*
 * Hands out one lazily created implementation per network interface, cached in a single static
 * map, so every call to a getter after the first returns the same object. Each getter looks up its
 * own key; on a miss it builds the concrete class, stores it under that key and returns it, and on
 * a hit it casts the stored object back to the interface type. The keys must stay distinct, since
 * a shared key would hand one getter an object of another getter's type and its cast would fail.
 */
package com.galbedex.base.model.net;

import android.support.v4.util.ArrayMap;

import com.galbedex.base.model.net.impl.GetMode;
import com.galbedex.base.model.net.impl.GetModelImpl;
import com.galbedex.base.model.net.impl.MyFavoriteManager;
import com.galbedex.base.model.net.impl.PostModel;
import com.galbedex.base.model.net.impl.PostModelImpl;
import com.galbedex.base.model.net.impl.PostObject;
import com.galbedex.base.model.net.impl.StarsignTarotManager;
import com.galbedex.base.model.net.impl.TestUserManager;
import com.galbedex.base.model.net.model.MyFavoriteManagerImpl;
import com.galbedex.base.model.net.model.PostObjectUtil;
import com.galbedex.base.model.net.model.StarsignTarotManagerImpl;
import com.galbedex.base.model.net.model.TestUserManagerImpl;

import java.util.Map;

/**
 * HTTP类管理类，单例模式
 * 
 * 
 */
public class HttpManager {
    /**
     * Raw-typed store shared by every getter, so each getter casts what it reads back to its own
     * interface type.
     */
    private static final Map INSTANCES = new ArrayMap();

    /**
     * Key for the GetMode implementation; it differs from the method name's spelling, and lookup
     * and store must both use this constant.
     */
    private static final String GET_MODEL_KEY = "getModeImpl";

    public static GetMode getGetModeImpl() {
        Object obj = INSTANCES.get(GET_MODEL_KEY);
        if (obj == null) {
            GetModelImpl impl = new GetModelImpl();
            INSTANCES.put(GET_MODEL_KEY, impl);
            return impl;
        } else {
            return (GetMode) obj;
        }
    }

    /**
     * 接口方法实现
     */
    private static final String POST_OBJECT_KEY = "PostObject";

    public static PostObject getPostObject() {
        Object obj = INSTANCES.get(POST_OBJECT_KEY);
        if (obj == null) {
            PostObjectUtil impl = new PostObjectUtil();
            INSTANCES.put(POST_OBJECT_KEY, impl);
            return impl;
        } else {
            return (PostObject) obj;
        }
    }

    public static PostModel getPostModelImpl() {
        // The key here is the interface's simple name, "PostModel", rather than a constant; lookup
        // and store must use the same expression or a new instance is built on every call.
        Object obj = INSTANCES.get(PostModel.class.getSimpleName());
        if (obj == null) {
            PostModelImpl impl = new PostModelImpl();
            INSTANCES.put(PostModel.class.getSimpleName(), impl);
            return impl;
        } else {
            return (PostModel) obj;
        }
    }

    /**
     * 扩展接口
     */

    public static final String STARSIGNTAROTMANAGER = "StarsignTarotManager";

    /**
     * Same lookup-or-create pattern, keyed by the public constant above, which other code can also
     * read.
     */
    public static StarsignTarotManager getStarsignTarotManager() {
        Object obj = INSTANCES.get(STARSIGNTAROTMANAGER);
        if (obj == null) {
            StarsignTarotManagerImpl impl = new StarsignTarotManagerImpl();
            INSTANCES.put(STARSIGNTAROTMANAGER, impl);
            return impl;
        } else {
            return (StarsignTarotManager) obj;
        }
    }

    public static final String MYFAVORITEMANAGER = "MyFavoriteManager";

    public static MyFavoriteManager getMyFavoriteManager() {
        Object obj = INSTANCES.get(MYFAVORITEMANAGER);

        if (obj == null) {
            MyFavoriteManagerImpl impl = new MyFavoriteManagerImpl();
            INSTANCES.put(MYFAVORITEMANAGER, impl);
            return impl;
        } else {
            return (MyFavoriteManager) obj;
        }
    }

    public static final String TESTUSERMANAGER = "TestUserManager";

    public static TestUserManager getTestUserManager() {
        Object obj = INSTANCES.get(TESTUSERMANAGER);

        if (obj == null) {
            TestUserManagerImpl impl = new TestUserManagerImpl();
            INSTANCES.put(TESTUSERMANAGER, impl);
            return impl;
        } else {
            return (TestUserManager) obj;
        }
    }
}
