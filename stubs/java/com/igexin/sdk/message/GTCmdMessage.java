/*
 * Plain stand-in for the unserved Getui push SDK (com.igexin.sdk): the result of a command sent to
 * the push service, as GTIntentService.onReceiveCommandResult receives it. The stand-in runs no
 * remote commands, so it never sends one.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
