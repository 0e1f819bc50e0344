/*
 * Wires this module's question, test and horoscope screens into the app router and hands out a
 * shared horoscope repository. The first call to init with a non-null context stores the
 * application context and registers the route table, and later calls do nothing. getService keeps
 * the repository only through a weak reference. It builds a new HoroscopeRepositoryImpl when none
 * exists yet or the previous one has been collected, so callers should hold the returned object
 * for as long as they use it.
 */
package com.galbedex.sm.module.quesnews;

import android.annotation.SuppressLint;
import android.content.Context;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.sm.module.quesnews.horoscope.HoroscopeRepository;
import com.galbedex.sm.module.quesnews.horoscope.HoroscopeRepositoryImpl;
import com.galbedex.sm.module.quesnews.ques.QuesAndInformationReplyActivity;
import com.galbedex.sm.module.quesnews.ques.QuesAskActivity;
import com.galbedex.sm.module.quesnews.ques.QuesAskTypeSelectActivity;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;
import com.galbedex.sm.module.quesnews.ques.UserQuesActivity;
import com.galbedex.sm.module.quesnews.test.CommentFreeTestInputActivity;
import com.galbedex.sm.module.quesnews.test.CommentFreeTestResultActivity;
import com.galbedex.sm.module.quesnews.test.CommentTestMoreActivity;
import com.galbedex.sm.module.quesnews.test.FunTestDetailActivity;
import com.galbedex.sm.module.quesnews.test.HoroscopeFriendsActivity;
import com.galbedex.sm.module.quesnews.test.HoroscopeMixHistoryActivity;
import com.galbedex.sm.module.quesnews.test.HoroscopeMixInfoEditActivity;
import com.galbedex.sm.module.quesnews.test.HoroscopeRecodeActivity;
import com.galbedex.sm.module.quesnews.test.PayTestHistoryActivity;
import com.galbedex.sm.module.quesnews.test.PayTestInputActivity;
import com.galbedex.sm.module.quesnews.test.PayTestResultActivity;
import com.galbedex.sm.module.quesnews.test.RingDetailActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public class QuesNewsRouter {
	/**
	 * Holds the application context rather than the caller's context, which is why the
	 * static-field lint warning is suppressed. Its being non-null also marks that the routes are
	 * already registered.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	/**
	 * The reference is weak, so the repository can be garbage collected once no caller holds it,
	 * and getService then rebuilds it on demand.
	 */
	private static WeakReference<HoroscopeRepository> serviceRef;

	public static void init(Context context) {
		// A null context is ignored and leaves the module uninitialized, so a later call with a
		// real context can still register the routes.
		if (context == null) {
			return;
		}
		// Only the first call with a context stores it and registers the routes; every later call
		// skips registration.
		if (appContext == null) {
			appContext = context.getApplicationContext();
			registerRoutes();
		}
	}

	private static void registerRoutes() {
		// Each ActivityRouterConfig key maps a route name to the activity class launched for it.
		// If the same key were put twice, Map.put would keep only the last class.
		Router.handleRouteTable(new RouteTable() {
			@Override
			public void handle(Map<String, Class<?>> table) {
				table.put(ActivityRouterConfig.ACTIVITY_REPLY, QuesAndInformationReplyActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QUES_ASK_TYPE, QuesAskTypeSelectActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QUES_ASK, QuesAskActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QUES_DETAIL, QuestionDetailActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QUES_LIST, UserQuesActivity.class);

				//免费测试
				table.put(ActivityRouterConfig.ACTIVITY_TEST_FREE_INPUT, CommentFreeTestInputActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_TEST_FREE_RESULT, CommentFreeTestResultActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_TEST_FREE_MORE, CommentTestMoreActivity.class);

				//付费测试
				table.put(ActivityRouterConfig.ACTIVITY_TEST_DETAIL, FunTestDetailActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_TEST_PAY_INPUT, PayTestInputActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_TEST_PAY_RESULT, PayTestResultActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_TEST_PAY_HISTORY, PayTestHistoryActivity.class);
				//铃声试听
				table.put(ActivityRouterConfig.ACTIVITY_TEST_RING_DETAIL, RingDetailActivity.class);

				//混搭测试
				table.put(ActivityRouterConfig.ACTIVITY_QNT_HOROSCOPE_EDIT, HoroscopeMixInfoEditActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QNT_HOROSCOPE_RECODE, HoroscopeRecodeActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QNT_HOROSCOPE_FRIEND, HoroscopeFriendsActivity.class);
				table.put(ActivityRouterConfig.ACTIVITY_QNT_HOROSCOPE_HISTORY, HoroscopeMixHistoryActivity.class);
			}
		});
	}

	public static HoroscopeRepository getService() {
		// The first check takes no lock; get() returns null once the referent has been cleared.
		HoroscopeRepository service = serviceRef == null ? null : serviceRef.get();
		if (service == null) {
			synchronized (QuesNewsRouter.class) {
				// This re-reads the reference under the class lock, so two threads that both
				// passed the first check build only one repository.
				service = serviceRef == null ? null : serviceRef.get();
				if (service == null) {
					HoroscopeRepositoryImpl repository = new HoroscopeRepositoryImpl();//指定impl
					serviceRef = new WeakReference<HoroscopeRepository>(repository);
					// The local strong reference keeps the new repository reachable until it is
					// returned, which the weak field alone would not do.
					service = repository;
				}
			}
		}
		return service;
	}
}
