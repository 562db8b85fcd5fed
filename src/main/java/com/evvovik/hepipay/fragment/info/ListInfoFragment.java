/*
 * Shows a paged list of content items. The first page is requested when the view is built, and a
 * scroll listener requests later pages. Each page is fetched with the "list" action on an IO
 * thread and appended to the shared InfoAdapter on the main thread. A server status of "error" on
 * the first page swaps the list for a no-data message with the server's text. On later pages that
 * status is ignored, so the list just stops growing. infoSub holds the most recent page request
 * and is unsubscribed in onDestroy.
 */
package com.evvovik.hepipay.fragment.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.Adapter.InfoAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.RecyclerViewScrollListener;
import com.evvovik.hepipay.model.InfoObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ListInfoFragment extends Fragment {

    private ApiService Post;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1, mParam2;
    private RecyclerView _rvInfo;
    private TextView _nodata;
    private ProgressBar _pb;
    private Subscription infoSub;
    /**
     * The adapter is created once per view and only ever appended to, so pages build up in the
     * order their replies arrive.
     */
    private InfoAdapter adapter;

    public ListInfoFragment() {
        Post = App.getRestClient().getApiService();
    }

    public static ListInfoFragment newInstance(String param1, String param2) {
        ListInfoFragment fragment = new ListInfoFragment();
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
        View view = inflater.inflate(R.layout.fragment_list_info, container, false);
        initView(view);
        // The same LinearLayoutManager instance is also passed to RecyclerViewScrollListener
        // below, so both work from one layout manager.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _rvInfo.setLayoutManager(llm);
        adapter = new InfoAdapter(getActivity());
        _rvInfo.setAdapter(adapter);

        // Page numbers are sent as strings. "1" also marks the first page in onNext, where it
        // decides whether an error reply shows the no-data text.
        callInfoList("1");

        // The listener is added after the first request has started. onLoadMore shows the spinner
        // again and asks for the page number the listener passes in.
        _rvInfo.addOnScrollListener(new RecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                _pb.setVisibility(View.VISIBLE);
                callInfoList(String.valueOf(current_page));
            }
        });
        return view;
    }

    private void callInfoList(final String page) {
        Observable<InfoObject> infoList = Post.list("list", page);
        infoSub = infoList.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InfoObject>() {
                    @Override
                    public void onCompleted() {
                        // The spinner is hidden on completion, not in onNext, so it stays up until
                        // the stream ends without error.
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(InfoObject infoObject) {
                        // A status other than "success" or "error" changes nothing on screen.
                        if (infoObject.getStatus().equals("success")) {
                            // Pages are appended, not replaced. For example, page 1 with 10 items
                            // followed by page 2 with 10 items gives 20 rows.
                            adapter.addData(infoObject.getData());
                            _rvInfo.setVisibility(View.VISIBLE);
                            _nodata.setVisibility(View.GONE);
                        } else if (infoObject.getStatus().equals("error")) {
                            // For example, an error on page "1" shows the server text in place of
                            // the list. An error on page "3" leaves the earlier rows visible and
                            // unchanged.
                            if (page.equals("1")) {
                                _nodata.setText(infoObject.getText());
                                _rvInfo.setVisibility(View.GONE);
                                _nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    private void initView(View view) {
        _rvInfo = (RecyclerView) view.findViewById(R.id.rvInfo);
        _nodata = (TextView) view.findViewById(R.id.tvNoData);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is null if the view was never created, because callInfoList is the only place that
        // sets infoSub.
        if (infoSub != null) {
            infoSub.unsubscribe();
        }
    }
}
