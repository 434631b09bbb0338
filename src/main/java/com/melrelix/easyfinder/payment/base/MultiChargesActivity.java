/*
 * Shows a portrait payment screen built from intent extras. It has an HTML prompt in a WebView and
 * one button per charge option. Unless the call is marked secret, it also shows a table comparing
 * the free and member columns feature by feature. Charge names and ids arrive as parallel string
 * lists, and so do feature names, member values and free values; each group is joined by index
 * into ProductInfo or FeatureEntry objects. Each charge button passes its ProductInfo to a
 * ChargeClickListener, and onCreate stores the newest instance in the static currentActivity.
 */
package com.melrelix.easyfinder.payment.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.payment.net.FeatureEntry;
import com.melrelix.easyfinder.payment.net.ProductInfo;
import com.melrelix.easyfinder.ui.BaseActivity;

import java.util.ArrayList;

public class MultiChargesActivity extends BaseActivity{
	private Button getMemberButton;
	private LinearLayout monthlyLayout;
	/**
	 * These values come from extras in onCreate; each is 0 or false when its extra is missing.
	 */
	int nextCmdYes = 0;
	private int nextCmdNo = 0;
	private boolean secretCall = false;
	int clientScene = 0;
	private boolean needFinish = false;
    /**
     * Static, so it refers to the most recently created instance of this screen anywhere in the
     * process.
     */
    public static Activity currentActivity = null;
	
	/**
	 * Adds a header strip of five cells: a blank name cell, a 2 px line, the free label, a 2 px
	 * line and the member label. Sizes start from the screen width less 20. The name cell takes
	 * 65% of that plus 1, and the label cells split 35% minus 20, with the free label 4 px
	 * narrower and the member label 4 px wider. For a 490 px screen: width 470, name cell
	 * (int)306.5 = 306, featureWidth (int)144.5 = 144, labels 72 − 4 = 68 and 72 + 4 = 76.
	 */
	private void addHeaderRow(LinearLayout layout , String guide , String free , String member){
		LinearLayout title = new LinearLayout(getApplicationContext());
		title.setBackgroundResource(R.drawable.monthly_payment_title);
	    title.setPadding(0, 0, 0, 0);
	    layout.addView(title);
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels - 20;
	    
	    // The same featureWidth formula is used in addFeatureRow, which keeps the header labels
	    // lined up with the check columns below them.
	    int featureWidth = (int) (width * 0.35 - 20);      
	    
	    TextView featureName = new TextView(getApplicationContext());
	    featureName.setText(" ");
	    featureName.setTextColor(getResources().getColor(R.color.nq_color_medium_grey));
	    featureName.setTextAppearance(this, R.dimen.nq_textsize_18sp);
	    featureName.setLayoutParams(new LayoutParams((int) (width*0.65+1), LayoutParams.MATCH_PARENT));
	    
	    
	    ImageView im1 = new ImageView(getApplicationContext());
	    im1.setBackgroundResource(R.drawable.monthly_payment_title_line);
	    LayoutParams params = new LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
	    im1.setLayoutParams(params);
	    
	    
	    TextView freeFeature = new TextView(getApplicationContext());
	    if(!TextUtils.isEmpty(free)){
	    	freeFeature.setText(free);
	    }
	    freeFeature.setTextColor(getResources().getColor(R.color.nq_color_medium_grey));
	    freeFeature.setTextAppearance(this, R.dimen.nq_textsize_20sp);
	    freeFeature.setGravity(Gravity.CENTER);
	    params = new LayoutParams(featureWidth/2-4, LayoutParams.MATCH_PARENT);
	    params.gravity = Gravity.CENTER;
	    freeFeature.setLayoutParams(params);
	    
	    ImageView im2 = new ImageView(getApplicationContext());
	    im2.setBackgroundResource(R.drawable.monthly_payment_title_line);
	    params = new LayoutParams(2, LayoutParams.MATCH_PARENT);
	    im2.setLayoutParams(params);
	    
	    TextView memberFeature = new TextView(getApplicationContext());
	    if(!TextUtils.isEmpty(member)){
	    	memberFeature.setText(member);
	    }
	    memberFeature.setTextColor(getResources().getColor(R.color.nq_color_medium_grey));
	    memberFeature.setTextAppearance(this, R.dimen.nq_textsize_20sp);
	    memberFeature.setGravity(Gravity.CENTER);
	    params = new LayoutParams(featureWidth/2+4, LayoutParams.MATCH_PARENT);
	    params.gravity = Gravity.CENTER;
	    memberFeature.setLayoutParams(params);
	    
	    title.addView(featureName);
	    title.addView(im1);
	    title.addView(freeFeature);
	    title.addView(im2);
	    title.addView(memberFeature);
	}
	
