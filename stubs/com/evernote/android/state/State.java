// Stand-in for the vendor's state saving library: marks a field that is saved into and restored
// from the instance-state Bundle by the class's $$StateSaver.
package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
