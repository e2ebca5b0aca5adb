// Stand-in for AppIntro's activity (the served AppIntro is support-library based): the slides in a
// pager above a bar with Skip, the page dots and Next, which turns into Done on the last slide.
// Skip calls onSkipPressed, Done onDonePressed, and each page change onSlideChanged.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private LinearLayout bar;
    private View separator;
    private Button skip;
    private Button next;
    private TextView dots;
    private int current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = slides.get(current);
                current = position;
                updateBar();
                onSlideChanged(old, slides.get(position));
            }
        });
        skip = new Button(this);
        skip.setText("Skip");
        skip.setOnClickListener(v -> onSkipPressed(slides.get(pager.getCurrentItem())));
        dots = new TextView(this);
        dots.setGravity(android.view.Gravity.CENTER);
        next = new Button(this);
        next.setOnClickListener(v -> {
            if (pager.getCurrentItem() == slides.size() - 1) {
                onDonePressed(slides.get(pager.getCurrentItem()));
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        bar = new LinearLayout(this);
        bar.addView(skip);
        bar.addView(dots, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(next);
        separator = new View(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        pager.getAdapter().notifyDataSetChanged();
        updateBar();
    }

    private void updateBar() {
        boolean last = pager.getCurrentItem() == slides.size() - 1;
        next.setText(last ? "Done" : "Next");
        skip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            text.append(i == pager.getCurrentItem() ? "\u25CF " : "\u25CB ");
        }
        dots.setText(text.toString().trim());
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setZoomAnimation() {
        pager.setPageTransformer(true, (page, position) -> {
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.max(0.5f, 1 - Math.abs(position)));
        });
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setIndicatorColor(int selectedColor, int unselectedColor) {
        // Only the selected colour is used here, and it colours the whole row of dots;
        // unselectedColor is ignored, unlike AppIntro, which gives the dots of the other slides
        // that colour.
        dots.setTextColor(selectedColor);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        // Next and Done are one button in this stub, so this method and setColorDoneText colour
        // the same text and the later call wins; AppIntro tints a separate arrow button here and
        // colours its own Done button apart.
        next.setTextColor(color);
    }

    public void setColorDoneText(int color) {
        next.setTextColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
