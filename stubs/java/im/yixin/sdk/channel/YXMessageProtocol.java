/*
 * Stand-in for the social SDK's (Yixin) message from its app (outside code); the game reads none of it.
 */
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}
