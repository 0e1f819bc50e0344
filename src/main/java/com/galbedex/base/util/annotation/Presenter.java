package com.galbedex.base.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明页面（Activity/Fragment）使用的 Presenter 类，如 {@code @Presenter(HomePresenter.class)}。
 * Kept at run time so the page base classes can read it and take the instance from
 * PresenterManager (getPresenter, or getListPresenter for list presenters).
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presenter {
    Class<?> value();
}
