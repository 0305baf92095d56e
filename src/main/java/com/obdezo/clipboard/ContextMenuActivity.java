package com.obdezo.clipboard;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.StringUtils;

// ACTION_PROCESS_TEXT ile gelen metni geçmişe kaydeder ve panoya kopyalar.
public class ContextMenuActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String text = null;

		// PROCESS_TEXT extra'sını güvenli oku; getStringExtra null dönebilir
		try {
			text = getIntent().getStringExtra(Intent.EXTRA_PROCESS_TEXT);
		} catch (Exception ignore) {}

		// Blank or missing text is dropped. The activity finishes right away in every case,
		// showing nothing.
		if (!StringUtils.isBlank(text)) {
			// Geçmişe kaydet
			MainActivity.saveTextClipToDatabase(this, text, -1, "menu");
			// Panoya kopyala
			StringUtils.copyText(this, text);
		}

		finish();
	}
}
