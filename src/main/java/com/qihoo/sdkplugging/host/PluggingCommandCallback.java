package com.qihoo.sdkplugging.host;

/**
 * One side of the plug-in command channel: a command from the plug-in srcPluginId to
 * dstPluginId (31 is the host SDK), with its parameter; the answer is the command's result.
 */
public interface PluggingCommandCallback {

    Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj);
}
