package com.obritor.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds the annotated method, m(View) or m(), as the click listener of every view id given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
	/**
	 * One method can serve several views; ids missing from the layout are skipped.
	 */
	int[] value();
}
