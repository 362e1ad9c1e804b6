/*
 * Collects search filters (keyword, sex, age, province and city, school, constellation) and passes
 * them to ShowSearchActivity. Sex, city, school and constellation are each picked on another
 * screen launched for result. onActivityResult stores the returned id and label in fields and
 * updates the row that was tapped. The search button reads the keyword and age fields at click
 * time and sends them with the stored fields as intent extras. Filters the user never set keep a
 * -1 or empty-string value, so every extra key is always sent.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.widget.MyTitleView;

/**
 * The four picker rows use this activity as their click listener, and their results come back
 * through onActivityResult.
 */
public class SearchConditionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout search_ll;
    private EditText query;
    private TextView sexTv,cityTv,constellationTv,schoolTv;
    private EditText ageTv;
    private TextView searchBtn;
    private MyTitleView myTitleView;

    /**
     * Each request code is also the result code the picker must finish with, since
     * onActivityResult only accepts a reply whose resultCode equals the code it was launched with.
     */
    public static final int REQUEST_CODE_CHANGE_SEX = 3;//用于修改性别
    public static final int REQUEST_CODE_CHANGE_CITY = 4;//用于修改地区
    public static final int REQUEST_CODE_CHANGE_SCHOOL = 5;//用于修改学校

    public static final int REQUEST_CODE_CHANGE_CONSTELLATION = 7;//用于修改星座


    /**
     * A value of -1 or "" means the filter is unset. These values are sent to ShowSearchActivity
     * as they are.
     */
    private int mSchoolId = -1;
    private String mSchool = "";
    private int mSex = -1;
    /**
     * Only the search click writes mAge, from the age field. No picker result sets it.
     */
    private int mAge = -1;
    private int mOrignalProvinceId = -1;
    private int mCityId = -1;
    private String mCity = "";
    private String mConstellation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_condition);
        initView();
    }


    public void initView(){

        myTitleView = (MyTitleView) findViewById(R.id.titleview);
        myTitleView.setTitle("筛选");
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myTitleView.setRightVisibility(View.GONE);


        search_ll = (LinearLayout)findViewById(R.id.search_bar);
        query = (EditText)findViewById(R.id.query);
        sexTv = (TextView)findViewById(R.id.sex);
        ageTv = (EditText) findViewById(R.id.age);

        // Once the user types an age, the field turns black and right-aligned, the same look the
        // sex and city rows get after a pick.
        ageTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ageTv.setTextColor(getResources().getColor(R.color.black));
                ageTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cityTv = (TextView)findViewById(R.id.city);
        constellationTv = (TextView)findViewById(R.id.constellation);
        schoolTv = (TextView)findViewById(R.id.school);
        searchBtn = (TextView)findViewById(R.id.search_btn);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before the next screen opens, because the keyword or age
                // field may still have focus.
                hideSoftKeyboard();
                Intent intent = new Intent(SearchConditionActivity.this, ShowSearchActivity.class);
                // The keyword is trimmed, so input that is only spaces is sent as "".
                intent.putExtra("userOrPhone", query.getText().toString().trim());
                intent.putExtra("cityId",mCityId);
                intent.putExtra("orignalProvinceId", mOrignalProvinceId);
                intent.putExtra("city",mCity);
                // Blank input becomes -1 and digits are parsed: "" gives -1, and " 25 " trims to
                // "25" and gives 25.
                String ageStr = ageTv.getText().toString().trim();
                mAge = ageStr.equals("") ? -1 : Integer.parseInt(ageStr);
                intent.putExtra("age",mAge);
                intent.putExtra("sex",mSex);
                intent.putExtra("schoolId", mSchoolId);
                intent.putExtra("school", mSchool);
                intent.putExtra("constellation",mConstellation);
                startActivity(intent);
            }
        });


        // The four rows share onClick, which branches on the view id.
        sexTv.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        constellationTv.setOnClickListener(this);
        schoolTv.setOnClickListener(this);
    }


    /**
     * 隐藏软键盘
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
    }

    @Override
    public void onClick(View v) {
        // One intent serves every row. Sex uses SelectInfoActivity with the int type 2, and the
        // other rows use CompleteInfoActivity with a string type naming the list to show.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.sex:
                intent.setClass(SearchConditionActivity.this, SelectInfoActivity.class);
                intent.putExtra("type",2);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_SEX);
                break;
            case R.id.city:
                intent.setClass(SearchConditionActivity.this, CompleteInfoActivity.class);
                intent.putExtra("type", "province");
                startActivityForResult(intent, REQUEST_CODE_CHANGE_CITY);
                break;
            case R.id.constellation:
                intent.setClass(SearchConditionActivity.this, CompleteInfoActivity.class);
                intent.putExtra("type", "constellation");
                startActivityForResult(intent, REQUEST_CODE_CHANGE_CONSTELLATION);
                break;
            case R.id.school:
                intent.setClass(SearchConditionActivity.this, CompleteInfoActivity.class);
                intent.putExtra("type", "school");
                startActivityForResult(intent, REQUEST_CODE_CHANGE_SCHOOL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing. Each case also checks that the result code equals
        // its own request code, so the city picker must finish with 4.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_CHANGE_SEX:
                    if (resultCode == REQUEST_CODE_CHANGE_SEX) {
                        String mSexStr = data.getStringExtra("sex");
                        // Any label other than "男" maps to 2. After a pick mSex is 1 or 2; before
                        // any pick it stays -1.
                        if (mSexStr.equals("男")){
                            mSex=1;
                        }else {
                            mSex=2;
                        }
                        sexTv.setText(mSexStr);
                        sexTv.setTextColor(getResources().getColor(R.color.black));
                        sexTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    }
                    break;
                case REQUEST_CODE_CHANGE_CITY:
                    if (resultCode == REQUEST_CODE_CHANGE_CITY) {
                        // Ids come back as String extras and are cast and parsed to int. The
                        // extras must be Strings holding digits.
                        mOrignalProvinceId = Integer.parseInt((String) data.getExtras().get("orignalProvinceId"));
                        mCityId = Integer.parseInt((String) data.getExtras().get("orignalCityId"));
                        // "choice" holds the display label. It is shown in the row and sent as the
                        // "city" extra.
                        mCity = (String) data.getExtras().get("choice");
                        cityTv.setText(mCity);
                        cityTv.setTextColor(getResources().getColor(R.color.black));
                        cityTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    }
                    break;

                case REQUEST_CODE_CHANGE_SCHOOL:
                    if (resultCode == REQUEST_CODE_CHANGE_SCHOOL) {
                        mSchoolId = Integer.parseInt((String) data.getExtras().get("schoolId"));
                        mSchool = (String) data.getExtras().get("choice");
                        // Unlike the sex and city rows, the school and constellation rows only
                        // change their text, not their colour or gravity.
                        schoolTv.setText((String)data.getExtras().get("choice"));
                    }
                    break;
                case REQUEST_CODE_CHANGE_CONSTELLATION:
                    if (resultCode == REQUEST_CODE_CHANGE_CONSTELLATION) {
                        mConstellation=   (String) data.getExtras().get("choice");
                        constellationTv.setText((String)data.getExtras().get("choice"));
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass call runs for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
