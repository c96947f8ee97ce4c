/*
 * Shows one picture in a horizontally endless pager, where each page draws the same file through a
 * different GPU filter, with a row of filter-name labels that follows the current page.
 * onCreateView injects the views, and setupViewPager reads the file path and the remembered
 * filter, builds the labels and adapter and jumps to the matching page; bindListeners wires the
 * buttons and page changes. filterIndex is shared by the labels, the page listener and
 * onDestroyView. Done renders the chosen filter onto the full file off the UI thread, saves it and
 * posts a GetPictureEvent.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.activity.ScanAlbumActivity;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.lorrarex.doraemon.event.DeletePictureEvent;
import com.lorrarex.doraemon.event.GetPictureEvent;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.filter.FilterTools;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FilterImageFragment extends Fragment {
	ViewPager filterViewpager;
	View takePictureView;
	View albumView;
	View doneView;
	View closeView;
	LinearLayout filterIndexLayout;
	private String filePath;
	private FilterFilePagerAdapter pagerAdapter;
	private boolean isFromCamera;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.filter_image_fragment,
				container, false);
		ButterKnife.inject(this, rootView);
		// A missing extra counts as coming from the camera, so then only the take-picture button
		// is shown; otherwise the album button replaces it.
		isFromCamera = getActivity().getIntent().getBooleanExtra(
				"is_from_camera", true);
		if (isFromCamera) {
			takePictureView.setVisibility(View.VISIBLE);
			albumView.setVisibility(View.GONE);
		} else {
			takePictureView.setVisibility(View.GONE);
			albumView.setVisibility(View.VISIBLE);
		}
		setupViewPager();
		bindListeners();
		return rootView;
	}

	/**
	 * Index of the filter on screen, in 0..getFilterCount()-1. It is set from the stored name,
	 * updated by onPageSelected and saved by onDestroyView.
	 */
	int filterIndex = 0;
	TextView selectedIndexView = null;

	private void setupViewPager() {
		filePath = getActivity().getIntent().getStringExtra("file_path");
		String currentFilterName = Config.getFilterName();
		if (TextUtils.isEmpty(currentFilterName)) {
			filterIndex = 0;
		} else {
			filterIndex = FilterTools.getFilterIndex(currentFilterName);
		}
		addFilterNameViews();
		pagerAdapter = new FilterFilePagerAdapter(filePath);
		filterViewpager.setOffscreenPageLimit(1);
		filterViewpager.setAdapter(pagerAdapter);
		// Start far into the endless pager so the user can swipe both ways
		filterViewpager.setCurrentItem(FilterTools.getFilterCount() * 100 + filterIndex);
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the filters repeat in both directions. Each page is a
	 * fresh GPUImageView of the same file.
	 */
	private class FilterFilePagerAdapter extends PagerAdapter {
		private String filePath;
		/**
		 * Page the pager last reported as primary; onDoneClick reads its GPUImage to know which
		 * filter to apply.
		 */
		private View currentView;

		private FilterFilePagerAdapter(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GPUImageView imageView = new GPUImageView(getActivity());
			// Maps the huge pager position back onto a filter. With 10 filters and a remembered
			// index of 3, the start page is 10*100+3 = 1003, and 1003 % 10 = 3; swiping left to
			// 1002 gives filter 2.
			int index = position % FilterTools.getFilterCount();
			imageView.setFilter(FilterTools.createFilter(index));
			imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
			imageView.setImage(new File(filePath));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Pages are discarded rather than reused. Only the primary page and one neighbour on
			// each side, as kept by setOffscreenPageLimit(1), stay alive.
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			currentView = (View) object;
		}
	}

	/**
	 * Adds one label per filter in filter order, so child i of filterIndexLayout is the label for
	 * filter i, which onPageSelected relies on. The current filter's label starts white.
	 */
	private void addFilterNameViews() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		int sideSpace = SystemUtils.dpToPx(4.0F);
		for (int i = 0; i < FilterTools.getFilterCount(); i++) {
			TextView indexNameTextView = (TextView) inflater.inflate(
					R.layout.filter_index_name_textview, null);
			indexNameTextView.setText(FilterTools.filterNames.get(i));
			indexNameTextView.setTypeface(FontsUtils.getRoundedTypeface());
			if (filterIndex == i) {
				indexNameTextView
						.setTextColor(Color.WHITE);
				selectedIndexView = indexNameTextView;
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = sideSpace;
			layoutParams.leftMargin = sideSpace;
			filterIndexLayout.addView(indexNameTextView, layoutParams);
		}
	}

	private void bindListeners() {
		takePictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTakePictureClick(v);
			}
		});
		albumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlbumClick(v);
			}
		});
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneClick(v);
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClick(v);
			}
		});
		filterViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The old label gets its default colour back before the new one turns white, so
				// one label at a time is highlighted.
				if (selectedIndexView != null) {
					selectedIndexView.setTextColor(getResources().getColor(
							R.color.filter_index_name_color));
				}
				filterIndex = position % FilterTools.getFilterCount();
				selectedIndexView = (TextView) filterIndexLayout
						.getChildAt(filterIndex);
				selectedIndexView.setTextColor(getResources().getColor(
						R.color.white));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	final void onTakePictureClick(View v) {
		SoundHelper.getInstance().playSound(R.raw.click);
		startActivity(new Intent(getActivity(), FilterCameraActivity.class));
	}

	final void onAlbumClick(View v) {
		SoundHelper.getInstance().playSound(R.raw.click);
		startActivity(new Intent(getActivity(), ScanAlbumActivity.class));
	}

	final void onDoneClick(View v) {
		SoundHelper.getInstance().playSound(R.raw.click);
		// The GPUImage is taken on the UI thread from the primary page, so the filter applied is
		// the one visible when Done was pressed.
		final GPUImage gpuImage = ((GPUImageView) pagerAdapter.currentView)
				.getGPUImage();
		// Decoding, filtering and writing the full-size file run on ThreadPool, keeping that work
		// off the UI thread.
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				saveFilteredImage(gpuImage);
			}
		});
	}

	private void saveFilteredImage(GPUImage gpuImage) {
		Bitmap src = BitmapFactory.decodeFile(filePath);
		Bitmap target = gpuImage.getBitmapWithFilterApplied(src);
		String filteredFileName = System.currentTimeMillis() + "f.jpg";
		FileUtils.saveBitmapToFile(target, FileUtils.cacheDir,
				filteredFileName, 100);
		// Listeners receive the original path, the filtered path and isFromCamera. The filtered
		// path is cacheDir joined directly with the timestamped name.
		EventBus.getDefault().post(
				new GetPictureEvent(filePath, FileUtils.cacheDir
						+ filteredFileName, isFromCamera));
		// The fragment may be detached by the time the background save ends, so the activity is
		// null-checked before finishing it.
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	private void onCloseClick(View v) {
		SoundHelper.getInstance().playSound(R.raw.click);
		EventBus.getDefault().post(new DeletePictureEvent());
		getActivity().finish();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stores the chosen filter by name, and setupViewPager looks that name up again on the
		// next visit.
		Config.setFilterName(FilterTools.getFilterName(filterIndex));
	}
}
