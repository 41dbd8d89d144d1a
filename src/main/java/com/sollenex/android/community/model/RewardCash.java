/*
 * A read-only reward entry with a numeric amount, a name, a description, a large image URL and a
 * list of verification flags; Gson fills it, and it is Serializable.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RewardCash implements Serializable {
    @Expose
    private double amount;
    @Expose
    private String description;
    @Expose
    private String largeImageUrl;
    @Expose
    private String name;
    /**
     * This is null when the JSON omits the list, because Gson leaves absent fields unset.
     */
    @Expose
    private List<UserVerifiedType> verifiedFlags;

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getName() {
        return name;
    }

    public List<UserVerifiedType> getVerifiedFlags() {
        return verifiedFlags;
    }
}
