package com.lorrarex.doraemon.fragment;

import android.view.View;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.Comment;
import com.lorrarex.doraemon.event.SendSubjectSuccessEvent;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SubjectDetailFragmentClosure2 implements Callback<Comment> {

    final SubjectDetailFragment fragment;

    SubjectDetailFragmentClosure2(SubjectDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void success(Comment data, Response response) {

        handleCommentSuccess(data, response);
    }

    public void handleCommentSuccess(Comment comment, Response response) {

        MobclickAgent.onEvent(fragment.getActivity(), "card_commented_success");

        if (fragment.getActivity() != null) {

            SoundHelper.getInstance().playSound(R.raw.post_success);

            fragment.commentEditText.setText("");

            fragment.sending = false;
            fragment.loadingContainer.setVisibility(View.GONE);

            SubjectDetailFragment.access$1800(fragment, 0, 8);

            fragment.subject.setCommentCount(fragment.subject.getCommentCount() + 1);

            fragment.loadComments(fragment.subject, null, 20, true);
        }

        EventBus.getDefault().post(new SendSubjectSuccessEvent(fragment.subjectId));
    }

    @Override
    public void failure(RetrofitError error) {

        if (fragment.getActivity() != null) {

            MobclickAgent.onEvent(fragment.getActivity(), "card_commented_failure");
            fragment.sending = false;
            SoundHelper.getInstance().playSound(R.raw.post_fail);
            fragment.loadingContainer.setVisibility(View.GONE);
        }
    }
}
