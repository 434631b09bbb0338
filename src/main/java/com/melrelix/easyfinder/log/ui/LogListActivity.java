package com.melrelix.easyfinder.log.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.PhoneNumberValidator;
import com.melrelix.easyfinder.log.LogDao;
import com.melrelix.easyfinder.log.LogRecord;
import com.melrelix.easyfinder.ui.MainActivity;
import com.melrelix.android.DateUtils;
import com.melrelix.android.FileUtils;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志列表
 * 
 */
public class LogListActivity extends Activity implements OnClickListener,
	OnItemClickListener {

	Context appContext;
	private ImageButton overflowButton;
	private TextView emptyView;
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Builds one map per record for the SimpleAdapter. As a side effect it marks every loaded
	 * record read. It returns an empty list when the query gives null or no rows.
	 */
	private List loadLogs() {
        List<Map> list = new ArrayList<Map>();
        
        ArrayList<LogRecord> logs = LogDao.queryAll(appContext);
        if (logs != null && logs.size() > 0) {
        	for (LogRecord record : logs) {
        		LogUtil.debug(null, "event:"+record.event);
        		LogUtil.debug(null, "latitude:"+record.latitude);
        		LogUtil.debug(null, "longitude:"+record.longitude);
        		LogUtil.debug(null, "picturePath:"+record.picturePath);
        		LogUtil.debug(null, "time:"+record.time);
        		
        		Map<String, Object> map = new HashMap<String, Object>();
        		
                String info = "";
                // Same event-to-text mapping as the detail screen. Unknown events read as
                // low-power location.
                if ("unlock_fail".equals(record.event)) {
                	info = getResources().getString(R.string.unlock_failed);
                } else if ("replace_simcard".equals(record.event)) {
                	info = getResources().getString(R.string.sim_card_changed);
                } else {
                	info = getResources().getString(R.string.power_low_locate);
                }
                // Keys and value types must match the casts in onItemClick: _id and read_state
                // unbox as Integer, latitude and longitude as Double, the rest as String.
                map.put("_id", record.id);
                map.put("event", record.event);
                
                map.put("latitude", record.latitude);
                map.put("longitude", record.longitude);
                
                map.put("picture_path", record.picturePath);
                // The detail screen receives this formatted string, not the raw time.
                map.put("time", DateUtils.formatMillis(record.time));
                map.put("read_state", record.readState);
                map.put("info", info);
                
        		// The map already holds the read_state loaded before this update, so the item
        		// keeps the old value.
        		ContentValues values = new ContentValues();
        		values.put("read_state", 1);
        		LogDao.update(getApplicationContext(), values, record.id);
                list.add(map);
                NotificationHelper.cancelNotification(appContext, 6);
        	}
        }		
        
        return list;
        
    }
	
	final void updateEmptyState() {
		// A fresh count query, not the adapter, decides between the list and the empty text. The
		// delete button is hidden when there is nothing to delete.
		if (LogDao.getCount(appContext) > 0) {
			overflowButton.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			overflowButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes every file in the log picture directory. A failed delete is printed and the rest
	 * continue. Nothing happens when the path is empty or the directory cannot be listed.
	 */
	final void deleteLogFiles() {
		String path = PhoneNumberValidator.getLogPictureDir(appContext);
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (dir != null) {
				String[] paths = dir.list();
				if (paths != null) {
					for (String name : paths) {
						try {
							FileUtils.deleteFile(dir + "/"
									+ name);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_go_up:
			startActivity(new Intent(LogListActivity.this, MainActivity.class));
			finish();
			break;
		case R.id.ic_action_overflow:
			// Id 1 is the delete confirmation built in onCreateDialog.
			showDialog(0x1);
			break;
		default:
			break;
		}
	}

	// ================================
	// activity生命周期相关
	// ================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_log_list);
		
		appContext = getApplicationContext();
		
		TextView tvTitle = (TextView) findViewById(R.id.text_activity_title);
		tvTitle.setText(R.string.log);	
				
		View backButton = findViewById(R.id.navi_go_up);
		backButton.setOnClickListener(this);
		
		emptyView = (TextView) findViewById(R.id.no_log);		
		
		overflowButton = (ImageButton) findViewById(R.id.ic_action_overflow);		
		overflowButton.setImageResource(R.drawable.icon_delete);
		overflowButton.setOnClickListener(this);
		
		
		listView = (ListView) findViewById(R.id.log_listview);
		listView.setOnItemClickListener(this);
		
        EventTracker.onEvent(appContext, "11703");
        LogUtil.debug("Flurry", "11703");
        
        // Once the event is sent, the flag is stored with today's date, so later visits on the
        // same day skip it.
        EventTracker.resetActivenessIfNewDay(appContext, SettingKey.activeness_record_day, SettingKey.is_activeness_uploaded);
        PrefStore preferenceStore = PrefsRegistry.getInstance(appContext).antilostPrefs;
        if (!preferenceStore.getBooleanOr(SettingKey.is_activeness_uploaded, false)) {
            LogUtil.debug(null, "日志界面记录日活跃用户");
            EventTracker.onEvent(appContext, "11807");
            preferenceStore.setBoolean(SettingKey.is_activeness_uploaded, true);
            preferenceStore.setString(SettingKey.activeness_record_day, EventTracker.getToday());
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// The dialog is shown here, and its two listeners close it. Touching outside does not
		// cancel it.
		case 1:
			dialog = new Dialog(this, R.style.CustomDialog);

			View deleteLogView = View.inflate(appContext, R.layout.custom_dialog2, null);		
			
			TextView messageView = (TextView) deleteLogView.findViewById(R.id.dialog_message);
			messageView.setText(R.string.delete_log);
			
			Button cancelButton = (Button) deleteLogView.findViewById(R.id.btn_cancel);		
			cancelButton.setOnClickListener(new DeleteCancelListener(this, dialog));	
			
			Button deleteConfirmButton = (Button) deleteLogView.findViewById(R.id.btn_close);
			deleteConfirmButton.setText(R.string.label_delete);
			deleteConfirmButton.setOnClickListener(new DeleteConfirmListener(this, dialog));			
			dialog.setContentView(deleteLogView);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();			
			break;
		}
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// Items are the HashMaps built in loadLogs. The casts below rely on the value types stored
    	// there.
    	HashMap<String, Object> item = (HashMap<String, Object>) listView.getItemAtPosition(position);
    	Intent intent = new Intent(LogListActivity.this, LogDetailsActivity.class);
		intent.putExtra("_id", (Integer) item.get("_id"));
		intent.putExtra("event", (String) item.get("event"));
		intent.putExtra("latitude", (Double) item.get("latitude"));
		intent.putExtra("longitude", (Double) item.get("longitude"));
		intent.putExtra("picture_path", (String) item.get("picture_path"));
		intent.putExtra("time", (String) item.get("time"));
		intent.putExtra("read_state", (Integer) item.get("read_state"));
		startActivity(intent);  	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(LogListActivity.this, MainActivity.class));
			finish();
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so records deleted or changed elsewhere show up. Loading also
        // marks every record read.
        adapter = new SimpleAdapter(appContext,
                loadLogs(),
                R.layout.log_list_item,
                new String[]{"time", "info"},
                new int[]{R.id.time, R.id.info});
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        updateEmptyState();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period is one session.
		EventTracker.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		EventTracker.endSession(this);
	}
}
