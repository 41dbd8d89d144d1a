/*
 * Attaches the rich editor's toolbar, emotion panel, formatting and insert buttons, service-tip
 * views and privacy-state views to an SNBRichEditor from an inflated view tree. unbind detaches
 * them again. The constructor performs seventeen required lookups against source in order, so the
 * first missing id or wrong view class stops the bind with an exception before any later field is
 * set. unbind clears exactly the fields the constructor set and can succeed once.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBRichEditor_ViewBinding implements Unbinder {
  private SNBRichEditor target;

  @UiThread
  public SNBRichEditor_ViewBinding(SNBRichEditor target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.edit_tool_bar, "field 'mToolBar'", LinearLayout.class);
    // The emotion panel is cast to EmotionWidget, so the layout must place that class, or a
    // subclass of it, under this id.
    target.mEmotionWidget = Utils.findRequiredViewAsType(source, R.id.emotion_widget, "field 'mEmotionWidget'", EmotionWidget.class);
    target.mBoldIB = Utils.findRequiredViewAsType(source, R.id.bold, "field 'mBoldIB'", ImageButton.class);
    target.mItalicIB = Utils.findRequiredViewAsType(source, R.id.italic, "field 'mItalicIB'", ImageButton.class);
    target.mHeadIB = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeadIB'", ImageButton.class);
    target.mLinkIB = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLinkIB'", ImageButton.class);
    // The ids hash_tag, image, at, stock and emoji are also bound by the editor menu binding. Here
    // they must resolve to ImageButton, while that binding expects LinearLayout, so the two
    // bindings need different layouts.
    target.hashTagIB = Utils.findRequiredViewAsType(source, R.id.hash_tag, "field 'hashTagIB'", ImageButton.class);
    target.mImageIB = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageIB'", ImageButton.class);
    target.mAtIB = Utils.findRequiredViewAsType(source, R.id.at, "field 'mAtIB'", ImageButton.class);
    target.mStockIB = Utils.findRequiredViewAsType(source, R.id.stock, "field 'mStockIB'", ImageButton.class);
    target.mEmojiIB = Utils.findRequiredViewAsType(source, R.id.emoji, "field 'mEmojiIB'", ImageButton.class);
    target.serviceCloseTipIcon = Utils.findRequiredViewAsType(source, R.id.editor_service_close, "field 'serviceCloseTipIcon'", ImageView.class);
    target.serviceTipContainer = Utils.findRequiredViewAsType(source, R.id.editor_service_container, "field 'serviceTipContainer'", RelativeLayout.class);
    target.serviceTipText = Utils.findRequiredViewAsType(source, R.id.editor_service_text, "field 'serviceTipText'", TextView.class);
    // The three privacy views are taken as plain View, so any view type is accepted for them.
    target.publicState = Utils.findRequiredView(source, R.id.public_state, "field 'publicState'");
    target.privateState = Utils.findRequiredView(source, R.id.private_state, "field 'privateState'");
    target.statusPrivacy = Utils.findRequiredView(source, R.id.status_privacy, "field 'statusPrivacy'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBRichEditor target = this.target;
    // This throws on a repeated unbind, since the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in the same order they were bound. Leaving any of them set would keep the
    // old view tree reachable from the editor.
    target.mToolBar = null;
    target.mEmotionWidget = null;
    target.mBoldIB = null;
    target.mItalicIB = null;
    target.mHeadIB = null;
    target.mLinkIB = null;
    target.hashTagIB = null;
    target.mImageIB = null;
    target.mAtIB = null;
    target.mStockIB = null;
    target.mEmojiIB = null;
    target.serviceCloseTipIcon = null;
    target.serviceTipContainer = null;
    target.serviceTipText = null;
    target.publicState = null;
    target.privateState = null;
    target.statusPrivacy = null;
  }
}
