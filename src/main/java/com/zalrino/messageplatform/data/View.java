package com.zalrino.messageplatform.data;

/**
 * A view message is a JSON object whose "type" names one of these.
 */
public class View {

    public enum ViewType {
        SIMPLE_TEXT, TEXT_IMAGE, MULTI_TEXT_IMAGE, STOCK, USER_INFO, POST
    }
}
