package app.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.pelvevio.johannes.customsoundboard.R;

import app.database.AppUtils;

public class AboutDialog {
	
	private AlertDialog dialog;

	public AboutDialog(Context context) {
		View viewAbout = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);

		PackageManager manager = context.getPackageManager();
		PackageInfo info;

		try {
			// Flags of 0 ask only for the basic package info, which is where the version name
			// below comes from.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			((TextView) viewAbout.findViewById(R.id.versionName)).setText(info.versionName);
			String version = "Version "+AppUtils.getVersionCode(context);
			((TextView) viewAbout.findViewById(R.id.versionCode)).setText(version);

			TextView contact = viewAbout.findViewById(R.id.contact);
			contact.setText("Contact: contact@mail.example");
			// Linkify scans the text already set and turns its e-mail part into a tappable link,
			// so it has to run after setText.
			Linkify.addLinks(contact, Linkify.EMAIL_ADDRESSES);
			contact.setLinksClickable(true);

			TextView website = viewAbout.findViewById(R.id.website);
			website.setText("Website: www.soundboard.example");
			Linkify.addLinks(website, Linkify.WEB_URLS);
			website.setLinksClickable(true);

			((TextView) viewAbout.findViewById(R.id.copyright)).setText("\u00a9 2018 - 2023 Example Developer");
		} catch (PackageManager.NameNotFoundException e) {
			// nohting bad will happen when this exception gets triggered
		}

		dialog = new MaterialAlertDialogBuilder(context).setView(viewAbout).create();
	}

	public void show() {
		dialog.show();
	}

}
