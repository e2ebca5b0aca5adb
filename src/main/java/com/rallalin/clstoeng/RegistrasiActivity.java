/*
 * Registration screen that validates a form and sends it as a Member. Country, state and city
 * spinners cascade: choosing a country clears the two lower lists and asks RestWilayahFragment for
 * its states, and choosing a state asks for its cities. Each answer is appended below the list's
 * first entry through fill. The request fragments are looked up by tag rather than held in fields,
 * so the ones the fragment manager restores after recreation are reused. onPreExecute shows a
 * progress dialog that each onPost callback hides.
 */
package com.rallalin.clstoeng;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.rallalin.clstoeng.model.City;
import com.rallalin.clstoeng.model.Country;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Province;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestMemberFragment;
import com.rallalin.clstoeng.net.RestWilayahFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Registration form. Country, state and city come from RestWilayahFragment, each list starting with
 * its "choose" entry; the member is sent with RestMemberFragment.createMember.
 */
public class RegistrasiActivity extends BaseNetActivity
        implements RestMemberFragment.TaskCallBacks, RestWilayahFragment.TaskCallBacks {
    /**
     * Passed to Log.d and to the alert and handleError helpers of BaseNetActivity.
     */
    private static final String LOG_TAG = "RegistrasiActivity";
    /**
     * Each tag both finds its fragment in the manager and is handed to that fragment's
     * newInstance.
     */
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT",
                                WILAYAH_FRAGMENT = "WILAYAH_FRAGMENT";

    private EditText mFirstName, mLastName, mEmail, mPhone, mBirthday, mIdCard, mAddress, mPostal,
            mPassword, mConfirmPassword;
    private RadioGroup mGender;
    private Spinner mCountry, mState, mCity;
    private CheckBox mTerm;
    private Button mRegis;

    /**
     * Index 0 of each list is always its choose text and real names start at 1, so a spinner
     * position above 0 is a real choice and indexes its name directly.
     */
    private final List<String> countryList = new ArrayList<>(), stateList = new ArrayList<>(),
            cityList = new ArrayList<>();
    private CustomSpinnerAdapter countryAdapter, stateAdapter, cityAdapter;
    /**
     * Null until a date is picked.
     */
    private Calendar birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registrasi);

        mFirstName = findViewById(R.id.firstname);
        mLastName = findViewById(R.id.lastname);
        mEmail = findViewById(R.id.email);
        mPhone = findViewById(R.id.phone);
        mBirthday = findViewById(R.id.birthday);
        mGender = findViewById(R.id.radio_gender);
        mIdCard = findViewById(R.id.idcard);
        mAddress = findViewById(R.id.address);
        mCountry = findViewById(R.id.country);
        mState = findViewById(R.id.state);
        mCity = findViewById(R.id.city);
        mPostal = findViewById(R.id.postal);
        mPassword = findViewById(R.id.password);
        mConfirmPassword = findViewById(R.id.confirmPassword);
        mTerm = findViewById(R.id.term);
        mRegis = findViewById(R.id.regis);

        // Both request fragments are added at once, so the country list can be asked for below.
        if (getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT) == null) {
            // commitNow attaches the fragment before onCreate goes on, and the tag check keeps a
            // fragment restored after recreation from being added a second time.
            getSupportFragmentManager().beginTransaction()
                    .add(RestMemberFragment.newInstance(MEMBER_FRAGMENT), MEMBER_FRAGMENT).commitNow();
        }
        // Kept in a local because getCountry is called on it at the end of onCreate.
        RestWilayahFragment wilayah =
                (RestWilayahFragment) getSupportFragmentManager().findFragmentByTag(WILAYAH_FRAGMENT);
        if (wilayah == null) {
            wilayah = RestWilayahFragment.newInstance(WILAYAH_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(wilayah, WILAYAH_FRAGMENT).commitNow();
        }

        // The choose entries go in before the adapters are built, so reset can always keep index 0
        // and clear from index 1.
        countryList.add(getString(R.string.text_country_choose));
        stateList.add(getString(R.string.text_state_choose));
        cityList.add(getString(R.string.text_city_choose));
        countryAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, countryList);
        stateAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, stateList);
        cityAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, cityList);
        mCountry.setAdapter(countryAdapter);
        mState.setAdapter(stateAdapter);
        mCity.setAdapter(cityAdapter);

        mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new country empties the states and cities of the previous one.
                reset(stateList, stateAdapter, mState);
                reset(cityList, cityAdapter, mCity);
                // Position 0 is the choose entry, so picking it only clears; picking position 3,
                // for example, sends countryList.get(3) as the country name.
                if (position > 0) {
                    wilayahFragment().getProvince(countryList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reset(cityList, cityAdapter, mCity);
                // Both positions must be past their choose entries; the city request takes the
                // chosen country name and the chosen state name.
                if (position > 0 && mCountry.getSelectedItemPosition() > 0) {
                    wilayahFragment().getCity(countryList.get(mCountry.getSelectedItemPosition()),
                            stateList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mBirthday.setOnClickListener(v -> {
            // The picker opens on the last picked date, or on today when none has been picked yet.
            Calendar shown = birthday != null ? birthday : Calendar.getInstance();
            new DatePickerDialog(RegistrasiActivity.this, R.style.MyDatePickerDialogTheme,
                    (view, year, month, dayOfMonth) -> {
                        // clear() drops the current time of day, so the stored value is midnight
                        // of the chosen day in the default time zone; months are zero-based in
                        // both the picker and Calendar, so 5 March 2000 arrives as (2000, 2, 5)
                        // and shows as 05-03-2000.
                        birthday = Calendar.getInstance();
                        birthday.clear();
                        birthday.set(year, month, dayOfMonth);
                        mBirthday.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(birthday.getTime()));
                    },
                    shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The box still toggles on a tap; the click also opens the privacy screen, and register
        // reads only the checked state.
        mTerm.setOnClickListener(v -> startActivity(new Intent(RegistrasiActivity.this, PrivacyActivity.class)));

        mRegis.setOnClickListener(v -> register());

        // The country request goes out last, after the adapters and listeners exist, because
        // onPostGetCountry fills countryList through countryAdapter.
        wilayah.getCountry();
    }

    /**
     * Looked up on each call, so the instance attached to the current activity is used rather than
     * one captured earlier.
     */
    private RestWilayahFragment wilayahFragment() {
        return (RestWilayahFragment) getSupportFragmentManager().findFragmentByTag(WILAYAH_FRAGMENT);
    }

    private void reset(List<String> list, CustomSpinnerAdapter adapter, Spinner spinner) {
        // Keeps only index 0; on a list of size 1 the range is empty and nothing is removed.
        list.subList(1, list.size()).clear();
        adapter.notifyDataSetChanged();
        // Selecting position 0 on the state spinner can fire its listener, which in turn clears
        // the cities.
        spinner.setSelection(0);
    }

    private static String text(EditText editText) {
        // Trimmed, so a field holding only spaces counts as empty; the passwords are read without
        // this and keep their spaces.
        return String.valueOf(editText.getText()).trim();
    }

    private void register() {
        String firstName = text(mFirstName), lastName = text(mLastName), email = text(mEmail);
        // View.NO_ID comes back when no gender is chosen, and the fill-out check below catches it.
        int gender = mGender.getCheckedRadioButtonId();

        // Checks run in order and only the first failure is shown; a bad first name together with
        // a bad e-mail gives just the first-name message.
        if (!firstName.matches(Constants.REGEX_NAME_ALLOW)) {
            alert(LOG_TAG, getString(R.string.register_validasi_first_name));
        } else if (!lastName.matches(Constants.REGEX_NAME_ALLOW)) {
            alert(LOG_TAG, getString(R.string.register_validasi_last_name));
        } else if (!email.matches(Constants.REGEX_EMAIL)) {
            alert(LOG_TAG, getString(R.string.invalid_email_format));
        } else if (TextUtils.isEmpty(text(mPhone)) || birthday == null || gender == View.NO_ID
                || TextUtils.isEmpty(text(mIdCard)) || TextUtils.isEmpty(text(mAddress))
                || mCountry.getSelectedItemPosition() <= 0 || mState.getSelectedItemPosition() <= 0
                || mCity.getSelectedItemPosition() <= 0 || TextUtils.isEmpty(text(mPostal))
                || TextUtils.isEmpty(String.valueOf(mPassword.getText()))) {
            alert(LOG_TAG, getString(R.string.please_fillout));
        } else if (!String.valueOf(mPassword.getText()).equals(String.valueOf(mConfirmPassword.getText()))) {
            alert(LOG_TAG, getString(R.string.password_notsame));
        } else if (!mTerm.isChecked()) {
            alert(LOG_TAG, getString(R.string.text_term_agree));
        } else {
            Member member = new Member();
            member.setEmail(email);
            member.setFullName(firstName + " " + lastName);
            member.setPhone(text(mPhone));
            member.setBirthday(birthday.getTime());
            // Any checked button other than radio_male becomes FEMALE.
            member.setGender(gender == R.id.radio_male ? "MALE" : "FEMALE");
            member.setIdCard(text(mIdCard));
            member.setAddress(text(mAddress));
            member.setCountry(countryList.get(mCountry.getSelectedItemPosition()));
            member.setState(stateList.get(mState.getSelectedItemPosition()));
            member.setCity(cityList.get(mCity.getSelectedItemPosition()));
            member.setPostal(text(mPostal));
            member.setPassword(String.valueOf(mPassword.getText()));

            RestMemberFragment fragment =
                    (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
            // isRunning stops a second tap from sending the member again while a create request is
            // still pending.
            if (fragment != null && !fragment.isRunning()) {
                fragment.createMember(member);
            }
        }
    }

    @Override
    public void onPreExecute(String tag) {
        // Runs before each request of either fragment; the dialog shown here is hidden by the
        // matching onPost callback.
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    private void fill(ErrorInfo errorInfo, List<String> list, CustomSpinnerAdapter adapter, List<String> names) {
        // The dialog is hidden before the error check, so it closes on failure too.
        hideDialog();
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
            // On error the list stays as it was, usually just its choose entry, because the
            // listeners reset it before asking.
            return;
        }
        // Names are appended, not replaced; the list must be reset before the request, as the
        // spinner listeners do, or the old names would stay.
        list.addAll(names);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPostGetCountry(ErrorInfo errorInfo, List<Country> countries) {
        // A null list adds nothing, which leaves just the choose entry.
        List<String> names = new ArrayList<>();
        if (countries != null) {
            for (Country country : countries) names.add(country.getName());
        }
        fill(errorInfo, countryList, countryAdapter, names);
    }

    @Override
    public void onPostGetState(ErrorInfo errorInfo, List<Province> states) {
        List<String> names = new ArrayList<>();
        if (states != null) {
            for (Province state : states) names.add(state.getName());
        }
        fill(errorInfo, stateList, stateAdapter, names);
    }

    @Override
    public void onPostGetCity(ErrorInfo errorInfo, List<City> cities) {
        List<String> names = new ArrayList<>();
        if (cities != null) {
            for (City city : cities) names.add(city.getName());
        }
        fill(errorInfo, cityList, cityAdapter, names);
    }

    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {
        hideDialog();
        // With no error and a null member, only the dialog closes and the form stays open.
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        } else if (member != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.please_checkemail));
            // OK goes back to the login screen, which started this one.
            builder.setPositiveButton(getString(R.string.text_ok), (dialog, which) -> finish());
            // Not cancelable, so the dialog is left only through OK.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Required by RestMemberFragment.TaskCallBacks; this screen only calls createMember, so this
     * and onPostUpdateMember stay empty.
     */
    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {

    }
}
