// Stand-in for android-task (net.vrallev.android.task): marks the method of an activity or
// fragment that receives a task's result on the main thread.
package net.vrallev.android.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated method takes one parameter, the task's result. A task started with an annotation
 * id is delivered only to the method with that id; the default id is the empty string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskResult {
    String id() default "";
}
