/*
 * Lets the user edit a customer profile that arrives as a JSON string in the fragment arguments:
 * onCreate parses it into a Profile, and onCreateView fills the form and wires the buttons. Saving
 * the profile, changing the password and changing the photo each send one request through the
 * shared ApiService on the io scheduler and handle the reply on the main thread. All three reuse
 * the single progressBar field and keep their Subscriptions so onDestroy can cancel them. A photo
 * change runs permission check, source choice, picker, onActivityResult, onImagesChosen and then
 * updatePhoto, in that order.
 */
package com.evvovik.hepipay.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.app.ProgressRequestBody;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.EvvovikConfig;
import com.evvovik.hepipay.function.PickerUtils;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.editProfile;
import com.evvovik.hepipay.model.Profile;
import com.evvovik.hepipay.model.User;
import com.google.gson.Gson;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own image picker callback and as the upload progress listener for
 * ProgressRequestBody, so picker results and upload percentages both come back into this instance.
 */
public class EditProfileFragment extends Fragment implements ImagePickerCallback,ProgressRequestBody.UploadCallbacks{

    /**
     * Bundle key under which newInstance stores the profile JSON and onCreate reads it back.
     */
    private final static String PROFILE= "prf";
    private String prf;
    /**
     * Parsed form of prf; setProfile reads it without a null check, so the fragment must be built
     * through newInstance with a non-null argument.
     */
    private Profile profile;

    /**
     * Shared by updateProfile, updatepassword and updatePhoto, each of which replaces it with a
     * new dialog; onProgressUpdate always drives whichever dialog was created last.
     */
    private ProgressDialog progressBar;

    /**
     * Set by casting the host activity in the success handlers, so the activity must implement
     * editProfile or those handlers throw ClassCastException.
     */
    private editProfile editmyprofile;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;

    private Button _simpan, _ePhoto,_ePassword;
    private EditText _name, _phone, _alamat, _poscode;
    private Spinner _spProvince, _spGender;
    private TextView _ttl;
    /**
     * oldpass is the stored password that the dialog input is compared against; newpass carries
     * the accepted new value from the dialog to updatepassword and then to the success dialog,
     * where it is saved.
     */
    private String newpass,oldpass;
    private String mCurrentPhotoPath;
    private File imagefile;

    /**
     * Kept so onDestroy can unsubscribe any request still in flight.
     */
    private Subscription subEditProfile, subscriptiongantipass,subPhoto;

    private ApiService Post = App.getRestClient().getApiService();
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * Output path returned by the camera picker; it is saved in onSaveInstanceState so
     * onActivityResult can rebuild the camera picker if the fragment was recreated while the
     * camera was open.
     */
    private String pickerPath;

