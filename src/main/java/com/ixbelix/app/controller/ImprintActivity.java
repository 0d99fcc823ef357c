/*
 * Shows the imprint screen: the imprint string resource is parsed as HTML into the text view, and
 * LinkMovementMethod makes its links clickable.
 */
package com.ixbelix.app.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixbelix.app.R;

public class ImprintActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imprint);

        TextView content = (TextView) findViewById(R.id.imprint_content);
        content.setText(Html.fromHtml(getString(R.string.imprint_content)));
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
