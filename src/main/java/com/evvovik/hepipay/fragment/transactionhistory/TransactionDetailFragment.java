/*
 * Shows one transaction record, received as JSON, and for a successful payment lets the user
 * fetch, view, save, share and print its receipt. onCreate parses the arguments, and onCreateView
 * binds the views, fills them and wires the buttons. Asking for a receipt opens a yes/no logo
 * dialog: "yes" goes through the storage permission and the image picker to onImagesChosen, "no"
 * goes straight to init_struck. init_struck posts a multipart request, optionally uploading the
 * logo with progress callbacks, and init_ui loads the returned HTML into the WebView. trxId,
 * filePath and file are set by init_struck and then read by the save and share handlers, and the
 * progress dialog is shared with the upload callback.
 */
package com.evvovik.hepipay.fragment.transactionhistory;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.app.ProgressRequestBody;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.PickerUtils;
import com.evvovik.hepipay.model.Transaction;
import com.evvovik.hepipay.model.TransactionHistory;
import com.google.gson.Gson;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Implements ImagePickerCallback to receive the chosen logo image, and UploadCallbacks so the
 * upload body can report its percentage to the progress dialog.
 */
public class TransactionDetailFragment extends Fragment implements ImagePickerCallback, ProgressRequestBody.UploadCallbacks {

    private RelativeLayout detailContainer;
    private NestedScrollView _sv;
    private ProgressBar _pb;
    private TextView _id;
    private TextView _tgl;
    private TextView _jenis;
    private TextView _status;
    private TextView _produk;
    private TextView _nopelanggan;
    private TextView _amount;
    private TextView _fee;
    private TextView _ket;
    private ScrollView scrollView;
    private WebView webView;
    private LinearLayout controlContainer;
    private LinearLayout struckContainer;
    private ImageButton downloadImage;
    private ImageButton shareBtn;
    private ImageButton printBtn;
    private Button checkTransaction;
    private Button showStruck;

    private String dataString = null;
    /**
     * Target PNG path for the saved receipt, of the form <Pictures>/struck/<trxId>.png;
     * init_struck always sets it, while save_struck fills it in only if it is still null.
     */
    private String filePath = null;
    private static final String ARG_PARAM2 = "param2";
    private static final String TRANSAKSI = "trx";
    /**
     * Recreated on every init_struck call and read by onProgressUpdate while the logo uploads.
     */
    private ProgressDialog progress;
    /**
     * Kept across recreation through onSaveInstanceState and passed to
     * CameraImagePicker.reinitialize when a camera result arrives.
     */
    private String pickerPath;
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * Logo chosen by the user; when it is non-null, init_struck attaches it to the receipt request
     * as the "image" part.
     */
    private File imageAttach;
    /**
     * Held so that onDestroy can unsubscribe from a receipt request that is still running.
     */
    private Subscription struk_subscription;
    private String trxId;
    /**
     * Same path as filePath, wrapped as a File for the share intent's stream Uri.
     */
    private File file;
    /**
     * True only when the type, trimmed and lowercased, is "pembayaran" and the status, trimmed and
     * lowercased, is "success"; for example " Success " still counts.
     */
    private Boolean isPayment;

    private TransactionHistory transaction;

    private String transaksi;
    private String mParam2;

