// Stand-in for Getui's GTCmdMessage (com.igexin.sdk.message), a plain stand-in: only the type
// of GTIntentService.onReceiveCommandResult; this stand-in never sends one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
