/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): tells the kit's message list which content
 * type a message provider draws and how its row is laid out.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Portraits beside the row. */
    boolean showPortrait() default true;

    /** The row sits in the middle, with no portrait and no name. */
    boolean centerInHorizontal() default false;

    /** A progress spinner while the message is being sent. */
    boolean showProgress() default true;

    /** Conversation-list summaries start with the sender's name. */
    boolean showSummaryWithName() default true;
}
