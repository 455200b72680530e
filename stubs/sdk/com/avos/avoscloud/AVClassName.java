// Stand-in for the LeanCloud AVOS SDK: names the stored class of an AVObject subclass; not the real SDK.
package com.avos.avoscloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class name under which instances of the annotated AVObject subclass are stored and queried.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVClassName {
    String value();
}
