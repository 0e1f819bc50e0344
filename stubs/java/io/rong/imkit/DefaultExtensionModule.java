/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's own extension module. It offers
 * the image plug-in everywhere and the file plug-in outside chat rooms.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    /**
     * A new list on each call, so callers may change it.
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> modules = new ArrayList<>();
        modules.add(new ImagePlugin());
        if (conversationType != Conversation.ConversationType.CHATROOM) {
            modules.add(new FilePlugin());
        }
        return modules;
    }
}
