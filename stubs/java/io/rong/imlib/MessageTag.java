/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): names a message content type and says how
 * the client keeps it. flag: NONE is not stored, ISPERSISTED is stored, ISCOUNTED is stored and
 * counted as unread, STATUS is a passing state that is never stored.
 */
package io.rong.imlib;

import io.rong.message.MessageHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MessageTag {

    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;
    int STATUS = 16;

    String value();

    int flag() default ISCOUNTED;

    Class<? extends MessageHandler> messageHandler() default MessageHandler.class;
}
