/*
 * Shows a swipeable onboarding guide of five pages, each a picture and a text image, all inflated
 * up front and kept in guidePages. A private PagerAdapter hands those same views to the ViewPager,
 * and the circle indicator follows the pager. Tapping the final page removes the fragment and
 * turns the guide flag off in Config, so the user must reach that page to dismiss it.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.Config;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment {

    ViewPager viewPager;

    CirclePageIndicator indicator;

    private final List<View> guidePages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_guide, container, false);

        ButterKnife.inject(this, root);

        guidePages.add(createGuideView(R.drawable.guide_pic2, R.drawable.guide_text2));

        guidePages.add(createGuideView(R.drawable.guide_pic3, R.drawable.guide_text3));

        guidePages.add(createGuideView(R.drawable.guide_pic4, R.drawable.guide_text4));

        guidePages.add(createGuideView(R.drawable.guide_pic5, R.drawable.guide_text5));

        // The pic1/text1 pair is added last, and only this page gets the click listener that
        // dismisses the guide.
        View lastPage = createGuideView(R.drawable.guide_pic1, R.drawable.guide_text1);

        lastPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissGuide(v);
            }
        });
        guidePages.add(lastPage);

        viewPager.setAdapter(new GuidePagerAdapter(this.guidePages));

        indicator.setViewPager(this.viewPager);

        setupPageListener();

        return root;
    }

    final void dismissGuide(View view) {

        // commitAllowingStateLoss lets the removal go through even if the activity state has
        // already been saved, where commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        Config.setShouldShowGuide(false);
    }

    private void setupPageListener() {

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The bound 4 is the index of the last of the five pages: the indicator is hidden
                // there and shown on indices 0 to 3, so it must change if pages are added or
                // removed.
                if (position < 4) {

                    indicator.setVisibility(View.VISIBLE);
                } else {

                    indicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View createGuideView(int picRes, int textRes) {

        // Inflated without a parent so the ViewPager can attach it later in instantiateItem.
        View pagerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.guide_layout, null);
        ImageView textImageView = ButterKnife.findById(pagerLayout, R.id.text_image_view);
        ImageView picImageView = ButterKnife.findById(pagerLayout, R.id.pic_image_view);

        textImageView.setImageResource(textRes);
        picImageView.setImageResource(picRes);
        return pagerLayout;
    }

    private static final class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        private GuidePagerAdapter(List<View> pages) {

            this.pages = pages;
        }

        @Override
        public int getCount() {

            return this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Pages are prebuilt, so a position always maps to the same view object; adding it
            // here attaches it, and destroyItem detaches it for later reuse.
            View view = this.pages.get(position);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(this.pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Identity matches because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }
    }
}
