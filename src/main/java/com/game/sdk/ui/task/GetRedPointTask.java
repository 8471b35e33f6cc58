/*
 * Fetches the red-point notice status for the logged-in user and shows the indicator. The request
 * carries the shared game id, agent id and SDKAppService.yxfUserInfo.uid, so it must run after
 * login has set yxfUserInfo. On code 0 the status string is parsed as an integer into
 * SDKAppService.redNoticesCount before showRedPointView is called; any other outcome only
 * dismisses the loading dialog and leaves the count as it was.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.LoadingDialogUtil;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * CLASS:获取红点状态
 */
public class GetRedPointTask extends AsyncTask<Void, Void, ResultCode> {
	/**
	 * context feeds ApiClient, activity is handed to YXFSDKManager.
	 */
	private Context context;
	private Activity activity;
	public GetRedPointTask(Context context,Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	protected ResultCode doInBackground(Void... params) {
		return requestRedPoint(params);
	}

	@Override
	protected void onPostExecute(ResultCode resultCode) {
		handleRedPointResult(resultCode);
	}

	protected ResultCode requestRedPoint(Void... params) {
		ResultCode resultCode = null;
		try {
			JSONObject object = new JSONObject();
			object.put("gameid", SDKAppService.gameid);
			object.put("agent", SDKAppService.agentid);
			// Reads the shared user info set at login.
			object.put("userId", SDKAppService.yxfUserInfo.uid);
			LogUtil.getInstance("-----GetRedPointTask-----").d("获取红点状态-----jsonStr = "
					+ object);
			resultCode = ApiClient.getInstance(context).getRedPointStatus(object.toString());
			if (resultCode != null) {
				LogUtil.getInstance("-----GetRedPointTask-----").d("获取红点状态-----code = "
						+ resultCode.code);
				LogUtil.getInstance("-----GetRedPointTask-----").d("获取红点状态-----msg = "
						+ resultCode.message);
				LogUtil.getInstance("-----GetRedPointTask-----").d("获取红点状态-----code.status = "
						+ resultCode.status);
			}
			return resultCode;
		} catch (JSONException e) {
			// Returns null after a JSONException, so no count is updated.
			e.printStackTrace();
		}
		return resultCode;
	}

	protected void handleRedPointResult(ResultCode resultCode) {
	    // Calls AsyncTask's own base onPostExecute, since the overriding method delegates here.
	    super.onPostExecute(resultCode);
		try {
			LoadingDialogUtil.dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: code 0 with status "3" sets redNoticesCount to 3 and shows the view.
		if (resultCode != null && resultCode.code == 0) {
			LogUtil.getInstance("-----GetRedPointTask-----").d("获取红点状态 Integer.parseInt(code.status) : "
					+ Integer.parseInt(resultCode.status));
			// The count is stored before showRedPointView is called.
			SDKAppService.redNoticesCount = Integer.parseInt(resultCode.status);
			YXFSDKManager.getInstance(activity).showRedPointView();
		}
	}

}
