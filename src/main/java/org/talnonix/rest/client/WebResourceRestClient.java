/*
 * Interceptor binding for types and methods, inherited by subclasses; CDI interceptors bound to it
 * wrap calls on beans marked with it.
 */
package org.talnonix.rest.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

@Inherited
@InterceptorBinding
@Target({ ElementType.TYPE, ElementType.METHOD }) @Retention(RetentionPolicy.RUNTIME)
public @interface WebResourceRestClient {

}
