/*
 * Shows one message thread in a reverse-ordered list, loads it from the API page by page, and lets
 * the user send a text reply with an optional image. onCreateView wires the list and listeners and
 * requests page 1, the scroll listener requests later pages, and the send button calls
 * addConversation, which posts a multipart reply and adds the returned item at the bottom. An
 * attachment travels from the attach button through a storage-permission check, a camera or
 * gallery dialog, the picker library, onActivityResult and onImagesChosen into the shared
 * imageAttach field, which viewImage previews or clears. Upload progress reaches the dialog
 * through onProgressUpdate, and onDestroy ends both held subscriptions.
 */
package com.evvovik.hepipay.fragment.pesan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.Adapter.ConversationAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.app.ProgressRequestBody;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.PickerUtils;
import com.evvovik.hepipay.function.RecyclerViewScrollListener;
import com.evvovik.hepipay.model.Conversation;
import com.evvovik.hepipay.model.ConversationObject;
import com.evvovik.hepipay.model.Pesan;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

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
 * Acts as the upload progress listener for ProgressRequestBody and as the result callback for both
 * image pickers, so picker results and upload progress all land in this fragment's methods.
 */
public class ConversationFragment extends Fragment implements ProgressRequestBody.UploadCallbacks, ImagePickerCallback {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PESAN_ID = "pesanid";
    private static final String SUBJEK = "subjek";

    private String pesanid;
    private String subjek;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    private String mCurrentPhotoPath;
    /**
     * Image to send with the next reply. onImagesChosen sets it, and viewImage(false) clears it,
     * which runs on the close button and after a successful reply. Null means the reply is text
     * only.
     */
    private File imageAttach;
    /**
     * Path returned by CameraImagePicker.pickImage. It is saved in onSaveInstanceState and
     * restored in onActivityCreated, so a recreated fragment can reinitialize a fresh camera
     * picker in onActivityResult and still find the photo.
     */
    private String pickerPath;

    private EditText _text;
    private ImageView _attach;
    private ProgressBar _pb;
    private ImageView _send;
    private ImageView _imageAttach;
    private ImageView _closeImage;
    private TextView _nodata;
    private TextView _imageName;
    private TextView _imageSize;
    private TextView _title;
    private TextView _subjek;
    private LinearLayout _bgImage;
    private ProgressDialog progressDialog;

    private RecyclerView _rvConversation;

    private ArrayList<Conversation> conversationList;

    /**
     * Holds the most recent page request, because each callConversation call overwrites it, so
     * onDestroy can unsubscribe it.
     */
    private Subscription conversationSub;
    private ConversationAdapter adapter;

    private Subscription addSub;
    /**
     * API client taken from the app-wide REST client when the fragment instance is constructed.
     */
    private ApiService Post = App.getRestClient().getApiService();

    public ConversationFragment() {
    }

