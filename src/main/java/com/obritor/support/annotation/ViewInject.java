package com.obritor.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: the layout to inflate. On a view field: the view id, with optional click (method
 * name taking (View) or nothing) and itemClick (method taking (AdapterView, View, int, long)).
 * On a bean field: the view the value is written to by ViewFillterEnhance.fillView, formatted by
 * format when given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface ViewInject {
	// For a class this is a layout resource id, for a field a view id.
	int value();

	// Empty means no click handler. The method is named as a string, so renaming it without
	// updating this value unbinds the click.
	String click() default "";

	String itemClick() default "";

	// Empty means the value is written without formatting.
	String format() default "";
}
