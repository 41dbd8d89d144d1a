package com.zalrino.messageplatform.data;

/**
 * CLICK items are reported back to the platform; VIEW items open their url.
 */
public enum MenuItemType {
    CLICK, VIEW
}
