/*
 * Binds the compact-editor views of PostCommentActivity by id and releases them again. The
 * constructor lets PostStatusActivity_ViewBinding fill the inherited fields first, then looks up
 * seven more views, each throwing with the field's name if absent. unbind clears these fields and
 * then calls the parent's unbind for the rest.
 */
package com.sollenex.android.community;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PostCommentActivity_ViewBinding extends PostStatusActivity_ViewBinding {
    private PostCommentActivity target;

    @UiThread
    public PostCommentActivity_ViewBinding(PostCommentActivity target, View source) {
        super(target, source);

        this.target = target;

        target.editorShadowView = Utils.findRequiredView(source, R.id.editor_shadow, "field 'editorShadowView'");
        target.rootContainer = Utils.findRequiredView(source, R.id.root_container, "field 'rootContainer'");
        target.enterFullscreen = Utils.findRequiredViewAsType(source, R.id.enter_fullscreen, "field 'enterFullscreen'", ImageView.class);
        target.sendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'sendComment'", TextView.class);
        target.miniEditorBackground = Utils.findRequiredView(source, R.id.mini_editor_bg, "field 'miniEditorBackground'");
        target.miniActions = Utils.findRequiredView(source, R.id.mini_actions, "field 'miniActions'");
        target.editorWrapper = Utils.findRequiredView(source, R.id.editor_wrapper, "field 'editorWrapper'");
    }

    @Override
    public void unbind() {
        PostCommentActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws before clearing anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editorShadowView = null;
        target.rootContainer = null;
        target.enterFullscreen = null;
        target.sendComment = null;
        target.miniEditorBackground = null;
        target.miniActions = null;
        target.editorWrapper = null;

        // The parent keeps its own target reference, so nulling this one first does not stop it
        // clearing the inherited fields.
        super.unbind();
    }
}
