/*
 * Base for RecyclerView adapters that gives subclasses a context, an inflater built from that
 * context and image display options. The constructor builds all three once, so every subclass gets
 * them in the same way.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sollenex.android.base.util.ImageCacheUtil;

public abstract class RecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected LayoutInflater inflater;

    protected DisplayImageOptions options;

    public RecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.options = ImageCacheUtil.getDisplayOptions().build();
    }
}
