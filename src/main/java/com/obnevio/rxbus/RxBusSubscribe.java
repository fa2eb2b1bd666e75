package com.obnevio.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object registered with {@link RxBus} that receives the posted events of
 * its one parameter's type. A sticky subscriber also gets the last sticky event of that type when
 * it registers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxBusSubscribe {
    boolean sticky() default false;
}
