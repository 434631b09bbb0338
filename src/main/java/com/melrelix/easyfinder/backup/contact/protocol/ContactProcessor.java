/*
 * Drives one contact transfer with the server. begin() posts a Base64-encoded request built by
 * RequestBuilder, and TransferTask reports back through the TransferCallback methods. When a reply
 * to command 901 or 902 arrives, handleResponse decodes it, fills params with the upload or
 * download details, and starts the file transfer, which switches command to 903 or 900. The
 * command and totalLength fields carry the current phase and size shared by all callbacks. Errors
 * inside the callbacks reach the listener as state codes rather than being thrown.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.melrelix.android.net.TransferCallback;
import com.melrelix.android.net.TransferTask;
import com.melrelix.easyfinder.util.Base64Encoder;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;

import java.io.File;

import org.xml.sax.SAXException;

public class ContactProcessor implements TransferCallback {

    /**
     * Created in the constructor with this object as its callback, so every transfer result and
     * progress report comes back here.
     */
    private TransferTask  trans = null;

    private ContentValues params = null;
    private ContactTransferListener listener = null;
    private Context context;
    /**
     * Holds the current phase: first the command passed to begin(), then 900 during a download or
     * 903 during an upload.
     */
    private int command;
    
    /**
     * Byte size of the file being transferred; it is the total given to the listener and the upper
     * bound of the range header.
     */
    private int totalLength;

    public ContactProcessor(Context context, ContactTransferListener listener)
    {
    	// Keeping the application context avoids holding a possibly short-lived caller context for
    	// the life of the processor.
    	this.context = context.getApplicationContext();
    	this.listener = listener;
    	trans = new TransferTask(this.context, this);  // this: TransferCallback
    }

    private void sendRequest(final int cmd) throws Exception
	{
		// The request is rebuilt from params on every send, with the numeric command converted to
		// a string.
		RequestBuilder requestBuilder = new RequestBuilder(params, context);

		requestBuilder.setCommand(cmd + "");
		
		byte[] data = requestBuilder.build();
		LogUtil.info("ContactProcessor", "url:" + CommonUtils.getBaseUrl());
		NqLogger.logInt("9005",cmd);
		trans.startBytesPost(CommonUtils.getBaseUrl(), data);
	}

    private void startDownload() throws Exception
    {
    	command = 900;
    	totalLength = 0;
    	// VCardFileLength comes from the DownloadUrl element's fileLength attribute. Non-numeric
    	// text makes Integer.valueOf throw, and notifyTransResult catches that and reports state
    	// 14.
    	totalLength = Integer.valueOf(params.getAsString("VCardFileLength"));
    	if(totalLength <=0)
    	{
    		throw new Exception("NqContactErrArgument");
    	}
    	listener.notifyStart(command, totalLength);
		
		// Requests the whole file; for example, a length of 500 gives " bytes=0-499".
		trans.setRange(" bytes=0-" + (totalLength-1) );
		String url = params.getAsString("DownloadUrl");
		String file = params.getAsString("DownloadFileName");
		
		NqLogger.logInt("9005",command);
		trans.startDownload(url, file);
    }

    private void startUpload() throws Exception
    {
    	command = 903;
    	String filename = params.getAsString("UploadFileName");
 	
    	File file = new File(filename);
    	totalLength = 0;
    	// A missing file has length 0, so it fails the check below just like an empty one.
    	totalLength = (int)file.length();
    	if(totalLength <=0)
    	{
    		throw new Exception("NqContactErrArgument");
    	}
    	
    	listener.notifyStart(command, totalLength);
		
		// For a 500-byte file this gives "bytes 0-499/500".
		String range = "bytes 0-" + (totalLength-1) +"/" + totalLength; 
		trans.setRange(range);
		
		String url = params.getAsString("UploadUrl");
		NqLogger.logInt("9005",command);
		
		trans.startFilePost(url, filename, 0, totalLength);
    }

    private void handleResponse(String xmlDocument) throws Exception
    {
		LogUtil.info("ContactProcessor", xmlDocument);
		CommandParser commandParser = new CommandParser();
		try {
			// A ParseStopException ends parsing without failing; any other SAXException is
			// rethrown.
			Xml.parse(xmlDocument, commandParser);
		} catch (SAXException e) {
			if (!(e instanceof ParseStopException))
				throw e;
		}
		// An unrecognised or unreadable Command yields 0, which falls to default, so the listener
		// is not notified at all.
		switch (commandParser.getCommand()) {
		case 902: {  // download address reply

			// The whole reply is parsed again, this time writing download fields into params; both
			// the URL and the length must be non-empty before the download starts.
			Xml.parse(xmlDocument, new DownloadReplyParser(params));
			if(!params.containsKey("DownloadUrl") || params.getAsString("DownloadUrl").length()<=0
					|| !params.containsKey("VCardFileLength") || params.getAsString("VCardFileLength").length() <=0)
			{
				throw new Exception("NqContactErrArgument");
			}
			startDownload();
			break;
		}
		case 901: {  // upload address reply

			// UploadReplyParser never writes UploadFileName, so that value must already be in the
			// ContentValues passed to begin().
			Xml.parse(xmlDocument, new UploadReplyParser(params));
			
			if(!params.containsKey("UploadUrl") || params.getAsString("UploadUrl").length()<=0
					|| !params.containsKey("UploadFileName") || params.getAsString("UploadFileName").length() <=0)
			{
				throw new Exception("NqContactErrArgument");
			}
			startUpload();
			break;
		}
		case 909:  // error reply
			Xml.parse(xmlDocument, new ErrorReplyParser(params));
			// A missing ErrorCode makes Integer.valueOf throw, which ends as state 14. Message1 is
			// the first ErrorMsg in the reply.
			int errcode = Integer.valueOf(params.getAsString("ErrorCode"));
			String errmsg = params.getAsString("Message1");
			// Here command is still the request's command (901 or 902), so the listener learns
			// which request the server rejected.
			listener.notifyError(command, errcode, errmsg);
			break;
		default:
			break;
		}
    }

    /**
     * Cancels any running transfer and drops params, so a later begin() must supply fresh values.
     */
    public void release()    {
        if(trans != null){
        	trans.cancel();
        }
        params = null;
    }
    
    /**
     * Resets the phase and size, then sends the request. Build and post errors propagate to the
     * caller here, unlike errors in the callbacks.
     */
    public void begin(int cmd,ContentValues values ) throws Exception
    {
        totalLength = 0;
        command = cmd;
        params = values;
		sendRequest(cmd);
    }

	@Override
	public void notifyContentLength(int n) {

	}

	@Override
	public void notifyRecvProgress(int n) {
		// Receive progress is forwarded only during the file download, not while request replies
		// arrive.
		if(command  == 900){
			listener.notifyProgress(command, n, totalLength);
		}
	}

	@Override
	public void notifySentProgress(int n) {
		if(command == 903){
			listener.notifyProgress(command, n, totalLength);	
		}
	}

	@Override
	public void notifyTransResult(int codeValue, byte[] data) {
		// A non-zero result code cancels the transfer and reports state 8 for the current phase.
		if(codeValue != 0)
		{
			NqLogger.logTwoInts("9006",command,codeValue);
			trans.cancel();
			listener.notifyState(command, 8);			
		}else{
			try
			{
				//若异常直接返回错误状态
				NqLogger.logTwoInts("9006",command,codeValue);
				// A finished file transfer (900 or 903) reports state 10. Replies to 901 or 902
				// are Base64-decoded and handled. Any other phase throws, and the catch reports
				// state 14.
				switch(command)
				{
				case 900:
				case 903:
					listener.notifyState(command, 10);
					break;
				case 901:
				case 902:
					// new String(byte[]) decodes with the platform's default charset.
					handleResponse(new String(Base64Encoder.decode(data)));
					break;
				default:
					throw new Exception("NqContactErrState");
				}
			}catch(Exception e)
			{
				trans.cancel();
				listener.notifyState(command, 14);
			}
		}
	}
}
