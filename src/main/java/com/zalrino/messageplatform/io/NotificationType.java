/*
 * Lists two notification kinds whose names match two Endpoint constants.
 */
package com.zalrino.messageplatform.io;

public enum NotificationType {
    CLICK_MENU, VIEW_MENU
}
