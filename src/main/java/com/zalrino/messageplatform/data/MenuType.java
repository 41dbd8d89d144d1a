/*
 * The layout kinds a Menu can declare in its type field.
 */
package com.zalrino.messageplatform.data;

public enum MenuType {
    NONE, TEXT_INPUT, MENU, HYBRID_MENU
}
