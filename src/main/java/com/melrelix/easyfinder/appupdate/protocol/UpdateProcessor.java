/*
 * Runs an app-update exchange: it posts a version-check request, reads the server's reply, and may
 * download a package or open a link. startCheck stores the caller's ContentValues, sets state 6
 * and posts the XML from RequestBuilder through the TransferTask. The transfer reports back
 * through notifyTransResult, which passes the reply to handleResponse while state is 6, or reports
 * a finished download while state is 7. The parsers write their results into that same
 * ContentValues, which downloadApp then reads. Outcomes reach the client only as UpdateCallback
 * calls, and clear cancels the transfer and drops the values.
 */
package com.melrelix.easyfinder.appupdate.protocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import com.melrelix.android.net.TransferCallback;
import com.melrelix.android.net.TransferTask;
import com.melrelix.easyfinder.backup.contact.protocol.CommandParser;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;

import java.io.File;
import java.util.Vector;

/**
 * In charge of download file from server.
 *
 */
public class UpdateProcessor implements TransferCallback {
    /** The context */
    private Context ctx;

    /**
     * The downloader
     */
    private TransferTask mDownloader = null;

    /**
     * True, the flag indicate that check version only.
     */
    private boolean checkVersionOnly = true;
    /**
     * 6 while a check request is pending and 7 once downloadApp starts; it decides how
     * notifyTransResult treats a finished transfer and whether progress is forwarded.
     */
    private int state;
    /** The key-value pairs to be uploaded. */
    private ContentValues requestValues = null;
    /**
     * Package size taken from the length attribute of the reply.
     */
    private int size;
    
    private UpdateCallback callback;
    
    public UpdateProcessor(Context context, UpdateCallback callback){
    	this.ctx = context;
    	this.callback = callback;
    	mDownloader = new TransferTask(ctx, this);
    }
    
	/**
	 * Moves Message1 through MessageN into a Vector and removes those keys from values, where N is
	 * MessageCount; a count of 2 gives two entries. No callback fires when the count is 0, and a
	 * non-numeric count throws NumberFormatException.
	 */
	private void collectMessages(ContentValues values) {
		if(values.containsKey("MessageCount")){
			int count = Integer.valueOf(values.getAsString("MessageCount"));
			Vector msgs = new Vector();
			for(int i = 0; i < count; i++){
				msgs.add(values.getAsString("Message" + (i + 1)));
				values.remove("Message" + (i + 1));
			}
			if(msgs.size() > 0){
				callback.onMessages(msgs);
			}
		}
	}

    /**
     * Handle the update response
     * @param response
     * @throws Exception
     */
    private void handleResponse(String response) throws Exception {
    	LogUtil.info("UpdateProcessor", response);
        LogUtil.warn("UpdateProcessor", "mIsCheckVersionOnly:" + checkVersionOnly );
        LogUtil.warn("UpdateProcessor", "mContentRef:" + requestValues );
        
        // The command number comes from a first parse, and the reply is then parsed again with the
        // handler that suits that command.
        CommandParser cmdParser = new CommandParser();
        Xml.parse(response, cmdParser);
        
        LogUtil.warn("UpdateProcessor", "command:" + cmdParser.getCommand());
        
        // Commands other than 1 and 6 produce no callback and leave requestValues in place.
        switch (cmdParser.getCommand()) {
            case 1:
                Xml.parse(response, new ResponseParser(requestValues));
        		// Stores the next connection time as now plus five days, or 432,000,000
        		// milliseconds; that product fits in an int.
        		PrefStore prefStore = PrefsRegistry.getInstance2(ctx).netqinPrefs;
        		long curTime = System.currentTimeMillis();
    			curTime += 5*24*60*60*1000;
    			prefStore.setLong(UserInfoKey.updatenextConnectTime, curTime);
                collectMessages(requestValues);
                // Runs after the messages are collected, because clear nulls requestValues.
                clear();
                callback.onStatus(10);
                break;
            case 6:
                if (checkVersionOnly) {
                    // Ampersands in the src value are escaped first so the parse does not fail on
                    // them.
                    Xml.parse(escapeAmpersands(response), new UpdateXmlHandler(requestValues));
                    clear();
                    callback.onStatus(7890);
                    
                } else {
                	Xml.parse(escapeAmpersands(response), new UpdateXmlHandler(requestValues));
                	if (requestValues.containsKey("Prompt")) {
                		callback.onPrompt(requestValues.getAsString("Prompt"));
                		// A prompt ends handling here without clear, so requestValues stays in
                		// place.
                		return;
                	}
                	// A missing type yields null, and unboxing it throws; notifyTransResult then
                	// reports status 14.
                	int type = requestValues.getAsInteger("type");
                	LogUtil.warn("UpdateProcessor", "type:" + type);
                	switch (type) {
						case 9:
							downloadApp();
							break;
						case 10:
							try {
						    	// Opens src in a viewing activity; if that throws, it retries with
						    	// FLAG_ACTIVITY_NEW_TASK.
						    	Intent intent = new Intent(Intent.ACTION_VIEW,
						    				Uri.parse(requestValues.getAsString("src")));
						    	ctx.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								Intent intent = new Intent(Intent.ACTION_VIEW,
					    				Uri.parse(requestValues.getAsString("src")));
								// ctx is not an activity: the view opens in a task of its own.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ctx.startActivity(intent);
							}
							break;
						default:
							break;
					}
                    
                }
                break;
        }
    }

