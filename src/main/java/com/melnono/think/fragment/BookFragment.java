/*
 * Shows the current subject's books in a grid, the selected book's chapters in a list, and a VIP
 * badge. Each time the fragment becomes visible, it reads the subject from MMKV and sends two
 * requests: one for books and one for purchases. The book response selects the first book and
 * requests its chapters. Tapping another book requests that book's chapters, and tapping a chapter
 * opens BookSectionListActivity. The callbacks share the fields bbkdSubjectId, bbkdBookId and
 * chapterList. They also use views, so initView must run before any request is sent.
 */
package com.melnono.think.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnono.think.BookSectionListActivity;
import com.melnono.think.R;
import com.melnono.think.adapter.BookAdapter;
import com.melnono.think.adapter.MyErrorReportAdapter;
import com.melnono.think.entity.Examination;
import com.melnono.think.http.Url;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.view.MyGridView;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BookFragment extends Fragment {
    private MyGridView bbkGridView;
    private ListView myReportListView;
    private MyErrorReportAdapter myErrorReportAdapter;
    private String regionId = "";
    /**
     * Every request reads userId from this store, and each visible pass also reads subjectId and
     * subjectName.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    private List<Examination> regionList = new ArrayList<>();
    private List<Examination> examinationList = new ArrayList<>();
    private List<Examination> bbkBookList = new ArrayList<>();
    private BookAdapter bbkBookAdapter;
    private String bbkdSubjectId = "";
    /**
     * Assigned when a chapter request is sent, so it names the last requested book even if that
     * response failed.
     */
    private String bbkdBookId = "";
    private List<Examination> chapterList = new ArrayList<>();
    private TextView subNameTv;
    private ImageView vipImg;
    /**
     * Overwritten by each purchase-list response. Only the badge logic reads it.
     */
    private List<Examination> examList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        // Runs first because onViewClicks and the visibility hint both use the views it looks up.
        initView(view);
        onViewClicks();
        // A fragment the pager marked visible before its view existed loads now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return view;
    }

    private void onViewClicks() {
        bbkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the tapped book stays selected. Tapping the already selected book sends no
                // request. Example: with [A selected, B], a tap at 1 clears A, selects B and
                // requests B's chapters.
                for (int i = 0; i < bbkBookList.size(); i++) {
                    if (i == position) {
                        if (!bbkBookList.get(i).isSelect()) {
                            bbkBookList.get(i).setSelect(true);
                            getbbkdChapterList(bbkBookList.get(i).getId());
                        }
                    } else {
                        bbkBookList.get(i).setSelect(false);
                    }
                }
                // Redraws the grid so the changed select flags show.
                bbkBookAdapter.notifyDataSetChanged();
            }
        });

        myReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookSectionListActivity.class);
                // The position is read from chapterList, which is reassigned on each chapter
                // response and handed to the adapter through setData.
                intent.putExtra("title", chapterList.get(position).getName());
                intent.putExtra("id", chapterList.get(position).getId());
                // The ids are forwarded so the next screen knows which subject and book the
                // chapter belongs to.
                intent.putExtra("bbkdSubjectId", bbkdSubjectId);
                intent.putExtra("bbkdBookId", bbkdBookId);
                startActivity(intent);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The subject is reread from MMKV each time the fragment becomes visible, so a subject
        // changed elsewhere gets its books and VIP state reloaded. Before the view exists this
        // waits for onCreateView.
        if (isVisibleToUser && subNameTv != null) {
            // Falls back to "" when no subject has been stored, and that empty id is still sent.
            bbkdSubjectId = mmkv.decodeString("subjectId", "");
            subNameTv.setText(mmkv.decodeString("subjectName"));
            // The book request and the purchase request run independently, and their responses can
            // arrive in either order.
            getbbkdBookList(bbkdSubjectId);
            getbbkdList();
        }
    }


    private void getbbkdChapterList(String id) {
        bbkdBookId = id;
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is only printed and the request is sent with whatever
        // fields were already added. A missing userId is sent as "1".
        try {
            jsonObject.put("bbkdBookId", id);
            jsonObject.put("bbkdSubjectId",bbkdSubjectId);
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", jsonObject.toString());
        // The body is the raw JSON text with an application/json content type, not form fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.getbbkdChapterList).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                Log.i("xxx", "章" + s);
                List<Examination> chapters = JsonStatusUtils.string2List(s, getActivity(), Examination.class);
                // A null parse result leaves the adapter and chapterList on their previous data.
                if (chapters != null) {
                    chapterList = chapters;
                    myErrorReportAdapter.setData(chapterList);
                }
            }
        });
    }

    private void initView(View view) {
        bbkGridView = view.findViewById(R.id.bbkGridView);
        myReportListView = view.findViewById(R.id.myReportListView);
        // The adapter starts on the initial empty chapterList. Later lists reach it through
        // setData.
        myErrorReportAdapter = new MyErrorReportAdapter(getActivity(), chapterList);
        myReportListView.setAdapter(myErrorReportAdapter);
        subNameTv = view.findViewById(R.id.subNameTv);
        vipImg = view.findViewById(R.id.vipImg);
    }


    private void getbbkdBookList(String subId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bbkdSubjectId", subId);
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", jsonObject.toString());
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // Errors, like those of the chapter request, leave the grid as it was.
        EasyHttp.post(Url.getbbkdBookList).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                Log.i("xxx", "书=" + s);
                // Each response builds a new adapter around the new list. A null parse result
                // leaves the grid and bbkBookList on their previous books.
                List<Examination> books = JsonStatusUtils.string2List(s, getActivity(), Examination.class);
                if (books != null) {
                    bbkBookList = books;

                    // The adapter is built before the first book is flagged, so the grid shows
                    // that selection once the adapter is set below.
                    bbkBookAdapter = new BookAdapter(getActivity(), bbkBookList);
                    if (bbkBookList.size() > 0) {
                        // The first book is selected automatically. Example: for books [X, Y], X
                        // is flagged and X's chapters are requested, which also sets bbkdBookId to
                        // X's id.
                        bbkBookList.get(0).setSelect(true);
                        getbbkdChapterList(bbkBookList.get(0).getId());
                    } else {
                        // With no books, the chapter list is emptied in place so the chapters of
                        // an earlier subject no longer show.
                        chapterList.clear();
                        myErrorReportAdapter.setData(chapterList);
                    }

                    bbkGridView.setAdapter(bbkBookAdapter);
                }
            }
        });
    }

    /**
     * Requests the user's purchase list and uses it only to show or hide vipImg for the current
     * subject.
     */
    private void getbbkdList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ((PostRequest) EasyHttp.post(Url.getbbkdList).requestBody(requestBody)).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                examList = (List<Examination>) JsonStatusUtils.string2List(s, getActivity(), Examination.class);
                if (examList != null && examList.size() > 0) {
                    for (int i = 0; i < examList.size(); i++) {
                        // Entries are matched by name against the stored subjectName, not by id.
                        // Each matching entry sets the badge, so the last match wins. With no
                        // match, the badge keeps its previous visibility.
                        if (examList.get(i).getName().equals(mmkv.decodeString("subjectName"))) {
                            // Only a purchase value of exactly "1" shows the badge. Any other
                            // value, such as "0", hides it.
                            if (examList.get(i).getPurchase().equals("1")) {
                                vipImg.setVisibility(View.VISIBLE);
                            } else {
                                vipImg.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    // A null or empty purchase list always hides the badge.
                    vipImg.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

}
