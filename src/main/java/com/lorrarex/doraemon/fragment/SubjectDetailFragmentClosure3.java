package com.lorrarex.doraemon.fragment;

import android.os.Handler;

import com.lorrarex.doraemon.api.model.Comment;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SubjectDetailFragmentClosure3 implements Callback<List<Comment>> {

    final SubjectDetailFragment fragment;

    final Long lastId;

    final Integer pageSize;

    final boolean scrollToBottom;

    SubjectDetailFragmentClosure3(SubjectDetailFragment fragment, Long lastId, Integer pageSize, boolean scrollToBottom) {

        this.fragment = fragment;

        this.lastId = lastId;

        this.pageSize = pageSize;

        this.scrollToBottom = scrollToBottom;
    }

    @Override
    public void success(List<Comment> data, Response response) {

        handleComments(data, response);
    }

    public void handleComments(final List<Comment> comments, Response response) {

        final boolean firstPage = lastId == null;

        if (fragment.getActivity() != null) {

            fragment.addComments(comments, firstPage);

            boolean hasMore = comments.size() >= pageSize;

            fragment.adapter.updateComments(fragment.comments, true, hasMore);

            SubjectDetailFragment.access$1900(fragment, fragment.normalListView);

            if (scrollToBottom) {

                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        scrollToLatest();
                    }
                });
            }
        }
    }

    final void scrollToLatest() {

        fragment.currentListView.setSelection(fragment.adapter.getCount() - 1);
    }

    @Override
    public void failure(RetrofitError error) {

        if (fragment.getActivity() != null) {

            fragment.adapter.updateComments(fragment.comments, true, true);
        }
    }
}
