/*
 * Shows a screen laid out edge to edge and logs an "intro_view" event tagged with the caller's
 * "src" value once per fresh creation. It wires three views to AutoSaveIntroClickListener with
 * modes 0, 1 and 2, each carrying that source, and wires a link view to ActionClickListener
 * together with a second text view.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

import app.events.ActionClickListener;
import app.settings.StringUtils;
import insets.EdgeInsetsListener;
import np.NPFog;
import androidx.appcompat.app.AppCompatActivity;

public class AutoSaveIntroActivity extends AppCompatActivity {

    /**
     * A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
     * activity from outside an activity task.
     */
    public static void launch(Context context, String source) {
        Intent intent = new Intent(context, AutoSaveIntroActivity.class);
        intent.putExtra("src", source);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StringUtils.startActivitySafely(context, intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // The layout and view IDs below are each resolved through NPFog.d.
        setContentView(NPFog.d(2112069262));

        // Edge-to-Edge: 인셋 처리
        View statusBarSpacer = findViewById(NPFog.d(2111872206));
        ViewCompat.setOnApplyWindowInsetsListener(statusBarSpacer, new EdgeInsetsListener(19));

        // 1. 데이터 파싱 및 초기화
        // 출처(src) 가져오기
        String src = getIntent() != null ? getIntent().getStringExtra("src") : null;
        // Skipped when the activity is recreated from saved state, so a rotation does not log the
        // view twice.
        if (savedInstanceState == null) ClipboardUtils.trackAutoSaveFrom("intro_view", src);

        // 2. 버튼 클릭 리스너 설정
        findViewById(NPFog.d(2111872747)).setOnClickListener(new AutoSaveIntroClickListener(this, src, 0));

        findViewById(NPFog.d(2111872528)).setOnClickListener(new AutoSaveIntroClickListener(this, src, 1));

        TextView view = (TextView) findViewById(NPFog.d(2111872464));

        TextView linkView = (TextView) findViewById(NPFog.d(2111872744));
        // The listener receives both the target text view and the link itself.
        linkView.setOnClickListener(new ActionClickListener(view, 1, linkView));

        findViewById(NPFog.d(2111872740)).setOnClickListener(new AutoSaveIntroClickListener(this, src, 2));
    }
}
