package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's ComponentBase (com.github.PhilJay:MPAndroidChart, not served): a part of a chart that may be switched off. */
public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
