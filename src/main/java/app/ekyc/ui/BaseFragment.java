/*
 * Shared base for the ekyc fragments. It gives subclasses a typed handle to the host activity when
 * that host is a BaseDocumentActivity, plus three helpers: a modal HTML message dialog whose
 * button ends the process, a toast helper that keeps only one toast on screen, and a one-second
 * click debounce. captureSide is static, so every instance reads and writes one value. retryCount
 * and lastClickTime belong to each instance.
 */
package app.ekyc.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import kyc.enums.CaptureSide;
import app.ui.activity.BaseDocumentActivity;

public class BaseFragment extends Fragment {

	public long lastClickTime = 0;
	public Toast toast;
	/**
	 * Static, so the value set by one fragment is seen by all of them; it starts at the value of
	 * CaptureSide.INIT.
	 */
	public static int captureSide = CaptureSide.INIT.getValue();
	public int retryCount = 0;

	public BaseFragment() {
	}

	/**
	 * Returns null both when the fragment is detached and when the host is a different activity
	 * type, so callers must check before use.
	 */
	public BaseDocumentActivity getHostActivity() {
		if (getActivity() instanceof BaseDocumentActivity) {
			return (BaseDocumentActivity) getActivity();
		}
		return null;
	}

	/**
	 * Does nothing while the fragment is detached. The dialog can't be closed by a tap outside it,
	 * and its only button dismisses it and then calls System.exit(0), ending the whole process.
	 */
	public void showHtmlDialog(final String htmlMsg) {
		if (getActivity() != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(LayoutIds.custom_dialog_show_toast, null);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialog.show();
			final TextView msg = dialogView.findViewById(ResourceIds.text_message);
			final Button button = dialogView.findViewById(ResourceIds.btnYes);

			// The single-argument Html.fromHtml is deprecated from API 24, so the flag form is
			// used there; compact mode separates block elements with single newlines.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				msg.setText(Html.fromHtml(htmlMsg, Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
			} else {
				msg.setText(Html.fromHtml(htmlMsg));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					System.exit(0);
				}
			});
		}
	}

	public void showToast(String text) {
		// Cancel any existing toast to prevent overlap
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		// Create and show the new toast
		toast = Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT);
		toast.show();
	}


	/**
	 * Returns true within 1000 ms of the last accepted click. Only a false result updates
	 * lastClickTime, so fast repeated taps are all measured from the first one. Example: a click
	 * accepted at 5000, a call at 5600 gives true, and one at 6100 gives false and stores 6100.
	 */
	public boolean isDoubleClick() {
		try {
			long currentClickTime = SystemClock.elapsedRealtime();
			long elapsedTime = currentClickTime - lastClickTime;
			if (elapsedTime < 1000) {
				Log.d("EKYC_BaseActivity", "double click");
				return true;
			}
			lastClickTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
