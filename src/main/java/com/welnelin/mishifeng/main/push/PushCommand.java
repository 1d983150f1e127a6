/*
 * Decodes a compact command string into group, module and action codes of two characters each, and
 * defines the message-type and code constants that the receivers compare against. The private
 * constructor means instances come only from from(), and any input too short to decode keeps the
 * "00" defaults.
 */
package com.welnelin.mishifeng.main.push;

import android.text.TextUtils;

import java.io.Serializable;

public class PushCommand implements Serializable {

    /**
     * Compared with PushMsg.getType to tell command messages and URL messages apart.
     */
    public static final String MSG_TYPE_COMMAND = "command";
    public static final String MSG_TYPE_URL = "url";
    public static final String MODULE_USER_CACHE = "01";
    public static final String MODULE_NETWORK_PROXY = "02";
    /**
     * Action codes, two characters each, matching the action field; note that ACTION_OPEN shares
     * the value "01" with MODULE_USER_CACHE.
     */
    public static final String ACTION_OPEN = "01";
    public static final String ACTION_CLEAN = "02";
    public static final String ACTION_PULL = "03";
    public static final String ACTION_CLOSE = "00";
    public static final String ACTION_EXTAR = "04";

    /**
     * Defaults of "00" stay when from() rejects the input.
     */
    private String group = "00";
    private String module = "00";
    private String action = "00";

    private PushCommand() {
    }

    /**
     * Prepends zeros until the length reaches targetLength, for example "7" with 3 gives "007";
     * input that is already long enough comes back unchanged.
     */
    private static String padLeft(String data, int targetLength) {
        int length = targetLength - data.length();
        if (length <= 0) {
            return data;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append("0");
            }
            sb.append(data);
            return sb.toString();
        }
    }

    /**
     * The last six characters of the command are read as group, module and action, two each.
     */
    public static PushCommand from(String cmd) {
        PushCommand command = new PushCommand();
        // A null string, an empty string or one shorter than six characters gives an all-"00"
        // command.
        if (TextUtils.isEmpty(cmd) || cmd.length() < 6) {
            return command;
        }
        int length = cmd.length();
        cmd = padLeft(cmd, 6);
        // Offsets are taken from the end, so "ab120103" gives group "12", module "01", action
        // "03", and the leading "ab" is ignored.
        command.group = cmd.substring(length - 6, length - 4);
        command.module = cmd.substring(length - 4, length - 2);
        command.action = cmd.substring(length - 2, length);
        return command;
    }

    public String getAction() {
        return action;
    }

    public String getGroup() {
        return group;
    }

    public String getModule() {
        return module;
    }

    @Override
    public String toString() {
        return "PushCommand{" +
                "group='" + group + '\'' +
                ", module='" + module + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
