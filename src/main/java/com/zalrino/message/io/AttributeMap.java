/*
 * Keeps named values in a per-instance HashMap; setting a key again replaces its value, and an
 * unset key reads as null.
 */
package com.zalrino.message.io;

import java.util.HashMap;
import java.util.Map;

public abstract class AttributeMap
{
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    
    public Object getAttribute(String key)
    {
        return attributes.get(key);
    }
    
    public void setAttribute(String key,Object value)
    {
        attributes.put(key, value);
    }

}