    /**
     * The first argument must be a JSON string that Gson can map onto TransactionHistory, because
     * onCreate parses it directly.
     */
    public static TransactionDetailFragment newInstance(String transaksi, String param2) {
        TransactionDetailFragment fragment = new TransactionDetailFragment();
        Bundle args = new Bundle();
        args.putString(TRANSAKSI, transaksi);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * comes back through the arguments Bundle.
     */
    public TransactionDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transaksi = getArguments().getString(TRANSAKSI);
            mParam2 = getArguments().getString(ARG_PARAM2);
            transaction = new Gson().fromJson(transaksi, TransactionHistory.class);
            if (transaction.getTrans_type().trim().toLowerCase().equals("pembayaran")
                    && transaction.getTrans_status().trim().toLowerCase().equals("success")) {
                isPayment = true;
            } else {
                isPayment = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_detail, container, false);
        initView(view);
        initUI();

        // The receipt button is shown only for successful payments, so every receipt action below
        // depends on this branch.
        if (isPayment) {
            showStruck.setVisibility(View.VISIBLE);
            showStruck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the details before the dialog appears, so they stay hidden whichever
                    // answer the user gives.
                    detailContainer.setVisibility(View.GONE);
                    showStruck.setVisibility(View.GONE);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View alertLayout = inflater.inflate(R.layout.alertkonfirmasi, null);
                    TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                    Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                    Button btnbtl = (Button) alertLayout.findViewById(R.id.btBatal);
                    final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setView(alertLayout);
                    alert.setCancelable(false);
                    btnok.setText("YA");
                    btnbtl.setText("TIDAK");
                    ket.setText("Gunakan Logo anda pada struk ?");

                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            // A logo picked from the gallery needs read access to storage; request
                            // code 1 here matches the case handled in onRequestPermissionsResult.
                            if (CommonUtilities.checkPermissionForMarshmellow(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                pickImageSingle();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    });

                    btnbtl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            // Requests the receipt without a new pick, so imageAttach is whatever
                            // an earlier pick left, usually null.
                            init_struck();
                        }
                    });

                    alert.setView(alertLayout);
                    alert.show();
                }
            });
        }

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_struck();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the PNG first, so the file behind the shared Uri exists with the current
                // receipt; file itself is set in init_struck.
                save_struck();
                Uri imageUri = Uri.fromFile(file);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(sharingIntent, "Share Struck"));
            }
        });

        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints the receipt exactly as the WebView renders it.
                createWebPrintJob(webView);
            }
        });

        checkTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    /**
     * PrintManager and WebView.createPrintDocumentAdapter exist from API 19, so older systems only
     * get a toast; the job name is the app name followed by " Document".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) getActivity()
                    .getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            String jobName = getString(R.string.app_name) + " Document";
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        } else Toast.makeText(getActivity(), "Not supported OS", Toast.LENGTH_SHORT).show();
    }


    /**
     * Draws struckContainer at its current on-screen size into a bitmap and writes it as a PNG; if
     * external storage is not writable, it shows a toast and writes nothing.
     */
    private void save_struck() {
        if (filePath == null) {
            filePath = getAlbumStorageDir("struck") + "/" + trxId + ".png";
        }
        Bitmap bmp = viewToBitmap(struckContainer);
        if (CommonUtilities.isExternalStorageWritable()) {
            save(bmp, filePath);
        } else {
            Toast.makeText(getActivity(), "Tidak dapat menemukan mmc", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every ID looked up here must exist in fragment_transaction_detail, because initUI and the
     * click handlers use these fields without null checks.
     */
    private void initView(View view) {
        _sv = (NestedScrollView) view.findViewById(R.id.sv);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _id = (TextView) view.findViewById(R.id.tvId);
        _tgl = (TextView) view.findViewById(R.id.tvTgl);
        _jenis = (TextView) view.findViewById(R.id.tvJenis);
        _status = (TextView) view.findViewById(R.id.tvStatus);
        _produk = (TextView) view.findViewById(R.id.tvProduk);
        _nopelanggan = (TextView) view.findViewById(R.id.tvNOPelanggan);
        _amount = (TextView) view.findViewById(R.id.tvAmount);
        _fee = (TextView) view.findViewById(R.id.tvCashback);
        _ket = (TextView) view.findViewById(R.id.tvKet);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView2);
        webView = (WebView) view.findViewById(R.id.webView);
        detailContainer = (RelativeLayout) view.findViewById(R.id.detailContainer);
        controlContainer = (LinearLayout) view.findViewById(R.id.controlContainer);
        struckContainer = (LinearLayout) view.findViewById(R.id.struckContainer);
        downloadImage = (ImageButton) view.findViewById(R.id.downloadImage);
        shareBtn = (ImageButton) view.findViewById(R.id.shareBtn);
        printBtn = (ImageButton) view.findViewById(R.id.printBtn);
        checkTransaction = (Button) view.findViewById(R.id.checkTransaction);
        showStruck = (Button) view.findViewById(R.id.showStruck);
    }

    /**
     * Copies the record's fields into the views as they are; only the status is uppercased for
     * display.
     */
    private void initUI() {
        _id.setText(transaction.getTrans_trx_id());
        _tgl.setText(transaction.getTrans_create_date());
        _jenis.setText(transaction.getTrans_type());
        _status.setText(transaction.getTrans_status().toUpperCase());
        _produk.setText(transaction.getPpob_product_name());
        _nopelanggan.setText(transaction.getTrans_customer_number());
        _amount.setText(transaction.getTrans_price());
        _fee.setText(transaction.getTrans_fee());
        _ket.setText(transaction.getTrans_respon_note());

        // The switch matches the raw status exactly, while the pending check below ignores case;
        // for example "Pending" keeps the default colour but still shows the check button.
        switch (transaction.getTrans_status()) {
            case "failed":
                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_cancel_color));
                break;
            case "success":
                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_completed_color));
                break;
            case "pending":
                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_yellow_dark));
                break;
            case "new":
                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_ok_color));
                break;
        }
        if (transaction.getTrans_status().toLowerCase().equalsIgnoreCase("pending")) {
            checkTransaction.setVisibility(View.VISIBLE);
        }
        // Shows the content and hides the loading indicator once the fields are filled.
        _sv.setVisibility(View.VISIBLE);
        _pb.setVisibility(View.GONE);
    }

    /**
     * Sends act="struk", the transaction id and type="html" as multipart text parts, plus an
     * optional "image" part. The request runs on the io scheduler and its result is delivered on
     * the main thread.
     */
    private void init_struck() {
        trxId = transaction.getTrans_trx_id();
        progress = new ProgressDialog(getContext());
        ProgressRequestBody imgRequestBody = null;
        MultipartBody.Part img = null;
        // Uploading a logo uses a horizontal 0–100 bar fed by onProgressUpdate; otherwise an
        // indeterminate spinner is shown.
        if (imageAttach != null) {
            try {
                // Passing this fragment as the callback routes byte counts from the upload into
                // onProgressUpdate.
                imgRequestBody = new ProgressRequestBody(imageAttach, MediaType.parse("multipart/form-data"), TransactionDetailFragment.this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The server receives the logo under the form field "image", keeping the picked file's
            // original name.
            img = MultipartBody.Part.createFormData("image", imageAttach.getName(), imgRequestBody);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMessage("Silahkan Tunggu.. ");
            progress.setTitle("");
            progress.setMax(100);
            progress.setCancelable(false);
            progress.setProgress(0);
        } else {
            progress = new ProgressDialog(getContext());
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Silahkan Tunggu.. ");
            progress.setTitle("");
            progress.setCancelable(false);
            progress.show();
        }
        progress.show();
        CommonUtilities.hideSoftKeyboard(getActivity());
        // All three text parts use the multipart/form-data media type, matching the image part.
        RequestBody act = RequestBody.create(MediaType.parse("multipart/form-data"), "struk");
        RequestBody trxid = RequestBody.create(MediaType.parse("multipart/form-data"), trxId);
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "html");
        Observable<Transaction> struk_request = App.getRestClient().getApiService().struk(act, trxid, type, img);
        struk_subscription = struk_request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Transaction>() {
            @Override
            public void onCompleted() {
                // The dialog is closed on both completion and error, so it never stays on screen
                // after the request ends.
                progress.cancel();
            }

            @Override
            public void onError(Throwable e) {
                progress.cancel();
                CommonUtilities.connectionError(getActivity());
                e.printStackTrace();
            }

            @Override
            public void onNext(Transaction trs) {
                // Only a "success" status, in any case, loads the receipt; any other status closes
                // the dialog and leaves the receipt area hidden.
                if (trs.getStatus().equalsIgnoreCase("success")) {
                    init_ui(trs.getText());
                }
            }
        });
        // Runs right after subscribing, before any response arrives; for trxId "T123" the path is
        // <Pictures>/struck/T123.png, and the same file is overwritten on each save.
        filePath = getAlbumStorageDir("struck") + "/" + trxId + ".png";
        file = new File(filePath);
    }

    /**
     * Reveals the save, share and print bar together with the WebView that will hold the receipt
     * HTML.
     */
    private void init_ui(String dataString) {
        controlContainer.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        // The receipt arrives as an HTML string and is loaded as it is, declared as UTF-8, so that
        // a '#' or '%' in it is not read as URL encoding.
        webView.loadDataWithBaseURL(null, dataString, "text/html", "UTF-8", null);
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view takes about 8.3 MB. The view must
     * already be laid out, because createBitmap rejects a width or height of zero.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. The toast and the media scan run
     * only if the stream was opened, and a failed compress is only logged.
     */
    private void save(Bitmap bmp, String filename) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                    Toast.makeText(getActivity(), "Struk berhasil disimpan di " + filename, Toast.LENGTH_LONG).show();
                    // The scan broadcast makes the saved image show up in gallery apps without
                    // waiting for a rescan.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(filename);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    getActivity().sendBroadcast(mediaScanIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mkdirs returns false when the folder already exists, so the error is logged on every call
     * after the first; the File is returned either way.
     */
    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("--getAlbumStorageDir--", "Directory not created");
        }
        return file;
    }

    @Override
    public void onProgressUpdate(long uploaded, long lenght, int percentage) {
        // The percentage is expected to run from 0 to 100, matching setMax(100) in init_struck.
        if (progress.isShowing()) {
            progress.setProgress(percentage);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        imageAttach = new File(list.get(0).getOriginalPath());
        init_struck();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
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

    /**
     * Limits picked images to 5090×5090 and asks for metadata and thumbnails in the picker's cache
     * location. The result comes back through onActivityResult, then submit, then onImagesChosen.
     */
    public void pickImageSingle() {
        imagePicker = new ImagePicker(this);
        imagePicker.setRequestId(1234);
        imagePicker.ensureMaxSize(5090, 5090);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        final Bundle bundle = new Bundle();
        bundle.putInt("android.intent.extras.CAMERA_FACING", 1);
        imagePicker.setCacheLocation(PickerUtils.getSavedCacheLocation(getActivity()));
        imagePicker.pickImage();
    }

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
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageSingle();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (struk_subscription != null) {
            struk_subscription.unsubscribe();
        }
    }
}
