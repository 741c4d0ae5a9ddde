// Stand-in for Getui's GTNotificationMessage (com.igexin.sdk.message), a plain stand-in: only
// the type of GTIntentService's notification callbacks; this stand-in never sends one.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
