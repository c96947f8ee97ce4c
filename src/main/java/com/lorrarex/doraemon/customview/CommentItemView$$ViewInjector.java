/*
 * Binds the seven child views of a CommentItemView, looked up by resource id, onto its
 * package-visible fields, and clears them again. inject casts each found view to the type of its
 * field. findRequiredView gets a description naming the field, which appears in its error when
 * that id is missing from the source. reset nulls the same fields.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class CommentItemView$$ViewInjector
    {
        /**
         * Called once the comment layout has been inflated, since every id must already exist
         * under source.
         */
        public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.CommentItemView target, Object source) {
            target.backgroundImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.background, "field 'backgroundImageView'");
            target.commentContainer = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'");
            target.numberTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.number, "field 'numberTextView'");
            target.commentTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.comment, "field 'commentTextView'");
            target.locationTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.location, "field 'locationTextView'");
            target.leftTailView = (android.widget.ImageView) finder.findRequiredView(source, R.id.left_tail, "field 'leftTailView'");
            target.rightTailView = (android.widget.ImageView) finder.findRequiredView(source, R.id.right_tail, "field 'rightTailView'");
        }

        /**
         * After this, bindComment would hit null fields until inject runs again.
         */
        public static void reset(com.lorrarex.doraemon.customview.CommentItemView target) {
            target.backgroundImageView = null;
            target.commentContainer = null;
            target.numberTextView = null;
            target.commentTextView = null;
            target.locationTextView = null;
            target.leftTailView = null;
            target.rightTailView = null;
        }
    }
