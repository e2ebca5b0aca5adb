package com.rallalin.clstoeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.advert.AdvertViewPagerAdapter;
import com.rallalin.clstoeng.model.Advert;
import com.rallalin.clstoeng.model.AdvertJoin;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.VideoAdvert;
import com.rallalin.clstoeng.net.RestAdvertFragment;
import com.rallalin.clstoeng.net.RestPromoFragment;
import com.rallalin.clstoeng.net.RestVideoFragment;
import com.rallalin.clstoeng.promo.DealsCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Deals tab: the advert slider (adverts and video adverts) over the card types, whose logos lead
 * to their deals. The request fragments report to the host activity, which hands the adverts back
 * through showAdverts/showVideos and shows the member's promo itself.
 */
public class TabDealsFragment extends Fragment {
    /** Tags under which the host activity adds the request fragments this tab uses. */
    public static final String TAG_ADVERT = "deals_advert";
    public static final String TAG_VIDEO = "deals_video";
    public static final String TAG_PROMO = "deals_promo";
    private static final int ADVERT_LIMIT = 10;

    private clsApplication app;
    private ViewPager2 slider;
    private TextView mNotFound;
    private final List<Advert> adverts = new ArrayList<>();
    private final List<VideoAdvert> videos = new ArrayList<>();
    private final List<AdvertJoin> advertJoins = new ArrayList<>();
    private final List<MasterMemberCard> categories = new ArrayList<>();
    private AdvertViewPagerAdapter advertAdapter;
    private DealsCategoryAdapter categoryAdapter;
    // The promo pops up once per tab instance, not each time the tab is shown.
    private boolean promoAsked = false;
    // The host sends "home_member" after it has cached the card types.
    private final BroadcastReceiver memberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showCategories();
        }
    };

    /** The deals tab among the fragments of the given manager, or null when it isn't there. */
    public static TabDealsFragment find(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof TabDealsFragment) {
                return (TabDealsFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = (clsApplication) requireActivity().getApplication();

        slider = view.findViewById(R.id.slider_view);
        advertAdapter = new AdvertViewPagerAdapter(advertJoins);
        slider.setAdapter(advertAdapter);

        mNotFound = view.findViewById(R.id.notfound);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        categoryAdapter = new DealsCategoryAdapter(getActivity(), categories, app);
        recyclerView.setAdapter(categoryAdapter);

        joinAdverts();
        showCategories();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(memberReceiver,
                new IntentFilter(Constants.ACTION_HOME_MEMBER));
        load();
        if (getUserVisibleHint()) {
            askPromo();
        }
    }

    /** ViewPagerAdapter's pager tells which tab is shown; the promo is asked once the tab is. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            askPromo();
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(memberReceiver);
        super.onDestroyView();
    }

    /** Asks the host's request fragments for the adverts and the video adverts. */
    private void load() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        RestAdvertFragment advertFragment = (RestAdvertFragment) fm.findFragmentByTag(TAG_ADVERT);
        if (advertFragment != null) {
            advertFragment.getAdvert(0, ADVERT_LIMIT);
        }
        RestVideoFragment videoFragment = (RestVideoFragment) fm.findFragmentByTag(TAG_VIDEO);
        if (videoFragment != null) {
            videoFragment.getVideo(0, ADVERT_LIMIT);
        }
    }

    /** The member's promo, found by e-mail; the host pops it up. Asked once per tab instance. */
    private void askPromo() {
        RestPromoFragment promoFragment = (RestPromoFragment) requireActivity().getSupportFragmentManager()
                .findFragmentByTag(TAG_PROMO);
        Member member = app.getGson().fromJson(requireActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE)
                .getString(Constants.KEYMODEL_MEMBER, ""), Member.class);
        if (!promoAsked && promoFragment != null) {
            promoAsked = true;
            promoFragment.findPromoByEmail(member.getEmail());
        }
    }

    /** The card types that the host cached, each a logo leading to its deals. */
    private void showCategories() {
        SharedPreferences prefs = requireActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        List<MasterMemberCard> mmc = app.getGson().fromJson(prefs.getString(Constants.KEYMODEL_MASTERMEMBERCARD, "[]"),
                new TypeToken<List<MasterMemberCard>>() {
                }.getType());
        categories.clear();
        categories.addAll(mmc);
        categoryAdapter.notifyDataSetChanged();
        if (categories.size() > 0) {
            mNotFound.setVisibility(View.GONE);
        } else {
            // Until the host has cached the card types they are still loading.
            mNotFound.setVisibility(View.VISIBLE);
            mNotFound.setText(getResources().getString(prefs.contains(Constants.KEYMODEL_MASTERMEMBERCARD)
                    ? R.string.deals_not_found : R.string.deals_message_loading_data));
        }
    }

    /** The host's RestAdvertFragment answer; a null list means none. */
    public void showAdverts(ErrorInfo err, List<Advert> result) {
        adverts.clear();
        if (err == null && result != null) {
            adverts.addAll(result);
        }
        joinAdverts();
    }

    /** The host's RestVideoFragment answer; a null list means none. */
    public void showVideos(ErrorInfo err, List<VideoAdvert> result) {
        videos.clear();
        if (err == null && result != null) {
            videos.addAll(result);
        }
        joinAdverts();
    }

    private void joinAdverts() {
        advertJoins.clear();
        for (Advert advert : adverts) {
            advertJoins.add(new AdvertJoin(advert));
        }
        for (VideoAdvert video : videos) {
            advertJoins.add(new AdvertJoin(video));
        }
        advertAdapter.notifyDataSetChanged();
        slider.setVisibility(advertJoins.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