    /**
     * Escapes '&' inside the first quoted value after {@code src} so the response parses as XML.
     */
    private String escapeAmpersands(String s) {
 	   StringBuilder sb = new StringBuilder();
 	   int index = s.indexOf("src");
 	   if (index < 0) {
 		   return s;
 	   }
 	   sb.append(s.substring(0, s.indexOf("src")));
 	   boolean inQuotes = false;
 	   // Text before the first "src" is copied unchanged. From there, the first quote opens the
 	   // value and the second copies the rest of the string as is; for example src="a?x=1&y=2"
 	   // becomes src="a?x=1&amp;y=2".
 	   for (int i = index; i < s.length(); i++) {
 		   if (s.charAt(i) == '"') {
 			   if (inQuotes) {
 				   sb.append(s.substring(i));
 				   break;
 			   } else {
 				   inQuotes = true;
 				   sb.append(s.charAt(i));
 			   }
 			   continue;
 		   } else if (s.charAt(i) == '&') {
 			   if (inQuotes) {
 				   sb.append(s.charAt(i)+"amp;");
 			   } else {
 				   sb.append(s.charAt(i));
 			   }
			  
 		   } else {
 			   sb.append(s.charAt(i));
 		   }
 	   }
 	   return sb.toString();
    }
    /**
     * Get {@code src} string, then download package.
     */
    private void downloadApp() throws Exception {
        state = 7;
        // Parsed before src is checked, so a missing or non-numeric length throws first, and
        // notifyTransResult reports it as status 14.
        size = Integer.valueOf(requestValues.getAsString("length"));
        callback.onTotalLength(size);
        String path, src;
        if (requestValues.containsKey("src")) {
            src = requestValues.getAsString("src");
            String name = requestValues.getAsString("name");
            String dir = ctx.getFilesDir().getAbsolutePath();
            path = dir + "/" + name;
            // Canonical paths resolve "..", so a name like ../x.apk lands outside the files
            // directory and is rejected; the target must sit strictly inside that directory.
            String basePath = new File(dir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            if (!targetPath.startsWith(basePath + File.separator)) {
                throw new Exception("InvalidFileName");
            }
            mDownloader.startDownload(src, path);
        } else {
            throw new Exception("AppUpdateNotFound");
        }
    }

    /**
     * Cancels any running transfer and drops the reference to the request values.
     */
    public void clear() {
        if (mDownloader != null) {
            mDownloader.cancel();
        }
        requestValues = null;
    }

    /**
     * values must already hold the keys RequestBuilder reads. The state and values are set before
     * the post so that the reply is routed to handleResponse.
     */
    public void startCheck(boolean onlyCheck, ContentValues values) throws Exception {
    	checkVersionOnly = onlyCheck;
    	state = 6;
    	requestValues = values;
    	RequestBuilder requestBuilder = new RequestBuilder(requestValues, ctx);
        NqLogger.logInt("9001", state);
        byte[] request = requestBuilder.build();
        mDownloader.startBytesPost(CommonUtils.getUpsServletUrl(), request);
    }
    
	@Override
	public void notifyContentLength(int arg0) {
		// ingore
	}

	@Override
	public void notifyRecvProgress(int progress) {
		// Only download progress is forwarded; progress of the check request is ignored.
		if(state == 7){
			callback.onProgress(progress);
		}
	}

	@Override
	public void notifySentProgress(int arg0) {
	}

	@Override
	public void notifyTransResult(int result, byte[] content) {
        // Any nonzero result counts as a failure and is reported as status 8.
        if (result != 0) {
            mDownloader.cancel();
            callback.onStatus(8);
            return;
        }
        try {
        	switch (state) {
				case 6:
					handleResponse(new String(content));
					break;
				// The package download has completed into the path set in downloadApp.
				case 7:
					clear();
					callback.onStatus(18);
					break;
			}
        } catch (Exception e) {
            e.printStackTrace();
            mDownloader.cancel();
            callback.onStatus(14);
        }
	}
}
