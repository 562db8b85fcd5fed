/*
 * Shows one content item. When its view is built it requests the "detail" of the id given to
 * newInstance on an IO thread, then fills in the title, date, image and HTML description on the
 * main thread. The progress bar is hidden whether the request succeeds or fails. The scroll view
 * is made visible only once data arrives. The subscription is dropped in onDestroy so no callback
 * runs after the fragment is gone.
 */
package com.evvovik.hepipay.fragment.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.model.Info;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DetailInfoFragment extends Fragment {

    private ApiService Post;
    /**
     * Bundle key for the content id. onCreate reads it back and it is sent as the second argument
     * of Post.detail.
     */
    private static final String CONTENT_ID = "id";
    private static final String ARG_PARAM2 = "param2";
    private Subscription infoSub;
    private String contentid, mParam2;
    private NestedScrollView _sv;
    private TextView _title, _date, _desc;
    private ImageView _img;
    private ProgressBar _pb;

    /**
     * Each instance takes Post from App's rest client here. The framework also calls this no-arg
     * constructor when it recreates the fragment, so App's client must be ready by then.
     */
    public DetailInfoFragment() {
        Post = App.getRestClient().getApiService();
    }

    /**
     * The values go into the arguments Bundle rather than fields because the framework keeps
     * fragment arguments across recreation. onCreate reads them back.
     */
    public static DetailInfoFragment newInstance(String contentid, String param2) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT_ID, contentid);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, contentid stays null and the detail request is sent with a null id.
        if (getArguments() != null) {
            contentid = getArguments().getString(CONTENT_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_info, container, false);
        // initView must run first, because the callbacks started by callDetailInfo write into the
        // views it looks up.
        initView(view);
        callDetailInfo();
        return view;
    }

    private void callDetailInfo() {
        Observable<Info> infoDetail = Post.detail("detail", contentid);
        // The work runs on an IO thread and results come back on the main thread, which the view
        // updates below need. Each call replaces infoSub.
        infoSub = infoDetail.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Info>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner is hidden. The scroll view is left as it
                        // was, so no partial content appears.
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Info info) {
                        // Picasso loads the image URL into _img and shows the noimage drawable if
                        // loading fails.
                        Picasso.with(getActivity()).load(info.getContent_image())
                                .error(R.drawable.noimage).into(_img);
                        _title.setText(info.getContent_name());
                        _date.setText(info.getContent_create_date());
                        // content_desc is parsed as HTML and shown as styled text rather than with
                        // its tags.
                        _desc.setText(Html.fromHtml(info.getContent_desc()));
                        _pb.setVisibility(View.GONE);
                        _sv.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initView(View view) {
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _sv = (NestedScrollView) view.findViewById(R.id.sv);
        _title = (TextView) view.findViewById(R.id.tvTitle);
        _date = (TextView) view.findViewById(R.id.tvDate);
        _img = (ImageView) view.findViewById(R.id.imgContent);
        _desc = (TextView) view.findViewById(R.id.tvDesc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is null when no view was ever created, since callDetailInfo is the only place that
        // sets it.
        if (infoSub != null) {
            infoSub.unsubscribe();
        }
    }
}
