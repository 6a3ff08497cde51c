/*
 * Stand-in for the IM SDK io.rong.imlib, which no registry serves: only its conversation types.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE
    }
}
