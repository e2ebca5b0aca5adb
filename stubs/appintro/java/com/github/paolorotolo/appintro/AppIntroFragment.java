// Stand-in for AppIntro's slide fragment (the served AppIntro is support-library based): shows a
// SliderPage's image, title and description on its background colour.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(SliderPage page) {
        Bundle args = new Bundle();
        args.putString("title", page.getTitle());
        args.putString("desc", page.getDescription());
        args.putInt("titleColor", page.getTitleColor());
        args.putInt("descColor", page.getDescColor());
        args.putInt("drawable", page.getImageDrawable());
        args.putInt("bgColor", page.getBgColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(args.getInt("bgColor"));
        TextView title = new TextView(getContext());
        title.setText(args.getString("title"));
        title.setTextColor(args.getInt("titleColor"));
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        TextView desc = new TextView(getContext());
        desc.setText(args.getString("desc"));
        desc.setTextColor(args.getInt("descColor"));
        desc.setGravity(Gravity.CENTER);
        layout.addView(title);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        layout.addView(desc);
        return layout;
    }
}