	/**
	 * Closes the table with a strip 2 px high and full width, using the header background.
	 */
	private void addDivider(LinearLayout featureLayout){
		ImageView divider = new ImageView(getApplicationContext());
		divider.setBackgroundResource(R.drawable.monthly_payment_title);
		LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = 2;
		divider.setLayoutParams(params);
		featureLayout.addView(divider);
	}
	
	/**
	 * Adds one table row: edge line, name cell, white line, free cell, white line, member cell,
	 * edge line. isred selects white at alpha 38 instead of grey at alpha 51. The free cell gets a
	 * check only for "Y", in any case. The member cell gets one for any non-empty value other than
	 * "N". For a 490 px screen the name cell is (int)(470·0.65 − 1) = 304 px and the free cell is
	 * 144 / 2 = 72 px.
	 */
	private void addFeatureRow(LinearLayout featureLayout , String featurename , String free ,
            String member , boolean isred){
		int background = 0;
		if(isred){
			background = Color.argb(38, 255, 255, 255);
		}else{
			background = Color.argb(51, 180, 180, 180);
		}
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setBackgroundColor(background);
		featureLayout.addView(layout);
	    layout.setPadding(0, 0, 0, 0);
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels - 20;
	    
	    int featureWidth = (int) (width * 0.35 - 20);
	    
	    ImageView divider = new ImageView(getApplicationContext());
		// The 1 px edge lines at both ends of the row use the same light yellow, which frames the
		// row.
		LayoutParams params = new LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
	    divider.setBackgroundColor(Color.rgb(240, 233, 181));
		divider.setLayoutParams(params);
		
	    
	    TextView featureName = new TextView(getApplicationContext());
	    if(!TextUtils.isEmpty(featurename)){
	    	featureName.setText(featurename);
	    }
	    featureName.setTextColor(getResources().getColor(R.color.nq_color_medium_grey));
	    featureName.setTextAppearance(this, R.dimen.nq_textsize_18sp);
	    featureName.setPadding(15, 2, 0, 2);
	    params = new LayoutParams((int) (width*0.65-1), LayoutParams.MATCH_PARENT);
	    featureName.setLayoutParams(params);
	    
	    ImageView im1 = new ImageView(getApplicationContext());
	    params = new LayoutParams(2, LayoutParams.MATCH_PARENT);
	    im1.setBackgroundColor(Color.WHITE);
	    im1.setLayoutParams(params);

	    LinearLayout freeLayout = new LinearLayout(getApplicationContext());
	    freeLayout.setGravity(Gravity.CENTER);
	    if(!TextUtils.isEmpty(free) && free.equalsIgnoreCase("Y")){
	    	ImageView freeFlagImageView = new ImageView(getApplicationContext());
	    	freeLayout.addView(freeFlagImageView);
	    	freeFlagImageView.setImageResource(R.drawable.icon_selected);
	    }
	    params = new LayoutParams(featureWidth/2, LayoutParams.MATCH_PARENT);
	    params.gravity = Gravity.CENTER;
	    freeLayout.setLayoutParams(params);
	    
	    ImageView im2 = new ImageView(getApplicationContext());
	    params = new LayoutParams(2, LayoutParams.MATCH_PARENT);
	    im2.setBackgroundColor(Color.WHITE);
	    im2.setLayoutParams(params);
	    
	    LinearLayout memberLayout = new LinearLayout(getApplicationContext());
	    memberLayout.setGravity(Gravity.CENTER);
	    if(!TextUtils.isEmpty(member) && !member.equalsIgnoreCase("N")){
	    	ImageView memberFlagImageView = new ImageView(getApplicationContext());
	    	memberLayout.addView(memberFlagImageView);
	    	memberFlagImageView.setImageResource(R.drawable.icon_selected);
	    }else{
	    	freeLayout.addView(new ImageView(getApplicationContext()));
	    }
	    // Weight 1 with WRAP_CONTENT lets the member cell take whatever width the fixed cells
	    // leave, so the row fills the screen.
	    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	    params.weight = 1;
	    params.gravity = Gravity.CENTER;
	    memberLayout.setLayoutParams(params);
	    
	    ImageView end = new ImageView(getApplicationContext());
		params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
	    end.setBackgroundColor(Color.rgb(240, 233, 181));
	    end.setLayoutParams(params);
	    
	    layout.addView(divider);
	    layout.addView(featureName);
	    layout.addView(im1);
	    layout.addView(freeLayout);
	    layout.addView(im2);
	    layout.addView(memberLayout);
	    layout.addView(end);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monthly_payment);
		View mainView = findViewById(R.id.monthly_payment_out);
		mainView.setPadding(0, 10, 0, 0);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Usable width is the screen width less 20 px; the charge buttons and the get-member
		// button use 30 px less than that.
		int width = dm.widthPixels - 20;
		// Writes the static field through the instance, so any earlier screen is replaced as the
		// current one.
		MultiChargesActivity.this.currentActivity = this;
		Intent intent = getIntent();
		nextCmdYes = intent.getIntExtra("nextcmdyes", 0);
		nextCmdNo = intent.getIntExtra("nextcmdno", 0);
		secretCall = intent.getBooleanExtra("secretcall",false);
		clientScene = intent.getIntExtra("clientScene",0);
		needFinish = intent.getBooleanExtra("isneedfinish",false);
		
