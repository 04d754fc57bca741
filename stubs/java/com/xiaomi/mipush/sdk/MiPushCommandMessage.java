/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (no registry serves the SDK): the
 * result of a command such as "register" or "set-alias". A result code of 0 means it worked.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * reason is stored and printed by toString but has no getter, unlike the SDK's class, which offers
 * getReason().
 */
public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;
    private final String reason;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    /** May be null. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments
                + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
