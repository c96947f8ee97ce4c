/*
 * Shows one subject and its comments. The subject either arrives serialized in the launching
 * intent or is fetched by id, zipped with the first comment page. It is then bound to a
 * pull-to-zoom list when it has media and to a plain list otherwise. Paging callbacks, push events
 * and the send flow all add to the one shared comments list and then pass it to the adapter. The
 * comment box is gated by a TextWatcher, and a sending flag blocks repeat posts until the callback
 * answers. The sticky EventBus registration in onCreateView is paired with unregistering in
 * onDestroyView.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.ImageDetailActivity;
import com.lorrarex.doraemon.adapter.SubjectDetailAdapter;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Comment;
import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.PushMessage;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.request.SendComment;
import com.lorrarex.doraemon.customview.BellNotificationButtonFloat;
import com.lorrarex.doraemon.customview.PullToZoomListView;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;
import com.lorrarex.doraemon.event.ClearNotificationEvent;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.LoadCommentsEvent;
import com.lorrarex.doraemon.event.NotificationEvent;
import com.lorrarex.doraemon.event.SendSubjectSuccessEvent;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.ColorUtils;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubjectDetailFragment extends Fragment {

    ImageView pictureImage;

    PullToZoomListView pullToZoomListView;

    ListView normalListView;

    ButtonFloat commentButton;

    EditText commentEditText;

    RelativeLayout editContainer;

    TextView moreWords;

    Button sendCommentButton;

    RelativeLayout loadingContainer;

    BellNotificationButtonFloat bellNotificationView;

    private View rootView;

    SubjectDetailAdapter adapter;
    /**
     * Null on the fetch-by-id path until the zipped request answers, so event handlers check it
     * before use.
     */
    Subject subject;
    long subjectId;

    private int color;

    /**
     * Trimmed comment text and its length, kept current by the TextWatcher and read by the send
     * flow.
     */
    int commentLength;
    String commentText;

    /**
     * Whichever of the two lists bindAdapter made visible; scrolling to the newest comment targets
     * it.
     */
    ListView currentListView;
    private FrameLayout footerView;

    /**
     * Ordered oldest first. Older pages are inserted at index 0 and newer ones appended, so the
     * first entry is the paging anchor.
     */
    final List<Comment> comments = new ArrayList<Comment>();

    /**
     * True from the moment a send request starts until its callback runs, so a second tap cannot
     * post the same comment twice.
     */
    boolean sending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject, container, false);
        ButterKnife.inject(this, rootView);

        MobclickAgent.onEvent(getActivity(), "card_init");
        // At this point color still holds the field's prior value; it is applied again after one
        // of the branches below picks it.
        rootView.setBackgroundColor(color);

        adjustPictureHeight();
        bindListeners();
        Intent intent = getActivity().getIntent();
        // Intent path: the subject is already known, so the adapter is bound at once and the first
        // page of 20 comments is loaded through the paging callback.
        if (intent.getSerializableExtra("subject") != null) {
            subject = (Subject) intent.getSerializableExtra("subject");
            subjectId = subject.getId();
            color = intent.getIntExtra("color", 0);
            bindAdapter();
            loadComments(subject, null, 20, false);
            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications for a subject use its id cast to int, so the one for this subject is
            // dismissed once it is opened.
            notificationManager.cancel((int) subject.getId());
        } else {
            // Fetch-by-id path: the subject and the first 20 comments are requested together on
            // the io scheduler. The results are paired and delivered on the main thread.
            color = ColorUtils.getColor(new Random().nextInt(ColorUtils.getBackgroundCount()));
            subjectId = intent.getLongExtra("subjectId", 0);
            Observable
                    .zip(DataClient.api.getSubject(subjectId, UDIDUtils.getUDID()),
                            DataClient.api.getComments(UDIDUtils.getUDID(), subjectId, null, 20),
                            (subject, comments) -> buildComments(subject, comments))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onCommentsLoaded(result), error -> handleLoadError(error));

            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel((int) subjectId);
        }

        rootView.setBackgroundColor(color);

        // A sticky registration also delivers the latest sticky event of each handled type
        // straight away.
        EventBus.getDefault().registerSticky(this);

        return rootView;
    }

    /**
     * Pairs the results of the zipped subject and comment requests.
     */
    static class SubjectComments {
        public Subject subject;
        public List<Comment> comments;

        public SubjectComments(Subject subject, List<Comment> comments) {
            this.subject = subject;
            this.comments = comments;
        }
    }

    private static SubjectComments buildComments(Subject subject, List<Comment> comments) {
        return new SubjectComments(subject, comments);
    }

    private void onCommentsLoaded(SubjectComments result) {
        // The response can arrive after the fragment has detached; it is dropped then.
        if (getActivity() == null) {
            return;
        }

        subject = result.subject;
        bindAdapter();
        comments.addAll(result.comments);
        // 20 is the page size requested in onCreateView, so a full page means more may exist.
        boolean hasMore = result.comments.size() >= 20;
        adapter.updateComments(comments, true, hasMore);
    }

    /**
     * Static, so it uses the application context; it only shows a toast.
     */
    private static void handleLoadError(Throwable error) {
        Toast.makeText(JupiterApplication.getAppContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void adjustPictureHeight() {
        ViewGroup.LayoutParams params = pictureImage.getLayoutParams();
        // Height is set to the screen width, making the picture area square.
        params.height = SystemUtils.getScreenWidth();
        pictureImage.setLayoutParams(params);
    }

    private void bindListeners() {
        commentButton.setOnClickListener(v -> onCommentButtonClick(v));
        // Each touch listener collapses the comment editor on ACTION_DOWN and returns false, so
        // the list or picture still handles the gesture.
        normalListView.setOnTouchListener((v, event) -> onListTouch(v, event));
        pullToZoomListView.setOnHeaderClickListener(v -> onMediaClick(v));
        pullToZoomListView.setOnTouchListener((v, event) -> onPullTouch(v, event));
        pullToZoomListView.setOnTouchReleaseListener(() -> openMediaDetail());
        pictureImage.setOnTouchListener((v, event) -> onPictureTouch(v, event));
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input counts as empty: commentText becomes null, the length 0
                // and the send button is disabled.
                if (null != charSequence && !TextUtils.isEmpty(charSequence.toString().trim())) {
                    commentText = charSequence.toString().trim();
                } else {
                    commentText = null;
                }

                if (null != commentText) {
                    commentLength = commentText.length();
                } else {
                    commentLength = 0;
                }

                // Above 200 characters sending is disabled and the overflow is shown as a negative
                // number, e.g. 205 characters shows "-5".
                if (commentLength > 200) {
                    sendCommentButton.setEnabled(false);
                    moreWords.setVisibility(View.VISIBLE);
                    moreWords.setText(String.valueOf(200 - commentLength));
                } else {
                    sendCommentButton.setEnabled(commentLength > 0);
                    moreWords.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendCommentButton.setOnClickListener(v -> onSendClick(v));
    }

    final void onCommentButtonClick(View v) {
        SoundHelper.getInstance().playSound(R.raw.click_circle);
        // Commenting needs a location, because SendComment carries it; without one only a toast
        // appears.
        if (DoraemonLocationManager.getInstance().getLocation() == null) {
            Toast.makeText(getActivity(), getString(R.string.location_toast_loading),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        setInputVisibility(View.GONE, View.VISIBLE);
    }

    final boolean onListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setInputVisibility(View.VISIBLE, View.GONE);
        }
        return false;
    }

    private void onMediaClick(View v) {
        SoundHelper.getInstance().playSound(R.raw.click);
        ImageDetailActivity.startImageDetail(getActivity(),
                subject.getMedia().getType() == Media.Type.PIC ? subject.getMedia().getUrl() :
                        subject.getMedia().getThumbnail(), SystemUtils.getScreenWidth(),
                SystemUtils.getScreenHeight());
    }

    private boolean onPullTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setInputVisibility(View.VISIBLE, View.GONE);
        }
        return false;
    }

    final void openMediaDetail() {
        ImageDetailActivity.startImageDetail(getActivity(),
                subject.getMedia().getType() == Media.Type.PIC ? subject.getMedia().getUrl() :
                        subject.getMedia().getThumbnail(), SystemUtils.getScreenWidth(),
                SystemUtils.getScreenHeight());
    }

    private boolean onPictureTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setInputVisibility(View.VISIBLE, View.GONE);
        }
        return false;
    }

    private void onSendClick(View v) {
        SoundHelper.getInstance().playSound(R.raw.click);
        // The network check runs before the sending flag, so an offline tap never sets it.
        if (!NetworkUtils.isNetworkAvailable(JupiterApplication.getAppContext())) {
            Toast.makeText(JupiterApplication.getAppContext(), R.string.network_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!sending) {
            // The overlay uses the subject color with alpha 0x8f, so the content stays visible
            // through it while the request runs.
            loadingContainer.setBackgroundColor(ColorUtils.withAlpha(color, 0x8f));
            loadingContainer.setVisibility(View.VISIBLE);
            LatLon location = DoraemonLocationManager.getInstance().getLocation();
            SendComment sendComment = new SendComment(location, commentText, subject.getId());
            sending = true;
            DataClient.api.sendComment(sendComment, new SendCommentCallback(this));
        }
    }

    private void setInputVisibility(int buttonVisibility, int containerVisibility) {
        // Hiding the editor also clears focus and the soft keyboard; showing it focuses the field
        // and opens the keyboard.
        if (containerVisibility == View.GONE) {
            commentEditText.clearFocus();
            SystemUtils.hideSoftInput(commentEditText);
        } else {
            commentEditText.requestFocus();
            SystemUtils.showSoftInput(commentEditText);
        }
        commentButton.setVisibility(buttonVisibility);
        editContainer.setVisibility(containerVisibility);
    }

    private void bindAdapter() {
        // Called once per subject binding; the adapter shares the fragment's comments list and
        // color.
        adapter = new SubjectDetailAdapter(getActivity(), subject, comments, color);
        // Subjects with media use the pull-to-zoom list with the square picture as its header; the
        // others use the plain list tinted with the subject color.
        if (subject.getMedia() != null) {
            pullToZoomListView.setAdapter(adapter);
            pullToZoomListView.setVisibility(View.VISIBLE);
            String picUrl = subject.getMedia().getType() == Media.Type.PIC ? subject.getMedia()
                    .getUrl() : subject.getMedia().getThumbnail();
            DoraemonImageLoader.getInstance()
                    .displayPlaceholder(picUrl, pictureImage, R.drawable.image_background,
                            SystemUtils.getScreenWidth(), SystemUtils.getScreenWidth());
            updateFooter(pullToZoomListView);
            currentListView = pullToZoomListView;
        } else {
            normalListView.setAdapter(adapter);
            normalListView.setBackgroundColor(color);
            normalListView.setVisibility(View.VISIBLE);
            updateFooter(normalListView);
            currentListView = normalListView;
        }
    }

    /**
     * Builds and measures every row unconstrained and sums the heights, so the cost grows with the
     * row count. Returns 0 when there is no adapter.
     */
    public static int measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        return totalHeight;
    }

    private void updateFooter(ListView listView) {
        // The footer is created and attached only once, to the list passed on that first call.
        // Later calls just resize it, whichever list they are given.
        if (footerView == null) {
            footerView = new FrameLayout(getActivity());
            listView.addFooterView(footerView);
            footerView.setBackgroundColor(color);
        }
        int footerHeight = SystemUtils.dpToPx(85);

        // Stretch the footer so that a short comment list still fills the screen
        if (subject.getMedia() != null && comments.size() < 8) {
            int height = measureListHeight(pullToZoomListView);
            if (height + footerHeight < SystemUtils.getScreenHeight() - SystemUtils.getStatusBarHeight()) {
                footerHeight = SystemUtils.getScreenHeight() - SystemUtils.getStatusBarHeight() - height;
            }
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        footerView.setLayoutParams(params);
    }

    public void onEventMainThread(LoadCommentsEvent event) {
        Long firstCommentId = null;
        // The oldest shown comment's id becomes the anchor, and 50 older comments are requested.
        // With no comments the anchor stays null and the request acts as a first-page load.
        if (comments.size() > 0) {
            firstCommentId = comments.get(0).getId();
        }
        loadComments(subject, firstCommentId, 50, false);
    }

    final void loadComments(Subject subject, Long lastId, Integer pageSize, boolean scrollToBottom) {
        DataClient.api.getCommentsPage(UDIDUtils.getUDID(), subject.getId(), lastId, pageSize,
                new LoadCommentsCallback(this, lastId, pageSize, scrollToBottom));
    }

    public void addComments(List<Comment> loadedComments, boolean append) {
        // An empty list takes the page as is, whatever the mode.
        if (comments.isEmpty()) {
            comments.addAll(loadedComments);
        } else {
            if (append) {
                // In append mode the last shown comment is searched for in the page, and only
                // entries after it are added. E.g. last shown id 42 and page ids 40..44 give start
                // 3, adding 43 and 44.
                long maxId = comments.get(comments.size() - 1).getId();
                int start = 0;
                for (Comment loadedComment : loadedComments) {
                    if (maxId == loadedComment.getId()) {
                        break;
                    }
                    start++;
                }
                // the last shown comment is not in the page when all of the page is newer
                start = start == loadedComments.size() ? 0 : start + 1;
                comments.addAll(loadedComments.subList(start, loadedComments.size()));
            } else {
                // Older pages go in front, keeping oldest-first order.
                comments.addAll(0, loadedComments);
            }
        }
    }

    public void onEventMainThread(NotificationEvent event) {
        PushMessage pushMessage = event.getPushMessage();
        // A push for this subject reloads its first page. Any other push, or a missing message,
        // lights the bell instead.
        if (pushMessage != null && subjectId == pushMessage.getComment().getSubjectId()) {
            loadComments(subject, null, 20, false);
        } else {
            bellNotificationView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(ClearNotificationEvent event) {
        bellNotificationView.setVisibility(View.GONE);
    }

    public void onEventMainThread(DeleteSubjectEvent event) {
        // The subject can still be null on the fetch-by-id path before loading finishes; the check
        // covers that.
        if (subject != null && event.getSubjectId() == subject.getId()) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted to the main looper so the keyboard is hidden after the pause completes.
        new Handler().post(() -> hideCommentKeyboard());
    }

    final void hideCommentKeyboard() {
        SystemUtils.hideSoftInput(commentEditText);
    }

    /**
     * Holds the fragment directly and checks getActivity before touching views, since the reply
     * may arrive after detaching.
     */
    static class SendCommentCallback implements Callback<Comment> {

        final SubjectDetailFragment fragment;

        SendCommentCallback(SubjectDetailFragment fragment) {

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

                // Clearing the text runs the TextWatcher, which nulls commentText and disables the
                // send button.
                fragment.commentEditText.setText("");

                fragment.sending = false;
                fragment.loadingContainer.setVisibility(View.GONE);

                fragment.setInputVisibility(View.VISIBLE, View.GONE);

                // The local count is bumped here; the reloaded first page carries scrollToBottom
                // so the new comment is brought into view.
                fragment.subject.setCommentCount(fragment.subject.getCommentCount() + 1);

                fragment.loadComments(fragment.subject, null, 20, true);
            }

            // Posted even when the fragment is detached, so other listeners still learn of the new
            // comment.
            EventBus.getDefault().post(new SendSubjectSuccessEvent(fragment.subjectId));
        }

        @Override
        public void failure(RetrofitError error) {

            if (fragment.getActivity() != null) {

                MobclickAgent.onEvent(fragment.getActivity(), "card_commented_failure");
                // Failure leaves the typed text in place and only releases the sending flag and
                // the overlay.
                fragment.sending = false;
                SoundHelper.getInstance().playSound(R.raw.post_fail);
                fragment.loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    static class LoadCommentsCallback implements Callback<List<Comment>> {

        final SubjectDetailFragment fragment;

        /**
         * Null means the first page was requested; this picks append mode in addComments.
         */
        final Long lastId;

        final Integer pageSize;

        final boolean scrollToBottom;

        LoadCommentsCallback(SubjectDetailFragment fragment, Long lastId, Integer pageSize, boolean scrollToBottom) {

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

                // A page at least as long as the requested size suggests more may exist. E.g. 50
                // requested and 50 returned gives hasMore true.
                boolean hasMore = comments.size() >= pageSize;

                fragment.adapter.updateComments(fragment.comments, true, hasMore);

                // The footer already exists by now, so only its height is recomputed for the new
                // comment count.
                fragment.updateFooter(fragment.normalListView);

                if (scrollToBottom) {

                    // Posted so the selection runs after the list has taken the adapter update.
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

            // Selects the adapter's last position, which holds the newest comment.
            fragment.currentListView.setSelection(fragment.adapter.getCount() - 1);
        }

        @Override
        public void failure(RetrofitError error) {

            if (fragment.getActivity() != null) {

                // On failure the existing comments are kept and hasMore is reported as true, so
                // the list keeps offering more.
                fragment.adapter.updateComments(fragment.comments, true, true);
            }
        }
    }
}
