/*
 * Shows one course category with three filter grids and a list of videos, both loaded over HTTP
 * with xUtils. onCreate starts two requests at once. The category request fills sort_name,
 * sort_paramname and sort_data, then messages the handler, which builds the grids in init(). The
 * video request loads a list filtered only by sort_id. Each grid tap stores class_id, course_id or
 * school_id, or clears it for the leading "不限" cell, and reruns the video request with the
 * parameters from makeVideoParams. Results reach the views through handler messages, and each
 * successful video response gets a new list adapter.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MyListAdapterUtil;
import com.bellevex.juniorstrong.bean.CourseVideoSort;
import com.bellevex.juniorstrong.bean.NewCourseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseVideoSortActivity extends Activity implements AdapterView.OnItemClickListener{

    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
    private ListView course_video_lv;
    private MyGridAdapter adapter1;
    private MyGridAdapter adapter2;
    private MyGridAdapter adapter3;
    private MyListAdapterUtil listAdapter;
	/**
	 * Category id from the launching intent, sent as the id parameter on both requests.
	 */
	private String sort_id;
	//定义分类信息
	private String class_id=null;
	private String school_id=null;
	private String course_id=null;
	/**
	 * Set true by any grid tap. From then on, a non-200 video response empties the shown list
	 * instead of leaving the old results in place.
	 */
	private boolean isChange=false;
	
	private TextView tv_title_text;
    private LinearLayout back;//顶部控件

    /**
     * Replaced by a new list on each successful video response. The list item listener reads it by
     * position, so it must be the same list the current adapter was built from.
     */
    private List<NewCourseList> sort_videoList;
	/**
	 * Filled side by side by the category response: index i of sort_name and sort_paramname
	 * describes the same category, and sort_data maps that paramname to its keyword rows.
	 */
	private List<String> sort_name=new ArrayList<String>();
	private List<String> sort_paramname=new ArrayList<String>();
	private Map<String, List<Map<String,String>>> sort_data=new HashMap<String,List<Map<String,String>>>();
	//分类输入信息
	private static final int SUCCESS_GET_SORTDATA=0;
	private static final int SUCCESS_GET_SORTVIDEO=1;
	Context context=this;
	private String currentName=null;//用于解析Json数据
    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch views.
     */
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS_GET_SORTDATA:
				init();
				break;
			case SUCCESS_GET_SORTVIDEO:
				listAdapter=new MyListAdapterUtil(context, sort_videoList);
				course_video_lv.setAdapter(listAdapter);
				course_video_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent();
						intent.putExtra("course_id", sort_videoList.get(position).getId());
						intent.setClass(context, CourseVideoInstanceActivity.class);
						startActivity(intent);
					}
				});
				break;
			}
		}    	
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_video_sort);
		gridView1=(GridView)findViewById(R.id.course_gridView1);
		gridView2=(GridView)findViewById(R.id.course_gridView2);
		gridView3=(GridView)findViewById(R.id.course_gridView3);
		textView1=(TextView)findViewById(R.id.course_video_title1);
		textView2=(TextView)findViewById(R.id.course_video_title2);
		textView3=(TextView)findViewById(R.id.course_video_title3);
		course_video_lv=(ListView)findViewById(R.id.course_sort_list);
		//获取主页面所传参数
		Intent intent=getIntent();
		sort_id=intent.getStringExtra("sort_id");

		tv_title_text=(TextView)findViewById(R.id.tv_title_text);
		back=(LinearLayout)findViewById(R.id.ll_title_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_text.setText(intent.getStringExtra("sort_name"));
		
		// Both requests run at the same time. The first video load carries no filter ids because
		// nothing is selected yet.
		getCourseSortMsg();
		getCourseVideoMsg();
	
	}	
	
	private void getCourseSortMsg(){
		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);  //设置连接超时时间
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET,"https://www.courseapp.example/index.php/port/fairCourse/flList",makeParams(),new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "连接超时，请检查你的网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0.result);
					int code=jsonObject.getInt("code");
					// Only code 200 parses the data. Any other code shows the server message, and
					// the grids are never built.
					if(code==200){
						JSONObject jobj2=jsonObject.getJSONObject("data");
						JSONArray jsonArray=jobj2.getJSONArray("sort");
			        	// Each element of data.sort becomes one category. If two share a
			        	// paramname, the later keyword list overwrites the earlier one in
			        	// sort_data, while both names stay in the lists.
			        	for(int i=0;i<jsonArray.length();i++){
				        	Gson json=new Gson();
				        	CourseVideoSort bean=json.fromJson(jsonArray.getString(i), CourseVideoSort.class);
				        	List<Map<String, String>> sort_list=bean.getKeywords();
			        		sort_name.add(bean.getName());
			        		sort_paramname.add(bean.getParamname());
			        		sort_data.put(bean.getParamname(), sort_list);		        		
				        }
			        	// Sent once after the loop, so init() sees every category at once.
			        	handler.sendEmptyMessage(SUCCESS_GET_SORTDATA);
					}else{
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
		});
		
	}
	
    private RequestParams makeParams(){
    	RequestParams params = new RequestParams();
    	params.addQueryStringParameter("id", sort_id);
        return params;
    }	
	
    /**
     * Needs at least three categories. The first three fill the three grids in order, labelled
     * from the name, course_name and school_name fields of their rows.
     */
    private void init(){
    	textView1.setText(sort_name.get(0)+":");
    	textView2.setText(sort_name.get(1)+":");
    	textView3.setText(sort_name.get(2)+":");
    	List<String> gV_sort_list1=new ArrayList<String>();
    	gV_sort_list1.add("不限");//添加“不限”标签作为默认显示
    	List<Map<String, String>> list1=sort_data.get(sort_paramname.get(0));
    	// Rows without a label are removed from the source list itself, with i-- so the following
    	// row is not skipped. This keeps grid position p pointing at row p-1. For example, rows
    	// named "A", "", "B" give the cells 不限, A, B, and position 2 maps to row 1, "B".
    	for(int i=0;i<list1.size();i++){
    		currentName=list1.get(i).get("name");
    		if(currentName!=null&&!currentName.isEmpty()){
        		gV_sort_list1.add(currentName);    			
    		}else{
    			list1.remove(i--);
    		}
    	}
		adapter1=new MyGridAdapter(gV_sort_list1);
		gridView1.setAdapter(adapter1);

    	List<String> gV_sort_list2=new ArrayList<String>();
    	gV_sort_list2.add("不限");
    	List<Map<String, String>> list2=sort_data.get(sort_paramname.get(1));
    	// Same pruning, except that only a null course_name removes a row. An empty name stays as
    	// a blank cell and still lines up with its row.
    	for(int i=0;i<list2.size();i++){
    		currentName=list2.get(i).get("course_name");
    		if(currentName!=null){
        		gV_sort_list2.add(currentName);    			
    		}else{
    			list2.remove(i--);
    		}
    	}
		adapter2=new MyGridAdapter(gV_sort_list2);
		gridView2.setAdapter(adapter2);

    	List<String> gV_sort_list3=new ArrayList<String>();
    	gV_sort_list3.add("不限");
    	List<Map<String, String>> list3=sort_data.get(sort_paramname.get(2));
		for(int i=0;i<list3.size();i++){
			currentName=list3.get(i).get("school_name");
    		if(currentName!=null&&!currentName.isEmpty()){
    			gV_sort_list3.add(currentName);    			
    		}else{
    			list3.remove(i--);
    		}
    	}
		adapter3=new MyGridAdapter(gV_sort_list3);
		gridView3.setAdapter(adapter3);
		
		// Listeners are attached last, so a tap cannot reach onItemClick before the adapters and
		// pruned rows are ready.
		gridView1.setOnItemClickListener(this);
		gridView2.setOnItemClickListener(this);
		gridView3.setOnItemClickListener(this);	
    }
    
	/**
	 * Grid adapter over plain label strings that highlights one cell. selectedPosition starts at
	 * 0, so "不限" appears selected until a tap changes it.
	 */
	class MyGridAdapter extends BaseAdapter{
		// 数据源
		List<String> datas;
		int selectedPosition=0;
		public MyGridAdapter(List<String> data) {
			super();
			this.datas = data ;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position){
			selectedPosition=position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 优化View，使其不需要重复加载
			TextView title;
			// The TextView is stored as the tag of the cell, so a reused cell skips findViewById.
			if (convertView == null) {
				// 初始化视图
				convertView = getLayoutInflater().inflate(R.layout.item_equitable_sort_gv, null);
				title=(TextView)convertView.findViewById(R.id.gridView_sort_text);
				convertView.setTag(title);
			}else{
				title=(TextView) convertView.getTag();
			}
			
			// 设置数据
			title.setText(datas.get(position));
			
			//设置字体颜色
			if(selectedPosition==position){
				title.setTextColor(Color.parseColor("#0175E2"));
			}else{
				title.setTextColor(Color.parseColor("#404040"));
			}
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The three grids share this listener and are told apart by view id. Each case highlights
		// the tapped cell and stores the id from row position-1; position 0 clears that filter
		// instead. It then reloads the videos with all current filters.
		switch (parent.getId()) {
		case R.id.course_gridView1:
			adapter1.setSelectedPosition(position);
			adapter1.notifyDataSetChanged();
			if(position!=0){
				class_id=sort_data.get(sort_paramname.get(0)).get(position-1).get("id");
			}else{
				class_id=null;
			}
			isChange=true;
			getCourseVideoMsg();
			break;
		case R.id.course_gridView2:
			adapter2.setSelectedPosition(position);
			adapter2.notifyDataSetChanged();
			if(position!=0){
				course_id=sort_data.get(sort_paramname.get(1)).get(position-1).get("course_id");
			}else{
				course_id=null;
			}
			isChange=true;
			getCourseVideoMsg();
			break;
		case R.id.course_gridView3:
			adapter3.setSelectedPosition(position);
			adapter3.notifyDataSetChanged();
			if(position!=0){
				school_id=sort_data.get(sort_paramname.get(2)).get(position-1).get("school_id");
			}else{
				school_id=null;
			}
			isChange=true;
			getCourseVideoMsg();
			break;
		default:
			break;
		}
	}	
	
	private void getCourseVideoMsg(){
		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);  //设置连接超时时间
		http.configRequestThreadPoolSize(10);
        // A zero cache expiry keeps a repeated GET with the same filters from being answered from
        // the xUtils cache, so each tap fetches fresh results.
        http.configCurrentHttpCacheExpiry(0);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET,"https://www.courseapp.example/index.php/port/fairCourse/newList2",makeVideoParams(),new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "连接超时，请检查你的网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0.result);
					int code=jsonObject.getInt("code");
					if(code==200){
						JSONArray dataArray=jsonObject.getJSONArray("data");
						// A new list is assigned rather than the old one being cleared, so the
						// current adapter keeps its data until the handler installs a new adapter.
						sort_videoList=new ArrayList<NewCourseList>();
			        	for(int i=0;i<dataArray.length();i++){
				        	Gson json=new Gson();
				        	NewCourseList bean=json.fromJson(dataArray.getString(i), NewCourseList.class);
				        	sort_videoList.add(bean);
				        }
			        	handler.sendEmptyMessage(SUCCESS_GET_SORTVIDEO);					
					}else{
						// After a filter change, a non-200 answer empties the shown list so
						// results for the previous filter disappear. Before any tap, the list is
						// left as it is.
						if(isChange&&sort_videoList!=null){
							sort_videoList.clear();
						}
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
					// Refreshes the existing adapter. On success it still holds the previous list,
					// and the adapter the handler creates for the new list replaces it.
					if(isChange&&listAdapter!=null){
						listAdapter.notifyDataSetChanged();
						course_video_lv.invalidate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
    /**
     * Always sends the category id. Each filter is added only when set, so "不限" leaves the
     * parameter out rather than sending an empty value.
     */
    private RequestParams makeVideoParams(){
    	RequestParams params = new RequestParams();
    	params.addQueryStringParameter("id", sort_id);
    	if(class_id!=null){
    		params.addQueryStringParameter("class_id", class_id);
    	}
    	if(course_id!=null){
    		params.addQueryStringParameter("course_id", course_id);
    	}
    	if(school_id!=null){
    		params.addQueryStringParameter("school_id", school_id);
    	}
        return params;
    }	
}
