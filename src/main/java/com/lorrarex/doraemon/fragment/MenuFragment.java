/*
 * Shows an overlay menu for one subject on a blurred snapshot of the screen, offering share plus
 * delete or report depending on menuType. newInstance packs the subject, menuType and colour into
 * arguments that onCreateView reads back before it sets up listeners, blur and button margins.
 * Report and delete dismiss the menu at once and call DataClient.api. Share loads the subject's
 * image through the Volley cache, composes it with a capture of the card text into a file off the
 * UI thread, then replaces this menu with a ShareFragment.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.api.model.request.ReportSubject;
import com.lorrarex.doraemon.customview.PullToZoomListView;
import com.lorrarex.doraemon.customview.TopicTextView;
import com.lorrarex.doraemon.customview.ripple.ButtonFloat;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.image.ImageCacheManager;
import com.lorrarex.doraemon.image.imageblur.ImageBlurUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuFragment extends Fragment {
	RelativeLayout reportContainer;
	ButtonFloat reportButton;
	RelativeLayout deleteContainer;
	ButtonFloat deleteButton;
	RelativeLayout shareContainer;
	ButtonFloat shareButton;
	Subject subject;
	long subjectId;
	int color;
	private int menuType; // 0:分享 1:删除 2:举报
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.menu_layout, container, false);
		ButterKnife.inject(this, rootView);
		// Requires arguments built by newInstance; a missing menuType or color falls back to 0.
		subject = (Subject) getArguments().getSerializable("subject");
		subjectId = subject.getId();
		menuType = getArguments().getInt("menuType", 0);
		color = getArguments().getInt("color", 0);
		// menuType 1 reveals delete and 2 reveals report; for any other value neither container is
		// made visible here.
		if (1 == menuType) {
			deleteContainer.setVisibility(View.VISIBLE);
		} else if (2 == menuType) {
			reportContainer.setVisibility(View.VISIBLE);
		}
		bindClickListeners();
		blurBackground();
		layoutButtons();
		return rootView;
	}

	public static MenuFragment newInstance(int menuType, Subject subject,
			int color) {
		MenuFragment fragment = new MenuFragment();
		Bundle args = new Bundle();
		args.putInt("menuType", menuType);
		args.putInt("color", color);
		args.putSerializable("subject", subject);
		fragment.setArguments(args);
		return fragment;
	}

	private void bindClickListeners() {
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReportClick(v);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick(v);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareClick(v);
			}
		});
		// A tap on the root view outside the buttons dismisses the menu.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackgroundClick(v);
			}
		});
	}

	final void onReportClick(View v) {
		SoundHelper.getInstance().playSound(R.raw.click);
		// The menu is popped before the request starts, so the callbacks show toasts through the
		// application context rather than the fragment.
		getFragmentManager().popBackStackImmediate();
		ReportSubject reportSubject = new ReportSubject(subjectId);
		DataClient.api.reportSubject(reportSubject, new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				Toast.makeText(JupiterApplication.getAppContext(),
						R.string.report_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(JupiterApplication.getAppContext(),
						R.string.report_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	final void onDeleteClick(View v) {
		SoundHelper.getInstance().playSound(R.raw.click);
		getFragmentManager().popBackStackImmediate();
		DataClient.api.deleteSubject(subjectId, UDIDUtils.getUDID(), new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				// Success is reported only as a DeleteSubjectEvent carrying the id, with no toast.
				EventBus.getDefault().post(new DeleteSubjectEvent(subjectId));
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(JupiterApplication.getAppContext(),
						R.string.delete_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	final void onShareClick(View v) {
		if (subject.getMedia() != null) {
			// Pictures share their full URL; other media types share the thumbnail.
			String imageUrl = subject.getMedia().getType() == Media.Type.PIC ? subject
					.getMedia().getUrl() : subject.getMedia().getThumbnail();
			ImageCacheManager.getInstance().getImageLoader()
					.get(imageUrl, new ImageLoader.ImageListener() {
						@Override
						public void onResponse(
								ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// The load may finish after the menu is gone, so nothing is shared
							// once the fragment is detached.
							if (getActivity() == null || !isAdded()) {
								return;
							}
							// Volley's ImageLoader can first call back immediately with a null
							// bitmap while the request is still pending; that call is ignored, and
							// the later callback does the sharing.
							if (response.getBitmap() == null) {
								return;
							}
							shareCardImage(response.getBitmap());
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							if (getActivity() == null || !isAdded()) {
								return;
							}
							shareCardImage(null);
						}
					});
		} else {
			shareCardImage(null);
		}
	}

	private void onBackgroundClick(View v) {
		getFragmentManager().popBackStackImmediate();
	}

	private void shareCardImage(Bitmap mediaBitmap) {
		Bitmap cardBitmap;
		// Without media the card sits in normal_list_view, otherwise in pull_to_zoom_list_view.
		// Either way the TopicTextView's drawing cache supplies the text bitmap, captured here on
		// the UI thread.
		if (subject.getMedia() == null) {
			ListView listView = ButterKnife.findById(getActivity(),
					R.id.normal_list_view);
			TopicTextView subjectContentView = ButterKnife.findById(listView,
					R.id.card_content);
			subjectContentView.setDrawingCacheEnabled(true);
			cardBitmap = subjectContentView.getDrawingCache();
		} else {
			PullToZoomListView listView = ButterKnife.findById(getActivity(),
					R.id.pull_to_zoom_list_view);
			TopicTextView subjectContentView = ButterKnife.findById(listView,
					R.id.card_content);
			subjectContentView.setDrawingCacheEnabled(true);
			cardBitmap = subjectContentView.getDrawingCache();
		}
		// Composing and saving run on the thread pool; the result is the path returned by
		// saveBitmapToPostDir.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Bitmap shareBitmap = FileUtils.composeShareImage(mediaBitmap,
						cardBitmap, color, subject.getLocationName());
				return FileUtils.saveBitmapToPostDir(shareBitmap, 90);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Skipped if the activity is gone. commitAllowingStateLoss lets the transaction go
				// through even if the activity's state was saved while the task ran.
				if (getActivity() != null) {
					getFragmentManager().popBackStack();
					ShareFragment shareFragment = ShareFragment.newInstance(
							"share_subject", "", "", result, "");
					getFragmentManager().beginTransaction()
							.add(R.id.container, shareFragment)
							.addToBackStack(null).commitAllowingStateLoss();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void blurBackground() {
		// Captures the activity's current screen and blurs it, passing 25 to ImageBlurUtils.blur,
		// for use as this menu's background.
		Bitmap blurBitmap = ImageBlurUtils.blur(SystemUtils.captureView(getActivity()), 25);
		rootView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
		rootView.setVisibility(View.VISIBLE);
	}

	private void layoutButtons() {
		int buttonWidth = SystemUtils.dpToPx(58.0F);
		// Splits the width left after two buttons into three equal gaps. If the screen is 1080px
		// and dpToPx(58) gives 174, the gap is (1080-348)/3 = 244px, used as share's left margin
		// and report's right margin.
		int distance = (SystemUtils.getScreenWidth() - buttonWidth * 2) / 3;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareContainer
				.getLayoutParams();
		layoutParams.leftMargin = distance;
		shareContainer.setLayoutParams(layoutParams);
		layoutParams = (RelativeLayout.LayoutParams) reportContainer
				.getLayoutParams();
		layoutParams.rightMargin = distance;
		reportContainer.setLayoutParams(layoutParams);
		// Delete gets the same params object as report, so it takes report's right margin and
		// position rules.
		deleteContainer.setLayoutParams(layoutParams);
	}
}
