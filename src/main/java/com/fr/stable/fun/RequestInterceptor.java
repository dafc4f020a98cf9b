package com.fr.stable.fun;

import com.fr.stable.AssistUtils;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.RequestCMDReceiver;

/**
 * Takes over one command of a service: the request {@code op=<op>&cmd=<cmd>} (the attributes op,
 * cmd and pid of its tag); of several, the highest layer wins.
 */
public interface RequestInterceptor extends RequestCMDReceiver, Immutable {

    /**
     * Name of the tag that declares an interceptor in a plugin.
     */
    String MARK_STRING = "RequestInterceptor";

    /**
     * op, cmd and plugin id of an intercepted command.
     */
    final class ActionKey {
        private final String op;
        private final String cmd;
        /**
         * Never null: create stores a missing plugin id as the empty string.
         */
        private final String pluginID;

        private ActionKey(String op, String cmd, String pluginID) {
            this.op = op;
            this.cmd = cmd;
            this.pluginID = pluginID;
        }

        /**
         * A missing plugin id is the empty one, which the lookups without a plugin id use.
         */
        public static ActionKey create(String op, String cmd, String pluginID) {
            return new ActionKey(op, cmd, pluginID == null ? "" : pluginID);
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects null, so equals(null) is false.
            if (!(o instanceof ActionKey)) {
                return false;
            }
            ActionKey other = (ActionKey) o;
            return AssistUtils.equals(op, other.op) && AssistUtils.equals(cmd, other.cmd)
                    && AssistUtils.equals(pluginID, other.pluginID);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields equals compares, so equal keys give equal hashes.
            return AssistUtils.hashCode(op, cmd, pluginID);
        }
    }
}