    /**
     * Serialises nothing itself: the caller passes the profile already as a JSON string, and it is
     * only parsed later in onCreate.
     */
    public static EditProfileFragment newInstance(String prf) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE, prf);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prf = getArguments().getString(PROFILE);
            // Gson maps the JSON fields onto Profile; a profile without arguments leaves profile
            // null.
            profile = new Gson().fromJson(prf, Profile.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // initView must run before setProfile because setProfile writes into the views it looks
        // up, and it also creates dateFormatter, which getDate needs.
        initView(view);
        setProfile();

        _ttl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });

        _simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name and phone fields are required; the other fields may be sent empty.
                if (!_name.getText().toString().trim().isEmpty()&&!_phone.getText().toString().trim().isEmpty()){
                    updateProfile();
                }else {
                    Toast.makeText(getActivity(), "Form tidak boleh kosong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        _ePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setpassword();
            }
        });

        _ePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is requested with request code 1, which
                // onRequestPermissionsResult matches before opening the source chooser.
                if (CommonUtilities.checkPermissionForMarshmellow(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
                    selectUploadMethod();
                else
                    requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        });
        return view;
    }

    /**
     * The dialog always opens on today's date, not on the date already shown in _ttl.
     */
    private void getDate(){
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based like the picker's monthOfYear, so year 1990,
                // monthOfYear 0, day 5 formats through dd-MM-yyyy as 05-01-1990.
                newDate.set(year, monthOfYear, dayOfMonth);
                _ttl.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.show();
    }

    /**
     * Copies the parsed profile into the form; spinners are matched by text, not by stored index.
     */
    private void setProfile(){
        _name.setText(profile.getCustomer_name());
        _phone.setText(profile.getCustomer_msisdn());
        _ttl.setText(profile.getCustomer_birth_date());
        _alamat.setText(profile.getCustomer_address());
        _poscode.setText(profile.getCustomer_postcode());
        // The gender text is lower-cased and trimmed before comparing, so "pria" selects position
        // 0 and "wanita" position 1; any other value leaves the spinner at its default position.
        if (profile.getCustomer_gender().toLowerCase().trim().equals("pria")){
            _spGender.setSelection(0);
        }else if (profile.getCustomer_gender().toLowerCase().trim().equals("wanita")){
            _spGender.setSelection(1);
        }
        String[] provArray = getResources().getStringArray(R.array.prov_array);
        // The loop does not stop at the first hit, so if several entries match, the last one wins.
        // For example a stored province of " Bali " matches an array entry "bali" after trimming
        // and lower-casing both, and selects that entry's index.
        for (int i =0;i<provArray.length;i++){
            if (provArray[i].trim().toLowerCase().equals(profile.getCustomer_province().trim().toLowerCase())){
                _spProvince.setSelection(i);
            }
        }
    }

    /**
     * Sends the trimmed form values together with the id and email kept in Pref. The blocking
     * spinner dialog cannot be cancelled, so it stays up until onCompleted or onError closes it.
     */
    private void updateProfile(){
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Silahkan Tunggu");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // The spinners send their selected item text, the same text setProfile matched against,
        // and the date goes as shown in _ttl in dd-MM-yyyy form.
        Observable<User> updateprofile = Post.update_profile("update_profile",Pref.callString(getActivity(),"id"),
                Pref.callString(getActivity(),"email"),_name.getText().toString().trim(),_phone.getText().toString().trim(),
                String.valueOf(_spProvince.getSelectedItem()),_ttl.getText().toString().trim(),String.valueOf(_spGender.getSelectedItem()),
                _alamat.getText().toString().trim(),_poscode.getText().toString().trim());
        subEditProfile = updateprofile.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted does not follow onError in RxJava, so the dialog has to be
                        // cancelled here as well.
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        progressBar.cancel();
                    }

                    @Override
                    public void onNext(final User user) {
                        // The host is told about the change using the values still in the form,
                        // not values returned by the server; only the message text comes from the
                        // response.
                        editmyprofile = (editProfile)getActivity();
                        editmyprofile.onProfileEdited(_name.getText().toString().trim(),Pref.callString(getActivity(),"email"),
                                _phone.getText().toString().trim(),String.valueOf(_spProvince.getSelectedItem()),
                                _ttl.getText().toString().trim(),String.valueOf(_spGender.getSelectedItem()),_alamat.getText().toString().trim(),
                                _poscode.getText().toString().trim());
                        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertreport, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        ket.setText(user.gettext());
                        btnok.setText("OK");
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // Leaves this screen only after the user acknowledges the server
                                // message, by popping the fragment back stack.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                    }
                });
    }

    private void initView(View view){
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        _name = (EditText)view.findViewById(R.id.etName);
        _phone = (EditText)view.findViewById(R.id.etPhone);
        _spProvince = (Spinner)view.findViewById(R.id.spProv);
        _spGender = (Spinner)view.findViewById(R.id.spGender);

        _ePhoto = (Button)view.findViewById(R.id.btFoto);
        _ePassword = (Button)view.findViewById(R.id.btPin);

        _simpan = (Button)view.findViewById(R.id.btSimpan);

        _ttl = (TextView)view.findViewById(R.id.tvTtl);
        _alamat = (EditText)view.findViewById(R.id.etAlamat);
        _poscode = (EditText)view.findViewById(R.id.etPos);
    }


    /**
     * Builds the change-password dialog. Checks run in a fixed order: old password against the
     * stored one, then confirmation against the new value, then a minimum length of 6. Only the
     * first failing check shows its toast.
     */
    public void setpassword(){
        // The stored password is read once, when the dialog opens, and every OK press is compared
        // against it.
        oldpass = Pref.callString(getActivity(),"password");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alertgantipassword, null);
        final EditText etPassLama = (EditText) alertLayout.findViewById(R.id.pLama);
        final EditText etPassBaru = (EditText) alertLayout.findViewById(R.id.pBaru);
        final EditText etPassKonf = (EditText) alertLayout.findViewById(R.id.pKonf);
        CheckBox cbShowPassword = (CheckBox) alertLayout.findViewById(R.id.cb_ShowPassword);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
        Button btnbtl = (Button) alertLayout.findViewById(R.id.btBatal);
        // A null transformation shows the text in plain form; restoring
        // PasswordTransformationMethod masks it again. All three fields switch together.
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {

                    etPassLama.setTransformationMethod(null);
                    etPassBaru.setTransformationMethod(null);
                    etPassKonf.setTransformationMethod(null);

                } else {

                    etPassLama.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassBaru.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassKonf.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }


            }
        });
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle("Ganti Password");
        alert.setView(alertLayout);
        // Not cancelable, so only the two buttons can close it; a failed check leaves it open for
        // another try.
        alert.setCancelable(false);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String passawal = etPassLama.getText().toString();

                String passbaru = etPassBaru.getText().toString();

                String passkonf = etPassKonf.getText().toString();

                if (passawal.equals(oldpass)){
                        if (passkonf.equals(passbaru)){

                            // Example: with the correct old password and "abc12" in both new
                            // fields, the first two checks pass but the length check fails, so the
                            // toast appears and the dialog stays open.
                            if (passkonf.length() >= 6 && passbaru.length() >= 6){

                                // newpass must be set before updatepassword runs, because
                                // updatepassword reads the field rather than taking a parameter.
                                newpass = passbaru;
                                updatepassword();
                                // The dialog closes as soon as the request starts, before any
                                // reply arrives.
                                alert.dismiss();

                            }else {
                                Toast.makeText(getActivity(), "Password minimal 6 karakter", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), "Konfirmasi password tidak cocok!", Toast.LENGTH_SHORT).show();
                        }
                    }else {

                    Toast.makeText(getActivity(), "Password lama yang anda inputkan salah!", Toast.LENGTH_SHORT).show();
                }
                }


        });
        btnbtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.setView(alertLayout);
        alert.show();
    }

    private void updatepassword(){
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Silahkan Tunggu");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // The new password is passed through EvvovikConfig.secure before sending, and the account
        // is identified by the id kept in Pref.
        Observable<User> ganti_pass = Post.change_pin("change_pin",Pref.callString(getActivity(),"id"),EvvovikConfig.secure(newpass));
        subscriptiongantipass = ganti_pass.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        progressBar.cancel();
                    }

                    @Override
                    public void onNext(final User user) {
                        View alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.alertreport, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        ket.setText(user.gettext());
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The local copy of the password changes only when the user taps
                                // OK on the result dialog, so a later dialog compares against the
                                // new value only from then on.
                                Pref.saveString(getActivity(),"password",newpass);
                                alert.dismiss();
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                    }
                });
    }

    /**
     * Builds a multipart request from the action name, the customer id and the chosen image. The
     * progress dialog is set up as a 0 to 100 horizontal bar only when imagefile is set; otherwise
     * it is shown with its default setup.
     */
    private void updatePhoto(){
        progressBar = new ProgressDialog(getActivity());
        ProgressRequestBody imgRequestBody = null;
        MultipartBody.Part image = null;
        if (imagefile != null){
            try {
                // Passing this as the callback makes ProgressRequestBody report through
                // onProgressUpdate while the file is written.
                imgRequestBody = new ProgressRequestBody(imagefile,
                        MediaType.parse("multipart/form-data"), this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The file goes in the form field "image" under its own file name.
            image = MultipartBody.Part.createFormData("image", imagefile.getName(), imgRequestBody);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setMessage("Proses Upload.. ");
            progressBar.setTitle("");
            progressBar.setMax(100);
            progressBar.setCancelable(false);
            progressBar.setProgress(0);
        }
        progressBar.show();
        Toast.makeText(getActivity(), "Update Photo", Toast.LENGTH_SHORT).show();
        RequestBody act = RequestBody.create(MediaType.parse("multipart/form-data"),
                "updatePhoto");
        RequestBody idcustomer = RequestBody.create(MediaType.parse("multipart/form-data"),
                Pref.callString(getActivity(),"id"));
        Observable<User> updatePhoto = Post.updatePhoto(act,idcustomer,image);
        subPhoto = updatePhoto.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        progressBar.cancel();
                    }

                    @Override
                    public void onNext(final User user) {
                        // The image value returned by the server replaces the one kept in Pref
                        // before the host is told about the new local file.
                        Pref.saveString(getActivity(),"image",user.getCustomer_image());
                        editmyprofile = (editProfile)getActivity();
                        editmyprofile.onPhotoUpdated(imagefile);
                        View alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.alertreport, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        ket.setText(user.gettext());
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                    }
                });
    }

    /**
     * Offers camera, gallery or cancel. Every option dismisses the chooser first, so the picker
     * opens without the dialog behind it.
     */
    private void selectUploadMethod(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alertupload, null);
        TextView camera = (TextView)alertLayout.findViewById(R.id.tvCamera);
        TextView gallery = (TextView)alertLayout.findViewById(R.id.tvGallery);
        TextView cancel = (TextView)alertLayout.findViewById(R.id.tvCancel);
        final android.app.AlertDialog alert = new android.app.AlertDialog.Builder(getActivity()).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                takePicture();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                pickImageSingle();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.setView(alertLayout);
        alert.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1, sent by the photo button, is handled. An empty grant array, such as
        // an interrupted request, counts as denied.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectUploadMethod();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or not OK are ignored, so the stored photo stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The picker may be null here if the fragment was recreated while the picker was
                // open, so a new one is built with this as its callback.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // A new camera picker needs the output path from the original pickImage call,
                    // which is why pickerPath is saved and restored around recreation.
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    /**
     * Limits the image to 5090 by 5090, asks for metadata and thumbnails, and caches in the
     * location from PickerUtils.
     */
    public void pickImageSingle() {

        imagePicker = new ImagePicker(this);
        imagePicker.setRequestId(1234);
        imagePicker.ensureMaxSize(5090, 5090);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(EditProfileFragment.this);
        Bundle bundle = new Bundle();
        bundle.putInt("android.intent.extras.CAMERA_FACING", 1);

        imagePicker.setCacheLocation(PickerUtils.getSavedCacheLocation(getActivity()));
        imagePicker.pickImage();
    }

    public void pickImageMultiple() {
        imagePicker = new ImagePicker(this);
        imagePicker.setImagePickerCallback(this);
        imagePicker.allowMultiple();
        imagePicker.pickImage();
    }

    public void takePicture() {
        cameraPicker = new CameraImagePicker(this);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        // The returned path is kept in a field because the camera result comes back later in
        // onActivityResult.
        pickerPath = cameraPicker.pickImage();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first chosen image is used, via its original path; the upload starts at once,
        // with no confirmation step.
        imagefile = new File(list.get(0).getOriginalPath());
        updatePhoto();
    }

    @Override
    public void onError(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(@NonNull  Bundle outState) {
        // Stored before calling super so the key is in the bundle when it is saved.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // pickerPath is restored here, before any pending onActivityResult needs it to rebuild the
        // camera picker.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                pickerPath = savedInstanceState.getString("picker_path");
            }
        }
    }

    @Override
    public void onProgressUpdate(long uploaded, long lenght, int percentage) {
        // Progress is applied only while the dialog is showing, so late callbacks after the dialog
        // closes are ignored.
        if (progressBar.isShowing()) {
            progressBar.setProgress(percentage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each subscription is null until its request has started once, so each is checked before
        // unsubscribing; this stops callbacks that would use getActivity after the fragment is
        // gone.
        if (subEditProfile != null) {
            subEditProfile.unsubscribe();
        }
        if (subscriptiongantipass != null) {
            subscriptiongantipass.unsubscribe();
        }
        if (subPhoto != null) {
            subPhoto.unsubscribe();
        }
    }
}
