package com.zalrino.messageplatform.data;

import java.util.List;

/**
 * The service menu a user account shows in its chat.
 */
public class Menu {

    private long userId;
    private MenuType type;
    private List<MenuItem> menuItems;

    public long getUserId() {
        return userId;
    }

    public MenuType getType() {
        return type;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
