/*
 * Customizes the plugin list shown in the chat input bar for each conversation type. It takes the
 * default list, strips the default file and image plugins, appends the custom image picker, then
 * adds the app's own plugins according to the type and the current user's appraise type. The
 * plugins are fields created once per module, so every call returns the same instances, and state
 * a plugin stores in onClick carries over between lists.
 */
package com.galbedex.sm.module.im.plugin;

import com.galbedex.base.UserDataManager;
import com.galbedex.sm.db.entity.UserSystem;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展功能
 */

public class PluginExtensionModule extends DefaultExtensionModule {

    private RewardPlugin rewardPlugin = new RewardPlugin();
    private OrderDetailPlugin orderDetailPlugin = new OrderDetailPlugin();
    private OrderListPlugin orderListPlugin = new OrderListPlugin();
    private CustomerServicePlugin customerServicePlugin = new CustomerServicePlugin();
    private VideoPlugin videoPlugin = new VideoPlugin();
    private ImagePickerPlugin imagePlugin = new ImagePickerPlugin();
    private UpgradePlugin upgradePlugin = new UpgradePlugin();

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // The list returned by super is modified in place and then returned.
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // Matches are collected first and removed after the loop, because removing during a
        // for-each would throw ConcurrentModificationException.
        List<IPluginModule> removeList = new ArrayList<>();
        for (IPluginModule module : pluginModules) {
            if (module instanceof FilePlugin) {
                removeList.add(module);
            }
            if (module instanceof ImagePlugin) {
                removeList.add(module);
            }
        }
        pluginModules.removeAll(removeList);
        // The custom picker is appended for every conversation type, including chat rooms and
        // customer service.
        pluginModules.add(imagePlugin);
        // Chat rooms get only customer service, and customer-service conversations get nothing
        // more. Every other type gets the short video (sent as a private message), order detail,
        // the order list and customer service.
        if (conversationType == Conversation.ConversationType.CHATROOM) {
            pluginModules.add(customerServicePlugin);
        } else if (conversationType != Conversation.ConversationType.CUSTOMER_SERVICE) {//普通聊天
            UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
            // Reward and upgrade appear only when a user record is loaded and its appraise type is
            // not 1. A null user hides both. For example, appraise type 2 produces reward,
            // upgrade, video, order detail, order list and customer service after the image
            // picker.
            if(userSystem != null && userSystem.getAppraiseType() != 1){
                pluginModules.add(rewardPlugin);
                pluginModules.add(upgradePlugin);
            }
            pluginModules.add(videoPlugin);
            pluginModules.add(orderDetailPlugin);
            pluginModules.add(orderListPlugin);
            pluginModules.add(customerServicePlugin);
        }
        return pluginModules;
    }


}
