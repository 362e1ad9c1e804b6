/*
 * Lets the user pick a province and then one of its cities, a school, or a zodiac sign from a
 * list, and hands the pick back to the calling screen. The "type" extra of the launching intent
 * picks the mode in initData. The province, city and school lists come from Volley GET requests;
 * each callback fills provinceList or dataList, tags every item with a first-letter header from
 * getInfoHead, and then calls showData, which sorts by that header and fills the one shared
 * adapter. Tapping a province loads its cities and switches type to "city"; tapping a city, school
 * or sign writes extras into the launching intent and finishes with result code 4, 5 or 7.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.util.HanziToPinyin;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.CompleteAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.CompleteInfoData;
import com.garrovia.love.model.CompleteInfoDataContent;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 完善投信息
 */
public class CompleteInfoActivity extends BaseActivity {
    private static final String TAG = "CompleteInfoActivity";
    private MyTitleView myTitleView;
    private ListView listView;
    private Sidebar sidebar;
    private RelativeLayout search_bar;
    private EditText query;
    private ImageButton clearSearch;
    /**
     * Built once by the first showData call and reused afterwards; every loader clears it before
     * refilling, so old rows never mix with new ones.
     */
    private CompleteAdapter adapter;
    /**
     * Holds the rows for city, school and zodiac mode; provinces are kept apart in provinceList.
     */
    private List<CompleteInfoData> dataList = new ArrayList<CompleteInfoData>();
    /**
     * Province rows; the item click handler indexes into this list by adapter position, so it must
     * stay in the same sorted order the adapter shows.
     */
    private List<CompleteInfoData> provinceList = new ArrayList<CompleteInfoData>();
    /**
     * Current mode: "province", "city", "school" or anything else for zodiac signs; it changes
     * from "province" to "city" and back while the screen is open.
     */
    private String type;
    /**
     * Id of the province whose cities are shown, set when the city list arrives and returned with
     * the chosen city.
     */
    private String provinceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        initView();
        initData();
    }

    private void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.complete_title);
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        // In city mode the back arrow returns to the province list by refetching it instead of
        // closing the screen; in every other mode it finishes without a result.
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("city")) {
                    type = "province";
                    getProvinceList();
                } else {
                    finish();
                }
            }
        });
        myTitleView.setRightVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        search_bar = (RelativeLayout) findViewById(R.id.search_bar);
        query = (EditText) findViewById(R.id.query);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        // Each keystroke re-filters the adapter, and the clear button is shown only while there is
        // text; an empty string restores the full list through the same filter call.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and hides this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard that the search field may still have open when the screen closes.
        hideSoftKeyboard();
    }

    private void initData() {
        if (!dataList.isEmpty() || dataList.size() > 0) {
            dataList.clear();
        }
        // The launching intent must carry a "type" extra, because equals is called on it directly
        // here and in every later mode check.
        type = getIntent().getStringExtra("type");
        // The search bar starts hidden and is shown only in school mode, so filtering never
        // applies to provinces, cities or signs.
        search_bar.setVisibility(View.GONE);
        if (type.equals("province")) {
            myTitleView.setTitle(R.string.complete_city);
            getProvinceList();
        } else if (type.equals("school")) {
            search_bar.setVisibility(View.VISIBLE);
            myTitleView.setTitle(R.string.complete_school);
            // The school list is cached app-wide after the first download; a non-empty cache skips
            // the network request and is copied into dataList at once.
            if (MyApplication.schoolList == null || MyApplication.schoolList.isEmpty() || MyApplication.schoolList.size() <= 0) {
                getSchoolList();
            } else {
                if (adapter != null) {
                    adapter.clear();
                }
                dataList.addAll(MyApplication.schoolList);
                showData();
            }
        } else {
            myTitleView.setTitle("星座");
            getConstellationList();
        }
        // Zodiac signs get no letter headers, so the index sidebar is hidden for them; every other
        // mode links the sidebar to the list for jumping by letter.
        if (type.equals("constellation")) {
            sidebar.setVisibility(View.GONE);
        } else {
            sidebar.setVisibility(View.VISIBLE);
            sidebar.setType("complete");
            sidebar.setListView(listView);
        }

        // The chosen name is always put into the intent as "choice"; each mode then adds its own
        // extras before returning the intent with its own result code.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompleteInfoData completeInfoData = adapter.getItem(position);
                getIntent().putExtra("choice", completeInfoData.getName());
                if (type.equals("province")) {
                    // Choosing a province does not finish the screen; it starts the city request,
                    // and the same list then shows that province's cities.
                    getCityList(provinceList.get(position));
                } else if (type.equals("city")) {
                    // The province id stored by getCityList goes back together with the chosen
                    // city id, so the caller receives both levels of the place.
                    getIntent().putExtra("orignalProvinceId", provinceId);
                    getIntent().putExtra("orignalCityId", completeInfoData.getId());
                    setResult(4, getIntent());
                    finish();
                } else if (type.equals("school")) {
                    getIntent().putExtra("schoolId", completeInfoData.getId());
                    getIntent().putExtra("schoolName", completeInfoData.getName());
                    setResult(5, getIntent());
                    finish();
                } else {
                    // Any mode other than province, city or school is treated as the zodiac sign
                    // picker, which returns only the "choice" name.
                    setResult(7, getIntent());
                    finish();
                }
            }
        });

    }

    /**
     * Sorts the list for the current mode by header letter and then either creates the adapter
     * over that list or, once the adapter exists, adds the sorted rows to it. Callers clear the
     * adapter first.
     */
    private void showData() {
        if (adapter == null) {
            if (type.equals("province")) {
                Collections.sort(provinceList, new PinyinComparator());
                adapter = new CompleteAdapter(this, R.layout.complete_info_item, provinceList);
            } else {
                // Zodiac signs are left in their fixed built-in order the first time, since they
                // carry no headers to sort by.
                if (!type.equals("constellation")) {
                    Collections.sort(dataList, new PinyinComparator());
                }
                adapter = new CompleteAdapter(this, R.layout.complete_info_item, dataList);
            }
            listView.setAdapter(adapter);
        } else {
            if (type.equals("province")) {
                Collections.sort(provinceList, new PinyinComparator());
                adapter.addAll(provinceList);
            } else {
                Collections.sort(dataList, new PinyinComparator());
                adapter.addAll(dataList);
            }
        }
    }

    private void getProvinceList() {
        showProgressDialog();
        GsonRequest<CompleteInfoDataContent> gsonRequest = new GsonRequest<CompleteInfoDataContent>(Request.Method.GET,
                Constants.GETPROVINCE, CompleteInfoDataContent.class, null,
                new Response.Listener<CompleteInfoDataContent>() {
                    @Override
                    public void onResponse(CompleteInfoDataContent baseData) {
                        dismissProgressDialog();
                        // A code of 1 means success; any other code shows the server's message as
                        // a toast and leaves the current list unchanged.
                        if (baseData.getCode() == 1) {
                            if (adapter != null) {
                                adapter.clear();
                            }
                            provinceList.clear();
                            // Headers are set before the rows are stored, because showData sorts
                            // by them and the sidebar jumps by them.
                            for (CompleteInfoData completeInfoData : baseData.getContent()) {
                                completeInfoData.setHeader(getInfoHead(completeInfoData.getName()));
                            }
                            provinceList.addAll(baseData.getContent());
                            showData();
                        } else {
                            MyApplication.getInstance().showToast("" + baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                MyApplication.getInstance().showToast(getString(R.string.network_error));
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    private void getCityList(final CompleteInfoData province) {
        showProgressDialog();
        StringBuffer sb = new StringBuffer(String.format(Constants.GETCITY,
                province.getId()));
        GsonRequest<CompleteInfoDataContent> gsonRequest = new GsonRequest<CompleteInfoDataContent>(Request.Method.GET,
                sb.toString(), CompleteInfoDataContent.class, null,
                new Response.Listener<CompleteInfoDataContent>() {
                    @Override
                    public void onResponse(CompleteInfoDataContent baseData) {
                        dismissProgressDialog();
                        // The province id is saved whether or not the city request succeeds,
                        // because the fallback below also leads to a city choice.
                        provinceId = province.getId();
                        if (baseData.getCode() == 1) {
                            if (adapter != null) {
                                adapter.clear();
                            }
                            dataList.clear();
                            for (CompleteInfoData completeInfoData : baseData.getContent()) {
                                completeInfoData.setHeader(getInfoHead(completeInfoData.getName()));
                            }
                            dataList.addAll(baseData.getContent());
                            // The mode switches to "city" only once a response arrives, so a
                            // network error leaves the screen in province mode.
                            type = "city";
                            showData();
                        } else {
                            // When the server returns no usable cities, the province itself
                            // becomes the only entry, so choosing it returns the province's own id
                            // as the city id.
                            if (adapter != null) {
                                adapter.clear();
                            }
                            dataList.clear();
                            dataList.add(province);
                            type = "city";
                            showData();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                MyApplication.getInstance().showToast(getString(R.string.network_error));
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    private void getSchoolList() {
        showProgressDialog();
        GsonRequest<CompleteInfoDataContent> gsonRequest = new GsonRequest<CompleteInfoDataContent>(Request.Method.GET,
                Constants.GETSCHOOL, CompleteInfoDataContent.class, null,
                new Response.Listener<CompleteInfoDataContent>() {
                    @Override
                    public void onResponse(CompleteInfoDataContent baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            if (adapter != null) {
                                adapter.clear();
                            }
                            for (CompleteInfoData completeInfoData : baseData.getContent()) {
                                completeInfoData.setHeader(getInfoHead(completeInfoData.getName()));
                            }
                            // The app-wide cache is replaced, not appended to, so a second
                            // download never doubles the school list that initData reuses.
                            if (MyApplication.schoolList != null) {
                                MyApplication.schoolList.clear();
                            }
                            MyApplication.schoolList.addAll(baseData.getContent());
                            dataList.addAll(baseData.getContent());
                            showData();
                        } else {
                            MyApplication.getInstance().showToast("" + baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                MyApplication.getInstance().showToast(getString(R.string.network_error));
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Works out the index letter for a name from its first character: a digit gives "#"; otherwise
     * the character's pinyin from HanziToPinyin is cut to its first letter and upper-cased. For
     * example, "北京" becomes pinyin "BEI" and so "B", and "3中" becomes "#".
     */
    String getInfoHead(String name) {
        String headerStr;
        if (Character.isDigit(name.charAt(0))) {
            headerStr = "#";
        } else {
            headerStr = HanziToPinyin.getInstance().get(name.substring(0, 1)).get(0)
                    .target.substring(0, 1).toUpperCase();
            // 判断首字母是否是英文字母
            char header = headerStr.toLowerCase().charAt(0);
            // Any first letter outside a to z, such as a symbol or an unconverted character, is
            // grouped under "#".
            if (header < 'a' || header > 'z') {
                headerStr = "#";
            }
        }
        return headerStr;
    }

    /**
     * Builds the twelve zodiac signs in their fixed order, starting with Aries, without headers,
     * and shows them at once with no network request.
     */
    private void getConstellationList() {
        if (adapter != null) {
            adapter.clear();
        }
        dataList.clear();
        List<CompleteInfoData> completeInfoDataList = new ArrayList<CompleteInfoData>();
        CompleteInfoData completeInfoData1 = new CompleteInfoData();
        completeInfoData1.setName("白羊座");
        CompleteInfoData completeInfoData2 = new CompleteInfoData();
        completeInfoData2.setName("金牛座");
        CompleteInfoData completeInfoData3 = new CompleteInfoData();
        completeInfoData3.setName("双子座");
        CompleteInfoData completeInfoData4 = new CompleteInfoData();
        completeInfoData4.setName("巨蟹座");
        CompleteInfoData completeInfoData5 = new CompleteInfoData();
        completeInfoData5.setName("狮子座");
        CompleteInfoData completeInfoData6 = new CompleteInfoData();
        completeInfoData6.setName("处女座");
        CompleteInfoData completeInfoData7 = new CompleteInfoData();
        completeInfoData7.setName("天秤座");
        CompleteInfoData completeInfoData8 = new CompleteInfoData();
        completeInfoData8.setName("天蝎座");
        CompleteInfoData completeInfoData9 = new CompleteInfoData();
        completeInfoData9.setName("射手座");
        CompleteInfoData completeInfoData10 = new CompleteInfoData();
        completeInfoData10.setName("摩羯座");
        CompleteInfoData completeInfoData11 = new CompleteInfoData();
        completeInfoData11.setName("水瓶座");
        CompleteInfoData completeInfoData12 = new CompleteInfoData();
        completeInfoData12.setName("双鱼座");
        completeInfoDataList.add(completeInfoData1);
        completeInfoDataList.add(completeInfoData2);
        completeInfoDataList.add(completeInfoData3);
        completeInfoDataList.add(completeInfoData4);
        completeInfoDataList.add(completeInfoData5);
        completeInfoDataList.add(completeInfoData6);
        completeInfoDataList.add(completeInfoData7);
        completeInfoDataList.add(completeInfoData8);
        completeInfoDataList.add(completeInfoData9);
        completeInfoDataList.add(completeInfoData10);
        completeInfoDataList.add(completeInfoData11);
        completeInfoDataList.add(completeInfoData12);
        dataList.addAll(completeInfoDataList);
        showData();
    }

    /**
     * Only calls the parent; it does not reload the list, so returning to this screen keeps the
     * rows it already shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 比较器，根据拼音进行排序
     */
    public class PinyinComparator implements Comparator<CompleteInfoData> {
        /**
         * Compares only the first letter of each header, so rows with the same letter count as
         * equal, and because Collections.sort is stable they keep the order the server sent them
         * in.
         */
        @Override
        public int compare(CompleteInfoData o1, CompleteInfoData o2) {
            //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            String py1 = o1.getHeader();
            String py2 = o2.getHeader();
            // Blank headers sort before all lettered ones; for example, an empty header against
            // "B" gives -1 and is placed first.
            if (isEmpty(py1) && isEmpty(py2)) {
                return 0;
            } else if (isEmpty(py1)) {
                return -1;
            } else if (isEmpty(py2)) {
                return 1;
            } else {
                //转化为大写后再比较
                String str1 = "";
                String str2 = "";
                // If taking the first letter throws, the affected string stays empty and is
                // compared as "".
                try {
                    str1 = o1.getHeader().toUpperCase().substring(0, 1);
                    str2 = o2.getHeader().toUpperCase().substring(0, 1);
                } catch (Exception e) {
                    System.out.println("某个str为\" \" 空");
                }
                return str1.compareTo(str2);
            }
        }

        /**
         * Whitespace-only headers count as empty because the string is trimmed before it is
         * compared with "".
         */
        private boolean isEmpty(String str) {
            return "".equals(str.trim());
        }
    }
}