    /**
     * Puts the thread id and subject into the arguments bundle, so they survive fragment
     * recreation and onCreate can read them back.
     */
    public static ConversationFragment newInstance(String param1, String param2) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(PESAN_ID, param1);
        args.putString(SUBJEK, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, pesanid and subjek stay null.
        if (getArguments() != null) {
            pesanid = getArguments().getString(PESAN_ID);
            subjek = getArguments().getString(SUBJEK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        initView(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With stack-from-end and reverse layout together, adapter position 0 sits at the bottom
        // of the list. That makes scrollToPosition(0) in the reply callback and on page 1 jump to
        // the bottom, and later positions from onLoadMore pages appear as the user scrolls up.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        _rvConversation.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(getActivity());
        _rvConversation.setAdapter(adapter);

        // Requests the first page right away. The list becomes visible only once onNext delivers
        // data.
        callConversation("1");

        _rvConversation.addOnScrollListener(new RecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The spinner shows while the requested page loads and is hidden in onCompleted or
                // onError.
                _pb.setVisibility(View.VISIBLE);
                callConversation(String.valueOf(current_page));
            }
        });

        _attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the helper reports that read-storage access is held, the chooser opens at
                // once. Otherwise the permission request uses code 1, and
                // onRequestPermissionsResult opens the chooser when access is granted.
                if (CommonUtilities.checkPermissionForMarshmellow(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    selectImage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);

                }
            }
        });

        _send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input does nothing, so an image alone cannot be sent.
                // The trimmed text is what goes to the server.
                if (!_text.getText().toString().trim().isEmpty()) {
                    addConversation(_text.getText().toString().trim());
                }
            }
        });

        _closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImage(false);
            }
        });

        return view;
    }

    private void callConversation(final String page) {
        // The page is passed as a string, and "1" is the first page, matching the check in onNext.
        final Observable<Pesan> conversationList = Post.conversation("conversation", pesanid, page);
        conversationSub = conversationList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pesan>() {
                    @Override
                    public void onCompleted() {
                        // The load-more spinner is hidden when the request completes or fails.
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Pesan pesan) {
                        // Title and subject are set again on every page result, so they appear
                        // once any page arrives.
                        _title.setText("PESAN #"+pesanid);
                        _subjek.setText(subjek);

                        // Hands the page's items to the adapter without replacing the earlier
                        // pages.
                        adapter.addData(pesan.getConversationList());
                        // Only the first page shows the newest message; a later page keeps the
                        // place that the user scrolled to.
                        if (page.equals("1")) {
                            _rvConversation.scrollToPosition(0);
                        }
                        _rvConversation.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initView(View view) {
        _title = view.findViewById(R.id.tvTitle);
        _subjek = view.findViewById(R.id.tvSubjek);
        _nodata = view.findViewById(R.id.tvNoData);
        _imageName = view.findViewById(R.id.tvImageName);
        _imageSize = view.findViewById(R.id.tvImageSize);
        _pb = view.findViewById(R.id.pb);
        _rvConversation = view.findViewById(R.id.rvPesan);
        _text = view.findViewById(R.id.etText);
        _attach = view.findViewById(R.id.ivAttach);
        _send = view.findViewById(R.id.ivSend);
        _imageAttach = view.findViewById(R.id.ivImageAttach);
        _closeImage = view.findViewById(R.id.btClose);
        _bgImage = view.findViewById(R.id.imagebg);
    }

    /**
     * Opens a custom dialog with camera, gallery and cancel buttons. It is not cancelable, so only
     * these buttons close it, and each dismisses the dialog before starting its picker.
     */
    private void selectImage() {
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View alertLayout = layoutInflater.inflate(R.layout.alertupload, null);

        TextView camera = (TextView) alertLayout.findViewById(R.id.tvCamera);
        TextView gallery = (TextView) alertLayout.findViewById(R.id.tvGallery);
        TextView cancel = (TextView) alertLayout.findViewById(R.id.tvCancel);

        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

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

    /**
     * Builds the multipart reply. With an image, a horizontal 0 to 100 dialog is shown and filled
     * by onProgressUpdate. Without one, a spinner dialog is shown. The result is handled on the
     * main thread.
     */
    private void addConversation(String text) {
        progressDialog = new ProgressDialog(getContext());
        ProgressRequestBody imgRequestBody = null;
        MultipartBody.Part img = null;
        if (imageAttach != null) {

            try {
                imgRequestBody = new ProgressRequestBody(imageAttach, MediaType.parse("multipart/form-data"), this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The image goes in form field "img" under its own file name. When there is no
            // attachment, img stays null.
            img = MultipartBody.Part.createFormData("img", imageAttach.getName(), imgRequestBody);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Silahkan Tunggu.. ");
            progressDialog.setTitle("");
            // Max 100 matches the percentage values that onProgressUpdate passes to setProgress.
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

        // The three text parts carry the action name, the thread id and the message text, in the
        // order that Post.replay takes them.
        RequestBody act = RequestBody.create(MediaType.parse("multipart/form-data"), "replay");
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), pesanid);
        RequestBody txt = RequestBody.create(MediaType.parse("multipart/form-data"), text);

        final Observable<ConversationObject> reply = Post.replay(act, id, txt, img);
        addSub = reply.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConversationObject>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is closed on both completion and error, so the screen is
                        // never left blocked by a non-cancelable dialog after the request ends.
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onNext(ConversationObject conversationObject) {
                        // On success the attachment is cleared and its preview hidden before the
                        // new item is added. This means the next send is text only unless the user
                        // picks another image.
                        viewImage(false);

                        _rvConversation.setVisibility(View.VISIBLE);
                        _nodata.setVisibility(View.GONE);
                        adapter.add(conversationObject.getData());
                        _text.setText("");
                        // Because the layout is reversed, position 0 is the bottom of the list, so
                        // this shows the reply just added.
                        _rvConversation.scrollToPosition(0);

                        // The toast text comes from the server response, not from the app.
                        Toast.makeText(getActivity(), conversationObject.getText(), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * viewImage(true) expects imageAttach to be set already. It shows a 100 by 100 thumbnail with
     * the file name and size. viewImage(false) drops the attachment and hides the preview row.
     */
    private void viewImage(Boolean view) {
        if (view) {
            Picasso.with(getActivity()).load(imageAttach).resize(100, 100).into(_imageAttach);
            _imageName.setText(imageAttach.getName());
            // Size is in whole kilobytes by integer division. For example, 1,536,000 bytes gives
            // 1500kb, and a 900-byte file shows 0kb.
            String file_size = String.valueOf(imageAttach.length() / 1024);
            _imageSize.setText(file_size + "kb");
            _bgImage.setVisibility(View.VISIBLE);
        } else {
            imageAttach = null;
            _bgImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(long uploaded, long lenght, int percentage) {
        // ProgressRequestBody supplies the percentage. It is applied only while the dialog is
        // still showing, so late updates after the dialog is cancelled are ignored.
        if (progressDialog.isShowing()) {
            progressDialog.setProgress(percentage);
        }
    }

    /**
     * Only RESULT_OK results are handled. A picker is rebuilt when its field is null, as after
     * recreation, and submit then delivers the image to onImagesChosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // Reinitializing with the saved pickerPath tells a fresh camera picker where
                    // the captured photo was written.
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String pemissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Gallery picker with request id 1234. It limits images to 5090 by 5090, generates metadata
     * and thumbnails, and caches output in the location that PickerUtils returns.
     */
    public void pickImageSingle() {
        imagePicker = new ImagePicker(this);
        imagePicker.setRequestId(1234);
        imagePicker.ensureMaxSize(5090, 5090);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        Bundle bundle = new Bundle();
        bundle.putInt("android.intent.extras.CAMERA_FACING", 1);
        imagePicker.setCacheLocation( PickerUtils.getSavedCacheLocation(getActivity()));
        imagePicker.pickImage();
    }

    /**
     * Starts the camera and keeps the returned output path in pickerPath for use after recreation.
     */
    public void takePicture() {
        cameraPicker = new CameraImagePicker(this);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        pickerPath = cameraPicker.pickImage();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first chosen image is used, and the attachment points at its original path
        // rather than a thumbnail.
        imageAttach = new File(list.get(0).getOriginalPath());
        viewImage(true);
    }

    @Override
    public void onError(String s) {
        // Picker errors are shown as a long toast with the library's message.
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The key "picker_path" must match the one read in onActivityCreated.
        outstate.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera path only when a saved state exists, so a fresh fragment keeps
        // pickerPath null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                pickerPath = savedInstanceState.getString("picker_path");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops pending API callbacks from touching views or the dialog after the
        // fragment is destroyed.
        if (conversationSub != null) {
            conversationSub.unsubscribe();
        }
        if (addSub != null) {
            addSub.unsubscribe();
        }
    }
}
