/*
 * Callback run when a contact plugin is clicked, receiving the position, the current fragment, the
 * RongExtension and the plugin module.
 */
package com.quarero.chamahushi.bean;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IContactCardSelectListProvider {
      void onContactPluginClick(int position,
                                Fragment currentFragment,
                                RongExtension extension,
                                IPluginModule module);
   }