		getMemberButton = (Button) findViewById(R.id.free_get_member);
    	LayoutParams params = new LayoutParams(width-30, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.CENTER;
    	getMemberButton.setLayoutParams(params);
		
		WebView introView = (WebView) findViewById(R.id.payment_prompt_webview_new);
    	introView.getSettings().setDefaultTextEncodingName("utf-8"); 
    	// Color 0 is fully transparent, so the layout background shows behind the HTML.
    	introView.setBackgroundColor(0); 
    	params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.setMargins(0, 10, 0, 0);
    	introView.setLayoutParams(params);
    	introView.getSettings().setBuiltInZoomControls(true);  
		
		monthlyLayout = (LinearLayout) findViewById(R.id.monthly_layout);
		monthlyLayout.setPadding(0, 30, 0, 0);
		LayoutParams buttonParams = new LayoutParams(width-30, LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(0, 0, 0, 30);
		
		ImageView allInAppImage = (ImageView) findViewById(R.id.allInAPPImageView);
		boolean isAllGoogle = intent.getBooleanExtra("isallgoogleinapp", false);
		if(!isAllGoogle){
			allInAppImage.setVisibility(View.GONE);
		}
	
		// When both chargeprompt and multichargedesc are present, the second load replaces the
		// first, so multichargedesc is the one shown.
		if (!TextUtils.isEmpty(intent.getStringExtra("chargeprompt"))) {
            introView.loadDataWithBaseURL(null, intent.getStringExtra("chargeprompt"), "text/html", "utf-8", null);
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("multichargedesc"))) {
            introView.loadDataWithBaseURL(null, intent.getStringExtra("multichargedesc"), "text/html", "utf-8", null);
		}
		
		ArrayList<String> multichargedispname = intent.getStringArrayListExtra("multidispname");
		ArrayList<String> multichargeid = intent.getStringArrayListExtra("multichargeid");
		// The loop runs over the display names and reads ids at the same index, so the id list
		// must have at least as many entries.
		if(multichargedispname != null && multichargeid != null){
			ArrayList<ProductInfo> multichargelist = new ArrayList<ProductInfo>();
			for(int i=0;i<multichargedispname.size();i++){
				ProductInfo info = new ProductInfo();
				info.value = multichargedispname.get(i);
				info.key = (multichargeid.get(i));
				multichargelist.add(info);
			}
			for(ProductInfo info:multichargelist){
				LinearLayout monthlyButton = new LinearLayout(getApplicationContext());
				monthlyButton.setBackgroundResource(R.drawable.button_yellow_sel);
				monthlyButton.setGravity(Gravity.CENTER);
				monthlyButton.setOrientation(LinearLayout.VERTICAL);
				
				// A display name with a newline becomes a title and a subtitle; a null name shows
				// one blank title.
				String[] chargeNameArray;
				if(info.value!=null){
					chargeNameArray = info.value.split("\\n");
				}else{
					chargeNameArray = new String[] {" "};
				}
				TextView monthlyTextName = new TextView(getApplicationContext());
				monthlyTextName.setText(chargeNameArray[0]);
				monthlyTextName.setTextColor(getResources().getColor(R.color.nq_color_red));
				monthlyTextName.setTextAppearance(this, R.dimen.nq_textsize_18sp);
				// setTextSize after setTextAppearance sets the title size to 18 sp explicitly.
				monthlyTextName.setTextSize(18);
				monthlyTextName.setGravity(Gravity.CENTER);
				monthlyTextName.setPadding(0, 0, 0, 0);
				
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				monthlyTextName.setLayoutParams(params);
				
				monthlyButton.addView(monthlyTextName, params);
				
				// The subtitle is shown only when the split gives exactly two parts. It gets 18 sp
				// when the title is blank and 14 sp otherwise; for example, "Plan\nper month"
				// shows "Plan" at 18 sp over "per month" at 14 sp.
				if (chargeNameArray.length==2){
					TextView monthlyChargeDescTextName = new TextView(getApplicationContext());
					monthlyChargeDescTextName.setText(chargeNameArray[1]);
					monthlyChargeDescTextName.setGravity(Gravity.CENTER);
					monthlyChargeDescTextName.setTextColor(getResources().getColor(R.color.nq_color_red));
					if (chargeNameArray[0].trim().equals("")) {
						monthlyChargeDescTextName.setTextAppearance(this, R.dimen.nq_textsize_18sp);
						monthlyChargeDescTextName.setTextSize(18);
					} else {
						monthlyChargeDescTextName.setTextAppearance(this, R.dimen.nq_textsize_14sp);
						monthlyChargeDescTextName.setTextSize(14);
					}
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					monthlyChargeDescTextName.setLayoutParams(params);
					
					monthlyButton.addView(monthlyChargeDescTextName, params);
				}
				 
				 // Each button gets its own listener, holding this activity and the ProductInfo of
				 // that option.
				 monthlyButton.setOnClickListener(new ChargeClickListener(this,info));
				 
				 // buttonParams is shared by all charge buttons, giving each the same width and a
				 // 30 px bottom margin.
				 monthlyLayout.addView(monthlyButton,buttonParams);
			}
		}
		ArrayList<String> multifeaturename = intent.getStringArrayListExtra("featurename");
		ArrayList<String> multifeaturemember = intent.getStringArrayListExtra("featuremember");
		ArrayList<String> multifeatureuser = intent.getStringArrayListExtra("featureuser");
		// The comparison table is skipped for a secret call and also when any of the three feature
		// lists is missing.
		if(!secretCall){
			if(multifeaturename != null && multifeaturemember != null && multifeatureuser != null){
				LinearLayout featureLayout = (LinearLayout) findViewById(R.id.payment_feturelist);
				addHeaderRow(featureLayout,null,intent.getStringExtra("freefunc"),
						intent.getStringExtra("memberfunc"));
				ArrayList<FeatureEntry> list = new ArrayList<FeatureEntry>();
				// Entries are built by index over featurename, so the member and user lists need
				// at least that many items.
				for(int i =0; i < multifeaturename.size(); i++){
					FeatureEntry entry = new FeatureEntry();
					entry.featureName = (multifeaturename.get(i));
					entry.featureMember = (multifeaturemember.get(i));
					entry.featureUser = (multifeatureuser.get(i));
					list.add(entry);
				}
				boolean lightRow = true;
				for(FeatureEntry e: list){
					// e.user fills the free column and e.member the member column. lightRow alternates
					// row shading, starting with the first row.
					addFeatureRow(featureLayout,e.featureName,e.featureUser,e.featureMember,lightRow);
					if(lightRow){
						lightRow = false;
					}else{
						lightRow = true;
					}
				}
				// Added once after the last row, as the bottom edge of the table.
				addDivider(featureLayout);
			}
		}
	}
	
	/**
	 * Only the download-promotion id builds a dialog here: app name as title, the promotion
	 * message, and an OK button with no listener that just closes it. Every other id goes to the
	 * base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);

        switch (id) {
        case R.string.is_in_download_promotion:
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.is_in_download_promotion);
            builder.setPositiveButton(R.string.label_ok, null);
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	/**
	 * Drops the button and layout references once the activity is destroyed; currentActivity is
	 * not touched here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getMemberButton = null;
		monthlyLayout = null;
	}

}
