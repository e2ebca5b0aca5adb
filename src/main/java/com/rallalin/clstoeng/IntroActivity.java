/*
 * Shows a three-page introduction built on the AppIntro library, then hands over to LoginActivity.
 * Each slide pairs a title, description and image from resources on a white background, with text
 * in colorPrimaryDark. The bar, indicators and buttons are styled to match. Skip and Done both
 * store KEY_INTRO as "1" in the PREF_USERDATA preferences, then start LoginActivity in a new task
 * and finish.
 */
package com.rallalin.clstoeng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order addSlide is called. To add a page, build another SliderPage
        // the same way and add it among these.
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle(getResources().getString(R.string.intro_title1));
        sliderPage1.setTitleColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderPage1.setDescription(getResources().getString(R.string.intro_desc1));
        sliderPage1.setDescColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderPage1.setImageDrawable(R.drawable.slide1);
        sliderPage1.setBgColor(getResources().getColor(R.color.White));
        addSlide(AppIntroFragment.newInstance(sliderPage1));

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getResources().getString(R.string.intro_title2));
        sliderPage2.setTitleColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderPage2.setDescription(getResources().getString(R.string.intro_desc2));
        sliderPage2.setDescColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderPage2.setImageDrawable(R.drawable.slide2);
        sliderPage2.setBgColor(getResources().getColor(R.color.White));
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getResources().getString(R.string.intro_title3));
        sliderPage3.setTitleColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderPage3.setDescription(getResources().getString(R.string.intro_desc3));
        sliderPage3.setDescColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderPage3.setImageDrawable(R.drawable.slide3);
        sliderPage3.setBgColor(getResources().getColor(R.color.White));
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        // OPTIONAL METHODS
        // Override bar/separator color.
        showStatusBar(false);
        setZoomAnimation();
        setBarColor(Color.parseColor("#FFFFFF"));
        setIndicatorColor(getResources().getColor(R.color.colorPrimaryDark), Color.parseColor("#A5A5A5"));
        setSeparatorColor(Color.parseColor("#A5A5A5"));
        setColorSkipButton(getResources().getColor(R.color.colorPrimaryDark));
        setNextArrowColor(getResources().getColor(R.color.colorPrimaryDark));
        setColorDoneText(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Do something when users tap on Skip button.
        SharedPreferences pref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        // apply() writes the flag asynchronously, which is enough here because nothing in this
        // method reads it back.
        pref.edit().putString(Constants.KEY_INTRO, "1").apply();

        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so Back from the login screen cannot
        // return to the intro. finish() closes this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Unlike onSkipPressed, this handler first lets AppIntro run its own Done handling. It
        // then records the same flag and navigates the same way.
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        SharedPreferences pref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        pref.edit().putString(Constants.KEY_INTRO, "1").apply();

        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Adds nothing to AppIntro's own behaviour when the page changes.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
