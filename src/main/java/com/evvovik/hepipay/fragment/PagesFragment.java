/*
 * Fetches one server page by the slug passed to newInstance and shows its title and HTML text.
 * onCreate reads the slug from the arguments. onCreateView binds the progress bar, the scroll view
 * and the two text views and only then starts the request, so the views are bound before any
 * callback can reach them. The request runs on the io scheduler and delivers on the main thread.
 * Its Subscription is kept so that onDestroy can drop it.
 */
package com.evvovik.hepipay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.model.Pages;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one page of the server's pages, e.g. "tentangkami" or "bantuan", by its slug.
 */
public class PagesFragment extends Fragment {
    /**
     * Argument keys: newInstance writes them and onCreate reads them back, so both sides must use
     * the same strings.
     */
    private static final String SLUG = "slug";
    private static final String ARG_PARAM2 = "param2";

    private String slug, mParam2;
    private Subscription pageSub;
    private ProgressBar _pb;
    private NestedScrollView _sv;
    private TextView _title, _desc;

    public PagesFragment() {
        // Required empty public constructor
    }

    public static PagesFragment newInstance(String slug, String param2) {
        PagesFragment fragment = new PagesFragment();
        Bundle args = new Bundle();
        args.putString(SLUG, slug);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slug = getArguments().getString(SLUG);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pages, container, false);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _sv = (NestedScrollView) view.findViewById(R.id.sv);
        _title = (TextView) view.findViewById(R.id.tvTitle);
        _desc = (TextView) view.findViewById(R.id.tvDesc);
        // The request is started here and not in onCreate, because its callbacks write to the
        // views found just above.
        callPage();
        return view;
    }

    private void callPage() {
        Observable<Pages> page = App.getRestClient().getApiService().pages(slug);
        pageSub = page.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pages>() {
                    @Override
                    public void onCompleted() {
                        // For a successful call onCompleted follows onNext, so the bar is hidden
                        // once the content is set; the error path only shows a toast.
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Pages pages) {
                        _title.setText(pages.getTitle());
                        // The page text is HTML and is rendered into styled text; the scroll view
                        // becomes visible only after both fields are filled.
                        _desc.setText(Html.fromHtml(pages.getText()));
                        _sv.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pageSub is null if no view was ever created. Unsubscribing keeps a late answer from
        // reaching the views of a destroyed fragment.
        if (pageSub != null) {
            pageSub.unsubscribe();
        }
    }
}
