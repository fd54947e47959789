/*
 * Shows one image full-screen from the "popimage" intent extra and closes when the image is
 * tapped. It uses Picasso unless a "fromcamera" extra is present, in which case it hands the same
 * path to ImageUtill.
 */
package com.melsafen.payswift.AfterLogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.ImageUtill;
import com.squareup.picasso.Picasso;

public class PopImage extends AppCompatActivity {

    ImageView poppedimage;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poppedimage);
        CommonUtill.statusBarColor(this);
        poppedimage = (ImageView) findViewById(R.id.poppedimage);

        // Tapping the image closes the screen and returns to the previous one.
        poppedimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }

        });

        System.out.println("Image pathhhhhh" + getIntent().getStringExtra("popimage"));

        // Picasso is used only when "popimage" is present and "fromcamera" is absent; every other
        // case, including a missing "popimage", falls through to ImageUtill.
        if (getIntent() != null && getIntent().hasExtra("popimage") && !getIntent().hasExtra("fromcamera")) {
            System.out.print("in if condition" + getIntent().hasExtra("popimage"));
            // The same profile drawable serves as both the placeholder and the error image.
            Picasso.with(this).load(getIntent().getStringExtra("popimage")).placeholder(R.drawable.a_profile_act)
                    .error(R.drawable.a_profile_act).into(poppedimage);
        } else {

            ImageUtill.setImage(getIntent().getStringExtra("popimage"), poppedimage, "");
        }

    }
}
