/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): a module that adds plug-ins to the input
 * extension of a conversation.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {

    /**
     * The plug-ins for a conversation of this type, in the order the extension shows them.
     */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
