/*
 * Shows the current user's pesan list in a RecyclerView that loads more pages as it scrolls, and
 * lets the user write a new pesan in a dialog, optionally with one image from the camera or
 * gallery. callPesanList fetches one page at a time and appends it to the adapter. addPesan sends
 * a multipart request, then swaps in a fresh adapter and reloads page 1. The chosen image lives in
 * the shared imageAttach field: showAddPesan clears it, the picker callbacks set it, viewImage
 * previews or clears it, and addPesan reads it. Upload progress reaches the shared progressDialog
 * through onProgressUpdate, and onDestroy drops both request subscriptions.
 */
package com.evvovik.hepipay.fragment.pesan;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.Adapter.PesanAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.app.ProgressRequestBody;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.PickerUtils;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.function.RecyclerViewScrollListener;
import com.evvovik.hepipay.model.PesanObject;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Besides being a fragment, it listens for upload progress from the image request body and is the
 * callback for both image pickers, so either picker's result arrives in onImagesChosen or onError.
 */
public class ListPesanFragment extends Fragment implements ProgressRequestBody.UploadCallbacks, ImagePickerCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView _rvPesan;
    private PesanAdapter adapter;
    private TextView _nodata;
    private ProgressBar _pb;
    private TextView _total;
    private FloatingActionButton _addpesan;
    /**
     * Fetched once when the fragment is constructed; both the list and the add requests go through
     * it.
     */
    private ApiService Post = App.getRestClient().getApiService();
    /**
     * Kept so onDestroy can unsubscribe from requests that are still running.
     */
    private Subscription pesanSub, addpesanSub;
    /**
     * Shared by addPesan, its subscriber and onProgressUpdate; each send replaces it with a new
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The file to attach to the next pesan; null means the request is sent with no image part.
     */
    private File imageAttach;
    /**
     * This and the next four views belong to the add-pesan dialog and are reassigned each time
     * showAddPesan inflates a new layout, so viewImage always writes into the latest dialog.
     */
    private ImageView _imageAttach;
    private ImageView _closeImage;
    private LinearLayout _bgImage;
    private TextView _imageName,_imageSize;

    private String mParam1;
    private String mParam2;

    public ListPesanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListPesanFragment.
     */
    public static ListPesanFragment newInstance(String param1, String param2) {
        // The arguments go in a Bundle rather than fields so they survive the framework recreating
        // the fragment; onCreate reads them back.
        ListPesanFragment fragment = new ListPesanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_pesan, container, false);
        // Must run before the setup below, because it assigns _rvPesan, _pb and the other views
        // used there.
        initView(view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        _rvPesan.setLayoutManager(mLayoutManager);
        adapter = new PesanAdapter(getActivity());
        _rvPesan.setAdapter(adapter);

        // Only the first page is requested here; RecyclerViewScrollListener supplies the later
        // page numbers to onLoadMore.
        callPesanList("1");

        _rvPesan.addOnScrollListener(new RecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The bar shown here is hidden in callPesanList's onCompleted or onError.
                _pb.setVisibility(View.VISIBLE);
                callPesanList(String.valueOf(current_page));
            }
        });

        _addpesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPesan();
            }
        });

        return view;
    }

    private void showAddPesan() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alertaddpesan, null);

        final Button btnok = alertLayout.findViewById(R.id.btOk);
        final Button btnbtl = alertLayout.findViewById(R.id.btBatal);
        final EditText subjek = alertLayout.findViewById(R.id.etSubjek);
        final Spinner spdivisi = alertLayout.findViewById(R.id.spDivisi);
        final EditText pesan = alertLayout.findViewById(R.id.etIsiPesan);
        final TextView error = alertLayout.findViewById(R.id.tvError);
        final Button addimage = alertLayout.findViewById(R.id.btaddimage);
        _imageAttach = alertLayout.findViewById(R.id.ivImageAttach);
        _closeImage = alertLayout.findViewById(R.id.btClose);
        _bgImage = alertLayout.findViewById(R.id.imagebg);
        _imageName = alertLayout.findViewById(R.id.tvImageName);
        _imageSize = alertLayout.findViewById(R.id.tvImageSize);
        // A new message starts without the image of the one before.
        imageAttach = null;

        // Because it is not cancelable, the dialog closes only through the cancel button or an OK
        // press that passes validation.
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);

        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only read access to external storage is checked. If it is missing, the request
                // uses code 1, and onRequestPermissionsResult matches that code to reopen
                // selectImage once access is granted.
                if (CommonUtilities.checkPermissionForMarshmellow(ListPesanFragment.this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    selectImage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check reads the trimmed text, the same values that are sent, so a
                // field holding only spaces counts as empty.
                if (pesan.getText().toString().trim().isEmpty() || subjek.getText().toString().trim().isEmpty()) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                    alert.dismiss();
                    // The division is taken from the spinner item's text with spaces turned into
                    // underscores and lowercased, so an item "Customer Service" is sent as
                    // "customer_service".
                    addPesan(String.valueOf(spdivisi.getSelectedItem()).replace(" ", "_").toLowerCase(),
                            subjek.getText().toString().trim(),
                            pesan.getText().toString().trim());
                }
            }
        });

        _closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the preview also sets imageAttach to null, so the pesan is then sent
                // without an image.
                viewImage(false);
            }
        });

        btnbtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert.setView(alertLayout);

        alert.show();
    }

    private void addPesan(String divisi, String sub, String isi) {
        // The list stays hidden and the bar shown until onNext or onError restores them.
        _pb.setVisibility(View.VISIBLE);
        _rvPesan.setVisibility(View.GONE);

        // The dialog style depends on the attachment: a horizontal 0–100 bar that onProgressUpdate
        // fills when an image is uploaded, and an indeterminate spinner otherwise.
        progressDialog = new ProgressDialog(getContext());
        MultipartBody.Part img = null;

        if (imageAttach != null) {
            ProgressRequestBody imgRequestBody = null;
            try {
                // ProgressRequestBody streams the file and reports progress back to this fragment
                // through onProgressUpdate.
                imgRequestBody = new ProgressRequestBody(imageAttach, MediaType.parse("multipart/form-data"), this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The multipart part is named "img" and carries the file's own name as its filename.
            img = MultipartBody.Part.createFormData("img", imageAttach.getName(), imgRequestBody);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Silahkan Tunggu.. ");
            progressDialog.setTitle("");
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        } else {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Silahkan Tunggu.. ");
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        progressDialog.show();
        // Each text value goes as its own multipart part; "add_pesan" selects the server action,
        // and the customer id is read from Pref under the key "id".
        RequestBody act = RequestBody.create(MediaType.parse("multipart/form-data"), "add_pesan");
        RequestBody rbcustomerId = RequestBody.create(MediaType.parse("multipart/form-data"),
                Pref.callString(getActivity(), "id"));
        RequestBody rbdivisi = RequestBody.create(MediaType.parse("multipart/form-data"), divisi);
        RequestBody rbsub = RequestBody.create(MediaType.parse("multipart/form-data"), sub);
        RequestBody rbisi = RequestBody.create(MediaType.parse("multipart/form-data"), isi);

        // img is still null here when no image is attached.
        Observable<PesanObject> addpesan = Post.add_pesan(act, rbcustomerId, rbdivisi, rbsub, rbisi, img);
        addpesanSub = addpesan.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PesanObject>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted only closes the dialog; onNext restores the list and the
                        // progress bar.
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        progressDialog.cancel();
                        _pb.setVisibility(View.GONE);
                        _rvPesan.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(PesanObject pesanObject) {
                        Toast.makeText(getActivity(), pesanObject.getText(), Toast.LENGTH_SHORT).show();
                        // A new adapter drops the pages loaded so far, so the reload of page 1
                        // below starts the list over instead of appending to it.
                        adapter = new PesanAdapter(getActivity());
                        _rvPesan.setAdapter(adapter);
                        callPesanList("1");
                        _pb.setVisibility(View.GONE);
                        _rvPesan.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initView(View view) {
        _rvPesan = view.findViewById(R.id.rvPesan);
        _nodata = view.findViewById(R.id.tvNoData);
        _pb = view.findViewById(R.id.pb);
        _total = view.findViewById(R.id.tvtotal);
        _addpesan = view.findViewById(R.id.addpesan);
    }

    private void callPesanList(String page) {
        // Sends the "list" action with the user id from Pref and the page number as a string.
        Observable<PesanObject> pesanList = Post.listpesan("list", Pref.callString(getActivity(), "id"), page);
        pesanSub = pesanList.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PesanObject>() {
                    @Override
                    public void onCompleted() {
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _pb.setVisibility(View.GONE);
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(PesanObject pesanObject) {
                        // On "success" the page's data is appended, so pages add up in the adapter
                        // as the user scrolls.
                        if (pesanObject.getStatus().equals("success")) {
                            adapter.addData(pesanObject.getData());
                            _rvPesan.setVisibility(View.VISIBLE);
                            _nodata.setVisibility(View.GONE);

                        } else {
                            // An "error" status replaces the list with the server's text only on
                            // page 1. On any later page it changes nothing, so for example an
                            // error for page "3" leaves the pages already shown in place.
                            if (pesanObject.getStatus().equals("error")) {
                                if (page.equals("1")) {
                                    _nodata.setText(pesanObject.getText());
                                    _rvPesan.setVisibility(View.GONE);
                                    _nodata.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public void onProgressUpdate(long uploaded, long lenght, int percentage) {
        // Progress is applied only while the dialog is showing; setMax(100) in addPesan lets the
        // percentage be used as is.
        if (progressDialog.isShowing()) {
            progressDialog.setProgress(percentage);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first chosen image is used, and it is read from its original path rather than a
        // thumbnail.
        imageAttach = new File(list.get(0).getOriginalPath());
        viewImage(true);
    }

    private void viewImage(Boolean view) {
        if (view) {
            // The preview is resized to 100×100. The size is shown in whole kilobytes by integer
            // division: 1536 bytes shows "1kb", and anything under 1024 bytes shows "0kb".
            Picasso.with(getActivity()).load(imageAttach).resize(100, 100).into(_imageAttach);
            _imageName.setText(imageAttach.getName());
            String file_size = String.valueOf(imageAttach.length() / 1024);
            _imageSize.setText(file_size+"kb");
            _bgImage.setVisibility(View.VISIBLE);
        } else {
            imageAttach = null;
            _bgImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
    }



    /**
     * The path returned by the camera picker. It is saved with the instance state so that a camera
     * result arriving after the fragment was recreated can be passed to a newly built picker.
     */
    private String pickerPath;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored even when null; onActivityCreated reads it back only if the key is present.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                pickerPath = savedInstanceState.getString("picker_path");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out of the picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The picker fields are null when the fragment was recreated while the gallery or
                // camera app was open. In that case a picker is rebuilt and its callback
                // reattached before the result is submitted.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(ListPesanFragment.this);
                    imagePicker.setImagePickerCallback(ListPesanFragment.this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(ListPesanFragment.this);
                    cameraPicker.setImagePickerCallback(ListPesanFragment.this);
                    // The camera picker is reinitialised only on this rebuild path, giving it the
                    // path saved before the fragment was recreated.
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    /**
     * Opens a choice dialog in which each option first dismisses the dialog and then starts the
     * matching picker; onImagesChosen receives the result.
     */
    private void selectImage() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alertupload, null);

        final TextView camera = alertLayout.findViewById(R.id.tvCamera);
        final TextView gallery = alertLayout.findViewById(R.id.tvGallery);
        final TextView cancel = alertLayout.findViewById(R.id.tvCancel);

        final android.app.AlertDialog alert = new android.app.AlertDialog.Builder(getActivity()).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                takePicture();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                pickImageSingle();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert.setView(alertLayout);

        alert.show();
    }

    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;

    public void pickImageSingle() {
        // A new gallery picker is built on every call. The same object serves onActivityResult
        // unless the fragment is recreated in between.
        imagePicker = new ImagePicker(ListPesanFragment.this);
        imagePicker.setRequestId(1234);
        imagePicker.ensureMaxSize(5090, 5090);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(ListPesanFragment.this);
        Bundle bundle = new Bundle();
        bundle.putInt("android.intent.extras.CAMERA_FACING", 1);
        // Picked images are cached in the location that PickerUtils returns for this activity.
        imagePicker.setCacheLocation(PickerUtils.getSavedCacheLocation(getActivity()));
        imagePicker.pickImage();
    }

    public void takePicture() {
        cameraPicker = new CameraImagePicker(ListPesanFragment.this);
        cameraPicker.setImagePickerCallback(ListPesanFragment.this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        // pickImage returns the path the camera will write to; onActivityResult needs it to
        // rebuild the picker after the fragment is recreated.
        pickerPath = cameraPicker.pickImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the permission request is interrupted, is treated
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps the subscribers from touching views or the activity after the
        // fragment is destroyed. The null checks cover requests that never started, such as
        // addpesanSub before the first send.
        if (pesanSub != null) {
            pesanSub.unsubscribe();
        }
        if (addpesanSub != null) {
            addpesanSub.unsubscribe();
        }
    }
}
