/*
 * Stand-in for the Xiaomi push SDK's LoggerInterface (no registry serves the SDK): where the
 * push stand-in writes its log lines once an app installs one with Logger.setLogger.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
