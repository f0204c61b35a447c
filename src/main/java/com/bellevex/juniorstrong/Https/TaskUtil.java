package com.bellevex.juniorstrong.Https;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.bean.TaskListBean;
import com.bellevex.juniorstrong.bean.TaskMapBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskUtil {

	/**
	 * Shared by every call; loadTaskList always returns this same list object.
	 */
	static List<TaskListBean> list=new ArrayList<TaskListBean>();

	/**
	 * Starts the GET on a new thread and returns at once, before any response arrives; the tasks of
	 * the answer then replace what the list held. A failure shows a toast with the error message.
	 */
	public static List<TaskListBean> loadTaskList(final Context context) {
		new Thread(){
			public void run() {
				HttpUtils httpUtils=new HttpUtils();

				httpUtils.configTimeout(20*1000);
				httpUtils.configRequestThreadPoolSize(10);
				httpUtils.configResponseTextCharset("UTF-8");
				httpUtils.send(HttpRequest.HttpMethod.GET
						,"https://www.task-server.example/index.php/port/task/show"
						,null
						, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Gson gson=new Gson();
								TaskMapBean taskMapBean=gson.fromJson(responseInfo.result, TaskMapBean.class);
								List<Map<String,String>> taskList=(List) taskMapBean.getData().get("task");
								list.clear();
								for (int i=0;i<taskList.size();i++) {
									TaskListBean tlb=new TaskListBean();
									Map2BeanUtil.map2Bean(taskList.get(i), tlb);
									list.add(tlb);
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(context, "shibai--> "+ msg, Toast.LENGTH_SHORT).show();
							}


						});


			};
		}.start();
		return list;
	}

	/**
	 * Builds a request body with count fixed at "4".
	 */
	private  RequestParams makeParams() {
		RequestParams params= new RequestParams();
		params.addBodyParameter("count","4");
		return params;
	}
}
