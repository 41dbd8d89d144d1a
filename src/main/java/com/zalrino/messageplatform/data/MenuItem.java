/*
 * A menu entry whose subItems hold nested entries, so a Menu's items form a tree; its type decides
 * how a tap on it is handled.
 */
package com.zalrino.messageplatform.data;

import java.util.List;

public class MenuItem {

    private String id;
    private String name;
    private String url;
    private MenuItemType type;
    private List<MenuItem> subItems;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public MenuItemType getType() {
        return type;
    }

    public List<MenuItem> getSubItems() {
        return subItems;
    }
}
