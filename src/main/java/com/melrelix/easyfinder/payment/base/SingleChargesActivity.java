package com.melrelix.easyfinder.payment.base;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The prompt of a single charge (payment types other than 11 and 12), shown as PromptActivity
 * shows it: confirm pays, cancel ends. Below the prompt comes the free-vs-member table of
 * MultiChargesActivity (free ticked only for "Y", member unless empty or "N"), except for a
 * secret call and for the types that hide it.
 */
public class SingleChargesActivity extends PromptActivity {

	@Override
	protected void onPaymentIntent(Intent result) {
		ArrayList<String> names = result.getStringArrayListExtra("featurename");
		ArrayList<String> members = result.getStringArrayListExtra("featuremember");
		ArrayList<String> users = result.getStringArrayListExtra("featureuser");
		if (result.getBooleanExtra("isShowFeature", true) && !result.getBooleanExtra("secretcall", false)
				&& names != null && members != null && users != null) {
			StringBuilder html = new StringBuilder(result.getStringExtra("PaymentPrompt"));
			html.append("<table width=\"100%\"><tr><th></th><th>").append(text(result.getStringExtra("freefunc")))
					.append("</th><th>").append(text(result.getStringExtra("memberfunc"))).append("</th></tr>");
			for (int i = 0; i < names.size(); i++) {
				boolean free = "Y".equalsIgnoreCase(users.get(i));
				boolean member = !TextUtils.isEmpty(members.get(i)) && !members.get(i).equalsIgnoreCase("N");
				html.append("<tr><td>").append(text(names.get(i))).append("</td><td>").append(free ? "&#10003;" : "")
						.append("</td><td>").append(member ? "&#10003;" : "").append("</td></tr>");
			}
			result.putExtra("PaymentPrompt", html.append("</table>").toString());
		}
		super.onPaymentIntent(result);
	}

	private static String text(String value) {
		return value == null ? "" : TextUtils.htmlEncode(value);
	}
}
