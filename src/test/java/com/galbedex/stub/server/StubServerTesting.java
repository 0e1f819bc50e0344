package com.galbedex.stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.net.retrofit.RetrofitManager;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/** Starts the stub server in-process, points the app's server setting at it, and waits for answers. */
public final class StubServerTesting {

    private static final long TIMEOUT_MS = 30000;

    private StubServerTesting() {
    }

    /** A fresh server; NetConfig.GET_URL_NEW and RetrofitManager's base address point at it. */
    public static SmStubServer startAndPointApp() throws IOException {
        SmStubServer server = SmStubServer.startInProcess();
        System.setProperty("sm.server.url", server.getBaseUrl());
        NetConfig.GET_URL_NEW = server.getBaseUrl();
        RetrofitManager.init(server.getBaseUrl());
        return server;
    }

    /** The user of that device, logged in through the app's request layer (PostModelImpl.loginOne). */
    public static UserSystem login(String device) throws Exception {
        Result<String> r = new Result<>();
        HttpManager.getPostModelImpl().loginOne(device, r);
        return GsonSingleton.getInstance().fromJson(r.await().value, UserSystem.class);
    }

    /** The server's answers to path (any doAction) wait, for the requests held picks, until release opens. */
    public static void holdBack(SmStubServer server, String path, Predicate<StubRequest> held, CountDownLatch release) {
        SmStubServer.Route route = server.find(path, null);
        server.route(path, null, request -> {
            try {
                if (held.test(request)) release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return route.handle(request);
        });
    }

    /** Opens release ms milliseconds from now, on a thread of its own. */
    public static void openAfter(CountDownLatch release, long ms) {
        new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ignored) {
            }
            release.countDown();
        }).start();
    }

    /** The next request to path (any doAction) waits until release opens and is then answered with reply; the ones after it get the path's own answers. */
    public static void failNext(SmStubServer server, String path, StubReply reply, CountDownLatch release) {
        SmStubServer.Route route = server.find(path, null);
        AtomicBoolean failed = new AtomicBoolean();
        server.route(path, null, request -> {
            if (failed.getAndSet(true)) {
                return route.handle(request);
            }
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return reply;
        });
    }

    /** Gold on uid's account, as a payment leaves it: only tests mark anything paid. */
    public static void giveGold(SmStubServer server, long uid, int gold) {
        server.accounts().user(uid).userPoints += gold;
        server.accounts().user(uid).totalPoints += gold;
    }

    /** Contrast ratio (WCAG) of a word's colour on its ground: 1 (none) to 21 (black on white). */
    public static double contrast(int word, int ground) {
        double lw = luminance(word);
        double lg = luminance(ground);
        return (Math.max(lw, lg) + 0.05) / (Math.min(lw, lg) + 0.05);
    }

    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = ((color >> (16 - 8 * i)) & 0xff) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /**
     * Runs the main looper (where the app's callbacks land), its clock moving on with the time
     * waited so that delayed posts run, until done says so.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within " + TIMEOUT_MS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    /** Keeps the one answer (or error) a request ends with. */
    public static class Result<T> extends SimpleSubscriber<T> {
        public volatile T value;
        public volatile Throwable error;
        private volatile boolean done;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        public Result<T> await() throws Exception {
            idleUntil(() -> done);
            return this;
        }
    }
}
