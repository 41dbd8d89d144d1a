/*
 * Connects the fourteen shared editor views of PostStatusActivity to their layout ids and clears
 * them again. Each lookup throws if the id is missing, and the typed lookups also fail when the
 * view is not the declared class. Subclass bindings such as PostCommentActivity_ViewBinding run
 * this constructor first and call this unbind last.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.community.widget.SNBEditorMenu;

public class PostStatusActivity_ViewBinding implements Unbinder {
    private PostStatusActivity target;

    /**
     * Searches source on the UI thread; on return every listed field is set, since a missing view
     * throws instead of leaving null.
     */
    @UiThread
    public PostStatusActivity_ViewBinding(PostStatusActivity target, View source) {
        this.target = target;

        // editorMenu and emotionWidget are cast to the app's own widget classes, so a layout with
        // another view type for these ids fails here.
        target.editorMenu = Utils.findRequiredViewAsType(source, R.id.editor_menu, "field 'editorMenu'", SNBEditorMenu.class);
        target.statusActions = Utils.findRequiredView(source, R.id.status_actions, "field 'statusActions'");
        target.draftBox = Utils.findRequiredViewAsType(source, R.id.draft_box, "field 'draftBox'", LinearLayout.class);
        target.draftCount = Utils.findRequiredViewAsType(source, R.id.draft_count, "field 'draftCount'", TextView.class);
        target.charCount = Utils.findRequiredViewAsType(source, R.id.input_char_count, "field 'charCount'", TextView.class);
        target.publicState = Utils.findRequiredView(source, R.id.public_state, "field 'publicState'");
        target.privateState = Utils.findRequiredView(source, R.id.private_state, "field 'privateState'");
        target.statusPrivacy = Utils.findRequiredView(source, R.id.status_privacy, "field 'statusPrivacy'");
        target.emotionWidget = Utils.findRequiredViewAsType(source, R.id.emotion_widget, "field 'emotionWidget'", EmotionWidget.class);
        target.serviceCloseTipIcon = Utils.findRequiredViewAsType(source, R.id.editor_service_close, "field 'serviceCloseTipIcon'", ImageView.class);
        target.serviceTipContainer = Utils.findRequiredViewAsType(source, R.id.editor_service_container, "field 'serviceTipContainer'", RelativeLayout.class);
        target.serviceTipText = Utils.findRequiredViewAsType(source, R.id.editor_service_text, "field 'serviceTipText'", TextView.class);
        target.payTip = Utils.findRequiredViewAsType(source, R.id.rl_pay_at_author_tips, "field 'payTip'", RelativeLayout.class);
        target.closePayTip = Utils.findRequiredViewAsType(source, R.id.iv_close_tip, "field 'closePayTip'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PostStatusActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editorMenu = null;
        target.statusActions = null;
        target.draftBox = null;
        target.draftCount = null;
        target.charCount = null;
        target.publicState = null;
        target.privateState = null;
        target.statusPrivacy = null;
        target.emotionWidget = null;
        target.serviceCloseTipIcon = null;
        target.serviceTipContainer = null;
        target.serviceTipText = null;
        target.payTip = null;
        target.closePayTip = null;
    }
}
