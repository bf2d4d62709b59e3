/*
 * Lists the courses that have wrongly answered questions. initData registers a callback with
 * GetDatafromServer and starts a fetch. When the callback's finish runs, the error chapter is
 * reloaded from DatabaseManager and handed to ChapterAdapter, which reduces it to distinct course
 * names. Tapping a course opens ErrorChapterDetailActivity, and a result code of 2 from that
 * screen runs the same reload.
 */
package com.selrito.ekaoren.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.R;
import com.selrito.ekaoren.bean.ErrorChapter;
import com.selrito.ekaoren.bean.ErrorQuestion;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本界面
 *
 */
public class ErrorChapterActivity extends Activity implements View.OnClickListener{

    TextView title, right_text, back;
    private ListView chapterLv;
    private ChapterAdapter chapterAdapter;
    /**
     * Null until the first finish callback; rows exist only after it is set, so an item click
     * always finds a value.
     */
    ErrorChapter errorChapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errorchapter);
        initView();
        initTitleBar();
        initData();
    }

    private void initView() {
        chapterLv = (ListView) findViewById(R.id.chapterLv);
        title = (TextView) findViewById(R.id.title);
        right_text = (TextView) findViewById(R.id.right_text);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        chapterAdapter = new ChapterAdapter();
        chapterLv.setAdapter(chapterAdapter);
        chapterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ErrorChapterActivity.this, ErrorChapterDetailActivity.class);
                // Sends the tapped course name along with the full question list of all courses.
                intent.putExtra("courseName", chapterAdapter.getItem(position));
                intent.putExtra("questionList",errorChapter.getQuestionList());
                // Request code 1 is not checked on return; onActivityResult looks only at
                // resultCode.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    private void initData() {
        final DatabaseManager dbManager = DatabaseManager.getInstance(ErrorChapterActivity.this);
        // The callback is set before the fetch starts, so finish is in place when the request
        // completes.
        GetDatafromServer.setDataInitCallBack(new GetDatafromServer.DataInitCallBack() {
            @Override
            public void finish() {
                // Clearing first keeps a reload from adding names on top of the old list, since
                // setErrorChapter only appends.
                chapterAdapter.clearData();
                errorChapter = dbManager.getErrorChapter();
                chapterAdapter.setErrorChapter(errorChapter);
            }
        });
        GetDatafromServer.getErrorChapter(ErrorChapterActivity.this, 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            initData();
        }
    }

    /**默认返回动画*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** 初始化标题栏 */
    private void initTitleBar() {
        title.setText("错题本");
        right_text.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * 对应ListView的适配器
     */
    public class ChapterAdapter extends BaseAdapter {
        ErrorChapter errorChapter;
        LayoutInflater inflater = null;
        /**
         * Distinct course names in first-seen order; this is the source of the list rows.
         */
        List<String> adapterEquList = new ArrayList<String>();
        public ChapterAdapter() {
            inflater = LayoutInflater.from(ErrorChapterActivity.this);
        }
        public void setErrorChapter(ErrorChapter errorChapter){
            this.errorChapter = errorChapter;
            List<ErrorQuestion> questionList = errorChapter.getQuestionList();
            // Deduplicates by contains: courses Math, Law, Math become two rows, Math then Law.
            for (int i=0; i<questionList.size(); i++){
                ErrorQuestion que = questionList.get(i);
                if (!adapterEquList.contains(que.getCoursename())){
                    adapterEquList.add(que.getCoursename());
                }
            }
            notifyDataSetChanged();
        }
        public void clearData(){
            adapterEquList.clear();
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // adapterEquList is created with the adapter and never set to null, so these null
            // branches never apply.
            return adapterEquList == null ? 0 : adapterEquList.size();
        }
        @Override
        public String getItem(int position) {
            return adapterEquList == null ? null : adapterEquList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Rows are recycled; the holder stored in the tag saves a findViewById each time a row
            // is bound.
            if (null == convertView) {
                convertView = inflater.inflate(
                        R.layout.item_errorchapter_list, null);
                mHolder = new ViewHolder();
                mHolder.courseName = (TextView) convertView
                        .findViewById(R.id.courseName);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.courseName.setText(getItem(position));
            return convertView;
        }
    }
    /**
     * Holds the course-name view of one recycled row.
     */
    final class ViewHolder {
        TextView courseName;
    }
}
