/*
 * Shows and edits the signed-in user's profile: onActivityCreated binds the form in initView, then
 * loadProfile fetches the user through UserRestService and setUserValues fills the fields. The
 * submit button runs IsValid and then either UpdateProfile or, when the host activity's intent
 * carries the "certificate" flag, UpdateProfileForCertificate. Both build a User from the form,
 * send it and, on the result "1", store the name and a JSON copy in preferences. A new profile
 * image is picked through CropperActivity and shown on return, while onStart loads the stored
 * picture for Telvarix.UserID. The submit button is disabled while an update request is pending.
 */
package com.telvarix.ui.fragment.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Certificate;
import com.telvarix.data.model.User;
import com.telvarix.data.model.User.UserGender;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.ui.activities.CropperActivity;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.telvarix.util.PrefManager;
import com.telvarix.util.RegexValidation;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;

public class ProfileFragment extends Fragment {
    private RadioButton rbtnMale;
    private RadioButton rbtnFemale;
    private ImageView imgUser;
    private TelvarixButtonRegular btnEditProfile;
    /**
     * Application context set in onActivityCreated; the REST callbacks use it for toasts and
     * strings, so these calls do not depend on the fragment still being attached.
     */
    private Context mContext;
    private TelvarixEditText etFirstName, etLastName;
    private TelvarixEditText etFirstNameEn, etLastNameEn;
    private TelvarixEditText etCellPhone;
    private TelvarixEditText etPhone;
    private TelvarixEditText etPostalCode;
    private TelvarixEditText etAddress;
    private TelvarixEditText etCity;
    private TelvarixEditText etNationalCode;
    private TelvarixEditText etEmail;
    /**
     * Read from the host intent's "certificate" extra, false when absent; true sends the submit
     * button to UpdateProfileForCertificate instead of UpdateProfile.
     */
    private boolean certificate;
    /**
     * Host activity, cast in onActivityCreated, where a host that is not a ParentActivity throws
     * ClassCastException; used for preference writes after an update and for Picasso in onStart.
     */
    private ParentActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null)
            return;

        mContext = getActivity().getApplicationContext();
        // initView must run before loadProfile, because setUserValues writes into the fields that
        // initView binds.
        initView();

        parentActivity = (ParentActivity) getActivity();
        loadProfile();
    }

    private void initView() {
        if (getView() == null)
            return;

        etEmail = getView().findViewById(R.id.etEmail);
        etFirstName = getView().findViewById(R.id.etFirstName);
        etLastName = getView().findViewById(R.id.etLastName);
        etFirstNameEn = getView().findViewById(R.id.etFirstNameEn);
        etLastNameEn = getView().findViewById(R.id.etLastNameEn);
        etCellPhone = getView().findViewById(R.id.etCellPhone);
        etPhone = getView().findViewById(R.id.etPhone);
        etPostalCode = getView().findViewById(R.id.etPostalCode);
        etNationalCode = getView().findViewById(R.id.etNationalCode);
        etCity = getView().findViewById(R.id.etCity);
        etAddress = getView().findViewById(R.id.etAddress);

        imgUser = getView().findViewById(R.id.imgUser);

        rbtnMale = getView().findViewById(R.id.rbtnMale);
        // Both gender radio buttons get the same font from the app's assets, each loading its own
        // Typeface.
        rbtnMale.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/iransfm.ttf"));
        rbtnFemale = getView().findViewById(R.id.rbtnFemale);
        rbtnFemale.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/iransfm.ttf"));

        RelativeLayout layoutProfileImage = getView().findViewById(R.id.layoutProfileImage);
        // The photo dialog opens only while a network connection exists; otherwise a toast asks
        // the user to connect and nothing else happens.
        layoutProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Telvarix.IsConnected(mContext)) {
                    ShowChangePhotoDialog();
                } else {
                    Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A second activity check is needed here, because the certificate flag and enrolID are
        // read from the host's intent.
        if (getActivity() == null) return;

        certificate = getActivity().getIntent().getBooleanExtra("certificate", false);
        btnEditProfile = getView().findViewById(R.id.btnEditProfile);
        // In certificate mode the button keeps the text from the layout; otherwise it is
        // relabelled as a profile update.
        if (!certificate) {
            btnEditProfile.setText(getString(R.string.update_profile));
        }
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!certificate) {
                    UpdateProfile();
                } else {
                    // enrolID is 0 when the extra is missing, and any value of 0 or below makes
                    // the tap do nothing, with no message shown.
                    long enrolID = getActivity().getIntent().getLongExtra("enrolID", 0);
                    if (enrolID > 0) {
                        UpdateProfileForCertificate(enrolID);
                    }
                }
            }
        });
    }

    public void ShowChangePhotoDialog() {
        if (getContext() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The two items are added in this order so the which index below matches them: 0 is take a
        // photo, 1 is choose from gallery.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.take_a_photo));
        arrayAdapter.add(getResources().getString(R.string.choose_from_gallery));

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice starts CropperActivity with GET_THE_PICTURE and the request code set
                // to the same number, 1 for camera and 2 for gallery.
                switch (which) {
                    case 0:
                        Intent cropperCamera = new Intent(getContext(), CropperActivity.class);
                        cropperCamera.putExtra("GET_THE_PICTURE", 1);
                        startActivityForResult(cropperCamera, 1);
                        break;
                    case 1:
                        Intent cropperGallery = new Intent(getContext(), CropperActivity.class);
                        cropperGallery.putExtra("GET_THE_PICTURE", 2);
                        startActivityForResult(cropperGallery, 2);
                        break;
                }
            }
        });

        builder.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bitmap photo = data.getParcelableExtra("bitmapImage");
            if (photo == null) return;
            imgUser.setImageBitmap(photo);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, putting the error text and
     * focus on that field and returning false. National code and phone may be empty; first and
     * last name may not. Example: a 9-character national code fails at once, while an empty one
     * passes and the check moves on to the first name.
     */
    private boolean IsValid() {
        int nationalCodeLength = etNationalCode.getText().length();
        if (nationalCodeLength > 0 && nationalCodeLength != 10) {
            etNationalCode.setError(getString(R.string.national_code_validate));
            etNationalCode.requestFocus();
            return false;
        }

        // First Name
        if (etFirstName.getText().length() == 0) {
            etFirstName.setError(getString(R.string.empty_validate));
            etFirstName.requestFocus();
            return false;
        }

        // Last Name
        if (etLastName.getText().length() == 0) {
            etLastName.setError(getString(R.string.empty_validate));
            etLastName.requestFocus();
            return false;
        }

        // Phone
        if (etPhone.getText().length() > 0 && !RegexValidation.validateDigits("[0-9]+", etPhone.getText().toString())) {
            etPhone.setError(getString(R.string.phone_validate));
            etPhone.requestFocus();
            return false;
        }
        return true;
    }

    protected void UpdateProfile() {
        // An invalid form returns silently here, since IsValid has already shown the error on the
        // field; a missing connection shows a toast and sends nothing.
        if (!IsValid())
            return;

        if (Telvarix.IsConnected(getActivity())) {
            final User user = new User(mContext);
            user.FirstName = etFirstName.getText().toString();
            user.LastName = etLastName.getText().toString();
            // The display name joins both parts with one space, e.g. "A" and "B" give "A B".
            user.name = user.FirstName + " " + user.LastName;
            user.FirstNameEn = etFirstNameEn.getText().toString();
            user.LastNameEn = etLastNameEn.getText().toString();
            user.UserID = Telvarix.UserID;
            user.Email = etEmail.getText().toString();
            // userName is copied from the email field, so both carry the same value, empty when
            // the email field is empty.
            user.userName = user.Email;
            user.CellPhone = etCellPhone.getText().toString();
            user.Phone = etPhone.getText().toString();
            user.PostalCode = etPostalCode.getText().toString();
            user.Address = etAddress.getText().toString();
            user.LastSignIn = Calender.GetCurrentDate();
            user.Active = true;
            user.City = etCity.getText().toString();
            user.NationalCode = etNationalCode.getText().toString();
            // If neither radio button is checked, Gender keeps whatever value the User constructor
            // gave it.
            if (rbtnMale.isChecked())
                user.Gender = UserGender.Male.index();
            else if (rbtnFemale.isChecked())
                user.Gender = UserGender.Female.index();
            user.RoleID = 0;

            // disableEditBtnMode
            btnEditProfile.setEnabled(false);

            UserRestService userRestService = new UserRestService(getActivity());
            userRestService.updateProfile(user, new iRestCallback() {
                @Override
                public void success(String result) {
                    // On "1" the name is saved through PrefManager and the whole User, serialised
                    // by Gson and wrapped in square brackets as a one-element JSON array, is
                    // stored under "User" through the host before the host activity is closed.
                    if (result.equals("1")) {
                        btnEditProfile.setEnabled(true);
                        new PrefManager(parentActivity).setName(user.name);
                        parentActivity.setSharePref("User", "[" + new Gson().toJson(user) + "]");
                        Toast.makeText(mContext, mContext.getString(R.string.update_profile_succ), Toast.LENGTH_LONG).show();
                        if (getActivity() != null)
                            getActivity().finish();
                    } else {
                        btnEditProfile.setEnabled(true);
                        Toast.makeText(mContext, mContext.getString(R.string.update_profile_fail), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void error(int code) {
                    btnEditProfile.setEnabled(true);
                    Toast.makeText(mContext, mContext.getString(R.string.update_profile_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {
                    btnEditProfile.setEnabled(true);
                    Toast.makeText(mContext, mContext.getString(R.string.unauthorized), Toast.LENGTH_SHORT).show();
                    // Sign-in opens only while the profile screen is still shown.
                    if (getActivity() == null)
                        return;
                    // The profile activity is not finished here, unlike in loadProfile, so it
                    // stays beneath the sign-in screen.
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }
            });

        } else
            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
    }

    /**
     * Same form mapping as UpdateProfile. As there, only the exact result "1" counts as success.
     */
    protected void UpdateProfileForCertificate(final long enrolID) {
        // Sends the same User as UpdateProfile; only the success path differs, requesting a
        // certificate for enrolID instead of closing the screen.
        if (!IsValid())
            return;

        if (Telvarix.IsConnected(getActivity())) {
            final User user = new User(mContext);
            user.FirstName = etFirstName.getText().toString();
            user.LastName = etLastName.getText().toString();
            user.name = user.FirstName + " " + user.LastName;
            user.FirstNameEn = etFirstNameEn.getText().toString();
            user.LastNameEn = etLastNameEn.getText().toString();
            user.UserID = Telvarix.UserID;
            user.Email = etEmail.getText().toString();
            user.userName = user.Email;
            user.CellPhone = etCellPhone.getText().toString();
            user.Phone = etPhone.getText().toString();
            user.PostalCode = etPostalCode.getText().toString();
            user.Address = etAddress.getText().toString();
            user.LastSignIn = Calender.GetCurrentDate();
            user.Active = true;
            user.City = etCity.getText().toString();
            user.NationalCode = etNationalCode.getText().toString();
            if (rbtnMale.isChecked())
                user.Gender = UserGender.Male.index();
            else if (rbtnFemale.isChecked())
                user.Gender = UserGender.Female.index();
            user.RoleID = 0;

            // disableEditBtnMode
            btnEditProfile.setEnabled(false);

            UserRestService userRestService = new UserRestService(getActivity());
            userRestService.updateProfile(user, new iRestCallback() {
                @Override
                public void success(String result) {
                    if (!result.equals("1")) {
                        btnEditProfile.setEnabled(true);
                        Toast.makeText(mContext, mContext.getString(R.string.update_profile_fail), Toast.LENGTH_LONG).show();
                        return;
                    }
                    new PrefManager(parentActivity).setName(user.name);
                    parentActivity.setSharePref("User", "[" + new Gson().toJson(user) + "]");
                    Toast.makeText(mContext, mContext.getString(R.string.update_profile_succ), Toast.LENGTH_LONG).show();
                    // The certificate is asked for on the profile screen, if the user is still on it.
                    if (getActivity() != null)
                        getCertificate(enrolID);
                }

                @Override
                public void error(int code) {
                    btnEditProfile.setEnabled(true);
                    Toast.makeText(mContext, mContext.getString(R.string.update_profile_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {
                    btnEditProfile.setEnabled(true);
                    Toast.makeText(mContext, mContext.getString(R.string.unauthorized), Toast.LENGTH_SHORT).show();
                    // Sign-in opens only while the profile screen is still shown.
                    if (getActivity() == null)
                        return;
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks UserRestService for the certificate of enrolId. onUpdateProfileReady runs
     * Certificate.Certification on the host while it is still attached and re-enables the button;
     * error re-enables it and shows an invalid-data toast. The success and unAuthorized callbacks
     * do nothing, so the button stays disabled when either of those is the one called.
     */
    private void getCertificate(long enrolId) {
        UserRestService userRestService = new UserRestService(getActivity());
        userRestService.getCertificate(new UserRestService.UpdateProfileReady() {
            @Override
            public void onUpdateProfileReady() {
                if (getActivity() != null)
                    Certificate.Certification(getActivity());
                btnEditProfile.setEnabled(true);
            }

            @Override
            public void error(int code) {
                btnEditProfile.setEnabled(true);
                Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
            }

            @Override
            public void success(String result) {

            }

            @Override
            public void unAuthorized() {

            }
        }, enrolId);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start; parentActivity is null only when onActivityCreated returned early,
        // and then no image is loaded. Picasso shows no_image_profile while the picture for
        // Telvarix.UserID loads and keeps it if the load fails.
        if (parentActivity != null) {
            Picasso.with(parentActivity)
                    .load(Telvarix.getImageUrl(Telvarix.UserID))
                    .placeholder(R.drawable.no_image_profile)
                    .error(R.drawable.no_image_profile)
                    .into(imgUser);
        }
    }

    private void loadProfile() {
        // Does nothing until onActivityCreated has set mContext, and the service is built with
        // that application context rather than the activity.
        if (mContext == null) return;
        UserRestService userRestService = new UserRestService(mContext);
        userRestService.loadUserProfile(new UserRestService.UserLoader() {
            @Override
            public void success(String result) {

            }

            @Override
            public void error(int code) {
                Toast.makeText(mContext, mContext.getString(R.string.profile_load_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUserLoaded(User user) {
                setUserValues(user);
            }

            @Override
            public void unAuthorized() {
                // An unauthorized load opens sign-in and also closes the profile activity, so an
                // unfilled form is not left behind.
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private void setUserValues(User user) {
        // Email falls back to userName only when Email is null; an empty Email string is shown as
        // it is.
        etEmail.setText(user.Email == null ? user.userName : user.Email);
        etFirstName.setText(user.FirstName);
        etLastName.setText(user.LastName);
        etFirstNameEn.setText(user.FirstNameEn);
        etLastNameEn.setText(user.LastNameEn);
        etCellPhone.setText(user.CellPhone);
        etNationalCode.setText(user.NationalCode);
        etCity.setText(user.City);
        etAddress.setText(user.Address);
        etPhone.setText(user.Phone);
        etPostalCode.setText(user.PostalCode);
        // A gender matching neither Male nor Female leaves both radio buttons as they were.
        int gender = user.Gender;
        if (UserGender.Male.index() == gender)
            rbtnMale.setChecked(true);
        else if (UserGender.Female.index() == gender)
            rbtnFemale.setChecked(true);
    }
}
