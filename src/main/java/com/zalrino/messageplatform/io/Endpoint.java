/*
 * Lists endpoint names that commands carry as strings, and groups them for stock push handling.
 * Matching is by exact, case-sensitive constant name.
 */
package com.zalrino.messageplatform.io;

public enum Endpoint {
    SET_USER_MENU, GET_USER_MENU, CLICK_MENU, VIEW_MENU, SEND_MESSAGES, GET_MESSAGES, SEND_RECEIPTS, UPDATE_MESSAGE_SESSION, GET_USER_MESSAGE_SESSIONS, TYPING, READ, SET_PRIMARY_DEVICE, GET_MESSAGE_SESSION,

    QUOTE, QUOTEDELAY, QUOTE_SUB, QUOTE_CANCEL, PANKOU_SUB, PANKOU_CANCEL, PANKOU, BROKER_QUEUE, QUOTE_EXT;

    public static boolean isStockPushHandleResponse(Response response) {
        if (response == null) {
            return false;
        }
        // The endpoint may be null, so equals is called on the constant names.
        String endpointString = response.getEndpoint();
        // True only for the QUOTE, PANKOU, BROKER_QUEUE and QUOTE_EXT names.
        return QUOTE.name().equals(endpointString) || PANKOU.name().equals(endpointString) || BROKER_QUEUE.name().equals(endpointString) || QUOTE_EXT.name().equals(endpointString);
    }

    public static boolean isStockPushRequest(String endpoint) {
        // Returns early because the comparisons below call equals on the endpoint itself.
        if (endpoint == null) {
            return false;
        }
        // Only subscribe and cancel names match; QUOTE or QUOTEDELAY give false.
        return endpoint.equals(QUOTE_SUB.name()) || endpoint.equals(QUOTE_CANCEL.name()) || endpoint.equals(PANKOU_SUB.name()) || endpoint.equals(PANKOU_CANCEL.name());
    }
}
